/*
 * Shows one show-home case as a horizontal pager with one page per detail entry, a final summary
 * page, a title counter and a bottom bar of measure, visit and share actions. onCreate starts two
 * independent loads, the case detail and the subtitle data. Each load first reads a per-case cache
 * entry and goes to the network only when that entry is missing or at least two hours old. Each
 * load sets its own flag, and showIfReady attaches the pager adapter and hides the loading view
 * only once both flags are true. After that, page-scroll callbacks keep the title counter and the
 * bottom bar in step with the page on screen.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.mivara.deyijia.App;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseFragmentActivity;
import com.mivara.deyijia.data.PrototypeDetailData;
import com.mivara.deyijia.data.PrototypeLastDetailData;
import com.mivara.deyijia.data.SubtitleData;
import com.mivara.deyijia.fragment.CaseDetailFragment;
import com.mivara.deyijia.fragment.SubtitleFragment;
import com.mivara.deyijia.share.SharePopupWindow;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.http.RequestParams;

/**
 * 
 * @ClassName: PrototypeDetailActivity
 * @Description: 案例详情
 */
public class PrototypeDetailActivity extends BaseFragmentActivity implements
                ViewPager.OnPageChangeListener, View.OnClickListener {
        private ViewPager viewPager;
        private TextView closeButton;
        private TextView titleView;
        private TextView shareView;
        private TextView measureView;
        private TextView visitView;
        private View bottomBar;
        private View rootView;
        private LinearLayout loadingLayout;
        LinearLayout errorLayout;
        /**
         * True once the detail data is in place; showIfReady waits for this and orderLoaded
         * together.
         */
        boolean detailLoaded;
        /**
         * True once the subtitle data is in place; the second half of the readiness check in
         * showIfReady.
         */
        boolean orderLoaded;
        private Button reloadButton;

        /**
         * Created in initViews but attached to viewPager only by showIfReady, and only when
         * detailList exists, so the pager asks for pages and counts only after detailList is set.
         */
        private DetailPagerAdapter pagerAdapter;
        /**
         * The summary-page fragment most recently created by getItem; onPageSelected calls onShown
         * on it.
         */
        private SubtitleFragment subtitleFragment;
        /**
         * Whichever detail-page fragment getItem created last, not necessarily the page on screen;
         * onPageScrolled toggles its bottom area.
         */
        private CaseDetailFragment caseFragment;
        // 数据 案例详情图片
        ArrayList<PrototypeDetailData> detailList;
        private SharePopupWindow shareHelper;
        // 案例id
        String caseId;
        private UMSocialService socialService;
        // 案例数据
        private PrototypeDetailData detailData = new PrototypeDetailData();
        // 数据 最后一页信息
        private PrototypeLastDetailData lastDetail = new PrototypeLastDetailData();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                rootView = LayoutInflater.from(this).inflate(
                                R.layout.prototype_detail_activity, null);
                setContentView(rootView);
                initViews();
                // caseId is read before the loads start because both cache keys and
                // requestSubtitle are built from it.
                caseId = getIntent().getStringExtra("id");

                // Both flags start false so showIfReady holds the pager back until each load has
                // reported in.
                detailLoaded = false;
                orderLoaded = false;
                loadDetail();
                loadSubtitle();
                // The push agent is told about the start only when App.pushAgent has been set.
                if (null != App.pushAgent) {
                        App.pushAgent.onAppStart();
                }
        }

        // 初始化
        private void initViews() {
                closeButton = (TextView) findViewById(R.id.close);
                titleView = (TextView) findViewById(R.id.title);
                viewPager = (ViewPager) findViewById(R.id.viewpager);
                loadingLayout = (LinearLayout) findViewById(R.id.load);
                reloadButton = (Button) findViewById(R.id.error_reload);
                errorLayout = (LinearLayout) findViewById(R.id.error);

                shareView = (TextView) findViewById(R.id.share);
                measureView = (TextView) findViewById(R.id.measure);
                visitView = (TextView) findViewById(R.id.visit);
                bottomBar = findViewById(R.id.prototype_bottom);

                // 适配器
                pagerAdapter = new DetailPagerAdapter(getSupportFragmentManager());

                closeButton.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                // 标题
                titleView.setText("样板间详情");

                // Gives the action buttons, title and retry button the same secondary typeface.
                ViewUtils.setSecondaryTypeface(new TextView[]{shareView, measureView, visitView,
                                closeButton, titleView, reloadButton});
                // 监听
                viewPager.addOnPageChangeListener(this);
                closeButton.setOnClickListener(this);
                shareView.setOnClickListener(this);
                measureView.setOnClickListener(this);
                visitView.setOnClickListener(this);
                reloadButton.setOnClickListener(this);
        }

        /**
         * Shows the loading view, then serves the cached detail if there is one and falls back to
         * the network when it is missing, empty or stale.
         */
        private void loadDetail() {
                loadingLayout.setVisibility(View.VISIBLE);

                // 缓存数据
                Type type = new PrototypeDetailType(this).getType();
                // The cache key is the detail endpoint address followed by an underscore and
                // caseId, so each case is cached separately.
                PrototypeDetailData cachedDetail = (PrototypeDetailData) App.userManager
                                .getObject("https://api.example/apiv1/case/readfull_"
                                                + caseId, type);
                // A cached entry counts only if its data list is non-empty, which also guarantees
                // setDetailData has an element 0 to read.
                boolean cached = cachedDetail != null && cachedDetail.getData() != null
                                && cachedDetail.getData().size() > 0;
                if (cached) {
                        // 获得案例详情的集合
                        ArrayList<PrototypeDetailData> list = cachedDetail
                                        .getData();
                        // 获取案例数据
                        PrototypeDetailData[] arrays = new PrototypeDetailData[list
                                        .size()];
                        // Copies the list into an array in the same order because setDetailData
                        // takes an array.
                        for (int i = 0; i < arrays.length; i++) {
                                arrays[i] = list.get(i);
                        }
                        // 设置案例数据
                        setDetailData(arrays);
                        // 判断缓存是否过期
                        if (!DateUtils.isOlderThanHours(cachedDetail.getTimeTag(),
                                        2)) {
                                detailLoaded = true;
                                showIfReady();
                                return;
                        }
                }
                // 请求网络
                requestDetail(cached);
        }

        // 加载样板间之闲打点信息
        private void loadSubtitle() {
                // Same cache-then-network pattern as loadDetail, except any non-null cached object
                // counts, with no check for empty content.
                Type type = new SubtitleType(this)
                                .getType();
                SubtitleData cachedSubtitle = (SubtitleData) App.userManager
                                .getObject("https://api.example/apiv1/case/readorder_"
                                                + caseId, type);
                boolean cached = cachedSubtitle != null;
                if (cached) {
                        setSubtitleData(cachedSubtitle);
                        if (!DateUtils.isOlderThanHours(cachedSubtitle.getTimeTag(),
                                        2)) {
                                orderLoaded = true;
                                showIfReady();
                                return;
                        }
                }
                // Reached when there is no cached object or it is at least 2 hours old.
                requestSubtitle(cached);
        }

        // 如果准备好, 那么加载到view里面
        final synchronized void showIfReady() {
                // Does nothing until both loads are done; if detailList is still null at that
                // point, the loading view is hidden without a pager.
                if (detailLoaded && orderLoaded) {
                        if (detailList != null) {
                                viewPager.setAdapter(pagerAdapter);
                        }
                        loadingLayout.setVisibility(View.GONE);
                }
        }

        // 联网询问样板间详情
        private void requestDetail(final boolean cached) {
                // Posts the case id as the "id" form field; PrototypeDetailCallBack receives this
                // activity and the cached flag.
                RequestParams params = new RequestParams();
                params.addBodyParameter("id", getIntent().getStringExtra("id"));
                // 发送请求
                BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.example/apiv1/case/readfull", params,
                                new PrototypeDetailCallBack(this, cached));
        }

        // 设置样板间信息,并初始化控件
        void setDetailData(PrototypeDetailData[] arrays) {
                // An existing list is cleared and reused rather than replaced, so the adapter
                // keeps reading the same list object.
                if (detailList != null) {
                        detailList.clear();
                } else {
                        detailList = new ArrayList<PrototypeDetailData>();
                }
                detailData = arrays[0];
                // The images are rebuilt from scratch so that loading again does not append
                // duplicates.
                lastDetail.getImgs().clear();
                // 封面图
                lastDetail.getImgs().add(
                                arrays[0].getCover_img());
                for (int i = 1; i < arrays.length; i++) {
                        // 案例详情
                        detailList.add(arrays[i]);
                        // 添加用户头像
                        lastDetail.getImgs().add(
                                        arrays[i].getHead_img());
                }
                // With a one-element array there are no detail pages, the title keeps its previous
                // text and the pager holds only the summary page.
                if (detailList.size() != 0) {
                        titleView.setText(detailList.get(0).getTitle() +" 1"
                                        + "/" + (detailList.size() + 1));
                }
                // Marks the detail as ready but leaves it to the caller to run showIfReady.
                detailLoaded = true;
        }

        // 联网询问加载样本间之闲打点信息
        private void requestSubtitle(final boolean cached) {
                RequestParams params = new RequestParams();
                // Posts caseId as "id"; SubtitleCallBack receives this activity and the cached
                // flag.
                params.addBodyParameter("id", caseId);
                // 发送请求
                BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.example/apiv1/case/readorder",
                                params, new SubtitleCallBack(this,
                                                cached));
        }

        // 设置样板间信息
        void setSubtitleData(SubtitleData data) {
                // Stores the subtitle on the summary data and marks that half of the load as done.
                lastDetail.setSubtitle(data);
                orderLoaded = true;
        }

        @Override
        public void finish() {
                super.finish();
                // Closes with the slide-out-to-right animation.
                overridePendingTransition(R.anim.no_ani,
                                R.anim.slide_out_to_right);
        }

        @Override
        public void onClick(View v) {
                // Measure and visit require a login; share requires only that the bottom bar is
                // shown; retry refetches; close finishes.
                switch (v.getId()) {
                case R.id.measure:
                        // 量尺
                        // 判断用户是否登陆
                        if (App.userManager.isLoggedIn()) {
                                if (bottomBar.isShown()) {
                                        Intent intent = new Intent(
                                                        PrototypeDetailActivity.this,
                                                        WelfareDetailWhiteActivity.class);
                                        Bundle bundle = new Bundle();
                                        // Fixed id passed to WelfareDetailWhiteActivity for the
                                        // measure action; the visit action passes a different
                                        // fixed id.
                                        bundle.putString("id", "9");
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        overridePendingTransition(
                                                        R.anim.slide_in_from_right,
                                                        R.anim.no_ani);
                                }
                        } else {
                                Intent intent = new Intent(
                                                PrototypeDetailActivity.this,
                                                LoginActivity.class);
                                startActivity(intent);
                                overridePendingTransition(
                                                R.anim.slide_in_from_right,
                                                R.anim.no_ani);
                        }
                        break;
                case R.id.visit:
                        // 实地探访
                        if (App.userManager.isLoggedIn()) {
                                if (bottomBar.isShown()) {
                                        Intent intent = new Intent(
                                                        PrototypeDetailActivity.this,
                                                        WelfareDetailWhiteActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("id", "12");
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        overridePendingTransition(
                                                        R.anim.slide_in_from_right,
                                                        R.anim.no_ani);
                                }
                        } else {
                                Intent intent = new Intent(
                                                PrototypeDetailActivity.this,
                                                LoginActivity.class);
                                startActivity(intent);
                                overridePendingTransition(
                                                R.anim.slide_in_from_right,
                                                R.anim.no_ani);
                        }

                        break;
                case R.id.share:
                        // 分享
                        if (bottomBar.isShown()) {
                                // The social service and the share popup are created on the first
                                // share and reused afterwards.
                                if (null == socialService) {
                                        socialService = UMServiceFactory
                                                        .getUMSocialService("com.umeng.share");
                                }
                                if (shareHelper == null) {
                                        shareHelper = new SharePopupWindow(this,
                                                        socialService,
                                                        rootView);
                                }
                                // A missing or unparsable price stays 0. For example, "1200" and
                                // "abc" give a total of 1200.0, sent as the text "1200.0".
                                float depPrice = 0;
                                float desPrice = 0;
                                try {
                                        depPrice = Float.valueOf(detailData
                                                        .getDep_order_price());
                                } catch (Exception e) {
                                }
                                try {
                                        desPrice = Float.valueOf(detailData
                                                        .getDes_order_price());
                                } catch (Exception e) {
                                }
                                // 样板间预约的费用
                                float total = depPrice + desPrice;
                                // 分享
                                shareHelper.share(rootView,
                                                detailData.getCover_img(),
                                                null, null,
                                                null,
                                                getIntent().getStringExtra(
                                                                "id"),
                                                String.valueOf(total),
                                                detailData.getTitle(), 2);
                        }

                        break;
                case R.id.error_reload:
                        //重新加载
                        reload(false);
                        break;
                case R.id.close:
                        // 退出
                        finish();
                        break;
                }
        }
        //加载
        public void reload(boolean cached) {
                errorLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                detailLoaded = false;
                orderLoaded = false;
                requestDetail(cached);
                requestSubtitle(cached);
        }

        // 滑动状态改变
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        // 页面滑动
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page at the left edge of the scroll. On the last detail page the
                // fragment shows its own bottom area and the activity bar is hidden; any earlier
                // detail page reverses this. The summary page (position == size) leaves both as
                // they are. With 3 detail pages, positions 0 and 1 show the bar, 2 hides it, and 3
                // changes nothing.
                if (detailList != null) {
                        if (position != detailList.size()) {
                                if (position == detailList.size() - 1) {
                                        if (caseFragment != null
                                                        && bottomBar != null) {
                                                caseFragment.showBottom(true);
                                                bottomBar.setVisibility(View.INVISIBLE);
                                        }
                                } else {
                                        if (caseFragment != null
                                                        && bottomBar != null) {
                                                caseFragment.showBottom(false);
                                                bottomBar.setVisibility(View.VISIBLE);
                                        }
                                }
                        }
                }
        }

        // 页面选择
        @Override
        public void onPageSelected(int position) {
                // The summary page shows only the counter, while detail pages show their title
                // before it. With 3 detail pages, position 3 gives "4/4" and position 1 gives
                // "<title> 2/4". This relies on detailList, which exists once the adapter is
                // attached.
                if (position == detailList.size()) {
                        if (subtitleFragment != null) {
                                subtitleFragment.onShown();
                        }
                        titleView.setText((position + 1) + "/"
                                        + (detailList.size() + 1));
                } else {
                        titleView.setText(detailList.get(position).getTitle() +" "+(position + 1) + "/"
                                        + (detailList.size() + 1));
                }
        }

        /**
         * Maps positions 0 to size-1 onto detail entries and position size onto the summary page.
         */
        public class DetailPagerAdapter extends FragmentPagerAdapter {

                public DetailPagerAdapter(FragmentManager fm) {
                        super(fm);
                }

                @Override
                public Fragment getItem(int position) {
                        Fragment fragment;
                        if (position == detailList.size()) {
                                subtitleFragment = SubtitleFragment
                                                .newInstance(lastDetail,
                                                                detailList.size() == 0,
                                                                detailData);
                                fragment = subtitleFragment;
                        } else {
                                caseFragment = CaseDetailFragment
                                                .newInstance(detailList
                                                                .get(position),
                                                                detailData);
                                fragment = caseFragment;
                        }
                        return fragment;
                }

                // 获取页面数量
                @Override
                public int getCount() {
                        // The extra page is the summary page, so an empty detailList still yields
                        // one page.
                        return detailList.size() + 1;
                }
        }

}
