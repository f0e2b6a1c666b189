/*
 * Manages a flowing set of selectable tag views inflated from layouts. It keeps them in tagViews
 * in insertion order, alongside tagTitles, the trimmed titles used to reject duplicates. Every
 * public add method ends in addTagInternal, which filters blank and duplicate text and hands off
 * to addTagView to inflate, style and attach the tag. Positions used by selectTag, getTitleAt and
 * getSelectedPosition are indexes into tagViews, and removeTag and removeAllViews keep the child
 * views and both lists in step. selectedNum changes only through updateSelectedNum, and a negative
 * maxSelected turns the limit off.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.mivara.deyijia.R;

import java.util.ArrayList;
import java.util.List;

public class TagListView extends FlowLayout implements View.OnClickListener, TagViewLite.OnDelClickListener, View.OnLongClickListener {
    private static final int DEFAULT_TAG_LIMIT = 8;
    private static final int DEFAULT_TAG_LINES = 6;
    private static final String SEPARATOR = " ";
    private static final String COMMA_SEPARATOR = ",";
    /**
     * Registered tags in insertion order; views added by inflateTagView are children of this
     * layout but not entries here.
     */
    private final List<TagViewLite> tagViews = new ArrayList();
    private Context context;
    /**
     * -1, like any negative value, turns the limit off in reachedMaxSelected and
     * updateSelectedNum.
     */
    private int maxSelected;
    private boolean mustSelectOne;
    /**
     * Holds each registered title trimmed; the duplicate check and removeTag use it, so it has to
     * stay in step with tagViews.
     */
    private List<String> tagTitles;
    /**
     * Read only by selectTag, which then deselects every other tag.
     */
    private boolean canOnlySelectOne;
    private int selectedNum;
    private OnAddTagListener onAddTagListener;

    /**
     * All three constructors set the same defaults: no selection limit, an empty title list,
     * multi-select and no counted selections.
     */
    public TagListView(Context context) {
        super(context);
        this.maxSelected = -1;
        this.tagTitles = new ArrayList();
        this.canOnlySelectOne = false;
        this.selectedNum = 0;
        this.setContext(context);
    }

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.maxSelected = -1;
        this.tagTitles = new ArrayList();
        this.canOnlySelectOne = false;
        this.selectedNum = 0;
        this.setContext(context);
    }

    public TagListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.maxSelected = -1;
        this.tagTitles = new ArrayList();
        this.canOnlySelectOne = false;
        this.selectedNum = 0;
        this.setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * Goes straight to addTagView, so the blank and duplicate checks of addTagInternal are skipped
     * and the tag is always enabled.
     */
    private void addTag(String text, boolean isInputTag, TagViewLite.OnTagClickListener onTagClickListener, int tagLayoutId, int btnLayoutId, int textColor) {
        this.addTagView(text, isInputTag, false, onTagClickListener, tagLayoutId, btnLayoutId, textColor, false);
    }

    /**
     * Expects non-null text; the title list gets the trimmed text while the tag itself is given
     * the text as passed.
     */
    private void addTagView(String text, boolean isInputTag, boolean disabled, TagViewLite.OnTagClickListener onTagClickListener,
                            int tagLayoutId, int btnLayoutId, int textColor, boolean setPressNormal) {
        TagViewLite mTagView;
        // A custom layout must have a TagViewLite root, otherwise the cast fails with
        // ClassCastException.
        if (tagLayoutId > 0) {
            mTagView = (TagViewLite) View.inflate(this.context, tagLayoutId, null);
        } else {
            mTagView = (TagViewLite) View.inflate(this.context, R.layout.item_tag, null);
        }
        mTagView.attachTagList(this);
        mTagView.setTitle(text);
        // mustSelectOne is copied at creation, so changing it later does not reach tags already
        // added.
        mTagView.setMustSelectOne(this.mustSelectOne);
        this.tagTitles.add(text.trim());
        if (onTagClickListener != null) {
            mTagView.setOnTagClickListner(onTagClickListener);
        }
        mTagView.setPressOrNormalChangeWithViewSelf(setPressNormal);
        // Only a positive value is applied; the public overloads pass -1 to keep the layout's own
        // color.
        if (textColor > 0) {
            mTagView.setTextViewColor(textColor);
        }
        // With a background resource the initial selection is left as the layout defines it;
        // otherwise isInputTag picks selected (true) or deselected (false).
        if (btnLayoutId > 0) {
            mTagView.setTextViewBackgroundResource(btnLayoutId);
        } else {
            if (!isInputTag) {
                mTagView.deselect();
            } else {
                mTagView.select();
            }
        }
        // disabled is not applied to input tags, so a tag added as selected is never disabled
        // here.
        if (!isInputTag) {
            mTagView.setTitleEnable(!disabled);
        }

        this.tagViews.add(mTagView);
        this.addView(mTagView);
    }

    private void addTagWithDefaultStyle(String text, boolean isInputTag, TagViewLite.OnTagClickListener onTagClickListener, int textColor) {
        addTagWithDefaultStyle(text, isInputTag, onTagClickListener, -1);
    }

    public boolean canOnlySelectOne() {
        return this.canOnlySelectOne;
    }

    public boolean containsTag(String tagStr) {
        if (this.tagViews != null && this.tagViews.size() > 0) {
            for (int i = 0; i < this.tagViews.size(); ++i) {
                TagViewLite _tag = this.tagViews.get(i);
                // Compares the exact, untrimmed text shown in R.id.tag_text, unlike the trimmed
                // duplicate check, and stops at the first match.
                String _text = ((TextView) (_tag.findViewById(R.id.tag_text))).getText().toString();
                if (_text.equals(tagStr)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * For example, maxSelected 3 with selectedNum 3 gives true, while maxSelected -1 gives false
     * at any count.
     */
    public boolean reachedMaxSelected() {
        return this.maxSelected < 0 ? false : (this.selectedNum >= this.maxSelected ? true : false);
    }

    /**
     * Reports the selection of the first tag whose shown text matches, and false when none
     * matches.
     */
    public boolean isTagSelected(String tagStr) {
        if (this.tagViews != null && this.tagViews.size() > 0) {
            for (int i = 0; i < this.tagViews.size(); ++i) {
                TagViewLite _tag = this.tagViews.get(i);
                String _text = ((TextView) (_tag.findViewById(R.id.tag_text))).getText().toString();
                if (_text.equals(tagStr)) {
                    return _tag.isSelected();
                }
            }
        }

        return false;
    }

    /**
     * Matches getTitle() exactly and removes only the first hit; the break stops the loop once
     * removal has shifted later indexes down.
     */
    public void removeTag(String _title) {
        for (int i = 0; i < this.tagViews.size(); ++i) {
            if ((this.tagViews.get(i)).getTitle().equals(_title)) {
                this.removeView(this.tagViews.get(i));
                this.tagViews.remove(i);
                this.tagTitles.remove(_title.trim());
                break;
            }
        }

    }

    private void onTagsChanged() {
    }

    /**
     * Enables this view even when the position is out of range; a position outside 0..size-1
     * changes nothing else.
     */
    public void selectTag(int position) {
        this.setEnabled(true);
        int i;
        if (this.tagViews == null) {
            return;
        }
        if (position >= 0 && position <= this.tagViews.size() - 1) {
            TagViewLite view;
            TagViewLite.OnTagClickListener listener;
            for (i = 0; i < this.tagViews.size(); ++i) {
                view = this.tagViews.get(i);
                listener = view.getOnTagClickListner();
                // The target's listener fires with true only on a real change; selectedNum is not
                // touched here.
                if (i == position) {
                    if (!view.isSelected()) {
                        view.select();
                        if (listener != null) {
                            listener.onTagClick(this, view.getTitle(), true);
                        }
                    }
                } else if (this.canOnlySelectOne) {
                    boolean wasSelected = view.isSelected();
                    view.deselect();
                    if (wasSelected && listener != null) {
                        listener.onTagClick(this, view.getTitle(), false);
                    }
                }
            }
        }
    }

    /**
     * Counts one up or down and clamps the result into 0..maxSelected, e.g. max 2 with count 2 and
     * another select stays at 2.
     */
    public void updateSelectedNum(boolean updateAsSelect) {
        if (this.maxSelected < 0) {
            return;
        }
        if (updateAsSelect) {
            ++this.selectedNum;
        } else {
            --this.selectedNum;
        }

        if (this.selectedNum > this.maxSelected) {
            this.selectedNum = this.maxSelected;
        } else if (this.selectedNum < 0) {
            this.selectedNum = 0;
        }

    }

    public int getSelectedNum() {
        return this.selectedNum;
    }

    /**
     * Returns the index of the first selected tag, or -1 when none is, so with several selections
     * only the earliest counts.
     */
    public int getSelectedPosition() {
        int position = -1;
        if (this.tagViews == null) {
            return position;
        } else {
            if (this.tagViews != null && this.tagViews.size() > 0) {
                for (int i = 0; i < this.tagViews.size(); ++i) {
                    if (this.tagViews.get(i).isSelected()) {
                        position = i;
                        break;
                    }
                }
            }

            return position;
        }
    }

    /**
     * An empty string means no tag is selected.
     */
    public String getSelectedStr() {
        int position = this.getSelectedPosition();
        if (position < 0) {
            return "";
        } else {
            return this.getTitleAt(position);
        }
    }

    public int getTagCount() {
        return this.tagViews.size();
    }

    /**
     * Joins the shown text of the selected tags in list order with commas and drops the trailing
     * one, e.g. A and C selected gives "A,C" and none gives "".
     */
    public String getTags() {
        List<String> labels = new ArrayList();
        List<TagViewLite> tags = this.tagViews;
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < tags.size(); ++i) {
            TagViewLite tagView = tags.get(i);
            if (tagView.isSelected()) {
                String text = ((TextView) tagView.findViewById(R.id.tag_text)).getText().toString();
                sb.append(text).append(",");
            }
        }

        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    /**
     * The new view is only a child: it is not in tagViews or tagTitles, so the selection, lookup
     * and enable methods skip it, while removeAllViews still removes it. A resId of zero or below
     * adds nothing and returns null.
     */
    public View inflateTagView(int resId) {
        if (resId <= 0) {
            return null;
        } else {
            TagViewLite mTagView = (TagViewLite) View.inflate(this.getContext(), resId, null);
            this.addView(mTagView);
            return mTagView;
        }
    }


    public void addTagSimple(String text) {
        this.addTagSelectable(text, true);
    }

    /**
     * The flag is passed on as isInputTag, so true adds the tag already selected and false adds it
     * deselected and enabled.
     */
    public void addTagSelectable(String text, boolean isSelectable) {
        this.addTagWithBackground(text, isSelectable, null, -1);
    }

    /**
     * A positive btnLayoutId sets that background and leaves the initial selection to the layout.
     */
    public void addTagWithBackground(String text, boolean isSelectable, TagViewLite.OnTagClickListener onTagClickListener, int btnLayoutId) {
        this.addTagWithAll(text, isSelectable, onTagClickListener, -1, btnLayoutId, -1);
    }

    public void addTagWithTextColor(String text, boolean isSelectable, TagViewLite.OnTagClickListener onTagClickListener, int textColor) {
        this.addTagWithAll(text, isSelectable, onTagClickListener, -1, -1, textColor);
    }

    public void addTagWithStyles(String text, boolean isSelectable, TagViewLite.OnTagClickListener onTagClickListener, int btnLayoutId, int textColor) {
        this.addTagWithAll(text, isSelectable, onTagClickListener, -1, btnLayoutId, textColor);
    }

    @Override
    public void onDelClick(View v) {
    }

    /**
     * Passes a click on any view that has this object as its click listener on to the add-tag
     * callback, if one is set.
     */
    @Override
    public void onClick(View v) {
        if (this.onAddTagListener != null) {
            this.onAddTagListener.onAddTagClick();
        }

    }

    /**
     * The view must be a TagViewLite; returning true consumes the long press, so no click follows
     * it.
     */
    @Override
    public boolean onLongClick(View view) {
        TagViewLite tag = (TagViewLite) view;
        if (tag.isDeletable()) {
            tag.deselect();
            tag.onAttachedToList();
        } else {
            tag.select();
            tag.onRecycle();
        }

        return true;
    }

    public void addTagWithAll(String text, boolean isInputTag, TagViewLite.OnTagClickListener onTagClickListener, int tagLayoutId, int btnLayoutId, int textColor) {
        this.addTagInternal(text, isInputTag, false, onTagClickListener, tagLayoutId, btnLayoutId, textColor, false);
    }

    public void addTagInternal(String text, boolean isInputTag, boolean disabled, TagViewLite.OnTagClickListener onTagClickListener,
                               int tagLayoutId, int btnLayoutId, int textColor, boolean setPressNormal) {
        // Null, empty and whitespace-only text are ignored.
        if (text != null && !text.trim().equals("")) {
            if (TextUtils.isEmpty(text)) {
                return;
            }

            // Duplicates are judged on trimmed text, e.g. " Tea " is rejected when "Tea" exists,
            // and the first tag keeps its place.
            if (this.tagTitles.contains(text.trim())) {
                return;
            }

            this.addTagView(text, isInputTag, disabled, onTagClickListener, tagLayoutId, btnLayoutId, textColor, setPressNormal);
            this.onTagsChanged();
        }
    }

    /**
     * With selectIndex below zero every tag takes inputTag; otherwise only the tag at selectIndex
     * starts selected. disableList holds indexes as strings, e.g. ["0", "2"] disables the first
     * and third entries of tagsList, counted over tagsList even where entries were skipped as
     * blank or duplicate.
     */
    public void addTagsWithSelection(ArrayList<String> tagsList, ArrayList<String> disableList, boolean inputTag, int selectIndex,
                                     TagViewLite.OnTagClickListener onTagClickListener, int tagLayoutId, boolean setPressNormal) {
        int i;
        if (selectIndex < 0) {
            for (i = 0; i < tagsList.size(); ++i) {
                this.addTagInternal(tagsList.get(i), inputTag, disableList.contains(String.valueOf(i)), onTagClickListener, tagLayoutId, -1, -1, setPressNormal);
            }
        } else {
            for (i = 0; i < tagsList.size(); ++i) {
                this.addTagInternal(tagsList.get(i), i == selectIndex, disableList.contains(String.valueOf(i)), onTagClickListener, tagLayoutId, -1, -1, setPressNormal);
            }
        }

    }

    /**
     * Clearing both lists keeps them in step with the emptied layout, so the same titles can be
     * added again without being rejected as duplicates.
     */
    @Override
    public void removeAllViews() {
        super.removeAllViews();
        this.tagTitles.clear();
        this.tagViews.clear();
    }

    /**
     * Same selection rules as addTagsWithSelection, with every tag enabled.
     */
    public void addTagsFromList(ArrayList<String> tagsList, boolean inputTag, int selectIndex, TagViewLite.OnTagClickListener onTagClickListener, int tagLayoutId, boolean setPressNormal) {
        int i;
        if (selectIndex < 0) {
            for (i = 0; i < tagsList.size(); ++i) {
                this.addTagInternal(tagsList.get(i), inputTag, false, onTagClickListener, tagLayoutId, -1, -1, setPressNormal);
            }
        } else {
            for (i = 0; i < tagsList.size(); ++i) {
                this.addTagInternal(tagsList.get(i), i == selectIndex, false, onTagClickListener, tagLayoutId, -1, -1, setPressNormal);
            }
        }

    }

    public void setCanOnlySelectOne(boolean canOnlySelectOne) {
        this.canOnlySelectOne = canOnlySelectOne;
    }

    /**
     * The count is not cut down to a lower new maximum until the next updateSelectedNum call.
     */
    public void setMaxSelected(int _max) {
        this.maxSelected = _max;
    }

    /**
     * Applies only to tags added after this call.
     */
    public void setMustSelectOne(boolean mustOne) {
        this.mustSelectOne = mustOne;
    }

    public void setOnAddTagListener(OnAddTagListener listener) {
        this.onAddTagListener = listener;
    }

    /**
     * Covers registered tags only, not views added through inflateTagView.
     */
    public void setTagListViewEnable(boolean state) {
        this.setEnabled(state);
        if (this.tagViews == null) {
            return;
        }

        for (TagViewLite tagView : this.tagViews) {
            tagView.setTitleEnable(state);
        }

    }

    /**
     * Same selection rules as addTagsFromList, but every tag also gets the given background and
     * text color.
     */
    public void addTagsFromArray(String[] tagsList, boolean inputTag, int selectIndex,
                                 TagViewLite.OnTagClickListener onTagClickListener, int tagLayoutId, int btnLayoutId, int textColor) {
        int i;
        if (selectIndex < 0) {
            for (i = 0; i < tagsList.length; ++i) {
                this.addTagWithAll(tagsList[i], inputTag, onTagClickListener, tagLayoutId, btnLayoutId, textColor);
            }
        } else {
            for (i = 0; i < tagsList.length; ++i) {
                this.addTagWithAll(tagsList[i], i == selectIndex, onTagClickListener, tagLayoutId, btnLayoutId, textColor);
            }
        }

    }

    public void addTagsFromArrayPlain(String[] tagsList, boolean inputTag, int selectIndex,
                                      TagViewLite.OnTagClickListener onTagClickListener, int tagLayoutId, boolean setPressNormal) {
        int i;
        if (selectIndex < 0) {
            for (i = 0; i < tagsList.length; ++i) {
                this.addTagInternal(tagsList[i], inputTag, false, onTagClickListener, tagLayoutId, -1, -1, setPressNormal);
            }
        } else {
            for (i = 0; i < tagsList.length; ++i) {
                this.addTagInternal(tagsList[i], i == selectIndex, false, onTagClickListener, tagLayoutId, -1, -1, setPressNormal);
            }
        }

    }

    /**
     * Only deselects: no tag listeners fire and selectedNum is unchanged; a tag not in the list
     * leaves everything as it is.
     */
    public void deselectOthers(TagViewLite ignoreTag) {
        int ignoreIndex = this.tagViews.indexOf(ignoreTag);
        if (ignoreIndex >= 0) {
            for (int i = 0; i < this.tagViews.size(); ++i) {
                if (i != ignoreIndex) {
                    TagViewLite _tag = this.tagViews.get(i);
                    if (_tag.isSelected()) {
                        _tag.deselect();
                    }
                }
            }
        }

    }

    /**
     * position must lie within 0..getTagCount()-1, otherwise the list throws
     * IndexOutOfBoundsException.
     */
    public String getTitleAt(int position) {
        return this.tagViews.get(position).getTitle();
    }

    /**
     * Matches the exact shown text and returns the first matching index, or -1 when nothing
     * matches.
     */
    public int indexOfTag(String text) {
        byte position = -1;
        if (this.tagViews != null && this.tagViews.size() > 0) {
            for (int i = 0; i < this.tagViews.size(); ++i) {
                TagViewLite _tag = this.tagViews.get(i);
                String _text = ((TextView) (_tag.findViewById(R.id.tag_text))).getText().toString();
                if (_text.equals(text)) {
                    return i;
                }
            }
        }

        return position;
    }

    /**
     * Called from onClick.
     */
    public interface OnAddTagListener {
        void onAddTagClick();
    }

    public interface OnTagViewClickListener {
        void onTagViewClick(View view);
    }
}
