/*
 * Shows the current user's unused coupons in a vertical list inside a MyWelfareActivity host. On
 * the first view creation it inflates the layout, wires a RecyclerView to a CouponAdapter and at
 * once requests coupons for the user's uid. The request callbacks drive the host activity's
 * loading and error indicators. The root view is kept and reused when the view is recreated, so
 * the request runs once per fragment instance.
 */
package com.mivara.deyijia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.MyWelfareActivity;
import com.mivara.deyijia.adapter.CouponAdapter;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.data.CouponData;
import com.mivara.deyijia.data.FundDetailData;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.widget.LoadDataView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;

import java.lang.reflect.Type;

public class CouponFragment extends BaseFragment {

	private View rootView;
	private RecyclerView recyclerView;
	private LoadDataView emptyView;
	private CouponAdapter adapter;
	private LinearLayoutManager layoutManager;

	private MyWelfareActivity welfareActivity;
	private int pageSize = App.pageSize;
	private int currentPage = 1;
	private int totalPages;
	private int loadedPages;
	private boolean hasMore;
	private boolean isLoadingMore = false;
	private boolean loading;
	private boolean hasError;
	private boolean refreshing;
	private float scrollRatio;
	private Type dataType = new TypeToken<FundDetailData>() {
	}.getType();

	/**
	 * Last non-null response from the request; replaced on each successful load and handed to the
	 * adapter only when it holds unused coupons.
	 */
	private CouponData coupons;

	private void initViews() {
		recyclerView = (RecyclerView) rootView.findViewById(R.id.coupon_list);
		emptyView = (LoadDataView) rootView.findViewById(R.id.coupon_null_tv);
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setHasFixedSize(true);
		adapter = new CouponAdapter(getActivity());
		recyclerView.setAdapter(adapter);
		// The empty view starts visible and is hidden only once a non-empty unused-coupon list
		// arrives.
		emptyView.setVisibility(View.VISIBLE);
		// The host must be a MyWelfareActivity, or this cast throws ClassCastException;
		// loadCoupons calls the host's loading and error methods through this field.
		welfareActivity = (MyWelfareActivity) getActivity();
	}

	public static CouponFragment newInstance() {
		CouponFragment fragment = new CouponFragment();
		fragment.setArguments(new Bundle());
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Layout, views and the first load happen only on the first call; later calls return the
		// same root view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_coupon, null);
			initViews();
			loadCoupons();
		}
		// A View can have only one parent, so the cached root is detached from its old container
		// before being returned for a new one.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * Must run after initViews, because it uses welfareActivity, adapter and emptyView; area_code
	 * is sent as an empty value.
	 */
	public void loadCoupons() {
		welfareActivity.hideError();
		welfareActivity.showLoading();
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_uid", App.userManager.getUid());
		params.addBodyParameter("area_code","");
		DeyiUtils.fetchCoupons(getActivity(), new DeyiUtils.RequestCallback() {
			@Override
			public void onNotLoggedIn() {

			}

			@Override
			public void onFinish() {
				welfareActivity.showError();
				welfareActivity.hideLoading();
			}

			@Override
			public void onData(Object result) {
				welfareActivity.hideLoading();
				if (result != null) {
					coupons = (CouponData) result;
					// With an empty list the adapter keeps whatever coupons it already held, and
					// only the empty view is shown; a null result leaves the list and empty view
					// unchanged.
					if (coupons.getUnused_coupons().size() > 0) {
						adapter.setCoupons(coupons);
						emptyView.setVisibility(View.GONE);
					} else {
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			}
		}, params, "Coupon");
	}

}
