/*
 * Lists account books in a horizontal RecyclerView and uses one bottom input bar both to create a
 * new book and to rename an existing one. showInput opens the bar and records whether an existing
 * position is being edited. The send button then either renames the book or adds a new one,
 * updating BookSyncManager first and then the adapter. When the resizing top layout sees the
 * keyboard collapse, it posts a message to ResizeHandler, which hides the bar and resets the edit
 * state and the send guard. Renames, deletes and book switches set dataChanged, which finish()
 * reports as RESULT_OK.
 */
package com.mivara.deyijia.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.AccountBookAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.data.BookJson;
import com.mivara.deyijia.export.BookSyncManager;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.DragSwipeCallback;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.ResizeRelativeLayout;

public class AccountBookMoreActivity extends BaseActivity implements OnClickListener {
    private ImageButton backButton;
    private RecyclerView bookRecyclerView;
    private AccountBookAdapter bookAdapter;
    /**
     * Obtained in onCreate from BookSyncManager.getInstance; deletes, renames, adds and switches
     * go to it before the adapter is updated, while saveBooks copies the adapter's order back into
     * it.
     */
    private BookSyncManager accountBookManager;
    //更多编辑余键盘交互相关
    private RelativeLayout bottomInputLayout;
    private EditText inputEdit;
    private Button sendButton;
    private View transCover;
    private ResizeRelativeLayout topLayout;
    /**
     * Created with the activity on the main thread, so the no-arg Handler delivers resize messages
     * on that thread's looper.
     */
    private ResizeHandler resizeHandler = new ResizeHandler();
    private LinearLayout loadingLayout;
    private LinearLayout errorLayout;
    private Button retryButton;
    private TextView listButton, exportButton;
    private DragSwipeCallback dragSwipeHelper;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Set by rename, deleteBook and updateBookList. Adding a new book leaves it untouched.
     * finish() turns it into RESULT_OK.
     */
    private boolean dataChanged = false;

    /**
     * RESULT_OK is set only after a rename, delete or switch; otherwise no result is set, so the
     * caller sees RESULT_CANCELED.
     */
    @Override
    public void finish() {
        if (dataChanged) {
            dataChanged = false;
            setResult(RESULT_OK);
        }
        super.finish();
        // Runs after super.finish() so the closing screen slides out to the right while the one
        // below does not move.
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    public void showNewBookInput() {
        // Position -1 tells showInput that this is a new book, so it does not record an edit
        // position, and the field starts empty.
        showInput(-1, "");
    }

    public void deleteBook(BookJson json) {
        dataChanged = true;
        // The manager removes the book first and returns its index, which the adapter uses to drop
        // the matching row.
        int removedIndex = accountBookManager.removeBook(json.getBookid());
        bookAdapter.removeBook(json, removedIndex);
    }

    /**
     * Guards against double taps on send: it is set on the first tap and cleared only on empty
     * input or when ResizeHandler sees the keyboard collapse, so taps in between are ignored.
     */
    boolean sending = false;
    /**
     * Together with editingPosition, this is set by showInput for an existing row and cleared by
     * ResizeHandler.
     */
    private boolean editingExisting = false;
    private int editingPosition = -1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_manage_label_layout:
                showNewBookInput();
                break;
            case R.id.btn_send:
                if (sending) {
                    return;
                }
                sending = true;
                String newBookName = inputEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(newBookName)) {
                    // In rename mode the manager is updated first, then the adapter item at
                    // editingPosition is changed and only that row is redrawn.
                    if (editingExisting) {
                        dataChanged = true;
                        accountBookManager.renameBook(newBookName);
                        bookAdapter.getItems().get(editingPosition).setBookname(newBookName);
                        bookAdapter.notifyItemChanged(editingPosition);
                    } else {
                        // A new book is added through the manager and its JSON appended to the
                        // adapter; dataChanged is left alone. The scroll targets the last index,
                        // e.g. 5 items scroll to position 4.
                        bookAdapter.addItem(accountBookManager.addBook(newBookName, false).getBookjson());
                        bookRecyclerView.getLayoutManager().scrollToPosition(bookAdapter.getItemCount() - 1);
                    }
                } else {
                    sending = false;
                    new MessageToast(this, "输入不能为空", Toast.LENGTH_LONG);
                    break;
                }
                // Once the keyboard collapses, the resize path hides the bar and clears sending
                // and the edit state.
                hideKeyboard();
                break;
            case R.id.trans_cover:
                // A tap on the dimmed cover only acts while the input bar is showing.
                if (bottomInputLayout.isShown()) {
                    hideKeyboard();
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.list:
                //账本列表
                if (!ActivityStack.getInstance().containsActivity(AccountBookGuaranteeActivity.class)) {
                    startActivity(new Intent(this, AccountBookGuaranteeActivity.class));
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                }
                break;
            case R.id.export:
                if (!ActivityStack.getInstance().containsActivity(ExportBooksActivity.class)) {
                    startActivity(new Intent(this, ExportBooksActivity.class));
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_book_more);
        loadingLayout = (LinearLayout) findViewById(R.id.loading);
        errorLayout = (LinearLayout) findViewById(R.id.error);
        retryButton = (Button) findViewById(R.id.retry);
        // The loading view is hidden at once because the book list is filled synchronously from
        // the manager at the end of onCreate.
        loadingLayout.setVisibility(View.GONE);

        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        bottomInputLayout = (RelativeLayout) findViewById(R.id.item_bottom_chat);
        transCover = this.findViewById(R.id.trans_cover);
        inputEdit = (EditText) findViewById(R.id.edit_content);
        sendButton = (Button) findViewById(R.id.btn_send);
        topLayout = (ResizeRelativeLayout) findViewById(R.id.topLayout);
        listButton = (TextView) findViewById(R.id.list);
        exportButton = (TextView) findViewById(R.id.export);
        bookRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        ViewUtils.setSecondaryTypeface(new TextView[]{sendButton, inputEdit, retryButton, listButton, exportButton});
        // A span count of 1 with horizontal orientation gives a single row that scrolls sideways.
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        bookAdapter = new AccountBookAdapter(this);
        // The callback wraps the adapter so ItemTouchHelper gestures act on its items; the helper
        // is attached only after the adapter is set.
        dragSwipeHelper = new DragSwipeCallback(bookAdapter);
        dragSwipeHelper.pin(1);
        dragSwipeHelper.setDragFlags(48);
        bookRecyclerView.setLayoutManager(layoutManager);
        bookRecyclerView.setAdapter(bookAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(dragSwipeHelper);
        itemTouchHelper.attachToRecyclerView(bookRecyclerView);

        backButton.setOnClickListener(this);
        listButton.setOnClickListener(this);
        exportButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        transCover.setOnClickListener(this);
        //监听软件盘是否展开
        topLayout.setOnResizeListener(new ResizeRelativeLayout.OnResizeListener() {

            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                // h < oldh 软键盘显示  h > oldh 软键盘隐藏.
                int type = 0;
                // A height change of more than 200 px counts as the keyboard moving. For example,
                // oldh 1800 and h 1000 gives 800, so type 2 (shown); the reverse gives type 1
                // (hidden). Smaller changes stay 0, which the handler ignores.
                if (oldh - h > 200) {
                    //键盘弹起
                    type = 2;
                } else if (h - oldh > 200) {
                    //键盘收起
                    type = 1;
                }
                // The result is posted through the handler rather than applied here, so visibility
                // changes run after the current layout callback returns.
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = type;
                resizeHandler.sendMessage(msg);
            }

        });
        accountBookManager = BookSyncManager.getInstance(this);
        // The adapter starts with the manager's current book list.
        bookAdapter.addItems(accountBookManager.getBookJsons());
    }

    public void saveBooks() {
        // Pushes the adapter's current order, for example after a drag, into the manager; it does
        // not set dataChanged.
        accountBookManager.reorderBooks(bookAdapter.getItems());
    }

    public void updateBookList(String bookId) {
        // After switching the active book every row is redrawn, since more than one row's state
        // may differ.
        dataChanged = true;
        accountBookManager.switchBook(bookId);
        bookAdapter.notifyDataSetChanged();
    }

    /**
     * @param position 点击更多时传入当前position,less传入-1
     * @param oldName 输入框初始文字
     */
    public void showInput(int position, String oldName) {
        // Any position other than -1 enters rename mode; -1 leaves editingExisting and
        // editingPosition as they were.
        if (position != -1) {
            editingExisting = true;
            editingPosition = position;
        }
        // If the bar is already visible the text is not reset, though the edit state above has
        // still been updated.
        if (!bottomInputLayout.isShown()) {
            bottomInputLayout.setVisibility(View.VISIBLE);
            transCover.setVisibility(View.VISIBLE);
            if (oldName == null) {
                oldName = "";
            }
            inputEdit.setText(oldName);
            //光标移到末尾
            inputEdit.setSelection(oldName.length());
            inputEdit.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) (inputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
            // toggleSoftInput flips the keyboard state, so it is called only when the bar was
            // hidden, which is when the keyboard is expected to be closed.
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 键盘收起时隐藏输入框
     */
    @SuppressLint("HandlerLeak")
    private class ResizeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only what 1 with arg1 1, a keyboard collapse, has an effect; type 2 and type 0
            // messages pass through unchanged.
            if (msg.what == 1) {
                if (msg.arg1 == 1) {
                    bottomInputLayout.setVisibility(View.GONE);
                    transCover.setVisibility(View.GONE);
                    editingExisting = false;
                    editingPosition = -1;
                    sending = false;
                }
            }
            super.handleMessage(msg);
        }
    }

}
