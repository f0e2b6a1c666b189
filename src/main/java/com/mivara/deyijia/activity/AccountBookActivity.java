/*
 * Hosts a lockable two-page ViewPager for the current account book: page 0 is an
 * AccountBookFragment and page 1 is a WebViewFragment. A bottom input bar renames the book. The
 * activity registers as a SyncListener on the shared BookSyncManager: onDataChanged shows the
 * loading overlay, and onSyncDone hides it and then either refreshes the fragments or finishes if
 * the top back button asked for a forced write. MainPagerAdapter creates both fragments and
 * assigns billHomeFragment and billInfoFragment, so code that uses them depends on those pages
 * having been built. pageState records which page the pager last settled on.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.fragment.AccountBookFragment;
import com.mivara.deyijia.fragment.WebViewFragment;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.export.BookSyncManager;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.LockViewPager;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.ResizeRelativeLayout;

public class AccountBookActivity extends BaseActivity implements View.OnClickListener, BookSyncManager.SyncListener{
    private LockViewPager viewPager;
    private RelativeLayout mRlBottomChat;
    private EditText mEditText;
    private Button mBtnSend;
    private ImageButton mIbMenu,mBack;
    private MainPagerAdapter pagerAdapter;
    private TextView mTvTitle, mBaoxiuBtn, mDeleteTx;
    private View coverView;
    private ResizeRelativeLayout mRootLayout;
    private LinearLayout loadingLayout, mErrorLayout;
    private Button mRetryBtn;

    /**
     * 0 while page 0 is settled and 1 after the pager settles on page 1. It decides whether top
     * back pages back or closes, and whether onSyncDone shares.
     */
    private int pageState = 0;
    private BookSyncManager dataManager;

    private boolean isDeleteShow = false;
    /**
     * While true, btn_send clicks are ignored.
     */
    private boolean sendonce = false;
    private AccountBookFragment billHomeFragment;
    private WebViewFragment billInfoFragment;
    /**
     * Set by the top back button on page 0. The next onSyncDone then finishes instead of
     * refreshing.
     */
    private boolean isClosing;
    private View titleTtopView;

    public boolean isBottomChatShown() {
        return mRlBottomChat.isShown();
    }

    public void resetPage() {
        viewPager.setCurrentItem(0, true);
    }

    public BookSyncManager getDataManager() {
        return dataManager;
    }

    /**
     * Does nothing while the bar is already shown. A null text becomes "", and the cursor goes to
     * the end: "Home" selects position 4. The cover view is shown too, so a tap outside the bar
     * reaches the trans_cover case in onClick.
     */
    public void showInput(String text) {
        if (!mRlBottomChat.isShown()) {
            mRlBottomChat.setVisibility(View.VISIBLE);
            coverView.setVisibility(View.VISIBLE);
            if (null == text) {
                text = "";
            }
            mEditText.setText(text);
            mEditText.setSelection(text.length());
            mEditText.requestFocus();
            InputMethodManager im = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            //强制打开或关闭软件盘
            im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void initViews() {
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager = (LockViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }
            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            // Acts only when scrolling settles, so positions seen in mid-swipe are ignored.
            // Settling on page 1 from pageState 0 calls notifyChanged once and sets pageState to
            // 1. Later settles on page 1 do nothing until a return to page 0 resets pageState.
            @Override
            public void onPageScrollStateChanged(int state) {
                if(state == ViewPager.SCROLL_STATE_IDLE){
                    int currentItem = viewPager.getCurrentItem();
                    if (pageState == 0 && currentItem == 1) {
                        dataManager.notifyChanged();
                        pageState = 1;
                    } else if (currentItem == 0) {
                        pageState = 0;
                    }
                }
            }
        });
        titleTtopView = findViewById(R.id.title_top);
        mRlBottomChat = (RelativeLayout) findViewById(R.id.item_bottom_chat);
        mIbMenu = (ImageButton) findViewById(R.id.more);
        mBack = (ImageButton) findViewById(R.id.top_back);
        mTvTitle = (TextView) findViewById(R.id.title);
        mBaoxiuBtn = (TextView) findViewById(R.id.baoxiu_btn);
        mDeleteTx = (TextView) findViewById(R.id.delete);
        mEditText = (EditText) findViewById(R.id.edit_content);
        mBtnSend = (Button) findViewById(R.id.btn_send);
        mRootLayout = (ResizeRelativeLayout) findViewById(R.id.topLayout);
        mIbMenu.setImageResource(R.drawable.btn_hamburg_navigation);
        mBack.setVisibility(View.VISIBLE);
        mIbMenu.setVisibility(View.VISIBLE);
        mDeleteTx.setVisibility(View.INVISIBLE);
        mTvTitle.setVisibility(View.VISIBLE);
        mTvTitle.setText("账本");
        mDeleteTx.setText("账本");
        coverView = findViewById(R.id.trans_cover);
        loadingLayout = (LinearLayout) findViewById(R.id.loading);
        mErrorLayout = (LinearLayout) findViewById(R.id.error);
        mRetryBtn = (Button) findViewById(R.id.retry_btn);
        ViewUtils.setSecondaryTypeface(new TextView[]{mTvTitle, mEditText, mBtnSend, mRetryBtn, mBaoxiuBtn});
        mBaoxiuBtn.setVisibility(View.VISIBLE);
        mBaoxiuBtn.setText("保修清单");

        mBtnSend.setOnClickListener(this);
        mIbMenu.setOnClickListener(this);
        mBack.setOnClickListener(this);
        coverView.setOnClickListener(this);
        mBaoxiuBtn.setOnClickListener(this);

        // Classifies the change by h minus y. More than 200 gives type 2, and y minus h above 200
        // gives type 1; anything else is 0. Example: y=1800, h=1000 gives y-h=800, so type 1, and
        // the handler then hides the input bar and cover.
        mRootLayout.setOnResizeListener(new ResizeRelativeLayout.OnResizeListener() {
            @Override
            public void onResize(int x, int y, int w, int h) {
                int resizeDimensionDiff = h - y;
                int resizeType = 0;
                //softkeyboard up
                if (resizeDimensionDiff > 200) {
                    resizeType = 2;
                } else if (y - h > 200) {//softkeyboard down
                    resizeType = 1;
                }
                // The visibility change is posted to mHandler, which was created on the activity's
                // thread. It runs when the message is handled, not inside the resize callback.
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = resizeType;
                mHandler.sendMessage(msg);
            }
        });
        // Registers for sync callbacks. onPause and onResume later remove and re-add this
        // listener.
        dataManager = BookSyncManager.getInstance(this);
        dataManager.addListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_book);
        initViews();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onDataChanged() {
        // Stays visible until onSyncDone or hideLoading hides it.
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public void lockPager() {
        viewPager.setLocked(true);
    }

    public void unlockPager() {
        viewPager.setLocked(false);
    }

    /**
     * Runs after a sync. A pending close finishes the activity. Otherwise the home list and ads
     * are reloaded, and if page 1 is settled the web page shares as well.
     */
    @Override
    public void onSyncDone() {
        loadingLayout.setVisibility(View.GONE);
        if (isClosing) {
            finish();
        } else {
            billHomeFragment.refreshData();
            billHomeFragment.loadAds();
            if (pageState == 1) {
                billInfoFragment.share();
            }
        }
    }

    /**
     * Returns the book id, or null if the home page has not been built yet.
     */
    public String getFragmentText() {
        if (null != billHomeFragment) {
            return billHomeFragment.getBookId();
        }
        return null;
    }

    /**
     * Unlike getFragmentText, this has no null check, so the home fragment must already exist.
     */
    public String getFragmentSummary() {
        return billHomeFragment.getTotalPriceText();
    }

    public void showTitleTop() {
        if (null != titleTtopView) {
            titleTtopView.setVisibility(View.VISIBLE);
        }
    }

    public void hideTitleTop() {
        if (null != titleTtopView) {
            titleTtopView.setVisibility(View.GONE);
        }
    }

    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, including request code 37 from the more and add screens, is forwarded to
        // the home fragment.
        if (null != billHomeFragment) {
            billHomeFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause() {
        // No sync callbacks arrive while paused, so a sync that finishes meanwhile does not update
        // this screen.
        dataManager.removeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        dataManager.addListener(this);
        super.onResume();
    }

    /**
     * On page 1, system back returns to page 0. On page 0 it finishes directly, without the forced
     * write that the top back button requests.
     */
    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == 1) {
            viewPager.setCurrentItem(0, true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.more:
                // With isDeleteShow true the menu button shares the web page. Otherwise it opens
                // the more screen, unless one is already on the activity stack.
                if (isDeleteShow) {
                    billInfoFragment.showShareDialog();
                } else {
                    if(!ActivityStack.getInstance().containsActivity(AccountBookMoreActivity.class)){
                        startActivityForResult(new Intent(this, AccountBookMoreActivity.class), 37);
                        overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                }
                break;

            case R.id.top_back:
                if (pageState == 1) {
                    viewPager.setCurrentItem(0, true);
                } else {
                    // Does not finish here: it waits for the write, and onSyncDone finishes once
                    // isClosing is set.
                    dataManager.requestForceWrite();
                    isClosing = true;
                }                
                break;

            case R.id.baoxiu_btn:
                if(!ActivityStack.getInstance().containsActivity(AccountBookGuaranteeActivity.class)){
                    intent = new Intent(this, AccountBookGuaranteeActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                }
                break;

            case R.id.add_account_img:
                openAddAccount();
                break;
             
            case R.id.btn_send:
                if(sendonce==true){            
                    break;
                }
                // Input is trimmed, so only spaces counts as empty and shows a toast. Otherwise
                // the name is saved in the manager and shown in the fragment.
                String summary = mEditText.getText().toString().trim();
                if (TextUtils.isEmpty(summary)) {
                    new MessageToast(this, "输入不能为空", Toast.LENGTH_LONG);
                } else {
                    dataManager.renameBook(summary);
                    billHomeFragment.setBookName(summary);
                    hideKeyboard();
                }
                break;

            case R.id.trans_cover:
                // Tapping the cover only hides the keyboard. The bar and cover themselves are
                // hidden when a resize of type 1 reaches the handler.
                if (mRlBottomChat.isShown()) {
                    hideKeyboard();
                } 
                break;
             
            default:
                
        }
    }

    /**
     * Skipped when an add screen is already on the stack. The fragment is flagged as having a
     * pending bill open before launch, and the selected category index is passed as the extra.
     */
    public void openAddAccount() {
        if(!ActivityStack.getInstance().containsActivity(AddAccountBookActivity.class)){
            Intent intent = new Intent(this, AddAccountBookActivity.class);
            billHomeFragment.setPendingBillOpen(true);
            intent.putExtra("category_position_in_list", billHomeFragment.getSelectedCategoryIndex());
            startActivityForResult(intent, 37);
            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_ani);
        }
    }

    /**
     * Fixed at two pages. getItem is where the fragment fields are assigned.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // With getCount at 2, any position other than 0 here is 1.
            if (position != 0) {
                billInfoFragment = WebViewFragment.newInstance(AccountBookActivity.this);
                return billInfoFragment;
            } else {
                billHomeFragment = AccountBookFragment.newInstance(AccountBookActivity.this);
                // Each time the home fragment is built, notifyChanged is called, the same call
                // made when page 1 first settles.
                dataManager.notifyChanged();
                return billHomeFragment;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

    }

    private ResizeHandler mHandler = new ResizeHandler();

    /**
     * Handles only what 1 with arg1 1, which hides the bar and cover. Types 0 and 2 are ignored.
     */
    @SuppressLint("HandlerLeak")
    private class ResizeHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (msg.arg1 == 1) {
                    mRlBottomChat.setVisibility(View.GONE);
                    coverView.setVisibility(View.GONE);
                }
            }

            super.handleMessage(msg);
        }
    }
}
