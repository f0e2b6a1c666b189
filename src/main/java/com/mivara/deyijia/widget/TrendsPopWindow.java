/*
 * Shows a fixed-width popup of strings that remembers the last one chosen and draws it in its
 * selected state. showDropDown measures the content to offset the popup left of the anchor. A tap
 * reports the string, moves the adapter's selected position, rebinds the rows and closes the
 * window at once, with no exit animation. In this class dismissing stays false, so the touch
 * interceptor passes every event through.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseListAdapter;
import com.mivara.deyijia.util.ViewUtils;

import java.util.List;

public class TrendsPopWindow extends PopupWindow implements
		View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener {

	private Context context;
	private View rootView;
	private ListView listView;
	private TrendsAdapter adapter;
	private TrendSelectListener listener;
	private boolean dismissing = false;

	public TrendsPopWindow(Context context, View anchor, List<String> data) {
		this(context, anchor, data, null, null);
	}

	public TrendsPopWindow(Context context, View anchor, List<String> data,
			OnDismissListener dismissListener, TrendSelectListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		rootView = LayoutInflater.from(context).inflate(
				R.layout.popwindow_trends, null);
		listView = (ListView) rootView.findViewById(R.id.listview);
		adapter = new TrendsAdapter();
		adapter.addItems(data);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// The width comes from a dimension resource, converted to whole pixels.
		setWidth(context.getResources().getDimensionPixelSize(
				R.dimen.popwindow_more_width));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(rootView);
		setTouchInterceptor(this);
		setOnDismissListener(dismissListener);
	}

	private void dismissPopup() {
		super.dismiss();
	}

	public void setListener(TrendSelectListener listener) {
		this.listener = listener;
	}

	public void showDropDown(View anchor) {
		// Shift left by a quarter of the content width
		rootView.measure(0, 0);
		// measure(0,0) measures unconstrained in both directions; content 200px wide gives an x
		// offset of -50.
		showAsDropDown(anchor, -rootView.getMeasuredWidth() / 4, 0);
		update();
	}

	@Override
	public void dismiss() {
		// Closes immediately; there is no animation here.
		dismissPopup();
	}

	@Override
	public void onClick(View v) {
		if (dismissing) {
			return;
		}
		if (v.getId() == R.id.ll_base) {
			dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		listener.onItemSelected(adapter.getItem(position));
		// The selection lives in the adapter, so reopening this same window shows the last choice
		// highlighted; notifyDataSetChanged rebinds the visible rows.
		adapter.setSelectedPosition(position);
		adapter.notifyDataSetChanged();
		dismiss();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (dismissing) {
			return true;
		}
		return false;
	}

	public interface TrendSelectListener {
		public void onItemSelected(String string);
	}

	public class TrendsAdapter extends BaseListAdapter<String> {

		/**
		 * Starts at 0, so the first item appears selected before any tap.
		 */
		private int selectedPosition = 0;

		@Override
		protected View createItemView(int position, View convertView,
				ViewGroup parent) {
			TrendItemHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_popwindow_trends, null);
				holder = new TrendItemHolder();
				holder.textView = (TextView) convertView
						.findViewById(R.id.textview);
				convertView.setTag(holder);
			} else {
				holder = (TrendItemHolder) convertView.getTag();
			}
			// The selected state drives any state-list drawables or colours on the row's text
			// view.
			if (selectedPosition == position) {
				holder.textView.setSelected(true);
			} else {
				holder.textView.setSelected(false);
			}
			ViewUtils.setSecondaryTypeface(new TextView[] { holder.textView });
			holder.textView.setText(getItem(position));
			return convertView;
		}

		public void setSelectedPosition(int selectedPosition) {
			this.selectedPosition = selectedPosition;
		}

		@Override
		protected void onLastItemShown() {

		}

		private class TrendItemHolder {
			public TextView textView;
		}
	}
}
