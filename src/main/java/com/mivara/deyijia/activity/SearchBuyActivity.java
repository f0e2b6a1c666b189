/*
 * Drives a search screen in one of two modes chosen by the launching intent: a trends mode that
 * hands the query to an embedded TrendsListFragment, and a mode that posts the query to one of
 * three endpoints and shows the parsed list in a two-column grid. onCreate inflates the root view,
 * builds the views, slides the search panel in and loads the saved histories. Searches start from
 * the keyboard action, the cancel/search button or searchFor. Each search records the query in the
 * history for the selected type, and finish saves all histories under the mode's key. Back and
 * cancel slide the panel out and then finish the activity.
 */
package com.mivara.deyijia.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.DiscountGoods;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.GWDatas;
import com.mivara.deyijia.data.GoodsMerchantDetailData;
import com.mivara.deyijia.data.SearchHistoryData;
import com.mivara.deyijia.adapter.SearchBuyAdapter;
import com.mivara.deyijia.fragment.TrendsListFragment;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.TrendsFilterPopup;
import com.mivara.deyijia.widget.SearchPopWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SearchBuyActivity extends BaseActivity implements View.OnClickListener, SearchPopWindow.OnStringItemSelectedListener,
        PopupWindow.OnDismissListener, View.OnTouchListener, TrendsFilterPopup.FilterConfirmListener {

    /**
     * Boolean intent extra read in initViews; true selects trends mode, and a missing extra falls
     * back to the endpoint search.
     */
    public static final String EXTRA_IS_TRENDS_SEARCH = "is_trends_search";
    private RelativeLayout titleLayout;
    private FrameLayout contentView;
    private View contentLayout;
    private View rootView;
    private EditText searchEditText;
    private TextView searchTypeView;
    private Button cancelButton;
    private LinearLayout nullLayout, nullResultLayout;
    private View imageButtonLayout, loadingView;
    private GridLayoutManager layoutManager;
    private SearchBuyAdapter resultAdapter;
    private RecyclerView recyclerView;
    private TextView toTopView, startTitleView, startActivityView, startTopicView, startLiveView;
    private RelativeLayout rightLayout;
    private TrendsFilterPopup trendsPopup;
    private SearchPopWindow typePopup;
    private FragmentManager fragmentManager;
    private TrendsListFragment trendsFragment;
    //趋势帖搜索的fragmentTag
    private String trendsFragmentTag = "search_trends";
    private boolean paused;
    /**
     * Set while a slide animation runs, so a second show or hide request is ignored until
     * onAnimationEnd clears it.
     */
    private boolean isAnimating;

    /**
     * Receives the fragment's results for keyboard and button searches in trends mode; a non-null
     * result shows the fragment container, and a null result shows the empty-result layout.
     */
    private TrendsListFragment.TrendsCallback searchCallback = new TrendsListFragment.TrendsCallback() {
        @Override
        public void onStart() {
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onResponse(ResponseInfo<String> response) {
        }

        @Override
        public void onSuccess(Object obj) {
            loadingView.setVisibility(View.GONE);
            if (obj != null) {
                showResultContent();
            } else {
                showNullResult();
            }
        }

        @Override
        public void onCancelled() {
            loadingView.setVisibility(View.GONE);
        }

        // On failure the history list for the current type comes back, and in trends mode
        // refreshHistory also hides the fragment container.
        @Override
        public void onFailure(HttpException httpException, String errorInfo) {
            refreshHistory(selectedType);
            loadingView.setVisibility(View.GONE);
        }
    };


    /**
     * Leaves only the empty-result layout visible, hiding the grid, the no-history layout and the
     * fragment container.
     */
    private void showNullResult() {
        recyclerView.setVisibility(View.GONE);
        nullResultLayout.setVisibility(View.VISIBLE);
        nullLayout.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
    }

    private boolean isTrendsSearch = false;    //true 为趋势帖搜索, false 为之前的搜索

    /**
     * Slides the panel up off screen, then hides it and finishes the activity, so both back and
     * cancel close the screen through this animation.
     */
    private void hideSearchBar() {
        if (isAnimating) {
            return;
        }
        if (contentLayout.isShown()) {
            isAnimating = true;
            // The end offset is the negative screen height plus one title bar; with a 1920 px
            // screen and a 144 px bar the panel moves from 0 to -1776, so a strip one title bar
            // tall stays in view.
            PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("translationY", 0f,
                    -App.screenHeight
                            + getResources().getDimensionPixelSize(
                            R.dimen.title_bar_height));
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(contentLayout, holder);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    hideKeyboard();
                    // The home screen's main part is hidden as soon as the slide starts, not after
                    // it ends.
                    HomeActivity.getInstance().hideHomeMain();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    contentLayout.setVisibility(View.GONE);
                    isAnimating = false;
                    // finish runs only after the animation ends, and it is finish that saves the
                    // histories.
                    finish();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.setDuration(500).start();
        }
    }

    /**
     * One history per search type, indexed by selectedType; loadSearchHistory replaces this array
     * with the stored one.
     */
    private SearchHistoryData[] searchHistories = new SearchHistoryData[3];
    /**
     * The type labels shown in the type popup; a label's position in this list becomes
     * selectedType, which also indexes apiUrls and searchHistories.
     */
    private ArrayList<String> searchTypes = SearchHistoryData.SERACH_TYPES;
    /**
     * Endpoint per search type, indexed by selectedType: index 0 is parsed as DiscountGoods, index
     * 1 as GoodsMerchantDetailData and index 2 as GWDatas.
     */
    private String[] apiUrls = {"https://home.example/apiv1/mall-goods/list", "https://home.example/apiv1/mall-suppliers/app-list", "https://home.example/apiv1/groupon/list"};

    /**
     * Reads the stored histories under "tendsKind" or "buyKind"; finish writes them back under the
     * same key, so the two modes keep separate histories.
     */
    private void loadSearchHistory() {
        if (isTrendsSearch) {
            searchHistories = App.userManager.getSearchHistory("tendsKind");
        } else {
            searchHistories = App.userManager.getSearchHistory("buyKind");
        }
        refreshHistory(selectedType);
    }

    /**
     * Needs rootView to be set before it runs, because the trends popup is built from it; onCreate
     * keeps that order.
     */
    private void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.title_search);
        contentView = (FrameLayout) findViewById(R.id.search_content_view);
        // The assignment inside the condition sets the mode field once, so every later branch on
        // isTrendsSearch follows the intent extra.
        if ((isTrendsSearch = getIntent().getBooleanExtra(EXTRA_IS_TRENDS_SEARCH, false))) {
            titleLayout.addView(View.inflate(this, R.layout.search_layout_trends, null));
            fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            trendsFragment = TrendsListFragment.newSearchBuyInstance(this);
            transaction.add(R.id.search_content_view, trendsFragment, trendsFragmentTag);
            // The tag is used as both the fragment tag and the back-stack name; onBackPressed is
            // overridden without calling super, so back runs the slide-out instead of popping this
            // entry.
            transaction.addToBackStack(trendsFragmentTag);
            transaction.commit();

            // Built up front in trends mode; onClick also creates it lazily if it is still null.
            trendsPopup = new TrendsFilterPopup(this, rootView, this);

        } else {
            titleLayout.addView(View.inflate(this, R.layout.search_item_top, null));
        }
        loadingView = findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);
        contentLayout = findViewById(R.id.search_content_rl);
        rightLayout = (RelativeLayout) findViewById(R.id.right_relativelayout);
        nullLayout = (LinearLayout) findViewById(R.id.search_null);
        nullResultLayout = (LinearLayout) findViewById(R.id.search_null_result);
        searchTypeView = (TextView) findViewById(R.id.search_type);
        searchEditText = (EditText) findViewById(R.id.search_content);
        searchEditText.setCompoundDrawables(null, null, null, null);
        imageButtonLayout = findViewById(R.id.layout_image_btn);
        cancelButton = (Button) findViewById(R.id.search_cancel_btn);
        cancelButton.setVisibility(View.VISIBLE);
        toTopView = (TextView) findViewById(R.id.to_top);
        startTitleView = (TextView) findViewById(R.id.search_start_title);
        startActivityView = (TextView) findViewById(R.id.search_start_a);
        startTopicView = (TextView) findViewById(R.id.search_start_m);
        startLiveView = (TextView) findViewById(R.id.search_start_e);
        nullLayout.setOnTouchListener(this);
        nullResultLayout.setOnTouchListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.search_recyclerview);
        // Two columns; getLayoutManager exposes this instance to other code.
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        resultAdapter = new SearchBuyAdapter(this);
        recyclerView.setAdapter(resultAdapter);
        // The grid and both empty layouts hide the keyboard on touch through onTouch.
        recyclerView.setOnTouchListener(this);

        if (isTrendsSearch) {
            //趋势帖搜索更改相关文字显示
            startTopicView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_search_topic, 0, 0);
            startTopicView.setText("话题");
            startActivityView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_search_active, 0, 0);
            startActivityView.setText("活动");
            startLiveView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_search_caselive, 0, 0);
            startLiveView.setText("装修直播");
        }

        ViewUtils.setSecondaryTypeface(new TextView[]{searchTypeView, searchEditText, cancelButton, toTopView,
                startTitleView, startActivityView, startTopicView, startLiveView});
        searchTypeView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        imageButtonLayout.setOnClickListener(this);
        toTopView.setOnClickListener(this);
        searchEditText.addTextChangedListener(new SearchTextWatcher());
        // Every editor action, whatever its id, starts a search and is consumed by returning true.
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            search(v);
            return true;
        });
    }

    /**
     * Closes the soft keyboard if it is active, then searches with the current text.
     */
    private void search(TextView v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
        if (isTrendsSearch) {
            trendsFragment.searchTrends(searchEditText.getText().toString(), searchCallback);
            // In trends mode the query is recorded here; in the other mode requestSearch records
            // it itself.
            searchHistories[selectedType].addData(searchEditText.getText()
                    .toString());
        } else {
            requestSearch(searchEditText.getText().toString());
        }
    }

    /**
     * Shows the loader, records the query in the current type's history, then posts the
     * type-specific parameters to apiUrls[selectedType].
     */
    private void requestSearch(String content) {
        loadingView.setVisibility(View.VISIBLE);

        RequestParams params = new RequestParams();
        //历史数据操作
        searchHistories[selectedType].addData(content);
        //请求接口
        if (selectedType == 0) {
            params.addBodyParameter("version", "2");
            params.addBodyParameter("goods_name", content);
        } else if (selectedType == 2) {
            params.addBodyParameter("version", "2");
        } else {
            params.addBodyParameter("title", content);
        }
        // Logged-in users also send their role id and uid; anonymous searches send only the query
        // fields.
        if (App.userManager.isLoggedIn()) {
            params.addBodyParameter("roleid", App.userManager.getRoleId());
            params.addBodyParameter("uid", App.userManager.getUid());
        }

        // The request is made with this activity as its first argument; the parsed list from
        // parseResponse is passed on to onResult.
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, apiUrls[selectedType], params, new RequestCallBack<String>() {

            // Turns the body into the data list for the selected type, or null; for types 0 and 1
            // a total_nums of zero or less also gives null, and any parse exception is printed and
            // gives null.
            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                if (selectedType == 1) {
                    Type type = new TypeToken<GoodsMerchantDetailData>() {
                    }.getType();
                    try {
                        GoodsMerchantDetailData busnData = DataUtil.fromJson(
                                response.result, type);
                        if (busnData != null && busnData.getTotal_nums() > 0) {
                            return busnData.getData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (selectedType == 0) {
                    Type type = new TypeToken<DiscountGoods>() {
                    }.getType();
                    try {
                        DiscountGoods data = DataUtil.fromJson(response.result,
                                type);
                        if (data != null && data.getTotal_nums() > 0) {
                            return data.getData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Type type = new TypeToken<GWDatas>() {
                    }.getType();
                    try {
                        GWDatas data = DataUtil.fromJson(response.result, type);
                        // For type 2 there is no count check; any non-null parsed object returns
                        // its data.
                        if (data != null) {
                            return data.getData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            // A non-empty list is put into the adapter with the setter for the selected type, and
            // the grid is shown; a null or empty list falls through to the empty-result layout.
            @Override
            public void onResult(Object data) {
                loadingView.setVisibility(View.GONE);
                if (data != null) {
                    if (selectedType == 1) {
                        ArrayList merchants = (ArrayList) data;
                        if (merchants.size() > 0) {
                            resultAdapter.setMerchantList(merchants);
                            showResultList();
                            return;
                        }
                    } else if (selectedType == 0) {
                        ArrayList goods = (ArrayList) data;
                        if (goods.size() > 0) {
                            resultAdapter.setGoodsList(goods);
                            showResultList();
                            return;
                        }
                    } else {
                        ArrayList actives = (ArrayList) data;
                        if (actives.size() > 0) {
                            resultAdapter.setActiveList(actives);
                            showResultList();
                            return;
                        }
                    }
                }
                // In this path the no-history layout keeps whatever visibility it had before.
                recyclerView.setVisibility(View.GONE);
                nullResultLayout.setVisibility(View.VISIBLE);
            }

            // Puts the history back on screen, then shows one toast chosen from the error text.
            @Override
            public void onFailure(HttpException httpException,
                                 String errorInfo) {

                loadingView.setVisibility(View.GONE);
                refreshHistory(selectedType);

                // A null error text, or one naming an unknown host or a timeout, gets the generic
                // connection toast; any other error is parsed as ErrorData, and if that throws,
                // the JSON-error toast is shown.
                if (errorInfo != null
                        && !(errorInfo.contains("java.net.UnknownHostException") || errorInfo.contains("timed out"))) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData error = gson.fromJson(
                                httpException.getResult(), type);
                        new MessageToast(SearchBuyActivity.this,
                                error.error.getMessage(),
                                Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(
                                SearchBuyActivity.this,
                                SearchBuyActivity.this
                                        .getResources()
                                        .getString(
                                                R.string.failed_service_json_error),
                                Toast.LENGTH_LONG);
                    }
                } else {
                    new MessageToast(
                            SearchBuyActivity.this,
                            SearchBuyActivity.this
                                    .getResources()
                                    .getString(
                                            R.string.failed_service_connect),
                            Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * The reverse of hideSearchBar: the panel starts one screen height minus a title bar above its
     * place and slides down to 0 over 500 ms.
     */
    private void showSearchBar() {
        if (isAnimating) {
            return;
        }
        if (!contentLayout.isShown()) {
            isAnimating = true;
            PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("translationY",
                    -App.screenHeight
                            + getResources().getDimensionPixelSize(
                            R.dimen.title_bar_height), 0f);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(contentLayout, holder);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAnimating = false;
                    contentLayout.setVisibility(View.VISIBLE);
                    // The home screen's main part is shown only once the slide-in has finished.
                    HomeActivity.getInstance().showHomeMain();

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

            });
            animator.setDuration(500).start();
        }
    }

    /**
     * Makes the grid visible and hides both empty layouts, checking each with isShown first.
     */
    private void showResultList() {
        if (!recyclerView.isShown()) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (nullLayout.isShown()) {
            nullLayout.setVisibility(View.GONE);
        }
        if (nullResultLayout.isShown()) {
            nullResultLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Index of the active search type, starting at 0; in trends mode the type popup is never
     * built, so it stays 0 there.
     */
    private int selectedType = 0;

    /**
     * With no entries the no-history layout is shown; otherwise the grid is refilled with that
     * type's history and set to view type 3. In trends mode the fragment container is hidden
     * first.
     */
    private void refreshHistory(int type) {
        if (isTrendsSearch) {
            contentView.setVisibility(View.GONE);
        }
        if (searchHistories[type].isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            nullResultLayout.setVisibility(View.GONE);
            nullLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            resultAdapter.clearItems();
            resultAdapter.addItems(searchHistories[selectedType].getDatas());
            resultAdapter.setViewType(3);
            nullResultLayout.setVisibility(View.GONE);
            nullLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows only the fragment container for trends results, hiding the grid and both empty
     * layouts.
     */
    private void showResultContent() {
        recyclerView.setVisibility(View.GONE);
        nullResultLayout.setVisibility(View.GONE);
        nullLayout.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    public GridLayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * Puts the text into the field before searching; the text change fires SearchTextWatcher,
     * which sets the button label to "搜索" and may show the history again before the request
     * replaces it.
     */
    public void searchFor(String content) {
        hideKeyboard();
        searchEditText.setText(content);
        if (isTrendsSearch) {
            trendsFragment.searchTrends(content, searchCallback);
            searchHistories[selectedType].addData(content);
        } else {
            requestSearch(content);
        }
    }

    @Override
    public void onItemSelected(String content) {
        searchTypeView.setText(content);
        // The label's index in searchTypes becomes the new type; picking the current type again
        // leaves the displayed list unchanged.
        int type = searchTypes.indexOf(content);
        if (selectedType != type) {
            selectedType = type;
            refreshHistory(type);
        }
    }

    /**
     * Every exit path ends here; the histories are saved under the mode's key before the activity
     * closes.
     */
    @Override
    public void finish() {

        if (HomeActivity.getInstance().isHomeMainShown()) {
            HomeActivity.getInstance().hideHomeMain();
        }
        if (isTrendsSearch) {
            App.userManager.saveSearchHistory(searchHistories, "tendsKind");
            // Only trends mode reports RESULT_OK to the caller.
            setResult(Activity.RESULT_OK);
        } else {
            App.userManager.saveSearchHistory(searchHistories, "buyKind");
        }
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.quickly_fade_out);
    }

    @Override
    public void onBackPressed() {
        hideSearchBar();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.search_type:

                // Trends mode opens the filter popup over the root view; the other mode opens the
                // type list below the type label.
                if (isTrendsSearch) {
                    if (trendsPopup == null) {
                        trendsPopup = new TrendsFilterPopup(this, rootView, this);
                    }
                    trendsPopup.showAt(rootView);
                } else {
                    if (typePopup == null) {
                        typePopup = new SearchPopWindow(this, searchTypeView,
                                searchTypes, this, this);
                    }
                    typePopup.showBelow(searchTypeView);
                }

                // Marks the label selected while a popup is open; onDismiss clears it.
                searchTypeView.setSelected(true);

                break;

            case R.id.search_cancel_btn:

                // The label, set by SearchTextWatcher, decides the action: "搜索" appears when the
                // field has text and runs a search, while "取消" appears on empty text and slides
                // the screen out.
                if (cancelButton.getText().equals("搜索")) {
                    hideKeyboard();

                    if (isTrendsSearch) {
                        recyclerView.setVisibility(View.GONE);
                        nullResultLayout.setVisibility(View.GONE);
                        nullLayout.setVisibility(View.GONE);
                        // The fragment container is shown before the search starts, so the
                        // fragment is on screen while it loads.
                        contentView.setVisibility(View.VISIBLE);
                        trendsFragment.searchTrends(searchEditText.getText().toString(), searchCallback);
                        searchHistories[selectedType].addData(searchEditText.getText()
                                .toString());
                        recyclerView.scrollToPosition(0);
                    } else {
                        requestSearch(searchEditText.getText().toString());
                        recyclerView.scrollToPosition(0);
                    }

                } else {
                    hideSearchBar();
                }
                break;

            // Clearing the field fires the watcher, which resets the button to "取消" and shows the
            // history again.
            case R.id.layout_image_btn:
                searchEditText.setText("");
                break;
        }

    }

    /**
     * Keeps the clear button and the button label in step with the field, and shows the history
     * again when the text is emptied or an empty-state layout is on screen.
     */
    class SearchTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable text) {
            if (TextUtils.isEmpty(text)) {
                imageButtonLayout.setVisibility(View.GONE);
                cancelButton.setText("取消");
            } else {
                imageButtonLayout.setVisibility(View.VISIBLE);
                cancelButton.setText("搜索");
            }
            // While results are shown and the text is not empty, typing leaves the results in
            // place.
            if (nullResultLayout.isShown() || nullLayout.isShown()
                    || TextUtils.isEmpty(text)) {
                refreshHistory(selectedType);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before,
                                  int count) {

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field because the trends filter popup anchors to it.
        rootView = getLayoutInflater().inflate(R.layout.activity_search_buy, null);
        setContentView(rootView);
        initViews();
        // Slides the panel in only if it is not already shown.
        showSearchBar();

        // The history is loaded after initViews, because refreshHistory uses the views it finds.
        loadSearchHistory();
    }

    @Override
    public void onDismiss() {
        searchTypeView.setSelected(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes an open type popup when the activity pauses.
        if (typePopup != null && typePopup.isShowing()) {
            typePopup.dismiss();
        }
        paused = false;
    }

    /**
     * Hides the keyboard on any touch; returning false lets the view handle the touch as usual,
     * such as scrolling the grid.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideKeyboard();
        return false;
    }

    /**
     * Sends the chosen filter values to the fragment with its own callback, which differs from
     * searchCallback in treating an empty list as no result.
     */
    @Override
    public void onConfirm(int goodsType, int order, boolean careLocation, int interactType) {
        trendsFragment.applyFilters(goodsType, order, careLocation, interactType, new TrendsListFragment.TrendsCallback() {
            @Override
            public void onStart() {
                loadingView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onResponse(ResponseInfo<String> response) {

            }

            @Override
            public void onSuccess(Object obj) {
                loadingView.setVisibility(View.GONE);
                // Both null and a zero-size list count as no result here, so an empty filter
                // result shows the empty-result layout.
                if (obj == null || ((ArrayList) obj).size() == 0) {
                    //若没搜索数据
                    showNullResult();
                } else {
                    showResultContent();
                }
            }

            @Override
            public void onCancelled() {
                loadingView.setVisibility(View.GONE);

            }

            @Override
            public void onFailure(HttpException httpException, String errorInfo) {
                // On failure the history comes back, as in searchCallback.
                refreshHistory(selectedType);
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Clears only the current type's history; refreshHistory then shows the no-history layout, and
     * finish saves the cleared state.
     */
    public void clearHistory() {
        searchHistories[selectedType].clearDatas();
        refreshHistory(selectedType);
    }
}
