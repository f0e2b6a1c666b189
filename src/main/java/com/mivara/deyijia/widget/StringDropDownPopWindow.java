/*
 * Shows a list of strings in a popup as wide as the anchor, sliding in below it, and reports the
 * tapped string to a StringSelectListener. A tap goes through onItemClick to both listener
 * methods. It then goes to the overridden dismiss, which plays a slide-out animation and closes
 * the window only after that ends. During the animation the dismissing flag makes the touch
 * interceptor swallow all touches.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseListAdapter;
import com.mivara.deyijia.util.ViewUtils;

import java.util.List;

public class StringDropDownPopWindow extends PopupWindow implements
		View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener {

	private Context context;
	private View rootView;
	private ListView listView;
	private StringAdapter adapter;
	private StringSelectListener listener;
	private boolean dismissing = false;

	public StringDropDownPopWindow(Context context, View anchor,
			List<String> data) {
		this(context, anchor, data, null, null);
	}

	public StringDropDownPopWindow(Context context, View anchor,
			List<String> data, OnDismissListener dismissListener,
			StringSelectListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		rootView = LayoutInflater.from(context).inflate(
				R.layout.drop_down_popwindow, null);
		listView = (ListView) rootView.findViewById(R.id.listview);
		adapter = new StringAdapter();
		adapter.addItems(data);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// The width is taken from the anchor once, at construction; later changes to the anchor's
		// size do not resize the popup.
		setWidth(anchor.getWidth());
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

	@Override
	public void dismiss() {
		// Unlike the account popup there is no lock: each call starts a fresh slide-out on the
		// whole root view.
		dismissing = true;
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.slide_out_to_top);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				dismissing = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				dismissing = false;
				// Deferred to a later looper message, so the real close happens after
				// onAnimationEnd returns.
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						dismissPopup();
					}
				});
			}
		});
		rootView.startAnimation(animation);
	}

	public void setListener(StringSelectListener listener) {
		this.listener = listener;
	}

	public void showDropDown(View anchor) {
		rootView.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.slide_in_from_top));
		showAsDropDown(anchor, 0, 0);
		update();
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
		// There is no header, so the ListView position is the adapter index. The listener is
		// called without a null check, so it must be set before any tap. onItemSelected fires
		// before onItemPositionSelected.
		listener.onItemSelected(adapter.getItem(position));
		listener.onItemPositionSelected(adapter.getItem(position), position);
		dismiss();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (dismissing) {
			return true;
		}
		return false;
	}

	public interface StringSelectListener {
		public void onItemSelected(String string);

		public void onItemPositionSelected(String string, int position);
	}

	/**
	 * Rows are recycled: a new row is inflated only when convertView is null, and its TextView is
	 * cached in a holder stored as the view's tag for reuse.
	 */
	public class StringAdapter extends BaseListAdapter<String> {

		@Override
		protected View createItemView(int position, View convertView,
				ViewGroup parent) {
			StringItemHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.drop_down_popwindow_item, null);
				holder = new StringItemHolder();
				holder.textView = (TextView) convertView
						.findViewById(R.id.type);
				convertView.setTag(holder);
			} else {
				holder = (StringItemHolder) convertView.getTag();
			}
			// Applied on every bind, for reused rows as well as new ones.
			ViewUtils.setSecondaryTypeface(new TextView[] { holder.textView });
			holder.textView.setText(getItem(position));
			return convertView;
		}

		@Override
		protected void onLastItemShown() {

		}

		private class StringItemHolder {
			public TextView textView;
		}
	}
}
