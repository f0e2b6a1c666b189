/*
 * A compact dropdown list of strings shown just below an anchor, with a fixed width from a
 * dimension resource and a height that wraps its content. Tapping a row passes that string to
 * OnStringItemSelectedListener and then closes the window at once, with no animation. The
 * three-argument constructor leaves both listeners null, so setItemListener must be called before
 * a row is tapped.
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

public class SearchPopWindow extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener,View.OnTouchListener {

	private Context context;
	private OnStringItemSelectedListener itemListener;

	private View contentView; // 浮层view
	private ListView listView;
	private StringAdapter adapter;

	private boolean dismissing = false;

	public interface OnStringItemSelectedListener {
		void onItemSelected(String item);
	}

	public SearchPopWindow(Context context, View anchor, List<String> items) {
		this(context, anchor, items, null, null);
	}

	public SearchPopWindow(Context context, View anchor, List<String> items, final OnDismissListener listener,
						OnStringItemSelectedListener itemListener) {
		super(context);
		this.context = context;
		this.itemListener = itemListener;
		contentView = LayoutInflater.from(context).inflate(R.layout.popwindow_search, null);
		listView = (ListView) contentView.findViewById(R.id.listview);
		adapter = new StringAdapter();
		// Items go in before the adapter is attached, so the list's first layout already has its
		// rows.
		adapter.addItems(items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		setWidth(context.getResources().getDimensionPixelSize(R.dimen.popwindow_search_width));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(contentView);
		this.setTouchInterceptor(this);
		this.setOnDismissListener(listener); // 设置浮层消失
	}

	private void dismissWindow() {
		super.dismiss();
	}

	public void setItemListener(OnStringItemSelectedListener listener) {
		this.itemListener = listener;
	}

	public void showBelow(View anchor) {
		// The offsets are raw pixels: the window is moved 30px left and 10px up from the anchor's
		// bottom-left corner.
		showAsDropDown(anchor, -30, -10);
		update();
	}

	@Override
	public void dismiss() {
	    // Closes immediately through the platform dismiss.
	    dismissWindow();
	}

	/**
	 * Only a view whose id is ll_base closes the window, and only when dismissing is false.
	 */
	@Override
	public void onClick(View v) {
		if (dismissing)
			return;

		int id = v.getId();
		if (id == R.id.ll_base) {
			dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// itemListener has no null check; the listener is called before the window closes.
		itemListener.onItemSelected(this.adapter.getItem(position));
		dismiss();

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consumes touches while dismissing is true; otherwise returns false so the window handles
		// them normally.
		if (dismissing)
			return true; // 关闭期间拦截触摸

		return false;
	}

	public class StringAdapter extends BaseListAdapter<String> {

		@Override
		protected void onLastItemShown() {

		}

		/**
		 * Reuses convertView and keeps its TextView in a tag holder. Typeface, text, color and
		 * size are set on every bind because recycled rows come back already bound. The color
		 * 0xFF646464 is an opaque grey, and setTextSize(13) is in sp.
		 */
		@Override
		protected View createItemView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_popwindow_web_more, null);
				viewHolder = new ViewHolder();
				viewHolder.textView = (TextView) convertView.findViewById(R.id.textview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ViewUtils.setSecondaryTypeface(new TextView[]{viewHolder.textView});

			viewHolder.textView.setText(getItem(position));
			viewHolder.textView.setTextColor(0xFF646464);
			viewHolder.textView.setTextSize(13);

			return convertView;
		}

		private class ViewHolder {
			public TextView textView;
		}
	}
}
