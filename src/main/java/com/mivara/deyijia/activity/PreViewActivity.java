/*
 * Previews photos in a pager while the user is picking them, lets them tick or untick each photo
 * up to a maximum count, and returns the ticked ones to the caller. initViews reads a DataPhoto
 * extra and chooses currentList and a starting selectedCount. The select checkbox then changes
 * each item's isSelect flag and that counter together. Tapping a photo toggles the top and bottom
 * bars along with full-screen mode. When full screen is on, finish first clears it and retries 500
 * ms later through the handler. Back returns result code 2 and the finish or counter buttons
 * return code 3, both with the ticked items under "imgList".
 */
package com.mivara.deyijia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.PhotoPagerAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.data.PhotoChooseData;
import com.mivara.deyijia.data.out.DataPhoto;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.HackyViewPager;
import com.mivara.deyijia.widget.MaxPhotoDialog;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PreViewActivity extends BaseActivity implements View.OnClickListener, PhotoViewAttacher.OnPhotoTapListener,
        ViewPager.OnPageChangeListener {

    private HackyViewPager viewPager;
    private TextView finishButton;
    private TextView photoNumText;
    private ImageButton backButton;
    private CheckBox selectBox;

    /**
     * Whichever list is shown becomes currentList, so setSelect calls change the same objects held
     * here.
     */
    private ArrayList<PhotoChooseData> photoLists;
    private ArrayList<PhotoChooseData> imageLists;

    private MaxPhotoDialog selectDialog;
    private ArrayList<PhotoChooseData> currentList;
    /**
     * Rebuilt from currentList by collectSelected just before a result is set, keeping the pager
     * order.
     */
    private ArrayList<PhotoChooseData> selectedList = new ArrayList<PhotoChooseData>();
    private Animation scaleAnimation;

    /**
     * Default limit, replaced by the DataPhoto's maximum in initViews.
     */
    private int maxPhotoNum = App.maxSelectCount;
    /**
     * Page shown before the latest selection. onPageSelected uses it as the view id of the page
     * being left.
     */
    private int pageIndex = 0;
    /**
     * Count shown in photoNumText. onClick changes it together with each item's isSelect flag.
     */
    private int selectedCount = 0;
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    /**
     * When true, the finish button, counter and checkbox are hidden, leaving a view-only preview.
     */
    private boolean hidden;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                finish();
            }
        }

        ;
    };

    private void collectSelected() {
        selectedList.clear();
        for (PhotoChooseData chooseData : currentList) {
            if (chooseData.isSelect()) {
                selectedList.add(chooseData);
            }
        }
    }

    private void initViews() {
        viewPager = (HackyViewPager) findViewById(R.id.viewpager);
        finishButton = (TextView) findViewById(R.id.finish);
        photoNumText = (TextView) findViewById(R.id.photo_num);
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        selectBox = (CheckBox) findViewById(R.id.select);
        topLayout = (RelativeLayout) findViewById(R.id.switch_layout);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_photo_nums);
        ViewUtils.setSecondaryTypeface(new TextView[]{finishButton, photoNumText});

        DataPhoto photoDatas = (DataPhoto) getIntent().getSerializableExtra("DataPhotoDatas");
        photoLists = photoDatas.getPhotoLists();
        imageLists = photoDatas.getImageLists();
        hidden = photoDatas.isHide();
        // Alpha 191 of 255 makes both bar backgrounds about 75% opaque.
        bottomLayout.getBackground().setAlpha(191);
        topLayout.getBackground().setAlpha(191);
        if (photoLists != null) {
            currentList = photoLists;
            // With photoLists present, pages show photoLists but the counter starts at
            // imageLists.size(), or 0 without imageLists. The isSelect flags in photoLists must
            // agree with that count, or the counter drifts.
            selectedCount = imageLists != null ? imageLists.size() : 0;
        } else {
            if (imageLists != null) {
                currentList = imageLists;
                selectedCount = currentList.size();
            } else {
                currentList = new ArrayList<PhotoChooseData>();
            }
        }
        maxPhotoNum = photoDatas.getMaxPhotoNum();
        pageIndex = photoDatas.getPosition();

        // The counter and finish button are only changed here when something starts out selected.
        // Otherwise they keep their layout defaults.
        if (selectedCount > 0) {
            finishButton.setEnabled(true);
            photoNumText.setVisibility(View.VISIBLE);
            photoNumText.setText(selectedCount + "");
        }
        viewPager.setAdapter(new PhotoPagerAdapter(PreViewActivity.this, currentList,
                PreViewActivity.this, true));
        viewPager.setCurrentItem(pageIndex);
        // The listener is registered after setCurrentItem, so onPageSelected does not run for the
        // starting page. The checkbox is set here instead.
        selectBox.setChecked(currentList.get(pageIndex).isSelect());

        finishButton.setOnClickListener(this);
        photoNumText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        selectBox.setOnClickListener(this);
        viewPager.setOnPageChangeListener(this);

        if (hidden) {
            finishButton.setVisibility(View.GONE);
            photoNumText.setVisibility(View.GONE);
            selectBox.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding uses one fade-out animation for both bars and INVISIBLE, so the bars keep their
     * layout space, then enters full screen. Showing leaves full screen before fading the bars
     * back in.
     */
    private void toggleControls() {
        if (topLayout.getVisibility() == View.VISIBLE) {
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            topLayout.startAnimation(fadeOutAnimation);
            topLayout.setVisibility(View.INVISIBLE);
            bottomLayout.startAnimation(fadeOutAnimation);
            bottomLayout.setVisibility(View.INVISIBLE);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            topLayout.startAnimation(fadeInAnimation);
            bottomLayout.startAnimation(fadeInAnimation);
            topLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tests FLAG_FULLSCREEN in the window flags. If it is set, the flag is cleared and finish is
     * retried after 500 ms through message 1. Otherwise the activity closes with the slide-out
     * transition.
     */
    public void finish() {
        int systemUiVisibility = getWindow().getAttributes().flags;
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        boolean isFullScreen = (systemUiVisibility & flag) == flag;
        if (isFullScreen) {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            handler.sendEmptyMessageDelayed(1, 500);
        } else {
            super.finish();
            // 从左向右滑动（左！右）
            overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
        }
    }

    /**
     * Closes at once, skipping the full-screen delay and the transition set in finish.
     */
    public void finishActivity() {
        super.finish();
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        toggleControls();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                collectSelected();
                Intent backIntent = new Intent();
                backIntent.putExtra("imgList", selectedList);
                setResult(2, backIntent);
                finish();
                break;
            case R.id.finish:
            case R.id.photo_num:
                collectSelected();
                Intent intent = new Intent();
                intent.putExtra("imgList", selectedList);
                setResult(3, intent);
                finish();
                break;
            case R.id.select:
                // This local shadows the field, so the pageIndex field is left unchanged here.
                int pageIndex = viewPager.getCurrentItem();

                // Unticking lowers the count. At 0 the counter is hidden, but the finish button
                // stays enabled.
                if (currentList.get(pageIndex).isSelect()) {
                    currentList.get(pageIndex).setSelect(false);
                    selectedCount--;

                    if (selectedCount == 0) {
                        photoNumText.setVisibility(View.INVISIBLE);
                    } else {
                        photoNumText.setText(selectedCount + "");
                        photoNumText.startAnimation(scaleAnimation);
                    }

                } else {
                    // The click has already checked the box, so at the limit it is unchecked again
                    // and the dialog is shown. With a maximum of 9 and 9 ticked, the tenth tick is
                    // refused. The dialog is created once and reused.
                    if (selectedCount >= maxPhotoNum) {
                        selectBox.setChecked(false);
                        if (selectDialog == null) {
                            selectDialog = new MaxPhotoDialog(this, R.style.Dialog, maxPhotoNum);
                        }
                        selectDialog.show();
                        return;
                    }

                    // Going from 0 to 1 enables the finish button and reveals the counter before
                    // the count is shown.
                    if (selectedCount == 0) {
                        finishButton.setEnabled(true);
                        photoNumText.setVisibility(View.VISIBLE);
                    }
                    currentList.get(pageIndex).setSelect(true);
                    selectedCount++;

                    photoNumText.setText(selectedCount + "");
                    photoNumText.startAnimation(scaleAnimation);
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-limits layout flag is set before super.onCreate and setContentView, so the window
        // can extend past the system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_activity);
        initViews();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Syncs the checkbox with the new page, then resets the zoom of the page being left, found
        // by its old pageIndex view id, before recording the new index.
        selectBox.setChecked(currentList.get(arg0).isSelect());

        PhotoView photoView = (PhotoView) viewPager.findViewById(pageIndex);
        if (photoView != null) {
            photoView.getIPhotoViewImplementation().setScale(1.0f, true);
        }
        pageIndex = arg0;
    }

}
