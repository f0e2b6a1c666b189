/*
 * Shows a drop-down list of strings under an anchor view and closes after an item is tapped,
 * passing that string to the optional OnItemSelectListener. The window is focusable and
 * outside-touchable with a background set, so touches outside it close it. A touch interceptor and
 * onClick both check the disabled flag, which swallows every touch and ignores clicks while it is
 * true. MoreAdapter inflates one reusable row per string.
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

/**
 * 下拉列表弹出窗口
 * 
 *
 */
public class MorePopupWindow extends PopupWindow implements View.OnClickListener, 
	AdapterView.OnItemClickListener, View.OnTouchListener {
	
	private Context context;
	private View contentView;
	private ListView listView;
	private MoreAdapter adapter;
	/**
	 * May be null, in which case item taps only close the window.
	 */
	private OnItemSelectListener listener;
	private boolean disabled = false; 
	
	public MorePopupWindow(Context context, View parent, List<String> itemData) {
		// Passes null for both the dismiss listener and the item listener.
		this(context, parent, itemData, null, null);
	}
	
	public MorePopupWindow(Context context, View parent, List<String> itemData, 
			OnDismissListener dismissListener, OnItemSelectListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		
		contentView = LayoutInflater.from(context).inflate(R.layout.popwindow_more, null);
		listView = (ListView)contentView.findViewById(R.id.listview);
		adapter = new MoreAdapter();
		adapter.addItems(itemData);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		setWidth(context.getResources().getDimensionPixelSize(R.dimen.popwindow_more_width));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// An empty drawable still gives the window a background, which PopupWindow needs before
		// outside touches can dismiss it.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(contentView);

		// Returning true from onTouch consumes the event before the window content sees it.
		setTouchInterceptor(this);
		setOnDismissListener(dismissListener);
	}
	
	/**
	 * Calls the superclass directly so the overridden dismiss can delegate here without recursing.
	 */
	private void dismissWindow() {
		super.dismiss();
	}
	
	public void setListener(OnItemSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * Places the window's top-left corner at the anchor's bottom-left, with no offset.
	 */
	public void showBelow(View anchor) {
		showAsDropDown(anchor, 0, 0);
		update();
	}
	
	@Override
	public void dismiss() {
		dismissWindow();
	}
	
	@Override
	public void onClick(View view) {
		if (disabled) {
			return;
		}
		
		// Only a click on the view with id ll_base closes the window, and other views are ignored.
		if (view.getId() == R.id.ll_base) {
			dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (listener != null) {
			// position indexes the adapter's items, which are the strings given at construction.
			listener.onItemSelected(adapter.getItem(position));
		}
		
		dismiss();
	}
	
	// 禁用时拦截触摸事件
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// true while disabled, so every touch is consumed, and false otherwise, so normal handling
		// continues.
		return disabled;
	}
	
	public class MoreAdapter extends BaseListAdapter<String> {
		
		@Override
		protected View createItemView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_popwindow_web_more, null);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.textview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Runs on every bind, so recycled rows keep the secondary typeface too.
			ViewUtils.setSecondaryTypeface(new TextView[]{holder.textView});
			String item = getItem(position);
			holder.textView.setText(item);
			return convertView;
		}

		@Override
		protected void onLastItemShown() {
		}
		
		private class ViewHolder {
			public TextView textView;
		}
	}
	
	public interface OnItemSelectListener {
		public void onItemSelected(String selected);
	}
}
