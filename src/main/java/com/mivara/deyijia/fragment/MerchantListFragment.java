/*
 * Shows a paged merchant list for one category from the serialized titlesData argument, whose id
 * is sent as pcate_id. Loads start from swipe refresh, refreshList(), the first tab's
 * onActivityCreated(), and a pull-up gesture. The touch listener detects that gesture, working
 * with the scroll listener through lastLoadPosition. loadData() sends the request; its callback
 * replaces or appends adapter rows, mirrors them into goodsList and calls finishLoading(). The
 * isRefreshing and isLoadingMore flags keep a swipe refresh and a load-more from running together,
 * and finishLoading() clears both after every outcome.
 */
package com.mivara.deyijia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.MerchantListActivity;
import com.mivara.deyijia.adapter.MerchantAdapter;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.data.BuyTitlesData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.GoodsMerchantDetailData;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.LoadMoreScrollListener;
import com.mivara.deyijia.widget.MessageToast;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class MerchantListFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private View rootView;
    private MerchantAdapter adapter;
    /**
     * True from a swipe-started refresh until finishLoading(); it blocks the pull-up gesture and
     * stops loadData() from turning the spinner on again.
     */
    private boolean isRefreshing;
    /**
     * True while a load-more request runs; onRefresh() will not start while it is set.
     */
    private boolean isLoadingMore;
    /**
     * Y position where the gesture started; 0 means not yet recorded and is also the reset value
     * after a triggered load.
     */
    private float touchStartY;
    private LayoutInflater inflater;

    /**
     * isFirstItem makes this instance load as soon as its activity is created.
     */
    public static MerchantListFragment newInstance(int position, BuyTitlesData titlesData, ArrayList<String> upTitles, boolean isFirstItem) {
        MerchantListFragment fragment = new MerchantListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFirstItem", isFirstItem);
        bundle.putInt("tagPosition", position);
        bundle.putSerializable("titlesData", titlesData);
        bundle.putSerializable("upTitles", upTitles);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Index of the last item when a drag began with it visible, or -99 after a load-more fired;
     * the pull-up gesture fires only while it points at the last item.
     */
    private int lastLoadPosition;
    private int lastVisiblePosition;

    private boolean isFirstItem;
    private BuyTitlesData titlesData;
    private BuyDetailFragment detailFragment;
    private MerchantListActivity activity;
    private int tagPosition;
    private int pageSize = App.pageSize; // 每页加载条数
    private int page = 1;// 页码（从1开始）
    /**
     * Set from adapter.getItems() after each response; refreshList() fetches only while it is
     * empty.
     */
    private ArrayList<GoodsMerchantDetailData> goodsList = new ArrayList<>();

    private void initViews() {
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        swipeRefresh.setColorSchemeResources(R.color.orange1, R.color.orange2, R.color.orange1, R.color.orange2);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new MerchantAdapter(getActivity());

        recyclerView.setHasFixedSize(true);//设置固定宽高，提高recycleview性能

        recyclerView.setAdapter(adapter);
        swipeRefresh.setOnRefreshListener(this);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A MOVE after the reset below records a fresh start, so the next release
                        // measures from there.
                        if (touchStartY == 0)
                            touchStartY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Example: with a screen height of 1920 the finger must travel up more
                        // than 384 pixels, the adapter must allow it, and the last drag must have
                        // begun with the last item visible.
                        if ((touchStartY - event.getY() > App.screenHeight / 5) && adapter
                                .canRefresh() && lastLoadPosition + 1 == adapter.getItemCount()) {
                            // Clearing both values stops the same gesture from firing again until
                            // a new drag at the list end is recorded.
                            lastLoadPosition = -99;
                            touchStartY = 0;
                            // The request is skipped while another load runs or when the adapter
                            // shows no footer.
                            if (!isLoadingMore && adapter.hasFooter() && !isRefreshing) {
                                isLoadingMore = true;
                                loadData(true);
                            }
                        }
                        break;
                }
                // Returning false leaves the event to the RecyclerView, so normal scrolling
                // continues.
                return false;
            }
        });
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), true, true, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // 1：正在拖动
                if (newState == 1 && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    // Recorded only when a drag starts with the last item visible; the touch
                    // listener compares it with the item count on release.
                    lastLoadPosition = lastVisiblePosition;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        }));
    }


    /**
     * 加载列表
     *
     * @param isLoadMore 是否加加载更多
     */
    private void loadData(final boolean isLoadMore) {

        RequestParams params = new RequestParams();
        // Without a category there is nothing to request, so the loading state is cleared and no
        // request is sent.
        if (titlesData == null) {
            if (activity != null) {
                activity.hideLoading();
            }
            finishLoading();
            return;
        }
        params.addBodyParameter("pcate_id", titlesData.getId());
        if (isLoadMore) {
            // The adapter is marked busy until finishLoading().
            adapter.setRefreshing(true);
            if (adapter != null && adapter.getItems().size() > 0) {
                // The next page is derived from the row count: with pageSize 10 and 20 rows,
                // ceil(20 / 10) + 1 = 3.
                double ceil = Math.ceil(Float.valueOf(adapter.getItems().size()) / Float.valueOf(pageSize));
                params.addBodyParameter("page", String.valueOf(ceil + 1));
            } else {
                params.addBodyParameter("page", "1");
            }
        } else {
            params.addBodyParameter("page", "" + page);
            // A swipe already shows its spinner; other callers such as refreshList() need it
            // turned on here.
            if (!isRefreshing) {
                swipeRefresh.setRefreshing(true);
            }
        }
        params.addBodyParameter("rpp", "" + pageSize);
        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST, "https://api.example/apiv1/mall-suppliers/app-list", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException httpResponse, String content) {
                finishLoading();
                if (activity != null) {
                    activity.hideLoading();
                }
                // A null body, an unknown host or a timeout is shown as a connection failure;
                // otherwise the error body is parsed for a server message.
                if (content == null || content.contains("java.net.UnknownHostException") || content.contains("timed out")) {
                    new MessageToast(MerchantListFragment.this.getActivity(), MerchantListFragment.this.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                } else {
                    Gson parser = new Gson();
                    Type type = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData errorData = parser.fromJson(httpResponse.getResult(), type);
                        new MessageToast(MerchantListFragment.this.getActivity(), errorData.error.getMessage(), Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(MerchantListFragment.this.getActivity(), "图片加载失败", Toast.LENGTH_LONG);
                    }
                }
            }

            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                // Any parsing exception leaves data null, which onResult() reports as a JSON
                // error.
                GoodsMerchantDetailData data = null;
                try {
                    Type type = new TypeToken<GoodsMerchantDetailData>() {
                    }.getType();
                    data = DataUtil.fromJson(response.result, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return data;
            }

            @Override
            public void onResult(Object resultObject) {
                if (resultObject != null) {
                    GoodsMerchantDetailData result = (GoodsMerchantDetailData) resultObject;
                    ArrayList<GoodsMerchantDetailData> list = result.getData();
                    // A positive total with an empty page means all rows are already loaded, so
                    // the current rows stay and a notice is shown.
                    if (result.getTotal_nums() > 0) {
                        if (list.size() <= 0) {
                            new MessageToast(MerchantListFragment.this.getActivity(), MerchantListFragment.this.getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
                        } else {
                            // A refresh replaces the rows, while a load-more appends them.
                            if (!isLoadMore) {
                                adapter.getItems().clear();
                                adapter.addItems(list);
                            } else {
                                adapter.appendItems(list);
                            }
                        }
                    } else {
                        // A total of zero or less empties the list.
                        adapter.clearItems();
                        new MessageToast(MerchantListFragment.this.getActivity(), "没有数据", Toast.LENGTH_SHORT);
                    }
                } else {
                    new MessageToast(MerchantListFragment.this.getActivity(), MerchantListFragment.this.getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                }
                // Runs for every result, so refreshList() sees whatever the adapter now holds.
                goodsList = adapter.getItems();
                finishLoading();
                if (activity != null) {
                    activity.hideLoading();
                }
            }
        });
    }

    /**
     * Resets both loading flags and both spinners; called on success, on failure and when no
     * category is set.
     */
    private void finishLoading() {
        isRefreshing = false;
        swipeRefresh.setRefreshing(false);
        adapter.setRefreshing(false);
        isLoadingMore = false;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the first tab loads here, and the flag is cleared so a later call does not load
        // again.
        if (isFirstItem) {
            isFirstItem = false;
            // refreshList(true) skips its own spinner call, but loadData(false) still shows the
            // spinner while isRefreshing is false.
            refreshList(true);
        }
    }

    /**
     * The host activity whose loading indicator is hidden after each load; it may stay null, and
     * each use checks for that.
     */
    public void setActivity(MerchantListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments were set, as newInstance() does.
        isFirstItem = getArguments().getBoolean("isFirstItem", false);
        tagPosition = getArguments().getInt("tagPosition");
        titlesData = (BuyTitlesData) getArguments().getSerializable("titlesData");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.buy_fragment_item, null);
            this.inflater = inflater;
            initViews();
        }
        // The cached view may still be attached to an old container, and a View can have only one
        // parent, so it is removed first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * 刷新回调
     */
    @Override
    public void onRefresh() {
        // A swipe during a load-more is cancelled at once so the two requests do not overlap.
        if (!isLoadingMore) {
            isRefreshing = true;
            loadData(false);
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("onResume,title=" + tagPosition);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Does nothing until the view is built. With no loaded rows it fetches again, showing the
     * spinner unless notRefresh is true. Otherwise it only redraws the current rows.
     */
    public void refreshList(boolean notRefresh) {
        if (adapter != null) {
            if (goodsList.isEmpty()) {
                if (!notRefresh) {
                    swipeRefresh.setRefreshing(true);
                }
                loadData(false);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
