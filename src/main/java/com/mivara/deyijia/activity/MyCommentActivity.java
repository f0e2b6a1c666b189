/*
 * Lists the user's case comments with pull-to-refresh and paging, and deletes single comments.
 * onRefresh sets page 1 and marks a refresh; onLoadMoreRequested clears that mark and requests
 * pageNumber while it is above 0. Each loadComments response is checked by isStalePageLoad against
 * the state captured at send time. A non-empty page replaces or extends the list and advances
 * pageNumber, and an empty one resets it to 0, which stops paging until the next refresh.
 * deleteComment removes a row once the server answers code 200.
 */
package com.mivara.deyijia.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.MyCommentAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.MyCommentData;
import com.mivara.deyijia.util.JsonUtils;
import com.mivara.deyijia.widget.MessageToast;

import com.google.gson.Gson;

import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

public class MyCommentActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private SwipeRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private MyCommentAdapter commentAdapter;
    /**
     * Next page to request: 1 after onRefresh, incremented on each non-empty page, 0 once a page
     * comes back empty.
     */
    private int pageNumber;
    /**
     * True from onRefresh until a load-more request; decides whether a result replaces or extends
     * the list.
     */
    private boolean isRefreshing;
    private View loadingView, emptyView, errorView;

    private void initViews() {
        ImageButton backButton = (ImageButton) findViewById(R.id.back);
        TextView titleView = (TextView) findViewById(R.id.title);
        loadingView = findViewById(R.id.loading);
        errorView = findViewById(R.id.error);
        emptyView = findViewById(R.id.empty);
        findViewById(R.id.retry).setOnClickListener(this);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pull_to_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.case_recycler_view);
        layoutManager = new LinearLayoutManager(this);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.orange1, R.color.orange2,
                R.color.orange1, R.color.orange2);
        // Shifting left by one doubles the title bar height for the spinner's end position.
        refreshLayout.setProgressViewEndTarget(true,
                getResources().getDimensionPixelOffset(R.dimen.title_bar_height) << 1);

        recyclerView.setLayoutManager(layoutManager);
        commentAdapter = new MyCommentAdapter(null, this);
        recyclerView.setAdapter(commentAdapter);
        recyclerView.addOnItemTouchListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(adapter, view, position);
                if (view.getId() == R.id.bt_delete) {
                    MyCommentData data = commentAdapter.getItem(position);
                    // The row position is kept so the same index can be removed when the server
                    // confirms.
                    deleteComment(data.id, data.loc, position);
                }
            }

            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
        titleView.setText("我的评论");
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        commentAdapter.setOnLoadMoreListener(this, recyclerView, 1);
        // Called last, after the adapter and load-more listener exist, to fetch page 1.
        onRefresh();
    }

    private void loadComments() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uniform", "case");
        params.addBodyParameter("uid", App.userManager.getUid());
        params.addBodyParameter("roleid", App.userManager.getRoleId());
        params.addBodyParameter("page", pageNumber + "");
        // Captured at send time because isRefreshing and pageNumber may change before the response
        // arrives; the callbacks compare them with the current values.
        final boolean refresh = isRefreshing;
        final int requestPage = pageNumber;
        BaseApplication.httpUtils.send(this,
                HttpRequest.HttpMethod.POST, "https://api.example/apiv1/new-search/myComment", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String error) {
                if (isStalePageLoad(refresh, requestPage)) {
                    return;
                }
                // The error view replaces the list only on a refresh with no rows; otherwise the
                // rows stay and load-more is marked failed.
                if (refresh && commentAdapter.getItemCount() == 0) {
                    errorView.setVisibility(View.VISIBLE);
                }
                refreshLayout.setRefreshing(false);
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                commentAdapter.loadMoreFail();
            }

            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                String json = response.result;
                Gson gson = new Gson();
                MyCommentData data = null;
                try {
                    JSONObject resultObject = new JSONObject(json);
                    // A missing, empty or "[]" data field leaves data null and onResult shows the
                    // empty state; a JSON error does the same.
                    String list = JsonUtils.getStringOrEmpty(resultObject, "data");
                    if (!TextUtils.isEmpty(list) && !"[]".equals(list)) {
                        // The data field is read as one MyCommentData whose own data list holds
                        // the rows.
                        data = gson.fromJson(list, MyCommentData.class);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return data;
            }

            @Override
            public void onResult(Object obj) {
                if (isStalePageLoad(refresh, requestPage)) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                if (obj != null) {
                    List<MyCommentData> result = ((MyCommentData) obj).data;
                    if (result != null && result.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        if (refresh) {
                            commentAdapter.getData().clear();
                            commentAdapter.setNewData(result);
                        } else {
                            commentAdapter.addData(result);
                        }
                        commentAdapter.loadMoreComplete();
                        // E.g. a refresh of page 1 succeeds, pageNumber becomes 2, and the next
                        // load-more asks for page 2.
                        pageNumber++;
                    } else {
                        showEmptyState();
                    }
                } else {
                    showEmptyState();
                }

            }
        });
    }

    private void deleteComment(String id, String loc, final int position) {
        loadingView.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("uniform", "case");
        params.addBodyParameter("loc", loc);
        params.addBodyParameter("id", id);
        params.addBodyParameter("uid", App.userManager.getUid());
        params.addBodyParameter("roleid", App.userManager.getRoleId());

        BaseApplication.httpUtils.send(this,
                HttpRequest.HttpMethod.POST, "https://api.example/apiv1/new-search/delComment", params, new RequestCallBack<String>() {
            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                String json = response.result;
                new Gson();

                try {
                    JSONObject resultObject = new JSONObject(json);
                    String code = JsonUtils.getStringOrEmpty(resultObject, "code");
                    // Returns "200" on success and otherwise the server's msg text, which onResult
                    // shows as a toast; a JSON error gives null, and onResult then only hides the
                    // loading view.
                    if ("200".equals(code)) {
                        return code;
                    } else {
                        return JsonUtils.getStringOrEmpty(resultObject, "msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onFailure(HttpException exception, String error) {
                loadingView.setVisibility(View.GONE);
                // The raw error string from the HTTP layer is shown as it is.
                new MessageToast(MyCommentActivity.this, error, Toast.LENGTH_LONG);
            }

            @Override
            public void onResult(Object obj) {
                loadingView.setVisibility(View.GONE);

                if (obj != null) {
                    String code = (String) obj;
                    if ("200".equals(code)) {
                        // Removes the row and shows the empty view when none remain; pageNumber is
                        // left unchanged.
                        commentAdapter.remove(position);
                        commentAdapter.notifyDataSetChanged();
                        if (commentAdapter.getItemCount() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        new MessageToast(MyCommentActivity.this, code, Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    /**
     * Refresh responses are never treated as stale. A paging response is dropped when a refresh
     * has started since or pageNumber has moved: a load-more sent for page 3 is ignored once a
     * pull sets isRefreshing and page 1.
     */
    private boolean isStalePageLoad(boolean refresh, int requestPage) {
        return !refresh && (isRefreshing || requestPage != pageNumber);
    }

    private void showEmptyState() {
        // During a refresh an empty result shows the empty view, and during paging loadMoreEnd(false) is
        // called instead. Either way pageNumber drops to 0.
        if (isRefreshing) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            commentAdapter.loadMoreEnd(false);
        }

        // With 0, onLoadMoreRequested ends paging without a request until onRefresh sets page 1
        // again.
        pageNumber = 0;
    }

    @Override
    public void onLoadMoreRequested() {
        // Refresh is disabled only while this method runs and is re-enabled before it returns.
        isRefreshing = false;
        refreshLayout.setEnabled(false);
        // pageNumber 0 means the last page was empty, so paging is ended instead of sending a
        // request.
        if (pageNumber > 0) {
            loadComments();
        } else if (pageNumber == 0) {
            commentAdapter.loadMoreEnd(false);
        }
        refreshLayout.setEnabled(true);
    }

    @Override
    public void onRefresh() {
        // Set before loadComments so the request captures refresh mode and page 1.
        isRefreshing = true;
        pageNumber = 1;
        loadComments();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.back) {
            finish();
        } else if (i == R.id.retry) {
            onRefresh();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comment);
        initViews();
    }
}
