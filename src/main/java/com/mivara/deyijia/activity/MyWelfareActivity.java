package com.mivara.deyijia.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.data.MyWelfareData;
import com.mivara.deyijia.fragment.CouponFragment;
import com.mivara.deyijia.fragment.MyWelfareFragment;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.PagerSlidingTabStrip;
import com.mivara.deyijia.share.SharePopupWindow;
import com.umeng.socialize.ShareAction;

/**
 * A screen that contains both my welfare and coupon.
 */
public class MyWelfareActivity extends BaseActivity implements View.OnClickListener {
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private WelfarePagerAdapter pagerAdapter;
    private LinearLayout errorLayout;
    private LinearLayout loadingLayout;
    private TextView titleView;
    private ImageButton backButton;
    private Button bottomButton;
    private SharePopupWindow shareHelper;
    private ShareAction shareAction;
    private View rootView;

    /**
     * Calls super.finish() first and then overrides the transition, so closing this screen plays
     * the slide-out-to-right animation instead of the default one.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    public void hideError() {
        errorLayout.setVisibility(View.GONE);
    }

    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Must run after setContentView, because every findViewById here looks inside the layout that
     * onCreate has just set.
     */
    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tab_layout);
        titleView = (TextView) findViewById(R.id.title);
        backButton = (ImageButton) findViewById(R.id.back_button);
        loadingLayout = (LinearLayout) findViewById(R.id.loading);
        errorLayout = (LinearLayout) findViewById(R.id.error);
        bottomButton = (Button) findViewById(R.id.bottom_button);

        titleView.setText("福利中心");
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        bottomButton.setOnClickListener(this);

        // The adapter is attached to the pager before tabStrip.setViewPager below, so the strip
        // can read the page count and titles when it builds its tabs.
        pagerAdapter = new WelfarePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabStrip.setTypeface(App.fallbackTypeface, Typeface.NORMAL);
        ViewUtils.setSecondaryTypeface(new TextView[]{titleView, bottomButton});

        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }
        });

        // Loading is hidden once the pager and tabs are wired, so the loading layout does not
        // cover the tabs while each page loads its own list.
        hideLoading();
    }

    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the share action and the popup on the first call and reuses both afterwards; the
     * popup is anchored to rootView, so onCreate must have run. The type is compared with equals
     * on the value from getType, so a null type throws NullPointerException, and a type that
     * matches no branch shows nothing.
     */
    public void share(MyWelfareData welfare) {
        if (shareAction == null) {
            shareAction = new ShareAction(this);
        }
        if (shareHelper == null) {
            shareHelper = new SharePopupWindow(this, shareAction, rootView);
        }
        String type = welfare.getType();
        // Only the benefit type shares the item's own cover image, parent id and title with a last
        // argument of 12; every other type shares a fixed URL with the item's title and a last
        // argument of 10.
        if (type.equals(MyWelfareData.TYPE_BENEFIT)) {
            shareHelper
                    .showShare(rootView, welfare.getCover_img(), null, null,
                            null, welfare.getParent_id(), null, welfare.getTitle(),
                            12);
        } else if (type.equals(MyWelfareData.TYPE_DECORATION)) {
            shareHelper.showShareWithLocalUrl(rootView, "https://homeservice.example/tool/guarantee", null, null, null,
                    null, null, null, welfare.getTitle(), 10);
        } else if (type.equals(MyWelfareData.TYPE_LOAN)) {
            shareHelper.showShareWithLocalUrl(rootView, "https://homeservice.example/tool/loan", null, null, null,
                    null, null, null, welfare.getTitle(), 10);
        } else if (type.equals(MyWelfareData.TYPE_GIFT)) {
            shareHelper.showShareWithLocalUrl(rootView, "https://homeservice.example/tool/gift?uid=", null, null, null,
                    null, null, null, welfare.getTitle(), 10);
        } else if (type.equals(MyWelfareData.TYPE_CHECK)) {
            shareHelper.showShareWithLocalUrl(rootView, "https://homeservice.example/tool/check", null, null, null,
                    null, null, null, welfare.getTitle(), 10);
        } else if (type.equals(MyWelfareData.TYPE_MEASURE)) {
            shareHelper.showShareWithLocalUrl(rootView, "https://homeservice.example/tool/measure", null, null, null,
                    null, null, null, welfare.getTitle(), 10);
        } else if (type.equals(MyWelfareData.TYPE_MY)) {
            shareHelper.showShareWithLocalUrl(rootView, "https://homeservice.example/tool/apply", null, null, null,
                    null, null, null, welfare.getTitle(), 10);
        }
    }

    public void showError() {
        errorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 47 reloads coupons. Slot 0 is null until the adapter has created
        // or restored the coupon page, so the null check skips the reload in that case.
        if (resultCode == 47) {
            // reload the coupon list
            CouponFragment couponFragment= (CouponFragment) pagerAdapter.getFragments()[0];
            if (couponFragment != null) {
                couponFragment.loadCoupons();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.bottom_button:
                // reload the list of the selected tab
                if (viewPager.getCurrentItem() == 0) {
                    CouponFragment couponFragment= (CouponFragment) pagerAdapter.getFragments()[0];
                    couponFragment.loadCoupons();
                } else {
                    MyWelfareFragment welfareFragment= (MyWelfareFragment) pagerAdapter.getFragments()[1];
                    welfareFragment.loadWelfare(false);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated view is kept in rootView because share passes it to the popup as its
        // anchor; no parent is given, so the layout has no parent attached yet when setContentView
        // receives it.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_procurement_bill, null);
        setContentView(rootView);
        initViews();
    }

    /**
     * Serves exactly two pages in a fixed order, coupons at 0 and welfare at 1, and records each
     * page it hands out so the activity can reach it by index.
     */
    static class WelfarePagerAdapter extends FragmentStatePagerAdapter {
        private final String[] titles = {"优惠券", "福利"};
        /**
         * Has two slots to match the two titles; a slot holds the fragment most recently created
         * or restored for that position.
         */
        private Fragment[] fragments = new Fragment[2];

        public WelfarePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                CouponFragment couponFragment = CouponFragment.newInstance();
                // Keeping the created page here is how the activity reaches it later; a slot stays
                // null until getItem or instantiateItem has provided that page.
                fragments[0] = couponFragment;
                return couponFragment;
            } else {
                MyWelfareFragment welfareFragment = MyWelfareFragment.newInstance();
                fragments[1] = welfareFragment;
                return welfareFragment;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restore, super.instantiateItem can return a fragment that the
            // FragmentManager brought back instead of calling getItem. Recording the result here
            // keeps each slot pointing at the fragment actually on screen.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments[position] = fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            // Both the page count and the tab titles come from this array, so adding a page means
            // extending titles, the fragments array and the branches in getItem together.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * Returns the live array itself, not a copy, so callers see slots filled by later calls to
         * getItem or instantiateItem.
         */
        public Fragment[] getFragments() {
            return fragments;
        }
    }
}
