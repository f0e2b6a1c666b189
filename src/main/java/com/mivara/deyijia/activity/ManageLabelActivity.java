/*
 * Lets the user view, add, rename and reorder the tags of each category of the current book, then
 * save them back through BookSyncManager. loadCategories copies every category's tag list into
 * tagsByCategory, keyed by list index. The ViewPager tab strip switches which copy feeds the grid
 * adapter, and edits from the bottom input panel update both the map entry and the adapter. The
 * book is written only when the commit dialog is confirmed, which passes the whole map to
 * updateTags. Keyboard hiding is detected from layout resizes and routed through LabelHandler to
 * close the panel; initViews must run before loadCategories because the latter fills tagAdapter.
 */
package com.mivara.deyijia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.CategoryPagerAdapter;
import com.mivara.deyijia.adapter.TagManagerAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.data.BookCategory;
import com.mivara.deyijia.export.BookSyncManager;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.ConfirmDialog;
import com.mivara.deyijia.widget.HackyViewPager;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.PagerSlidingTabStrip;
import com.mivara.deyijia.widget.ResizeRelativeLayout;
import com.mivara.deyijia.widget.DragSwipeCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ManageLabelActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private TextView commitView;
    private TextView cancelView;
    private LinearLayout addLabelLayout;
    private EditText editContent;
    private Button sendButton;
    private TextView addNewTv;
    private RelativeLayout bottomInputLayout;
    private View transCover;
    private ResizeRelativeLayout resizeLayout;

    private RecyclerView recyclerView;
    private TagManagerAdapter tagAdapter;
    private GridLayoutManager layoutManager;
    private String[] categoryNames;
    private HackyViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private CategoryPagerAdapter pagerAdapter;
    /**
     * Working copies of each category's tags, keyed by the category's index in the book's list.
     * Edits land here first and reach the book only on commit; removeTag and syncTagsFromAdapter
     * change the list at currentPosition.
     */
    private Map<Integer, ArrayList<String>> tagsByCategory = new HashMap<>();
    /**
     * Index of the category whose tags the grid shows; it starts from the intent extra and changes
     * when a page settles.
     */
    private int currentPosition;
    private BookSyncManager bookSyncManager;

    private DragSwipeCallback dragHelper;
    private LabelHandler handler = new LabelHandler();

    @SuppressLint("HandlerLeak")
    private class LabelHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only what 1 with arg1 1 is acted on. The resize listener sends arg1 1 when the
            // layout grows by more than 200 px, 2 when it shrinks by more than 200 px, and 0
            // otherwise.
            switch (msg.what) {
                case 1:
                    switch (msg.arg1) {
                        case 1:
                            // keyboard was hidden: close the input panel
                            bottomInputLayout.setVisibility(View.GONE);
                            transCover.setVisibility(View.GONE);
                            // Leaving edit mode here means the next send adds a new tag instead of
                            // replacing the one at editIndex.
                            editingExisting = false;
                            editIndex = -1;
                            break;
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_manager);

        initViews();
        loadCategories();
    }

    /**
     * Shown on back press. Confirming only finishes without calling updateTags, so tag edits are
     * dropped, though finish still returns a result if a page switch set hasChanges.
     */
    private void showCancelDialog() {
        new ConfirmDialog(this, R.style.Dialog, currentPosition,
                new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onConfirm(Object obj) {
                        finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                }, R.string.message_cacel).show();
    }

    private void loadCategories() {
        bookSyncManager = BookSyncManager.getInstance(this);
        ArrayList<BookCategory> categories = bookSyncManager.getCurrentBook().getCategories();

        for (int i = 0; i < categories.size(); i++) {
            // A new list is built per category, so removals and inserts in tagsByCategory leave
            // the book's category lists untouched until updateTags.
            ArrayList<String> tags = new ArrayList<>(categories.get(i).getTags());
            tagsByCategory.put(i, tags);
        }
        // Defaults to 0 when the caller passes no position; get returns null for an index with no
        // entry in the map.
        currentPosition = getIntent().getIntExtra("category_position_in_list", 0);
        tagAdapter.addItems(tagsByCategory.get(currentPosition));

        categoryNames = new String[categories.size()];
        for (int i = 0; i < categories.size(); i++) {
            categoryNames[i] = categories.get(i).getCategoryname();
        }

        initViewPager();
    }

    private void initViewPager() {
        // The null check makes setup run once; the adapter, tab strip binding and page listener
        // are created only on the first call.
        if (viewPager == null) {
            viewPager = findViewById(R.id.pager);
            tabStrip = findViewById(R.id.tab_tags);

            pagerAdapter = new CategoryPagerAdapter(
                    getSupportFragmentManager(), categoryNames);
            viewPager.setAdapter(pagerAdapter);
            tabStrip.setViewPager(viewPager);
            viewPager.setCurrentItem(currentPosition);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {
                    // State 0 is the idle state, so the grid is reloaded only once scrolling
                    // settles, not for every page passed. The first argument passed is that state,
                    // which onCategorySelected does not read.
                    if (i == 0) {
                        onCategorySelected(i, viewPager.getCurrentItem());
                    }
                }
            });
        }
    }

    private void initViews() {
        titleView = findViewById(R.id.title);
        commitView = findViewById(R.id.commit);
        cancelView = findViewById(R.id.cancel);
        bottomInputLayout = findViewById(R.id.item_bottom_chat);
        transCover = findViewById(R.id.trans_cover);
        editContent = findViewById(R.id.edit_content);
        sendButton = findViewById(R.id.btn_send);
        resizeLayout = findViewById(R.id.topLayout);
        addLabelLayout = findViewById(R.id.add_manage_label_layout);
        addNewTv = findViewById(R.id.add_new_tv);
        recyclerView = findViewById(R.id.recyclerView);

        titleView.setText("管理标签");
        editContent.setHint("限制4个字");
        // The length filter caps typed and pasted input at 4 characters, matching the hint.
        editContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});

        titleView.setVisibility(View.VISIBLE);
        commitView.setVisibility(View.VISIBLE);
        cancelView.setVisibility(View.VISIBLE);
        addLabelLayout.setVisibility(View.VISIBLE);
        ViewUtils.setSecondaryTypeface(new TextView[]{titleView, commitView, cancelView, editContent, sendButton, addNewTv});

        layoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(layoutManager);
        tagAdapter = new TagManagerAdapter(this);

        dragHelper = new DragSwipeCallback(tagAdapter);
        // Swiping is turned off, so tags can only be dragged to reorder; the drag flag value is
        // passed straight to DragSwipeCallback.
        dragHelper.setSwipeFlags(0);
        dragHelper.setDragFlags(51);

        recyclerView.setAdapter(tagAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(dragHelper);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        cancelView.setOnClickListener(this);
        commitView.setOnClickListener(this);
        addLabelLayout.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        transCover.setOnClickListener(this);

        resizeLayout.setOnResizeListener(new ResizeRelativeLayout.OnResizeListener() {

            @Override
            public void onResize(int width, int height, int oldWidth, int oldHeight) {
                // A change of more than 200 px counts as the keyboard appearing or going away. For
                // example, old 1800 and new 1000 gives offHeight 800 and arg1 2, while old 1000
                // and new 1800 gives arg1 1.
                int offHeight = oldHeight - height;
                int bottom = 0;
                if (offHeight > 200) {
                    bottom = 2;
                } else if (height - oldHeight > 200) {
                    bottom = 1;
                }
                // Sending through the handler queues the visibility change, so the panel is hidden
                // in a later pass of the message loop rather than inside the resize callback.
                Message message = new Message();
                message.what = 1;
                message.arg1 = bottom;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Ignores reselecting the category already shown. Otherwise it swaps the adapter's items for
     * the stored list of the new index. It also sets hasChanges, so finish reports the last viewed
     * position even without saving.
     */
    private void onCategorySelected(int scrollState, int position) {
        if (position == currentPosition) {
            return;
        }
        hasChanges = true;
        tagAdapter.clearItems();
        currentPosition = position;
        tagAdapter.addItems(tagsByCategory.get(position));
        tagAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the first equal string from the stored list of the current category; the adapter's
     * own list is not changed here.
     */
    public void removeTag(String tag) {
        tagsByCategory.get(currentPosition).remove(tag);
    }

    /**
     * Replaces the stored list's contents with the adapter's current order, for example after a
     * drag. The same list object stays in the map.
     */
    public void syncTagsFromAdapter() {
        ArrayList<String> tags = tagsByCategory.get(currentPosition);
        tags.clear();
        tags.addAll(tagAdapter.getItems());
    }

    private boolean hasChanges = false;

    @Override
    public void finish() {
        // The flag is cleared before setResult, so a second finish call does not set the result
        // again. With no change, the caller gets the default result.
        if (hasChanges) {
            hasChanges = false;
            Intent resultIntent = new Intent();
            resultIntent.putExtra("category_position_in_list", currentPosition);
            setResult(RESULT_OK, resultIntent);
        }
        super.finish();
    }

    public GridLayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * A negative index means a new tag, and a non-negative index switches to editing that
     * position. If the panel is already visible, only the edit target changes and the text stays
     * as it is.
     */
    public void showInput(int index, String tag) {
        if (index >= 0) {
            editIndex = index;
            editingExisting = true;
        }
        if (!bottomInputLayout.isShown()) {
            bottomInputLayout.setVisibility(View.VISIBLE);
            transCover.setVisibility(View.VISIBLE);
            String showTag = tag != null ? tag : "";
            editContent.setText(showTag);
            // Puts the cursor after the prefilled text; a 3-character tag gives selection 3.
            editContent.setSelection(showTag.length());
            editContent.requestFocus();
            InputMethodManager inputMethod = (InputMethodManager) editContent.getContext().getSystemService(INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard state, so it is called only when the panel was
            // hidden.
            inputMethod.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Set by showInput and cleared by the keyboard-hidden message. While true, send replaces the
     * tag at editIndex instead of inserting at the front.
     */
    private boolean editingExisting = false;
    private int editIndex = -1;

    @Override
    public void onBackPressed() {
        showCancelDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.commit:
                new ConfirmDialog(this, R.style.Dialog, currentPosition,
                        new ConfirmDialog.ConfirmListener() {

                            @Override
                            public void onConfirm(Object obj) {
                                bookSyncManager.updateTags(tagsByCategory);
                                hasChanges = true;
                                finish();
                            }

                            @Override
                            public void onCancel() {
                            }
                        }, R.string.message_edit).show();
                break;
            case R.id.add_manage_label_layout:
                // isShown also requires every ancestor to be visible, so taps are ignored while
                // the layout is not on screen.
                if (addLabelLayout.isShown()) {
                    showInput(-1, "");
                }
                break;
            case R.id.btn_send:
                if (sending) {
                    return;
                }
                String tagText = editContent.getText().toString().trim();

                if (!TextUtils.isEmpty(tagText)) {
                    if (editingExisting) {
                        // Replaces in place. For [a, b, c] with editIndex 1 and text x, add gives
                        // [a, x, b, c] and remove(2) gives [a, x, c]. No duplicate check is made
                        // in this branch.
                        tagsByCategory.get(currentPosition).add(editIndex, tagText);
                        tagsByCategory.get(currentPosition).remove(editIndex + 1);
                        tagAdapter.restoreTag(tagText, editIndex);
                    } else {
                        // Duplicates are checked against the adapter's list, which holds the
                        // current category's tags.
                        if (tagAdapter.getItems().contains(tagText)) {
                            new MessageToast(this, "标签\"" + tagText + "\"已存在", Toast.LENGTH_SHORT);
                            return;
                        }
                        // New tags go to the front of both lists, and the grid scrolls to position
                        // 0 so the new tag is in view.
                        tagsByCategory.get(currentPosition).add(0, tagText);
                        tagAdapter.insertTag(0, tagText);
                        recyclerView.scrollToPosition(0);
                    }
                    hideKeyboard();
                } else {
                    new MessageToast(this, "输入不能为空", Toast.LENGTH_LONG);
                }
                break;
            case R.id.trans_cover:
                // Tapping the dim cover outside the panel closes it; edit mode is reset only when
                // the resize message arrives.
                if (bottomInputLayout.isShown()) {
                    bottomInputLayout.setVisibility(View.GONE);
                    transCover.setVisibility(View.GONE);
                    hideKeyboard();
                }
                break;
        }

    }

    boolean sending = false;
}
