/*
 * Lets the user search places by keyword inside the city of a location passed in the launching
 * intent, showing matches in a list that loads more pages on pull-up. Typing switches the
 * right-hand button between cancel and search labels. Pressing search with a new keyword resets
 * paging and calls requestLocations, which posts the keyword, city code and page to the AMap place
 * text endpoint through DeyiUtils.fetchLocations. The loadingMore flag is set by a pull-up and
 * cleared by the callbacks. It decides whether results replace or extend the adapter's list, and
 * whether the finish callback rolls the page counter back.
 */
package com.mivara.deyijia.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.LocationSearchAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.data.AMapLocationBean;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.widget.MessageToast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecycleView;

import java.util.ArrayList;
import java.util.List;
import com.lidroid.xutils.http.RequestParams;

public class LocationSearchActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rightLayout;

    private TextView searchTypeView;
    private EditText searchEdit;
    private LinearLayout imageBtnLayout;
    private ImageView clearImageBtn;
    private Button searchCancelBtn;

    /**
     * Search area read from the "amap_data" intent extra; its city code restricts every query,
     * with citylimit set to true.
     */
    private AMapLocationBean amapLocation;//地区
    /**
     * One-based page number sent with each request; a pull-up increments it, and a new search or
     * the clear button resets it to 1.
     */
    private int page = 1;
    private int pageSize = 23;
    /**
     * True while a pull-up page request is in flight; it selects append or replace in onData and
     * suppresses the full-screen loading layout.
     */
    private boolean loadingMore = false;
    /**
     * Trimmed keyword of the last submitted search; onClick compares against it, so pressing
     * search again with unchanged text sends no request.
     */
    private String lastKeyword = "";

    private PullToRefreshRecycleView resultList;
    private LinearLayout loadingLayout;
    private LinearLayout errorLayout;
    private Button actionButton;
    private LocationSearchAdapter resultAdapter;

    private ArrayList<AMapLocationBean> locationData;


    private void initViews() {
        amapLocation = (AMapLocationBean) getIntent().getSerializableExtra("amap_data");
        rightLayout = (RelativeLayout) findViewById(R.id.right_relativelayout);
        searchTypeView = (TextView) findViewById(R.id.search_type);
        searchEdit = (EditText) findViewById(R.id.search_content);
        imageBtnLayout = (LinearLayout) findViewById(R.id.layout_image_btn);
        clearImageBtn = (ImageView) findViewById(R.id.clear_image_btn);
        searchCancelBtn = (Button) findViewById(R.id.search_cancel_btn);
        resultList = (PullToRefreshRecycleView) findViewById(R.id.rl_location_search);
        loadingLayout = (LinearLayout) findViewById(R.id.loading);
        errorLayout = (LinearLayout) findViewById(R.id.error);
        actionButton = (Button) findViewById(R.id.action_btn);
        loadingLayout.setVisibility(View.GONE);
        searchTypeView.setVisibility(View.GONE);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultList.setItemAnimator(new DefaultItemAnimator());
        resultList.setHasFixedSize(true);
        resultAdapter = new LocationSearchAdapter(this, 1);

        resultList.setAdapter(resultAdapter);
        searchCancelBtn.setOnClickListener(this);
        imageBtnLayout.setOnClickListener(this);
        searchEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search, 0, 0, 0);
        searchEdit.setHint("搜索");
        searchEdit.addTextChangedListener(new SearchTextWatcher());

        // Only pull-from-end is enabled, so only onPullUpToRefresh fires and onPullDownToRefresh
        // can stay empty.
        resultList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        resultList.getLoadingLayoutProxy().setTextTypeface(App.fallbackTypeface);
        resultList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadingMore = true;
                // The page is advanced before the request; if onFinish runs while loadingMore is
                // still set, it steps back, for example from 2 to 1.
                page++;
                requestLocations();

            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {

            }


        });


    }


    /**
     * 请求地点列表数据
     */
    private void requestLocations() {
        // A fresh search shows the full-screen loading layout and hides any earlier error; a
        // pull-up relies on the list's own footer indicator.
        if (loadingMore) {
            loadingLayout.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        }


        RequestParams params = new RequestParams();
        params.addBodyParameter("key", App.amapKey);
        // The keyword comes from the edit box at request time, not from lastKeyword, so a pull-up
        // after editing the text queries the new text.
        params.addBodyParameter("keywords", searchEdit.getText().toString().trim());
        params.addBodyParameter("city", amapLocation.getCitycode());
        params.addBodyParameter("citylimit", "true");
        params.addBodyParameter("output", "json");
        params.addBodyParameter("offset", "15");
        params.addBodyParameter("page", String.valueOf(page));
        params.addBodyParameter("extensions", "all");
        params.addBodyParameter("types", "");


        DeyiUtils.fetchLocations(this, new DeyiUtils.RequestCallback() {
            @Override
            public void onData(Object object) {
                loadingLayout.setVisibility(View.GONE);
                if (object != null) {

                    List<AMapLocationBean> results = (List<AMapLocationBean>) object;
                    // Passes the current keyword to the adapter for each response, before the
                    // items are added.
                    resultAdapter.setSearchKeyword(searchEdit.getText().toString().trim().toCharArray());
                    if (loadingMore) {
                        // An empty page during a pull-up adds nothing and shows the "all loaded"
                        // toast instead.
                        if (results.size() > 0) {
                            resultAdapter.appendItems(results);
                        } else {
                            new MessageToast(LocationSearchActivity.this, LocationSearchActivity.this.getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
                        }
                        // Ends the pull-up animation and clears the flag, so a later onFinish does
                        // not decrement the page.
                        resultList.onRefreshComplete();
                        loadingMore = false;
                    } else {
                        // A fresh search replaces whatever the list held.
                        resultAdapter.clearItems();
                        resultAdapter.addItems(results);
                    }

                }
            }

            @Override
            public void onNotLoggedIn() {

            }

            @Override
            public void onFinish() {
                // Shows the error layout; if a pull-up is still pending, it undoes the page
                // increment and stops the refresh animation.
                loadingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                if (loadingMore) {
                    page--;
                    resultList.onRefreshComplete();
                    loadingMore = false;
                }
            }
        }, params, "http://restapi.amap.com/v3/place/text");

    }

    class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text hides the clear button and labels the right button "取消"; any text labels
            // it "搜索". onClick branches on this label.
            if (TextUtils.isEmpty(s)) {
                imageBtnLayout.setVisibility(View.GONE);
                searchCancelBtn.setText("取消");
            } else {
                imageBtnLayout.setVisibility(View.VISIBLE);
                searchCancelBtn.setText("搜索");
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_cancel_btn:
                // The label set in afterTextChanged decides the action: "搜索" searches, anything
                // else closes the screen.
                if (searchCancelBtn.getText().equals("搜索")) {
                    // An unchanged keyword skips the request and falls through to the outer break.
                    if (!lastKeyword.equals(searchEdit.getText().toString().trim())) {
                        //清除上次查询
                        lastKeyword = searchEdit.getText().toString().trim();
                        resultAdapter.clearItems();
                        resultAdapter.getItems().clear();
                        // The keyboard is hidden and the page reset before requestLocations, so
                        // the first page is fetched.
                        hideKeyboard();
                        page = 1;
                        requestLocations();
                        break;
                    }

                } else {
                    finish();
                }
                break;
            case R.id.layout_image_btn:
                // Resets the page, the text and lastKeyword, so the same keyword can be searched
                // again. Clearing the text also triggers afterTextChanged, which turns the button
                // back to cancel.
                page = 1;
                searchEdit.setText("");
                lastKeyword = "";
                resultAdapter.clearItems();
                resultAdapter.getItems().clear();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_search);
        initViews();
    }
}
