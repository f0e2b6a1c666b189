/*
 * Shows the user's collected pictures in a four-column staggered grid, fetched page by page from a
 * diary list endpoint, and lets the user select pictures in an edit mode and delete them.
 * onRefresh resets the paging state and calls loadPage, and onLoadMoreRequested calls loadPage for
 * later pages. The loadPage callback either replaces or appends rows depending on isReloading and
 * then advances page, or falls back to showEmptyState, which sets page to 0. convertToItems
 * flattens server groups into header rows and picture rows, numbers each picture with the running
 * itemCounter and records it in the shared PhotoViewCache, which is cleared on reload and on
 * destroy. In edit mode, taps toggle isSelect and keep selectedPictures in step; the delete
 * controls open a dialog whose onConfirm sends the selected ids, and a "[1]" reply triggers a
 * refresh. The host activity must be MyCollectActivity, because selection counts are pushed to it
 * through a cast.
 */
package com.mivara.deyijia.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.MyCollectActivity;
import com.mivara.deyijia.activity.PhotoViewActivity;
import com.mivara.deyijia.adapter.CollectPictureAdapter;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.data.MyCollectPictureData;
import com.mivara.deyijia.data.PhotoViewData;
import com.mivara.deyijia.dialog.DeletePictureDialog;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.database.PhotoViewCache;

import java.util.ArrayList;
import java.util.List;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 我的收藏--图片
 */

public class CollectPictureFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, DeletePictureDialog.OnConfirmListener, BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Created lazily on the first delete click in onClick and reused afterwards; this fragment is
     * its confirm listener.
     */
    private DeletePictureDialog deleteDialog;
    /**
     * Read by the item click handler to choose between opening the viewer and toggling a
     * selection; changed only through setEditMode, together with adapter.editMode.
     */
    private boolean isEditMode;//是否是编辑状态
    private SwipeRefreshLayout refreshLayout;
    private View loadingView;
    private View errorView;
    private View emptyView;
    /**
     * Next page number that loadPage sends: 1 after onRefresh, incremented after each non-empty
     * page, and 0 once a page comes back empty.
     */
    private int page;
    /**
     * True for a first-page load and false for load-more; decides whether results replace or
     * append rows, and whether an empty result shows emptyView or only ends loading more.
     */
    private boolean isReloading;
    /**
     * Set once any response reaches onResult, even an empty one, so loadData starts the first
     * refresh only until then.
     */
    private boolean hasLoaded;
    private StaggeredGridLayoutManager layoutManager;
    private CollectPictureAdapter adapter;
    private RecyclerView recyclerView;
    private View rootView;//fragment对应的layout
    /**
     * create_time of the last group turned into rows, kept as a string across pages so a group
     * continuing the previous page's date gets no second header; reset in onRefresh.
     */
    private String lastCreateTime;
    private View lineView;
    private View deleteView;
    private View deleteLayout;
    /**
     * Pictures selected in edit mode, each carrying the adapter position it had when selected;
     * cleared by setEditMode and after a successful delete.
     */
    private List<MyCollectPictureData> selectedPictures = new ArrayList<>();
    /**
     * Incremented once per picture row in convertToItems and reset in onRefresh, at the same point
     * where PhotoViewCache is emptied for a reload.
     */
    private int itemCounter;//用于记录在图片浏览页中的起始位置

    /**
     * 初始化界面控件
     */
    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.swipe_container);
        recyclerView = rootView.findViewById(R.id.case_recycler_view);
        lineView = rootView.findViewById(R.id.line);
        deleteView = rootView.findViewById(R.id.detele);
        deleteLayout = rootView.findViewById(R.id.ll_detele);
        // Four columns, scrolling vertically.
        layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);

        //设置下拉刷新
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.orange1, R.color.orange2,
                R.color.orange1, R.color.orange2);
        // The refresh indicator stops at twice the title bar height, since the left shift by one
        // doubles the pixel offset.
        refreshLayout.setProgressViewEndTarget(true,
                getResources().getDimensionPixelOffset(R.dimen.title_bar_height) << 1);

        //初始化列表
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with no data; rows arrive only through the loadPage callback.
        adapter = new CollectPictureAdapter(null, getActivity());
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        deleteView.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);

        loadingView = rootView.findViewById(R.id.loGoing);
        errorView = rootView.findViewById(R.id.error);
        emptyView = rootView.findViewById(R.id.empty);
        rootView.findViewById(R.id.btn_retry).setOnClickListener(this);

        //添加加载更多
        adapter.setOnLoadMoreListener(this, recyclerView, 1);

        //添加点击事件
        recyclerView.addOnItemTouchListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int select_position) {
                super.onItemChildClick(adapter, view, select_position);

                // Only taps on the rl_content child of a row react.
                if (view.getId() == R.id.rl_content) {
                    if (!isEditMode) {
                        // Outside edit mode the viewer is started through the host activity with
                        // request code 0x25, so any result goes to that activity's
                        // onActivityResult; the row's position field, its itemCounter value, is
                        // passed along as the fourth argument.
                        CollectPictureFragment.this.getActivity().startActivityForResult(PhotoViewActivity.createIntent(CollectPictureFragment.this.getActivity(), 2, null,
                                CollectPictureFragment.this.adapter.getItem(select_position).position), 0x25);
                    } else {
                        MyCollectPictureData item = CollectPictureFragment.this.adapter.getItem(select_position);
                        // Deselecting finds the stored entry by equal id and image_url, removes
                        // only the first match and pushes the new count to the activity.
                        if (item.isSelect) {
                            item.isSelect = false;
                            CollectPictureFragment.this.adapter.notifyItemChanged(select_position);
                            if (selectedPictures.size() > 0) {
                                for (int i = 0; i < selectedPictures.size(); i++) {
                                    MyCollectPictureData myCollect = selectedPictures.get(i);
                                    if (item.id.equals(myCollect.id) && item.image_url.equals(myCollect.image_url)) {
                                        selectedPictures.remove(i);
                                        ((MyCollectActivity) CollectPictureFragment.this.getActivity()).setSelectedCount(selectedPictures.size());
                                        break;
                                    }
                                }
                            }
                        } else {
                            // Selecting remembers the adapter position so setEditMode can later
                            // reset this row's flag without searching the data.
                            item.isSelect = true;
                            CollectPictureFragment.this.adapter.notifyItemChanged(select_position);
                            item.select_position = select_position;
                            selectedPictures.add(item);

                            ((MyCollectActivity) CollectPictureFragment.this.getActivity()).setSelectedCount(selectedPictures.size());
                        }
                    }
                }
            }

            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
    }

    /**
     * 设置空状态的界面
     */
    private void showEmptyState() {
        // An empty first page means there are no pictures at all, so cached and shown rows are
        // dropped and emptyView appears; an empty later page only tells the adapter the end was
        // reached.
        if (isReloading) {
            PhotoViewCache.getInstance().clearAll();
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.VISIBLE);
        } else {
            adapter.loadMoreEnd(false);
        }
        // Page 0 means "nothing more to fetch"; onLoadMoreRequested() will not request again until onRefresh sets
        // page back to 1.
        page = 0;
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMoreRequested() {
        // Marks this as an appending load so the callback adds rows instead of replacing them.
        isReloading = false;
        refreshLayout.setEnabled(false);

        // page is above 0 while more pages may exist; once showEmptyState has set it to 0, the
        // adapter is just told again that the end is reached.
        if (page > 0) {
            loadPage();
        } else if (page == 0) {
            adapter.loadMoreEnd(false);
        }

        // loadPage only sends the request, so the refresh gesture is enabled again as soon as it
        // returns, before the response arrives.
        refreshLayout.setEnabled(true);
    }

    /**
     * 加载数据
     */
    @Override
    protected void loadData() {
        super.loadData();

        // The adapter exists only after onCreateView has run, and hasLoaded keeps later calls from
        // refetching once a response has arrived.
        if (adapter != null && !hasLoaded) {
            onRefresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the returned view is attached by the fragment framework.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_collect_picture, null);

        initViews();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //清空图片数据
        PhotoViewCache.getInstance().clearAll();
    }

    /**
     * 加载第一页
     */
    @Override
    public void onRefresh() {
        // Resetting these makes a fresh first page restart its viewer indices at 0 and always get
        // a leading header, whatever dates earlier pages had.
        itemCounter = 0;
        lastCreateTime = null;
        isReloading = true;
        page = 1;
        loadPage();
    }

    /**
     * 删除数据
     */
    public void deleteSelected(List<String> list) {
        // Stays visible until either callback hides it.
        loadingView.setVisibility(View.VISIBLE);

        RequestParams params = new RequestParams();
        // The ids go as the list's toString form, e.g. ids 12 and 15 are sent as "[12, 15]".
        params.addBodyParameter("id", list.toString());

        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST, "https://api.example/apiv1/diary/deleteArr", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String msg) {
                loadingView.setVisibility(View.GONE);
                new MessageToast(CollectPictureFragment.this.getActivity(), CollectPictureFragment.this.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                loadingView.setVisibility(View.GONE);
                // Only a body exactly equal to "[1]" counts as success; any other body shows the
                // delete-failed toast.
                if (response.result.equals("[1]")) {
                    //删除成功后刷新列表
                    if (!selectedPictures.isEmpty()) {
                        // selectedPictures is cleared here; the reload rebuilds the rows from
                        // the server.
                        selectedPictures.clear();
                        ((MyCollectActivity) CollectPictureFragment.this.getActivity()).setSelectedCount(0);
                        onRefresh();
                    }
                } else {
                    new MessageToast(CollectPictureFragment.this.getActivity(), CollectPictureFragment.this.getResources().getString(R.string.del_enshrine_failed), Toast.LENGTH_LONG);
                }
            }
        });
    }

    public void loadPage() {
        RequestParams params = new RequestParams();
        // page is read when the request is built, so it must already hold the wanted page number.
        params.addBodyParameter("page", String.valueOf(page));
        params.addBodyParameter("version", "3.1.0");
        params.addBodyParameter("uid", App.userManager.getUid());
        params.addBodyParameter("is_detele", "0");
        params.addBodyParameter("union_id", App.userManager.getUnionId());
        params.addBodyParameter("roleid", App.userManager.getRoleId());

        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST, "https://api.example/apiv1/diary/list", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String msg) {
                // The error view appears only when a first-page load fails with no rows present; a
                // failed load-more keeps its rows and lets the adapter show its failure state.
                if (isReloading && adapter.getItemCount() == 0) {
                    errorView.setVisibility(View.VISIBLE);
                }
                refreshLayout.setRefreshing(false);
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);

                adapter.loadMoreFail();
            }

            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                MyCollectPictureData entity = null;
                try {
                    // A body that cannot be parsed yields null, which onResult() handles as an empty
                    // result.
                    entity = DataUtil.fromJson(response.result,
                            new com.google.gson.reflect.TypeToken<MyCollectPictureData>() {
                            }.getType());

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return entity;
            }

            @Override
            public void onResult(Object object) {
                // Set before any branching, so even an empty or unparsable response counts as
                // loaded.
                hasLoaded = true;
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);

                // null comes from parseResponse when the body could not be parsed.
                if (object == null) {
                    showEmptyState();

                } else {
                    MyCollectPictureData data = (MyCollectPictureData) object;
                    List<MyCollectPictureData> mPictures = data.data;

                    if (mPictures != null && mPictures.size() > 0) {
                        emptyView.setVisibility(View.GONE);

                        if (isReloading) {
                            //清空缓存数据
                            PhotoViewCache.getInstance().clearAll();

                            // Old rows are dropped before setNewData so a refresh never mixes
                            // stale and new rows.
                            adapter.getData().clear();

                            adapter.setNewData(convertToItems(mPictures));
                        } else {
                            adapter.addData(convertToItems(mPictures));
                        }

                        adapter.loadMoreComplete();

                        // page advances only after a non-empty page: a refresh sends 1 and then
                        // holds 2, so the next load-more sends 2.
                        page++;
                    } else {
                        showEmptyState();
                    }
                }
            }
        });
    }

    /**
     * 确认删除
     */
    @Override
    public void onConfirm() {
        List<String> list = new ArrayList<>();
        // Only ids go to the server; with nothing selected a toast asks the user to pick pictures
        // and no request is made.
        if (selectedPictures != null && selectedPictures.size() > 0) {
            for (MyCollectPictureData item : selectedPictures) {
                list.add(item.id);
            }
            deleteSelected(list);
        } else {
            new MessageToast(getActivity(), "请选择图片", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 将数据转化为列表
     */
    public List<MyCollectPictureData> convertToItems(List<MyCollectPictureData> data) {
        List<MyCollectPictureData> mPictures = new ArrayList<>();
        // Groups with null or empty data are skipped entirely and leave lastCreateTime unchanged.
        for (int i = 0; i < data.size(); i++) {
            MyCollectPictureData group = data.get(i);
            List<MyCollectPictureData> picture = group.data;
            if (picture != null && picture.size() > 0) {
                // A header is added only when the date differs from the previous group's; groups
                // dated 100, 100, 200 give header, pictures, pictures, header, pictures.
                if (TextUtils.isEmpty(lastCreateTime) || !lastCreateTime.equals(group.create_time + "")) {
                    mPictures.add(new MyCollectPictureData(group.text, group.create_time, CollectPictureAdapter.TYPE_TOP));
                }
                lastCreateTime = group.create_time + "";

                for (int j = 0; j < picture.size(); j++) {
                    MyCollectPictureData collect = picture.get(j);
                    // The row's last argument is the running itemCounter, later passed to the
                    // viewer when this row is tapped.
                    mPictures.add(new MyCollectPictureData(collect.id, collect.image_url, CollectPictureAdapter.TYPE_PICTURE, itemCounter));

                    //添加缓存数据
                    PhotoViewCache.getInstance().add(new PhotoViewData(collect.id, collect.image_url, "1", collect.owner_uid, collect.owner_role_id));

                    itemCounter++;
                }
            }
        }

        return mPictures;
    }

    /**
     * Entering and leaving edit mode both drop the current selection first, resetting each stored
     * row and redrawing it.
     */
    public void setEditMode(boolean state) {

        if (selectedPictures.size() > 0) {
            List<MyCollectPictureData> memoryData = adapter.getData();
            for (int a = 0; a < selectedPictures.size(); a++) {

                int position = selectedPictures.get(a).select_position;
                // A stored position can lie past the end once a reload has shortened the data, so
                // such entries are skipped.
                if (position < memoryData.size()) {
                    MyCollectPictureData item = memoryData.get(position);
                    item.isSelect = false;
                    adapter.notifyItemChanged(position);
                }
            }
        }

        selectedPictures.clear();
        if (state) {
            lineView.setVisibility(View.VISIBLE);
            deleteView.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.VISIBLE);
            adapter.editMode = true;
            isEditMode = true;
        } else {
            isEditMode = false;
            lineView.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
            adapter.editMode = false;
        }
    }

    /**
     * 点击事件监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_retry:
                // Retry starts again from page 1, like a pull-to-refresh.
                onRefresh();

                break;
            case R.id.detele:
            case R.id.ll_detele:

                // The dialog is built once and reused; its confirm button calls back into
                // onConfirm.
                if (deleteDialog == null) {
                    deleteDialog = new DeletePictureDialog(getActivity());
                    deleteDialog.setListener(this);
                }

                deleteDialog.show();
                break;
        }
    }
}
