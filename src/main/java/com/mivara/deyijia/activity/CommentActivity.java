/*
 * Shows the comments for one case in a window covering the lower three quarters of the screen, and
 * loads them from the server one page at a time into a RecyclerView. onRefresh resets paging to
 * page 1 and replaces the list, while the adapter's load-more callback appends the next page. Both
 * share one response handler, which uses isRefreshing to tell the two cases apart and uses page to
 * carry progress between requests. Tapping a comment image opens the photo viewer, and its result
 * updates the favourite flag of that comment or of its reply.
 */
package com.mivara.deyijia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.CommentAdapter2;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.MyCommentData;
import com.mivara.deyijia.data.PhotoViewData;
import com.mivara.deyijia.util.JsonUtils;

import com.google.gson.Gson;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 评论
 */
public class CommentActivity extends AppCompatActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener, CommentAdapter2.OnImageClickListener {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private CommentAdapter2 adapter;
    private View loadingView;
    private View errorView;
    private View emptyView;
    private TextView titleView;
    /**
     * Last total reported by the server. It is shown in the title and kept across pages, so an
     * empty page still shows the last known count.
     */
    private String totalCount = "0";
    //更多评论图片浏览
    private List<PhotoViewData> photoList;
    /**
     * Adapter position and top-level flag of the comment whose image was opened. They are kept so
     * onActivityResult can update that row once the viewer returns.
     */
    private int photoPosition;
    private boolean isTopLevel;
    /**
     * Next page to request. onRefresh sets it to 1, each non-empty response advances it, and
     * showNoData sets it to 0, which onLoadMoreRequested() treats as nothing more to load.
     */
    private int page;
    private boolean isRefreshing;
    private String caseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The division runs first, so a 1921-pixel screen gives 480 * 3 = 1440 pixels. With bottom
        // gravity and finish-on-touch-outside, the activity behaves like a bottom sheet.
        lp.height = App.screenHeight / 4 * 3;
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
        setFinishOnTouchOutside(true);
        // createIntent stores this value under the same "id" key, and it is sent as "loc" with
        // each page request.
        caseId = getIntent().getStringExtra("id");
        initViews();
    }


    private void initViews() {
        photoList = new ArrayList<>();
        findViewById(R.id.detele).setOnClickListener(this);
        loadingView = findViewById(R.id.loading);
        errorView = findViewById(R.id.error);
        emptyView = findViewById(R.id.empty);
        findViewById(R.id.iv_refresh).setOnClickListener(this);
        findViewById(R.id.tv_comment).setOnClickListener(this);
        titleView = findViewById(R.id.title);
        refreshLayout = findViewById(R.id.refresh);
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.orange1, R.color.orange2, R.color.orange1, R.color.orange2);
        // Twice the title bar height, so 48 px gives 96 px, used as the resting position of the
        // refresh spinner.
        int slingshotDistance = getResources().getDimensionPixelOffset(R.dimen.title_bar_height) << 1;
        refreshLayout.setProgressViewEndTarget(true, slingshotDistance);
        recyclerView.setLayoutManager(layoutManager);
        // Starts with no data; the first page arrives through the onRefresh call at the end of
        // this method.
        adapter = new CommentAdapter2(null);
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(this, recyclerView, 1);
        adapter.setImageClickListener(this);
        // Runs last because the response handler uses the adapter, the views and the listeners set
        // above.
        onRefresh();
    }


    private void loadComments() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uniform", "case");
        params.addBodyParameter("loc", caseId);
        // page is read when the request is built, so callers must set it before calling this
        // method.
        params.addBodyParameter("page", page + "");
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                "https://api.home.example/apiv1/new-search/caseCommentList", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException response, String error) {
                // The error view appears only when a refresh finds the list empty. A failed
                // load-more keeps the comments already shown, and loadMoreFail lets the adapter
                // offer its retry.
                if (isRefreshing) {
                    if (adapter.getItemCount() == 0)
                        errorView.setVisibility(View.VISIBLE);
                }
                refreshLayout.setRefreshing(false);
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                adapter.loadMoreFail();
            }

            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                String json = response.result;
                Gson gson = new Gson();
                MyCommentData data = null;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String result = JsonUtils.getStringOrEmpty(jsonObject, "data");
                    // Leaves data null when the body is not JSON or its "data" field is empty or
                    // "[]". onResult sends a null on to showNoData.
                    if (!TextUtils.isEmpty(result) && !"[]".equals(result)) {
                        data = gson.fromJson(result, MyCommentData.class);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            public void onResult(Object object) {
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                if (object != null) {
                    MyCommentData myCommentData = (MyCommentData) object;
                    totalCount = myCommentData.total_nums;
                    List<MyCommentData> datas = myCommentData.data;
                    if (datas != null && datas.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        // A refresh replaces the list and updates the title, while a load-more
                        // appends. page only advances here: after a refresh that returned items it
                        // is 2, so the next load-more asks for page 2.
                        if (isRefreshing) {
                            titleView.setText(totalCount + "条评论");
                            adapter.getData().clear();
                            adapter.setNewData(datas);
                        } else {
                            adapter.addData(datas);
                        }
                        adapter.loadMoreComplete();
                        page++;
                    } else {
                        showNoData();
                    }
                } else {
                    showNoData();
                }
            }
        });
    }

    /**
     * On a refresh, shows the empty view and updates the title with the count. On a load-more,
     * calls adapter.loadMoreEnd(false) instead. In both cases page becomes 0 so onLoadMoreRequested() sends no further
     * request.
     */
    private void showNoData() {
        if (isRefreshing) {
            titleView.setText(totalCount + "条评论");
            emptyView.setVisibility(View.VISIBLE);
        } else {
            adapter.loadMoreEnd(false);
        }
        page = 0;
    }

    public static Intent createIntent(Context context, String caseId) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra("id", caseId);
        return intent;
    }

    @Override
    public void onLoadMoreRequested() {
        // Cleared so the response is appended rather than replacing the list.
        isRefreshing = false;
        refreshLayout.setEnabled(false);
        if (page > 0) {
            loadComments();
        } else if (page == 0) {
            adapter.loadMoreEnd(false);
        }
        refreshLayout.setEnabled(true);
    }

    @Override
    public void onRefresh() {
        isRefreshing = true;
        page = 1;
        loadComments();
    }

    @Override
    public void onImageClick(int position, boolean isTopLevel, PhotoViewData photoViewData) {
        // The viewer gets only the tapped photo, at index 0, under request code 37, which
        // onActivityResult matches.
        photoPosition = position;
        this.isTopLevel = isTopLevel;
        photoList.clear();
        photoList.add(photoViewData);
        Intent intent = PhotoViewActivity.createIntent(this, 3, photoList, 0);
        startActivityForResult(intent, 37);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case 37:
                // Acts only when the viewer reports a favourite change. The position check skips
                // the update if the list has shrunk below the stored position, for example after a
                // refresh.
                if (data != null && data.getBooleanExtra("isCollect", false)) {
                    if (adapter != null && adapter.getItemCount() > photoPosition) {
                        List<PhotoViewData> photoList = (List<PhotoViewData>) data.getSerializableExtra("list");
                        if (photoList != null && photoList.size() > 0) {
                            MyCommentData myCommentData = adapter.getItem(photoPosition);
                            // The first returned photo's selected flag becomes is_fav, either on
                            // the comment itself or, for a reply image, on its children entry.
                            // notifyItemChanged then redraws that row.
                            if (isTopLevel) {
                                myCommentData.is_fav = photoList.get(0).selected;
                            } else {
                                MyCommentData replyComment = myCommentData.children;
                                if (photoList != null) {
                                    replyComment.is_fav = photoList.get(0).selected;
                                }
                            }
                            adapter.notifyItemChanged(photoPosition);
                        }
                    }

                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detele: {
                finish();
                break;
            }
            case R.id.iv_refresh: {
                // Takes the same path as pull-to-refresh: page 1, with the list replaced.
                onRefresh();
                break;
            }
            case R.id.tv_comment: {
                // A user who is not logged in is sent to the login screen instead of the reply
                // screen.
                boolean isLogin = App.userManager.isLoggedIn();
                if (isLogin) {
                    startActivity(ReplyActivity.createIntent(this, caseId, "0", "", "0", "0"));
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            }
        }
    }
}
