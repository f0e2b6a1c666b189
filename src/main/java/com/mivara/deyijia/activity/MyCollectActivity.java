/*
 * Hosts a two-tab pager, case collections first and picture collections second, under a title bar
 * whose select button toggles an edit mode. The button is shown only on the picture tab and passes
 * the mode to the picture fragment alone; setSelectedCount lets the title show a selection count.
 * A RESULT_OK return with request code 37 and isCollect true refreshes the picture fragment.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.fragment.CollectPictureFragment;
import com.mivara.deyijia.fragment.MyCollectCaseFragment;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.NoScrollViewPager;
import com.mivara.deyijia.widget.tablayoutnum.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class MyCollectActivity extends BaseActivity implements
        View.OnClickListener, ViewPager.OnPageChangeListener {
    private TabAdapter adapter;
    private SlidingTabLayout tabLayout;
    private NoScrollViewPager viewPager;
    /**
     * Its length sets the page count, so it must stay in step with the fragments list, which is
     * filled in the same order.
     */
    private String[] tabTitles = {"案例", "图片"};
    private List<Fragment> fragments = new ArrayList<>();
    private ImageButton backButton;
    private TextView titleView, selectButton;
    private boolean inEditMode;

    private MyCollectCaseFragment caseFragment;
    private CollectPictureFragment imageFragment;

    private void initViews() {
        backButton = findViewById(R.id.back);
        selectButton = findViewById(R.id.close);
        titleView = findViewById(R.id.title);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewpager);
        ViewUtils.setPrimaryTypeface(new TextView[]{titleView});
        titleView.setText("我的收藏");
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);

        selectButton.setText("选择");
        selectButton.setTextColor(getResources().getColor(R.color.ff060606));
        selectButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        caseFragment = new MyCollectCaseFragment();
        fragments.add(caseFragment);
        imageFragment = new CollectPictureFragment();
        fragments.add(imageFragment);
        // The adapter reads fragments by position, so both are added before it is set on the
        // pager.
        adapter = new TabAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        tabLayout.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    /**
     * Fills the collect_title format with the count as text; onClick sets the same title with 0
     * when edit mode starts.
     */
    public void setSelectedCount(int count) {
        titleView.setText(getString(R.string.collect_title, "" + count));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // Only this request code with isCollect true triggers a refresh; other codes and a null
        // intent are ignored.
        if (requestCode == 37) {
            if (data != null) {
                boolean b = data.getBooleanExtra("isCollect", false);
                if (b) {
                    if (imageFragment != null) {
                        imageFragment.onRefresh();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.close) {
            // Each tap flips edit mode and swaps the button label and title; leaving edit mode
            // restores the plain title.
            if (!inEditMode) {
                inEditMode = true;
                selectButton.setText("取消");
                titleView.setText(getString(R.string.collect_title, "0"));
            } else {
                inEditMode = false;
                selectButton.setText("选择");
                titleView.setText("我的收藏");
            }
            imageFragment.setEditMode(inEditMode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collect);
        initViews();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page 1 is the picture tab, the only one whose fragment is told about edit mode, so the
        // button hides elsewhere; edit mode itself is not reset when the tab changes.
        if (position == 1) {
            selectButton.setVisibility(View.VISIBLE);
        } else {
            selectButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Inner (non-static) so getItem and getCount read the activity's fragments and tabTitles.
     */
    public class TabAdapter extends FragmentPagerAdapter {

        public TabAdapter(FragmentManager fm) {

            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

    }
}
