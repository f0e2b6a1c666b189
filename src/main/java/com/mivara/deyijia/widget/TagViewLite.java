/*
 * Selectable tag inside a TagListView whose look follows its own selected flag. attachTagList must
 * run first, because it finds the tag_text TextView, sets its typeface and registers the click
 * handler. select, deselect, onClick and setTitleEnable all use the list and text fields it sets.
 * Changes to the flag made through select, deselect or setTitleEnable are mirrored in the list's
 * selected count. The list can refuse a selection at its maximum, or deselect the other tags in
 * single-choice mode.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.util.ViewUtils;

/**
 * 标签控件基类
 */
public class TagViewLite extends RelativeLayout implements View.OnClickListener {
    /**
     * Separate from View's own selected state. isSelected() returns this flag, and the list's
     * selected count is kept in step with it.
     */
    private boolean selected = false;
    private boolean mustSelectOne;

    /**
     * Set once setTextViewBackgroundResource runs. From then on select and deselect return without
     * changing the look, the flag or the count.
     */
    boolean customBackground = false;
    private TagListView tagList;

    // 自定义控件属性
    private boolean pressOrNormalSelf = false;

    private boolean unusedFlag = false;

    /**
     * 初始化
     * 
     * @param context
     *            上下文
     */
    public TagViewLite(Context context) {
        super(context);
    }

    public TagViewLite(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagViewLite(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private OnDelClickListener delClickListener;
    private OnTagClickListener tagClickListener;
    private TextView tagText;

    /**
     * 默认是在点击态和正常态改变背景图
     */
    public void deselect() {
        if (customBackground) {
            return;
        }

        // Only a selected tag lowers the count, so calling deselect on an unselected tag, as
        // setTitleEnable(true) does, leaves the count unchanged.
        if (selected) {
            tagList.updateSelectedNum(false);
        }
        if (pressOrNormalSelf) {
            tagText.setSelected(false);
        } else {
            // 改变了背景图
            tagText.setBackgroundResource(R.drawable.tag_nor);
            tagText.setTextColor(getResources().getColor(R.color.gray14));
        }

        selected = false;
    }

    public boolean isDeletable() {
        return false;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public OnTagClickListener getOnTagClickListner() {
        return tagClickListener;
    }

    public String getTitle() {
        return tagText.getText().toString();
    }

    /**
     * 默认是在点击态和正常态改变背景图，所以这里用了selected来执行正常态点击态的切换 在选中时执行点击态，当取消选中时执行正常态
     */
    @Override
    public void onClick(View v) {
        if (this.isEnabled()) {
            // With mustSelectOne set, a click never deselects. Tapping a selected tag keeps it
            // selected.
            if (selected && !mustSelectOne) {
                deselect();
            } else {
                // wasSelected is read before mustSelectOne forces the flag to true. An unselected
                // tag therefore still goes through select() for its look and the count, and an
                // already selected tag is not counted twice.
                boolean wasSelected = selected;
                if (mustSelectOne) {
                    selected = mustSelectOne;
                }
                if (!wasSelected) {
                    select();
                }
                // In single-choice lists the other tags are cleared even when this tag was already
                // selected.
                if (tagList.canOnlySelectOne()) {
                    tagList.deselectOthers(this);
                }
            }
            // The listener receives the list view, not this tag, plus the final flag, which can
            // stay false when select() was refused at the maximum.
            if (tagClickListener != null) {
                tagClickListener.onTagClick(tagList, tagText.getText().toString(), selected);
            }
        }
    }

    public void onAttachedToList() {
        // do nothing here
    }

    public void onRecycle() {
        // do nothing here
    }

    /**
     * 选中
     */
    public void select() {
        if (customBackground) {
            return;
        }
        // At the maximum nothing changes: the tag keeps its unselected look and flag, and the
        // count is not raised.
        if (!tagList.reachedMaxSelected()) {
            if (pressOrNormalSelf) {
                tagText.setSelected(true);
            } else {
                // 改变了字体颜色和背景图
                tagText.setBackgroundResource(R.drawable.tag_sel);
                tagText.setTextColor(Color.WHITE);
            }
            selected = true;
            tagList.updateSelectedNum(true);
        }
    }

    public void setMustSelectOne(boolean mustSelectOne) {
        this.mustSelectOne = mustSelectOne;
    }

    /**
     * 给删除标签按钮增加点击事件监听器
     * 
     * @param listener
     *            监听器
     */
    public void setOnDelClickListener(OnDelClickListener listener) {
        delClickListener = listener;
    }

    /**
     * 给标签增加点击事件监听器
     * 
     * @param listener
     *            监听器
     */
    public void setOnTagClickListner(OnTagClickListener listener) {
        tagClickListener = listener;
    }

    // 是否在正常态和点击态时改变的是控件自身的属性，而不是改变背景图
    public void setPressOrNormalChangeWithViewSelf(boolean pressOrNormalSelf) {
        this.pressOrNormalSelf = pressOrNormalSelf;
    }

    /**
     * 这里实际上会改变两种状态，一个是正常状态的背景图，一个是点击状态的背景图 正常状态在点击时会临时刷成点击状态，所以这里也有效果
     */
    public void setTextViewBackgroundResource(int resId) {
        // The flag is set first so that no later select or deselect overwrites this background.
        customBackground = true;
        tagText.setBackgroundResource(resId);
    }

    public void setTextViewColor(int resId) {
        tagText.setTextColor(getResources().getColor(resId));
    }

    /**
     * 设置该标签控件标题
     * 
     * @param title
     *            标题
     */
    public void setTitle(String title) {
        tagText.setText(title);
    }

    /**
     * 设置该标签控件标题
     * 
     * @param resId
     *            标题资源id
     */
    public void setTitle(int resId) {
        tagText.setText(resId);
    }

    /**
     * 设置该标签控件标题
     * 
     * @param title
     *            标题
     */
    public void setTitle(CharSequence title) {
        tagText.setText(title);
    }

    public void setTitleEnable(boolean enabled) {
        tagText.setEnabled(enabled);
        this.setEnabled(enabled);
        // Disabling clears the flag directly and lowers the count if the tag was selected. Enabling goes
        // through deselect() to restore the normal look.
        if (!enabled) {
            // Same count rule as deselect: the count is lowered only if the tag was selected.
            if (selected) {
                tagList.updateSelectedNum(false);
            }
            tagText.setBackgroundResource(R.drawable.tag_disable);
            tagText.setTextColor(getResources().getColor(R.color.gray18));
            selected = false;
        } else {
            deselect();
        }
    }

    /**
     * 标签点击事件监听器
     */
    public static interface OnTagClickListener {
        public void onTagClick(View v, String tagTitle, boolean selected);
    }

    /**
     * 删除标签按钮点击事件监听器
     */
    public static interface OnDelClickListener {
        public void onDelClick(View v);
    }

    /**
     * tag_text is looked up and given the secondary typeface only the first time. Attaching again
     * to another list just swaps the list and registers the click handler again.
     */
    public void attachTagList(TagListView tagList) {
        this.tagList = tagList;
        if (tagText == null) {
            tagText = (TextView) findViewById(R.id.tag_text);
            ViewUtils.setSecondaryTypeface(new TextView[]{tagText});
        }
        setOnClickListener(this);
    }

    /**
     * Finds the text view without setting the typeface or click handling, so setTitle and the
     * other text setters can work before attachTagList. A later attachTagList then skips both its
     * lookup and its typeface step.
     */
    public void initTextView() {
        if (tagText == null) {
            tagText = (TextView) findViewById(R.id.tag_text);
        }
    }
}
