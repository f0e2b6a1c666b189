/*
 * Shows a group-buying activity's detail in a tabbed pager, with a draggable top area, a share
 * action and a join flow. The data arrives either as a serialized object in the launching intent,
 * or through a POST of the id to the read endpoint. setupPager builds the tabs from goodsData, so
 * goodsData must be set before it runs. Fragments report through onTopStateChanged whether their
 * page is scrolled to the top, and that flag decides whether the top area can be dragged. The join
 * dialog's onJoin posts the signup form, and the loading flag is raised for that request and
 * cleared on cancel, resume and finish.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.RequestParams;
import com.mivara.deyijia.App;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.base.BaseFragmentActivity;
import com.mivara.deyijia.data.GWDatas;
import com.mivara.deyijia.fragment.ActiveBusinessFragment;
import com.mivara.deyijia.fragment.ActiveHotItemsFragment;
import com.mivara.deyijia.fragment.ActiveInfoFragment;
import com.mivara.deyijia.share.SharePopupWindow;
import com.mivara.deyijia.util.DataCache;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.widget.DragTopLayout;
import com.mivara.deyijia.widget.LoadingDialog;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.PagerSlidingTabStrip;
import com.mivara.deyijia.widget.JoinGroupDialog;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.lang.reflect.Type;

public class ActiveDetailActivityOld extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, BaseFragment.OnTopStateListener, JoinGroupDialog.JoinListener {
    /**
     * Sizes pageLoaded. The adapter itself never offers more than three pages.
     */
    private static final int PAGE_COUNT = 6;

    /**
     * Fragment 适配器
     */
    public class FragmentTabAdapter extends FragmentPagerAdapter {
        /**
         * Fixed once in the constructor, and getCount returns its length, so the tab count cannot
         * change for this adapter. If goods_info is empty, there are two tabs and the hot-items
         * page is never created.
         */
        private String titles[] = null;

        public FragmentTabAdapter(FragmentManager fm) {
            super(fm);
            // Reads the outer goodsData at construction, which is why setupPager must run only
            // after goodsData is set.
            if (goodsData != null && goodsData.getGoods_info() != null && goodsData.getGoods_info().size() > 0) {
                titles = new String[]{
                        "\u6d3b\u52a8\u8be6\u60c5", "\u6d3b\u52a8\u5546\u5bb6", "\u6d3b\u52a8\u7206\u6b3e"
                };
            } else {
                titles = new String[]{"\u6d3b\u52a8\u8be6\u60c5", "\u6d3b\u52a8\u5546\u5bb6"};
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            // Position 2 is reached only when three titles exist. Since getCount is at most 3, the
            // default branch is not reached through the pager.
            switch (position) {
                case 0:
                    fragment = ActiveInfoFragment.newInstance(0);
                    break;
                case 1:
                    fragment = ActiveBusinessFragment.newInstance(1);
                    break;
                case 2:
                    fragment = ActiveHotItemsFragment.newInstance(2);
                    break;
                default:
                    fragment = ActiveInfoFragment.newInstance(0);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }

    public GWDatas getGoodsData() {
        return goodsData;
    }

    public void setGoodsData(GWDatas goodsData) {
        this.goodsData = goodsData;
    }

    boolean[] pageLoaded = new boolean[PAGE_COUNT];

    ViewPager pager;

    /**
     * Tab栏
     */
    private PagerSlidingTabStrip tabStrip;

    private FragmentTabAdapter pagerAdapter;

    LinearLayout loadLayout, errorLayout, bottomLayout;

    /**
     * 参加和拨打电话按钮
     */
    Button joinButton, callButton;
    /**
     * 各页面是否在顶部的标志
     */
    boolean[] pageTopEnabled = new boolean[]{true, true, true, true};
    private DragTopLayout dragTopLayout;
    private TextView titleView;

    /**
     * 顶部的返回和更多按钮
     */
    private ImageButton backButton, moreButton;
    GWDatas goodsData;
    LoadingDialog progressDialog;

    private Button errorReloadButton;
    ImageView adImage;

    /**
     * 当前团购id
     */
    private String grouponId;
    private Bundle pendingBundle;

    /**
     * The generic Type passed to the cache read in refreshData, so the stored entry is rebuilt as
     * a GWDatas.
     */
    private Type type = new ActiveDetailTypeToken(this).getType();
    private UMSocialService shareService;

    private SharePopupWindow shareHelper;
    private View rootView;

    @Override
    public void onResume() {
        super.onResume();
        // Clears the signup-in-progress flag whenever the screen returns to the foreground.
        loading = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String newId = intent.getStringExtra(GWDatas.GWDatas_id);
        // Refetches only for a new, non-null id. If the current id is "12" and the intent also
        // carries "12", the screen is left as it is.
        if (newId != null && (grouponId == null || !grouponId.equals(newId))) {
            grouponId = newId;
            fetchDetail();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The inflated root is kept so the share popup can be anchored to it later.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_active_detail, null);
        setContentView(rootView);

        goodsData = (GWDatas) getIntent().getSerializableExtra(GWDatas.GWDatas_tag);
        bindViews();

        // 已传入活动数据时直接展示，否则按id加载详情
        if (goodsData != null) {
            // With data already passed in, the tabs are built at once, and fetchGroupon still
            // loads the groupon entry for the same id.
            grouponId = goodsData.getId();
            setupPager();
            fetchGroupon();
        } else {
            // Without passed data, only the id extra is available, and fetchDetail posts it to the
            // read endpoint.
            grouponId = getIntent().getStringExtra(GWDatas.GWDatas_id);
            fetchDetail();
        }
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.title);
        backButton = (ImageButton) findViewById(R.id.back);
        moreButton = (ImageButton) findViewById(R.id.more);
        adImage = (ImageView) findViewById(R.id.ad_active);
        dragTopLayout = (DragTopLayout) findViewById(R.id.active_scroll);
        pager = (ViewPager) findViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs_active);
        joinButton = (Button) findViewById(R.id.join);
        callButton = (Button) findViewById(R.id.call);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        loadLayout = (LinearLayout) findViewById(R.id.load);
        errorLayout = (LinearLayout) findViewById(R.id.error);
        errorReloadButton = (Button) findViewById(R.id.error_reload);
        errorReloadButton.setOnClickListener(new ActiveDetailReloadListener(this));

        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setImageResource(R.drawable.ic_share);
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        titleView.setText("\u6d3b\u52a8\u8be6\u60c5");
        ViewUtils.setSecondaryTypeface(new TextView[]{titleView, joinButton, callButton});

        dragTopLayout.setDragListener(new ActiveDetailDragListener(this));

        // Registered with set, while setupPager later adds this activity with
        // addOnPageChangeListener, so both listeners receive page events.
        pager.setOnPageChangeListener(new ActiveDetailPageListener(this));
    }

    final void setupPager() {
        // Each call builds a new adapter from the current goodsData, replacing the previous tabs.
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(pager);
        pager.addOnPageChangeListener(this);
    }

    /**
     * Returns 2 when nothing is cached for this id, and 1 when a cached entry is within 12 hours,
     * after which the loading layout is hidden. It returns 0 when a cached entry is older, in
     * which case the pager is still built but the loading layout stays visible. For example, an
     * entry tagged 13 hours ago gives 0.
     */
    final int refreshData() {
        int ret = 0;
        loadLayout.setVisibility(View.VISIBLE);

        //从本地获取缓存数据
        goodsData = (GWDatas) App.userManager.getObject("https://app.example/apiv1/groupon/read_id_" + grouponId, type);

        if (goodsData != null) {
            ret = 1;
            setupPager();
            fetchGroupon();

            // 缓存数据超过12小时视为过期
            if (!DateUtils.isOlderThanHours(goodsData.getTimeTag(), 12)) {
                loadLayout.setVisibility(View.GONE);
            } else {
                ret = 0;
            }
        } else {
            ret = 2;
        }

        return ret;
    }

    /**
     * 加载活动详情
     */
    final void fetchDetail() {
        loadLayout.setVisibility(View.VISIBLE);
        RequestParams detailParams = new RequestParams();
        // uid and roleid are added only for a logged-in user. Anonymous requests send just the id
        // and the version.
        detailParams.addBodyParameter("id", grouponId);
        if (App.userManager.isLoggedIn()) {
            detailParams.addBodyParameter("roleid", App.userManager.getRoleId());
            detailParams.addBodyParameter("uid", App.userManager.getUid());
        }
        detailParams.addBodyParameter("version", "2");
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://app.example/apiv1/groupon/read", detailParams, new ActiveDetailReadCallback(this));
    }

    /**
     * 加载团购数据
     */
    final void fetchGroupon() {
        loadLayout.setVisibility(View.VISIBLE);
        // Looks up the "groupon" entry for the current id. The result goes to
        // ActiveDetailDataCallback.
        DataCache.load(this, "groupon", grouponId, new ActiveDetailDataCallback(this));
    }

    final boolean[] getInfoFlags() {
        // Six flags, in the order username, mobile, address, area, plan time, station, which match
        // the info_* fields submitSignup sends. Each flag is true only for the exact string "1".
        // goodsData and all six fields must be non-null, or equals throws.
        return new boolean[]{
                goodsData.getInfo_username().equals("1"),
                goodsData.getInfo_mobile().equals("1"),
                goodsData.getInfo_address().equals("1"),
                goodsData.getInfo_area().equals("1"),
                goodsData.getInfo_plantime().equals("1"),
                goodsData.getInfo_station().equals("1")
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.more:
                // Sharing needs the title, cover and id, so without data a toast is shown and
                // nothing is shared.
                if (goodsData == null) {
                    new MessageToast(this, "\u65e0\u6cd5\u8fde\u63a5\u670d\u52a1\u5668", Toast.LENGTH_SHORT);
                    return;
                }
                // Created lazily on the first share and reused afterwards.
                if (shareService == null) {
                    shareService = UMServiceFactory.getUMSocialService("com.umeng.share");
                }
                if (shareHelper == null) {
                    shareHelper = new SharePopupWindow(this, shareService, rootView);
                }
                // The last share argument depends on the tab: page 0 passes 5, page 1 passes 6,
                // and any other page passes 7.
                if (pager.getCurrentItem() == 0) {
                    shareHelper.share(rootView, goodsData.getCover_img(), null, null, null, goodsData.getId(), null, goodsData.getTitle(), 5);
                } else if (pager.getCurrentItem() == 1) {
                    shareHelper.share(rootView, goodsData.getCover_img(), null, null, null, goodsData.getId(), null, goodsData.getTitle(), 6);
                } else {
                    shareHelper.share(rootView, goodsData.getCover_img(), null, null, null, goodsData.getId(), null, goodsData.getTitle(), 7);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Drag is re-evaluated only once scrolling settles, using the top state last reported for
        // the page now showing. The four-entry pageTopEnabled covers the three page indexes.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            dragTopLayout.setDragEnabled(pageTopEnabled[pager.getCurrentItem()]);
        }
    }

    @Override
    public void onTopStateChanged(int pageIndex, boolean isOnTop) {
        // pageIndex must be below 4, the length of pageTopEnabled. Drag follows the reporting page
        // at once, even if it is not the page now showing.
        pageTopEnabled[pageIndex] = isOnTop;
        dragTopLayout.setDragEnabled(isOnTop);
    }

    @Override
    public void onJoin(Bundle bundle) {
        // Shows the loading layout before the request is sent. The form values arrive in the
        // bundle.
        loadLayout.setVisibility(View.VISIBLE);
        submitSignup(bundle);
    }

    @Override
    public void onCancel() {
        loading = false;
    }

    boolean loading = false;

    /**
     * 提交活动报名
     */
    private void submitSignup(Bundle bundle) {
        loading = true;
        RequestParams signupParams = new RequestParams();
        // Needs goodsData non-null. With a null bundle, only the groupon id and any login fields
        // are sent.
        signupParams.addBodyParameter("groupon_id", goodsData.getId());
        if (App.userManager.isLoggedIn()) {
            signupParams.addBodyParameter("roleid", App.userManager.getRoleId());
            signupParams.addBodyParameter("uid", App.userManager.getUid());
        }
        if (bundle != null) {
            signupParams.addBodyParameter("info_username", bundle.getString("name"));
            signupParams.addBodyParameter("info_mobile", bundle.getString("phone"));
            signupParams.addBodyParameter("info_address", bundle.getString("address"));
            signupParams.addBodyParameter("info_area", bundle.getString("area"));
            // The dialog's "time" and "dir" keys map to the server's info_plantime and
            // info_station.
            signupParams.addBodyParameter("info_plantime", bundle.getString("time"));
            signupParams.addBodyParameter("info_station", bundle.getString("dir"));
        }
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://app.example/apiv1/groupon/signup", signupParams,
                new ActiveDetailSignupCallback(this));
    }

    @Override
    public void finish() {
        super.finish();
        loading = false;
        // Runs after super.finish so the exit uses the slide-out-to-right animation instead of the
        // default.
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }
}
