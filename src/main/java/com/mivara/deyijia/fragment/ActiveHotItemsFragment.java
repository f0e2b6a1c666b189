/*
 * Lists the activity's goods as plain text rows, each a name and a yuan price, read from the host
 * ActiveDetailActivityOld on every resume. The goods list and the adapter rows are filled in the
 * same loop, so a row's position is also the index of its goods. The click handler uses that index
 * to open GoodsDetailsActivity with the goods id. Scrolling tells a host that implements
 * OnTopStateListener whether the list is at its top.
 */
package com.mivara.deyijia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.ActiveDetailActivityOld;
import com.mivara.deyijia.activity.GoodsDetailsActivity;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.data.GWDatas;

import java.util.ArrayList;

/**
 * Third page of the old activity detail: the activity's best-selling goods. A tap opens the goods.
 */
public class ActiveHotItemsFragment extends BaseFragment {
	private static final String ARG_INDEX = "page_index";

	private int pageIndex;
	private ListView listView;
	/**
	 * Runs parallel to the adapter rows: same order, same size, and always cleared and refilled
	 * together.
	 */
	private final ArrayList<GWDatas.GoodsInfo> goods = new ArrayList<GWDatas.GoodsInfo>();
	private ArrayAdapter<String> adapter;

	public static ActiveHotItemsFragment newInstance(int pageIndex) {
		ActiveHotItemsFragment fragment = new ActiveHotItemsFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_INDEX, pageIndex);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		pageIndex = getArguments() != null ? getArguments().getInt(ARG_INDEX) : 2;
		listView = new ListView(getActivity());
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener((parent, view, position, id) -> {
			Intent intent = new Intent(getActivity(), GoodsDetailsActivity.class);
			// Relies on goods and the adapter keeping the same order, so position picks the goods
			// of the tapped row.
			intent.putExtra("DiscountGoods_id", goods.get(position).getId());
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (getActivity() instanceof OnTopStateListener) {
					((OnTopStateListener) getActivity()).onTopStateChanged(pageIndex, !view.canScrollVertically(-1));
				}
			}
		});
		return listView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!(getActivity() instanceof ActiveDetailActivityOld) || adapter == null) {
			return;
		}
		GWDatas data = ((ActiveDetailActivityOld) getActivity()).getGoodsData();
		// Both are emptied before the null check, so when data is missing the list shows nothing
		// rather than the last goods shown.
		goods.clear();
		adapter.clear();
		if (data == null || data.getGoods_info() == null) {
			return;
		}
		for (GWDatas.GoodsInfo info : data.getGoods_info()) {
			goods.add(info);
			// With the name Lamp and the price 30, the row reads "Lamp    ￥30".
			adapter.add(info.getGoods_name() + "    ￥" + info.getSelling_price());
		}
	}
}
