/*
 * Lists one author's trends with pull-to-refresh and endless paging, posting to the stream list
 * service for the author stored in the arguments. The first view, a refresh, a change of sort
 * order and reaching the end of the list all go through loadTrends, and the loading flag lets only
 * one request run at a time. The answer replaces the list for page 1 or is appended for a next
 * page; finishLoading then resets the flags and redraws. A praise, comment or reply tap on a trend
 * just opens TrendDetailActivity for it.
 */
package com.mivara.deyijia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.TrendDetailActivity;
import com.mivara.deyijia.adapter.TrendsListAdapter;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.data.CommentData;
import com.mivara.deyijia.data.TrendData;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.MessageToast;

import java.util.ArrayList;

/**
 * The trends of one author (a merchant's when isMerchant is set), newest first or most praised
 * first, with pull-to-refresh and paging. A trend's actions open its detail, where it can be
 * praised and commented on.
 */
public class TrendFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
	private boolean isMerchant;
	private String uid;
	private String roleId;

	private SwipeRefreshLayout swipeRefresh;
	private LinearLayoutManager layoutManager;
	private TrendsListAdapter adapter;
	private int page = 1;
	private boolean loading;
	/**
	 * Set when a next-page request comes back empty. Only a page-1 answer clears it, and that
	 * answer also resets page.
	 */
	private boolean noMore;

	public TrendFragment() {
		this(false, null, null);
	}

	/** The author rides in the arguments, which the system hands back to a re-created fragment. */
	public TrendFragment(boolean isMerchant, String uid, String roleId) {
		Bundle args = new Bundle();
		args.putBoolean("isMerchant", isMerchant);
		args.putString("uid", uid);
		args.putString("roleid", roleId);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		isMerchant = getArguments().getBoolean("isMerchant");
		uid = getArguments().getString("uid");
		roleId = getArguments().getString("roleid");
		swipeRefresh = new SwipeRefreshLayout(getActivity());
		swipeRefresh.setColorSchemeResources(R.color.orange1, R.color.orange2, R.color.orange1, R.color.orange2);
		swipeRefresh.setOnRefreshListener(this);
		RecyclerView recyclerView = new RecyclerView(getActivity());
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		adapter = new TrendsListAdapter(getActivity()) {
			@Override
			protected void onPraise(int index) {
				openDetail(index);
			}

			@Override
			protected void onComment(String trendId, int index) {
				openDetail(index);
			}

			@Override
			protected void onReply(String trendId, int index, CommentData comment) {
				openDetail(index);
			}

			@Override
			protected void onOrderChanged(int orderBy) {
				loadTrends(false);
			}
		};
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				// Loads the next page only on a downward scroll that reaches the last item, while
				// no request is running and more pages may exist.
				if (dy > 0 && !loading && !noMore
						&& layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
					loadTrends(true);
				}
			}
		});
		swipeRefresh.addView(recyclerView);
		loadTrends(false);
		return swipeRefresh;
	}

	@Override
	public void onRefresh() {
		loadTrends(false);
	}

	private void openDetail(int index) {
		Intent intent = new Intent(getActivity(), TrendDetailActivity.class);
		// index is an adapter position into getDatas, and it is also passed on as position.
		intent.putExtra("id", adapter.getDatas().get(index).getId());
		intent.putExtra("position", index);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
	}

	private void loadTrends(final boolean nextPage) {
		// A call made while a request is running is dropped. A pull-to-refresh then ends when that
		// request finishes, because finishLoading stops the spinner.
		if (loading) {
			return;
		}
		loading = true;
		RequestParams params = new RequestParams();
		params.addBodyParameter("author_uid", uid);
		params.addBodyParameter("author_roleid", roleId);
		if (isMerchant) {
			params.addBodyParameter("is_merchant", "1");
		}
		// The adapter's current order picks the sort key: the praise count for ORDER_PRAISE, the
		// creation time otherwise.
		params.addBodyParameter("orderby", adapter.getOrderBy() == TrendsListAdapter.ORDER_PRAISE ? "praise_num" : "create_time");
		params.addBodyParameter("is_deleted", "0");
		// After two appended pages, page is 3 and the next request asks for page 4; a refresh
		// always asks for page 1.
		params.addBodyParameter("page", String.valueOf(nextPage ? page + 1 : 1));
		params.addBodyParameter("rpp", String.valueOf(App.pageSize));
		if (nextPage) {
			adapter.setLoadingMore(true);
		}
		BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST, "https://api.example/apiv1/stream/list", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						TrendData result = null;
						try {
							result = DataUtil.fromJson(responseInfo.result, new TypeToken<TrendData>() {
							}.getType());
						} catch (Exception e) {
							e.printStackTrace();
						}
						ArrayList<TrendData> trends = result == null ? null : result.getData();
						// The old rows are cleared only once the page-1 answer arrives, so they
						// stay on screen until then. An unparsable answer leaves result null, so a
						// refresh then ends with an empty list.
						if (!nextPage) {
							adapter.getDatas().clear();
							page = 1;
							noMore = false;
						}
						if (trends != null && trends.size() > 0) {
							adapter.getDatas().addAll(trends);
							// page advances only when a next page brought rows, so after a failed
							// request the same page is asked for again.
							if (nextPage) {
								page++;
							}
						} else if (nextPage) {
							noMore = true;
						}
						finishLoading();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Runs before the activity check, so the flags reset even after the
						// fragment has left its activity.
						finishLoading();
						if (getActivity() != null) {
							new MessageToast(getActivity(), getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
						}
					}
				});
	}

	private void finishLoading() {
		loading = false;
		swipeRefresh.setRefreshing(false);
		adapter.setLoadingMore(false);
		// Redraws the whole list, since rows may have been replaced or appended and the loading
		// row removed.
		adapter.notifyDataSetChanged();
	}
}
