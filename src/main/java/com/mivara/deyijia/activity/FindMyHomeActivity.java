/*
 * Shows community names grouped under initial letters, a letter index that scrolls that grouped
 * list, and a separate list for keyword search hits. initViews wires three RecyclerViews and
 * immediately calls searchCommunity with an empty name to load everything. The same request method
 * serves both that load and typed searches, and its boolean decides which list the reply fills.
 * groupByInitial turns the flat name list into the shared leftItems and rightItems.
 * onPositionClick later uses the positions stored there to smooth-scroll the grouped list with the
 * one scroller created in onCreate.
 */
package com.mivara.deyijia.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSmoothScroller;

import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.CaseHotTextAdapter;
import com.mivara.deyijia.adapter.CaseHotTextAdapter2;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.CaseHotTextData;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.JsonUtils;
import com.mivara.deyijia.util.ViewUtils;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 找我家案例
 */
public class FindMyHomeActivity extends BaseActivity implements View.OnClickListener, CaseHotTextAdapter2.OnPositionClickListener {


    //头部标题
    private TextView titleView;
    //返回按钮
    private ImageButton backButton;
    //搜索框
    private EditText searchInput;
    //取消按钮
    private TextView cancelView;
    /**
     * leftRecycler shows rightItems (headers plus names), while rightRecycler shows leftItems (the
     * letter index); searchRecycler is made visible only when keyword hits arrive.
     */
    private RecyclerView leftRecycler, rightRecycler, searchRecycler;
    private View errorView, loadingLayout;
    private TextView emptyView;

    private LinearLayoutManager leftLayoutManager, searchLayoutManager;
    private CaseHotTextAdapter leftAdapter, searchAdapter;
    private CaseHotTextAdapter2 rightAdapter;

    /**
     * Letter-index entries appended by groupByInitial; each entry's third constructor argument is
     * the index of that letter's header row inside rightItems.
     */
    private ArrayList<CaseHotTextData> leftItems = new ArrayList<>();
    /**
     * Flat grouped list: a header entry (letter as second argument, third argument 0) followed by
     * that letter's names (name as first argument, third argument 1).
     */
    private ArrayList<CaseHotTextData> rightItems = new ArrayList<>();
    /**
     * Cleared in onResult on every non-empty reply, then refilled only when the reply is for a
     * keyword search.
     */
    private ArrayList<CaseHotTextData> searchItems = new ArrayList<>();

    /**
     * One scroller instance, retargeted by scrollToPosition on each index click.
     */
    private FindMyHomeActivity.PositionSmoothScroller scroller;

    /**
     * 按名字首字母分类
     *
     * @param texts 文字
     */
    private void groupByInitial(ArrayList<String> texts) {
        // The TreeMap keeps keys sorted, so letters come out in ascending order; each value
        // accumulates every text with that key, joined by the &&& separator.
        TreeMap<String, String> treeMap = new TreeMap<>();
        for (String text : texts) {
            // Empty or null texts are skipped because charAt(0) needs at least one character.
            if (TextUtils.isEmpty(text)) continue;
            // The key is AppUtil.toAsciiString applied to the first character, then upper-cased,
            // so texts whose first characters convert to the same string share one group.
            String key = AppUtil.toAsciiString("" + text.charAt(0)).toUpperCase();
            if (treeMap.containsKey(key)) {
                treeMap.put(key, treeMap.get(key) + "&&&" + text);
            } else {
                treeMap.put(key, text);
            }
        }
        ArrayList<String> list = new ArrayList<>();
        // Worked example: if two texts key to A and one to B, leftItems becomes A→0, B→3 and
        // rightItems becomes [A header, name, name, B header, name].
        for (Iterator it = treeMap.entrySet().iterator(); it.hasNext(); ) {
            // The scratch list is reused for every letter, so it is emptied before each group is
            // filled.
            list.clear();
            Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
            String letter = entry.getKey();
            //第三个参数为该字母在列表中的位置
            leftItems.add(new CaseHotTextData("", letter, rightItems.size()));
            // Added right after the index entry was created from rightItems.size(), so the stored
            // position points exactly at this header.
            rightItems.add(new CaseHotTextData("", letter, 0));
            String value = entry.getValue();
            // A group with one text holds no separator and is added as it is; larger groups are
            // split back out and sorted.
            if (value.contains("&&&")) {
                String[] arrStr = entry.getValue().split("&&&");
                for (String s : arrStr) {
                    list.add(s);
                }
                // The Locale.CHINA Collator orders names by Chinese collation rules instead of by
                // raw char values.
                Collections.sort(list, Collator.getInstance(Locale.CHINA));
                for (String s : list) {
                    rightItems.add(new CaseHotTextData(s, "", 1));
                }
            } else {
                rightItems.add(new CaseHotTextData(value, "", 1));
            }

        }
    }

    /**
     * Callers pass an empty name with search=false to load the full grouped list, and the typed
     * text with search=true for keyword hits.
     */
    private void searchCommunity(final String searchContent, final boolean search) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("community_name", searchContent);
        BaseApplication.httpUtils.send(FindMyHomeActivity.this, HttpRequest.HttpMethod.POST,
                "https://home.example/apiv1/new-search/community", params, new RequestCallBack<String>() {
                    @Override
                    public Object parseResponse(ResponseInfo<String> httpResponse) {
                        String json = httpResponse.result;
                        Gson parser = new Gson();
                        CaseHotTextData caseHotTextData = null;
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            String data = JsonUtils.getStringOrEmpty(jsonObject, "data");
                            // A data value of [] leaves the result null, as does a JSONException;
                            // onResult treats null as no results.
                            if (!"[]".equals(data)) {
                                caseHotTextData = parser.fromJson(data, CaseHotTextData.class);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return caseHotTextData;
                    }

                    @Override
                    public void onResult(Object data) {
                        // Loading and error views are hidden on every result, including an empty
                        // one, so a retry after a failure clears the error screen here.
                        loadingLayout.setVisibility(View.GONE);
                        errorView.setVisibility(View.GONE);
                        if (data == null) {
                            emptyView.setVisibility(View.VISIBLE);
                            return;
                        }
                        CaseHotTextData caseHotTextData = (CaseHotTextData) data;
                        ArrayList<String> texts = caseHotTextData.data;
                        // An empty list is handled like no data: only the empty view is shown and
                        // the lists already on screen are left as they were.
                        if (texts == null || texts.size() <= 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            return;
                        }
                        searchItems.clear();
                        emptyView.setVisibility(View.GONE);
                        // Keyword hits go to the search list only; the grouped list and index
                        // underneath are not rebuilt.
                        if (search) {
                            searchRecycler.setVisibility(View.VISIBLE);
                            for (String textContent : texts) {
                                searchItems.add(new CaseHotTextData(textContent, "", 0));
                            }
                            searchAdapter.setTexts(searchItems, true);
                        } else {
                            searchRecycler.setVisibility(View.GONE);
                            //texts 按字母排序
                            groupByInitial(texts);
                            // The grouped list with headers goes to leftAdapter and the letter
                            // index to rightAdapter.
                            leftAdapter.setTexts(rightItems, false);
                            rightAdapter.setData(leftItems);
                        }
                    }

                    @Override
                    public void onFailure(HttpException httpResponse, String msg) {
                        // A failed keyword search changes nothing on screen; only the initial load
                        // shows the error view with its retry button.
                        if (!search) {
                            errorView.setVisibility(View.VISIBLE);
                            loadingLayout.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Binds views, creates one adapter per list and starts the initial load; rightAdapter reports
     * index clicks back through onPositionClick.
     */
    private void initViews() {
        backButton = findViewById(R.id.imb_left_left_home);
        titleView = findViewById(R.id.title);
        findViewById(R.id.title_line).setVisibility(View.GONE);
        titleView.setText("找我家案例");
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        errorView = findViewById(R.id.error);
        findViewById(R.id.btn_retry).setOnClickListener(this);
        searchInput = findViewById(R.id.et_search);
        findViewById(R.id.img_search).setOnClickListener(this);
        cancelView = findViewById(R.id.cancle);
        cancelView.setOnClickListener(this);
        leftRecycler = findViewById(R.id.recycler_left);
        rightRecycler = findViewById(R.id.recycler_right);
        searchRecycler = findViewById(R.id.recycler_search);
        emptyView = findViewById(R.id.tv_nothing);
        ViewUtils.setSecondaryTypeface(new TextView[]{titleView, cancelView, emptyView});
        leftLayoutManager = new LinearLayoutManager(this);
        leftRecycler.setLayoutManager(leftLayoutManager);
        leftAdapter = new CaseHotTextAdapter(this);
        leftRecycler.setAdapter(leftAdapter);
        LinearLayoutManager rightLayoutManager = new LinearLayoutManager(this);
        rightRecycler.setLayoutManager(rightLayoutManager);
        rightAdapter = new CaseHotTextAdapter2(this);
        rightRecycler.setAdapter(rightAdapter);
        rightAdapter.setListener(this);
        searchLayoutManager = new LinearLayoutManager(this);
        searchRecycler.setLayoutManager(searchLayoutManager);
        searchAdapter = new CaseHotTextAdapter(this);
        searchRecycler.setAdapter(searchAdapter);

        // Loading stays visible until searchCommunity's onResult or onFailure hides it.
        loadingLayout.setVisibility(View.VISIBLE);
        searchCommunity("", false);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Keyboard search and Enter are routed to onSearchAction.
        searchInput.setOnEditorActionListener((v, actionId, event) -> onSearchAction(v, actionId, event));
    }

    /**
     * 软键盘响应函数
     *
     * @param v        输入框
     * @param actionId actionId
     * @param event    按键事件
     * @return 始终返回 true
     */
    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        // The search action or an Enter key-down triggers a search.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
            doSearch();
        }
        // Returning true consumes every editor action, including ones that started no search, so
        // the IME's default handling never runs.
        return true;
    }

    /**
     * Scrolls the grouped list in leftRecycler, not the index, to the given row; the scroller's
     * snap preference puts that row at the top.
     */
    private void scrollToPosition(int position) {
        scroller.setTargetPosition(position);
        leftLayoutManager.startSmoothScroll(scroller);
    }

    private void doSearch() {
        //自动隐藏软键盘
        InputMethodManager inputMethodManager = (InputMethodManager) searchInput.getContext().getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden before the empty check, so pressing search with no text still
        // dismisses it.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(searchInput.getApplicationWindowToken(), 0);
        }
        String searchContent = searchInput.getText().toString();
        // Empty input sends no request and leaves the current lists unchanged.
        if (!TextUtils.isEmpty(searchContent)) {
            searchCommunity(searchContent, true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imb_left_left_home:
                finish();
                break;
            // Clears the query and hides the search results and the empty message; the grouped
            // list, whose visibility is never changed, shows again.
            case R.id.cancle:
                searchInput.setText("");
                searchInput.setHint("搜搜您想找的小区");
                searchRecycler.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                break;
            case R.id.img_search:
                doSearch();
                break;
            // Retry reloads the full list; the error view stays until the response hides it.
            case R.id.btn_retry:
                searchCommunity("", false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_my_home);
        // The scroller is created before initViews and then reused for every index click.
        scroller = new PositionSmoothScroller(this);
        initViews();
    }

    @Override
    public void onPositionClick(int position) {
        // Positions at or past the end of rightItems are ignored; valid ones are scrolled to 300
        // ms later on a Handler for the current thread.
        if (position < rightItems.size()) {
            new Handler().postDelayed(() -> scrollToPosition(position), 300);
        }
    }

    public class PositionSmoothScroller extends LinearSmoothScroller {
        public PositionSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected int getHorizontalSnapPreference() {
            // -1 equals LinearSmoothScroller.SNAP_TO_START, so the target item is aligned to the
            // start edge instead of scrolling only until it becomes visible.
            return -1;
        }

        @Override
        protected int getVerticalSnapPreference() {
            return -1;
        }
    }
}
