/*
 * Hosts a one-page ViewPager of WebPageFragment content beneath a search bar, a sliding shop
 * header, a cart-count button, a chat button with a notice dot, and loading and error overlays.
 * onCreate inflates and wires the root view once. onCreateView reuses that root and only detaches
 * it from any former parent. Scroll offsets reported by the page fragment set both the header's
 * translation and the search box's background alpha. loadShopCount fetches the cart count, and its
 * callbacks clear dataLoaded. onResume, resetToFirstTab and the cart result in onActivityResult
 * use needsShopCountReload and dataLoaded to decide when to fetch the count again.
 */
package com.mivara.deyijia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.ChatActivity;
import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.activity.LoginActivity;
import com.mivara.deyijia.activity.SearchBuyActivity;
import com.mivara.deyijia.activity.ShoppingCartActivity;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.data.BuyTitlesData;
import com.mivara.deyijia.data.FocusData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.manager.NoticeManager;
import com.mivara.deyijia.manager.WeChatLoginManager;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.ViewUtils;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class BuyDetailFragment extends BaseFragment implements View.OnClickListener ,ViewPager.OnPageChangeListener ,WebPageFragment.ScrollListener{

    private View rootView;
    private LayoutInflater layoutInflater;
    private TextView shopCountText,searchEdit;
    private ViewPager pager;
    private BuyPagerAdapter pagerAdapter;
    private View searchView,shopTopView,goTopButton;
    /**
     * Pixel sizes set in initViews from 60dp and 50dp: how far the header sits below its laid-out
     * position, and the scroll range over which the search box fades.
     */
    private float shopTopOffset=0, searchBarHeight = 0;
    private TextView chatMessageText;
    private TextView blueDotView;
    /**
     * Set while updateChatBadge runs, and onResume skips the badge check while it is true; onPause
     * clears it.
     */
    private boolean badgeChecking = false;
    private LinearLayout loadingLayout, errorLayout;
    private Button retryButton;
    /**
     * Cleared when the cart result delivers a count, so the next onResume skips the fetch;
     * onResume sets it back to true afterwards, so the skip lasts one resume.
     */
    private boolean needsShopCountReload = true;
    /**
     * Starts true and is set to false by every loadShopCount callback; resetToFirstTab fetches
     * only while it is true, and onResume only while it is false.
     */
    private boolean dataLoaded = true;
    /**
     * BuyPagerAdapter.setTitles reassigns this to hold one flag per title, with only the first
     * set.
     */
    private boolean[] titleEnabled = new boolean[]{true};
    /**
     * Last scroll y, written by both updateShopTopTranslation and updateSearchBarAlpha.
     */
    private float scrollOffset = 0;
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 39 is the one onClick passes when it opens ShoppingCartActivity; the
        // returned data extra is shown as is on the cart button.
        if (resultCode == Activity.RESULT_OK && requestCode == 39 &&(data !=null)) {
            needsShopCountReload = false;
            String events = data.getStringExtra("data");
            shopCountText.setText(events);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutInflater=LayoutInflater.from(getActivity());
        // Inflated here rather than in onCreateView, so the views exist and the count fetch starts
        // before the fragment is first shown; the loading overlay stays up until a loadShopCount
        // callback hides it.
        rootView=layoutInflater.inflate(R.layout.fragment_buy_detail, null);
        initViews();
        //刷新数量
        if(!loadingLayout.isShown()) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        loadShopCount(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // The null branch runs only when onCreate left no root; otherwise the cached root is
        // reused, and it must leave its previous parent before it is returned, because a view can
        // have only one parent.
        if (rootView==null){
            rootView=inflater.inflate(R.layout.fragment_buy_detail, null);
            initViews();
            //刷新数量
            if(!loadingLayout.isShown()) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
            loadShopCount(true);
        }else{
            ViewGroup vg= (ViewGroup) rootView.getParent();
            if(vg!=null){
                vg.removeView(rootView);
            }
        }

        return rootView;
    }
    
    private void initViews() {
        // Values are cut to whole pixels; at a density of 3, 60dp gives 180 and 50dp gives 150.
        // The header starts shifted down by the full offset, which matches scroll position 0.
        shopTopOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, getResources().getDisplayMetrics());
        searchBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, getResources().getDisplayMetrics());

        searchView=rootView.findViewById(R.id.search);
        searchEdit=(TextView) rootView.findViewById(R.id.search_ed);
        shopCountText=(TextView) rootView.findViewById(R.id.shop_count);
        chatMessageText = (TextView) rootView.findViewById(R.id.chat_message);
        blueDotView = (TextView) rootView.findViewById(R.id.blue_dot_bg);
        shopTopView=rootView.findViewById(R.id.shop_top);
        goTopButton=rootView.findViewById(R.id.go_top_btn);
        shopTopView.setTranslationY(shopTopOffset);

        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.error);
        retryButton = (Button) rootView.findViewById(R.id.retry_button);

        pager = (ViewPager) rootView.findViewById(R.id.pager);
        pagerAdapter = new BuyPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);

        shopCountText.setOnClickListener(this);
        chatMessageText.setOnClickListener(this);
        goTopButton.setOnClickListener(this);
        searchView.setOnClickListener(this);
        searchEdit.setOnClickListener(this);
        retryButton.setOnClickListener(this);

        ViewUtils.setSecondaryTypeface(new TextView[]{
                shopCountText, searchEdit, retryButton
        });
    }

    /**
     * Serves the pager's pages; getCount is fixed at 1, so only position 0 is ever built, and
     * titles past the first never become pages.
     */
    public class BuyPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        private final ArrayList<String> titles = new ArrayList<>();
        /**
         * The fragment that getItem returned last; the go-top button, retry and
         * getCurrentProductFragment all act on it.
         */
        private WebPageFragment currentFragment;

        public BuyPagerAdapter(FragmentManager fm) {
            super(fm);
            titles.add("上新");
        }

        @Override
        public Fragment getItem(int position) {
            // Each new page gets its position as a string argument and reports its scrolls back to
            // the enclosing fragment's onScrolled.
            currentFragment = WebPageFragment.newInstance(String.valueOf(position), null);
            currentFragment.setScrollListener(BuyDetailFragment.this);
            return currentFragment;
        }

        @Override
        public CharSequence getPageTitle(int position){
            return titles.get(position);
        }

        public WebPageFragment getCurrentFragment() {
            return currentFragment;
        }

        /**
         * Rebuilds the list with the fixed first title followed by each server title in order; a
         * null list leaves only the fixed title.
         */
        public void setTitles(ArrayList<BuyTitlesData> serverTitles) {
            titles.clear();
            titles.add("上新");
            if (serverTitles != null) {
                for (BuyTitlesData item : serverTitles) {
                    titles.add(item.getTitle());
                }
            }
            titleEnabled = new boolean[titles.size()];
            titleEnabled[0] = true;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return 1;
        }
    }

    // 2: no cached data, 1: cached data still fresh, 0: cached data older than 12 hours
    private int checkWorthBuyingCache() {
        Type type = new TypeToken<FocusData>(){}.getType();
        FocusData cachedData = (FocusData) App.userManager.getObject("https://service.example/apiv1/worthbuying/list", type);
        // The cache counts only when the stored object exists and its data list is non-empty, so
        // an empty list returns 2 just like a missing entry.
        boolean hasCache = cachedData != null && cachedData.getData() != null && cachedData.getData().size() > 0;
        if (hasCache) {
            return DateUtils.isOlderThanHours(cachedData.getTimeTag(), 12) ? 0 : 1;
        }
        return 2;
    }

    public WebPageFragment getCurrentProductFragment(){
        return pagerAdapter != null ? pagerAdapter.getCurrentFragment() : null;
    }
    
    public void resetToFirstTab() {
        // Acts only while App.NO_VALUE is 0, and sets it to -1 first, so repeated calls do nothing
        // until other code sets it back to 0.
        if(App.NO_VALUE == 0){
            App.NO_VALUE = -1;

            if (pager != null) {
                pager.setCurrentItem(0);
            }
            if(dataLoaded) {
                loadShopCount(true);
            }
        }
    }

    public void hideErrorView() {
        errorLayout.setVisibility(View.GONE);
    }

    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    public void refreshData() {
        loadShopCount(true);
    }

    /**
     * refresh decides whether the loading overlay is hidden when the request ends; retry passes
     * false. All three outcomes clear dataLoaded, and the two outcomes without data blank the
     * count when no user is logged in.
     */
    public void loadShopCount(final boolean refresh) {
        DeyiUtils.fetchCartTotal(getActivity(), new DeyiUtils.RequestCallback() {
            @Override
            public void onNotLoggedIn() {
                dataLoaded = false;
                if (refresh) {
                    loadingLayout.setVisibility(View.GONE);
                }
                if (!App.userManager.isLoggedIn()) {
                    shopCountText.setText("");
                }
            }

            @Override
            public void onFinish() {
                dataLoaded = false;
                if (refresh) {
                    loadingLayout.setVisibility(View.GONE);
                }
                if (!App.userManager.isLoggedIn()) {
                    shopCountText.setText("");
                }
            }

            @Override
            public void onData(Object data) {
                dataLoaded = false;
                if (refresh) {
                    loadingLayout.setVisibility(View.GONE);
                }
                if (data != null) {
                    // The payload is cast to String, so the helper must deliver the count as text.
                    String currentShopCount = (String) data;
                    shopCountText.setText(currentShopCount);
                }
            }
        });
    }

    public void updateChatBadge() {
        // Set before the early returns below, which leave it set; only a full pass or onPause
        // clears it.
        badgeChecking = true;
        if (blueDotView == null) {
            return;
        }

        NoticeManager noticeManager = NoticeManager.getInstance();
        if (noticeManager == null) {
            return;
        }

        // The dot shows only when notices exist and NoticeManager.findIndex(3) finds an entry;
        // every other case hides it.
        if (!noticeManager.hasNotices()) {
            blueDotView.setVisibility(View.GONE);
        } else if (noticeManager.findIndex(3) != -1) {
            blueDotView.setVisibility(View.VISIBLE);
        } else {
            blueDotView.setVisibility(View.GONE);
        }
        badgeChecking = false;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Visibility inside the pager is passed on to HomeActivity as foreground or background.
        if (visible) {
            HomeActivity.markForeground();
        } else {
            HomeActivity.markBackground();
        }
    }

    public boolean isReady() {
        return true;
    }

    public void hideShopTop(){
        // Moves the header up by the full offset, past the 0 to shopTopOffset range that scrolling
        // produces.
        shopTopView.setTranslationY(- shopTopOffset);
    }

    @Override
    public void onPause() {
        super.onPause();
        badgeChecking = false;
    }

    public void showErrorView() {
        errorLayout.setVisibility(View.VISIBLE);
    }

    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skipped once after a cart result has supplied the count, and skipped while dataLoaded is
        // true; the flag is set again right after, so the following resume fetches.
        if (needsShopCountReload && !dataLoaded) {
            loadShopCount(true);
        }
        needsShopCountReload = true;


        resetToFirstTab();

        if (App.userManager.isLoggedIn() && !badgeChecking) {
            updateChatBadge();
        }

        HomeActivity.markForeground();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Once a swipe settles, the header goes back to its resting offset: directly on other
        // pages, and through updateShopTopTranslation(0) on the first page, which also resets
        // scrollOffset.
        if(state == ViewPager.SCROLL_STATE_IDLE){//滚动状态停止
            int current = pager.getCurrentItem();
            if(current != 0){
                shopTopView.setTranslationY(shopTopOffset);
            } else {
                updateShopTopTranslation(0);
            }
        }
    }

    /**********
     *
     * 滚动部分
     *
     * **********/

    @Override
    public void onScrolled(int x, int y) {
        // Called through the WebPageFragment scroll listener with the page's vertical offset y in
        // pixels.
        updateShopTopTranslation(y);
        updateSearchBarAlpha(y);
    }

    private void updateSearchBarAlpha(int y) {
        scrollOffset = y;
        if(scrollOffset<= 0) {
            if (!searchView.isShown()) {
                searchView.setVisibility(View.VISIBLE);
            }
            searchEdit.getBackground().setAlpha(204);//0—255
        } else if(scrollOffset <= searchBarHeight) {
            if (!searchView.isShown()) {
                searchView.setVisibility(View.VISIBLE);
            }
            // Starting from 204, each scrolled pixel removes 4, plus an extra 4: y=10 gives 160,
            // and y=50 gives 0. A negative result, such as -4 at y=51, is not applied and the
            // background keeps its previous alpha; past searchBarHeight the alpha is forced to 0
            // and the bar is hidden.
            int alpha = (int) (204 - (scrollOffset *4 +4));//每向上滚动一个像素，减4
            if(alpha >=0) {
                searchEdit.getBackground().setAlpha(alpha);
            }
        } else {
            searchEdit.getBackground().setAlpha(0);//0—255
            if (searchView.isShown()) {
                searchView.setVisibility(View.GONE);
            }
        }
    }

    private void updateShopTopTranslation(int y){

        scrollOffset = y;
        if(scrollOffset <= 0){
            shopTopView.setTranslationY(shopTopOffset);
        } else if (scrollOffset >= shopTopOffset){
            shopTopView.setTranslationY(0);
        } else {
            // With shopTopOffset at 180, y=0 gives 180, y=60 gives 120, and any y of 180 or more
            // gives 0, so the header slides up one pixel per scrolled pixel until it rests at its
            // laid-out position.
            shopTopView.setTranslationY(- scrollOffset + shopTopOffset);
        }
    }

    /**********
     *
     * 点击事件
     *
     * **********/
    @Override
    public void onClick(View v) {
    	
        switch (v.getId()) {
        //搜索
        case R.id.search_ed:
        case R.id.buy_serach_title:
            // Does nothing if a SearchBuyActivity is already on the app's activity stack, so
            // repeated taps do not open copies.
            if(ActivityStack.getInstance().containsActivity(SearchBuyActivity.class)){
                break;}
            startActivity(new Intent(getActivity(), SearchBuyActivity.class));
            getActivity().overridePendingTransition(R.anim.no_ani,R.anim.no_ani);
            break;

        case R.id.go_top_btn:
            // Reloads the page fragment created last, if one exists.
            if(pagerAdapter.getCurrentFragment() != null) {
                pagerAdapter.getCurrentFragment().reloadPage();
            }
            break;
        case R.id.chat_message: {
            if (App.userManager.isLoggedIn()) {
                startActivity(new Intent(getActivity(), ChatActivity.class));
            } else {
                if (!ActivityStack.getInstance().containsActivity(LoginActivity.class)) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
            // The slide transition is applied after either branch, including when no activity was
            // started.
            getActivity().overridePendingTransition(R.anim.slide_in_from_right,R.anim.no_ani);
            break;
        }
        case R.id.shop_count:{
            // Users with neither a normal nor a third-party login go to the login screen, flagged
            // for third-party login and marked as coming from home. Everyone else gets the cart,
            // opened through the host activity with request code 39, whose result carries the new
            // count.
            if (!App.userManager.isLoggedIn() && !App.userManager.isThirdLogin()) {
                if (!ActivityStack.getInstance().containsActivity(LoginActivity.class)) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra(WeChatLoginManager.thirdLoginAction, true);
                    WeChatLoginManager.setFromHome(true);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                }
                break;
            }
            Intent intent=new Intent(getActivity(), ShoppingCartActivity.class);
            getActivity().startActivityForResult(intent, 39);
            getActivity().overridePendingTransition(R.anim.slide_in_from_right,R.anim.no_ani);
            break;

        }
        case R.id.retry_button: {
            // Retry fetches the count again without touching the loading overlay, refreshes the
            // current page and hides the error layout, but only when a page fragment exists.
            if (getCurrentProductFragment() != null) {
                loadShopCount(false);
                getCurrentProductFragment().refreshPage();
                hideErrorView();
            }
            break;
        }
        default:
            break;
        }
    }
}
