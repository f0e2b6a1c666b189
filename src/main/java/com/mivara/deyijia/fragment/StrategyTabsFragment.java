/*
 * Shows a tabbed pager of video lists whose tab titles are fetched from a video type endpoint.
 * onCreateView inflates the layout once and reuses it afterwards, and initViews runs from
 * onActivityCreated only after a fresh inflate. Each time the fragment becomes visible,
 * setUserVisibleHint triggers loadTypes; its response fills titles and TabPagerAdapter.setTitles,
 * which sizes the pager and the array of page fragments. That array lets forwardComment and the
 * idle-scroll handler reach the current page's VideoListFragment. The StrategyFragment listener,
 * set only through newInstance, is told to hide its tab bar after every response, success or
 * failure.
 */
package com.mivara.deyijia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.data.BuyTitlesData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class StrategyTabsFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private View rootView;//fragment对应的layout
    private LinearLayout errorView;
    private Button retryButton;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private LayoutInflater layoutInflater;
    private TabPagerAdapter pagerAdapter;
    private ArrayList<String> pageTitles = new ArrayList<>();
    /**
     * Parsed tab data from the last response; getItem reads titles from it by position, and once
     * it is non-null a retry no longer refetches.
     */
    private ArrayList<BuyTitlesData> titles;
    /**
     * Held only in a field, not in the arguments bundle, so a fragment recreated by the system has
     * none.
     */
    private StrategyFragment listener;
    private boolean visibleToUser;
    /**
     * Set true whenever the fragment becomes visible and cleared by reloadIfNeeded after it starts
     * a fetch.
     */
    private boolean needLoad;
    /**
     * True only right after a fresh inflate, so initViews binds each inflated view once.
     */
    private boolean viewJustCreated;

    /**
     * 初始化界面控件
     */
    private void initViews() {
        errorView = (LinearLayout) rootView.findViewById(R.id.error);
        retryButton = (Button) rootView.findViewById(R.id.btn_retry);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs_buy);

        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        //设置监听
        retryButton.setOnClickListener(view -> onRetryClick(view));
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 重新加载
     */
    private void onRetryClick(View view) {
        errorView.setVisibility(View.GONE);

        // A retry refetches only if no titles have arrived yet.
        if (titles == null) {
            loadTypes();
        }
    }

    /**
     * 重新加载内容
     */
    private void reloadIfNeeded() {
        // Since setUserVisibleHint sets needLoad just before calling here, the types are fetched
        // again every time the fragment becomes visible.
        if (needLoad) {
            loadTypes();
            needLoad = false;
        }
    }

    /**
     * 加载页面的各个类型
     */
    private void loadTypes() {
        RequestParams params = new RequestParams();
        BaseApplication.httpUtils.send(getActivity(),
                HttpRequest.HttpMethod.POST, "https://api.example/apiv1/videos/getType", params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        // listener is null when the fragment was recreated by the system rather
                        // than by newInstance.
                        if (listener != null) {
                            listener.hideTabBar();
                        }
                        errorView.setVisibility(View.VISIBLE);

                        // A null message, or one naming an unknown host or a timeout, is shown as
                        // a connection failure; any other message is parsed as ErrorData from the
                        // exception's result, with a fixed toast if parsing or field access
                        // throws.
                        if (msg == null || msg.contains("java.net.UnknownHostException") ||
                                msg.contains("timed out")) {
                            new MessageToast(StrategyTabsFragment.this.getActivity(), StrategyTabsFragment.this.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
                        } else {
                            //解析错误的原因
                            com.google.gson.Gson parser = new com.google.gson.Gson();
                            Type type = new TypeToken<ErrorData>() {
                            }.getType();
                            try {
                                ErrorData ed = parser.fromJson(exception.getResult(), type);
                                new MessageToast(StrategyTabsFragment.this.getActivity(), ed.error.getMessage(), Toast.LENGTH_SHORT);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(StrategyTabsFragment.this.getActivity(), "图片加载失败", Toast.LENGTH_SHORT);
                            }
                        }
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> response) {
                        Type type = new TypeToken<BuyTitlesData[]>() {
                        }.getType();
                        ArrayList<BuyTitlesData> result = new ArrayList<>();
                        try {
                            BuyTitlesData[] types = DataUtil
                                    .fromJson(response.result, type);
                            // A null or unparsable body still returns an empty list, so onResult() then
                            // sets zero tabs.
                            if (types != null) {
                                result.addAll(Arrays.asList(types));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;
                    }

                    @Override
                    public void onResult(Object data) {
                        if (listener != null) {
                            listener.hideTabBar();
                        }

                        // parseResponse always returns a list, so this holds after every response;
                        // an empty list sets zero tabs.
                        if (data != null) {
                            titles = (ArrayList<BuyTitlesData>) data;

                            pagerAdapter.setTitles(titles);
                        }
                    }
                });
    }

    /**
     * Creates the fragment with an empty arguments bundle and stores the listener directly.
     */
    public static StrategyTabsFragment newInstance(StrategyFragment listener) {
        Bundle bundle = new Bundle();
        StrategyTabsFragment fragment = new StrategyTabsFragment();
        fragment.setArguments(bundle);
        fragment.setListener(listener);

        return fragment;
    }

    private void setListener(StrategyFragment listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Skipped when onCreateView reused the existing view, whose controls are already bound.
        if (viewJustCreated) {
            initViews();
            viewJustCreated = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //防止重复加载
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_strategy, null);
            viewJustCreated = true;

        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    /**
     * Hands the position and comment to the current page's updatePraise, but only once that page's
     * fragment has been recorded.
     */
    public void forwardComment(int pos, String comment) {
        if (pagerAdapter.getFragments() != null) {
            if (pagerAdapter.getFragments()[viewPager.getCurrentItem()] != null) {
                ((VideoListFragment) pagerAdapter.getFragments()[viewPager.getCurrentItem()]).updatePraise(pos, comment);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page timing started in onResume under the same page name.
        MobclickAgent.onPageEnd("达人评测");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("达人评测");
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Title strings for the tabs, separate from the outer titles list that getItem reads.
         */
        private final ArrayList<String> titles = new ArrayList<>();
        /**
         * Page fragments indexed by position, filled by getItem and instantiateItem; null until
         * setTitles runs.
         */
        private VideoListFragment[] fragments = null;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Only the first tab gets true as the last argument.
            VideoListFragment tabsFragment = VideoListFragment.newInstance(position, StrategyTabsFragment.this.titles.get(position), null, position == 0);
            fragments[position] = tabsFragment;
            tabsFragment.clearPendingListener();

            return tabsFragment;
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }

        public Fragment[] getFragments() {
            return fragments;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter can return a fragment it already holds without calling getItem,
            // so the array is also filled here.
            Object item = super.instantiateItem(container, position);
            fragments[position] = (VideoListFragment) item;
            return item;
        }


        public void setTitles(ArrayList<BuyTitlesData> titles) {
            this.titles.clear();

            if (titles != null) {
                for (BuyTitlesData item : titles) {
                    this.titles.add(item.getTitle());
                }
            }

            // The pages already shown stay at their positions, so their references are kept.
            fragments = fragments == null ? new VideoListFragment[this.titles.size()]
                    : Arrays.copyOf(fragments, this.titles.size());

            // The pager is notified before the tab strip is rebound, so the strip reads the new
            // count and titles.
            notifyDataSetChanged();
            tabStrip.setViewPager(viewPager);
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
        // When a scroll settles on any page but the first, that page's fragment, if created, is
        // asked to load its videos.
        if (state == ViewPager.SCROLL_STATE_IDLE && viewPager.getCurrentItem() != 0) {
            VideoListFragment[] pagers = (VideoListFragment[]) pagerAdapter.getFragments();

            if (pagers != null) {
                if (pagers.length >= viewPager.getCurrentItem()) {

                    VideoListFragment fragment = pagers[viewPager.getCurrentItem()];
                    if (fragment != null) {
                        fragment.loadVideos(false);
                    }
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // A visible fragment always refetches its types; becoming hidden only cancels a pending
        // load.
        visibleToUser = isVisibleToUser;

        if (visibleToUser) {
            needLoad = true;

            reloadIfNeeded();
        } else {
            needLoad = false;
        }
    }
}
