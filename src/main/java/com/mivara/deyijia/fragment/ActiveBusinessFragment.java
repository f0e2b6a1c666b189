/*
 * Shows the merchants of an activity in a list built in code, and reads them again from the host
 * ActiveDetailActivityOld each time the page resumes. The page index from newInstance serves only
 * one purpose: telling a host that implements OnTopStateListener whether this page's list is
 * scrolled to its top.
 */
package com.mivara.deyijia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.activity.ActiveDetailActivityOld;
import com.mivara.deyijia.adapter.GrouponMerchantAdapter;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.data.GWDatas;

/**
 * Second page of the old activity detail: the merchants taking part, with their discounts.
 */
public class ActiveBusinessFragment extends BaseFragment {
	private static final String ARG_INDEX = "page_index";

	private int pageIndex;
	private RecyclerView recyclerView;
	private GrouponMerchantAdapter adapter;

	public static ActiveBusinessFragment newInstance(int pageIndex) {
		ActiveBusinessFragment fragment = new ActiveBusinessFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_INDEX, pageIndex);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Falls back to 1 when the fragment was built without newInstance.
		pageIndex = getArguments() != null ? getArguments().getInt(ARG_INDEX) : 1;
		recyclerView = new RecyclerView(getActivity());
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		adapter = new GrouponMerchantAdapter(getActivity());
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				// canScrollVertically(-1) is false once the list cannot move up any further, so
				// the host hears true exactly when the first row sits at the top.
				if (getActivity() instanceof OnTopStateListener) {
					((OnTopStateListener) getActivity()).onTopStateChanged(pageIndex, !view.canScrollVertically(-1));
				}
			}
		});
		return recyclerView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!(getActivity() instanceof ActiveDetailActivityOld) || adapter == null) {
			return;
		}
		GWDatas data = ((ActiveDetailActivityOld) getActivity()).getGoodsData();
		if (data == null) {
			return;
		}
		adapter.setGrouponId(data.getId());
		// Clearing before adding keeps each resume from appending the same merchants a second
		// time.
		adapter.clearItems();
		adapter.addItems(data.getDiscount_info());
	}
}
