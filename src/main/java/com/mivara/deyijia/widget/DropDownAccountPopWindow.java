/*
 * Shows a full-screen popup under an anchor view, listing DefData items below a fixed header row,
 * with a sliding top panel and a fading backdrop. Every constructor leads to the six-argument one,
 * which builds the views and picks the adapter. showDropDown sizes the list from the adapter count
 * before showing. Item taps and backdrop taps go through the overridden dismiss, which plays the
 * exit animations and closes the window only after the fade-out ends. While that runs, the
 * dismissing flag makes onTouch swallow touches and onClick ignore clicks.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseListAdapter;
import com.mivara.deyijia.data.DefData;
import com.mivara.deyijia.util.ViewUtils;

import java.util.List;

public class DropDownAccountPopWindow extends PopupWindow implements
		View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener {

	private Context context;
	private LinearLayout baseLayout;
	private LinearLayout topLayout;
	private View rootView;
	private ListView listView;
	private BaseListAdapter<DefData> adapter;
	private DefDataSelectListener listener;
	/**
	 * Fractional, so the list can end partway through a row: with 3.4 the list shows three full
	 * items and 0.4 of a fourth.
	 */
	private float maxVisibleRows = 3.4f;
	/**
	 * Once lockDismiss sets this, dismiss() returns at once for the rest of the window's life,
	 * because nothing here clears it.
	 */
	private boolean dismissLocked = false;
	/**
	 * True from the start of dismiss() until the fade-out ends; onTouch and onClick check it to
	 * ignore input during the exit animation.
	 */
	private boolean dismissing = false;
	private View headerView;

	public DropDownAccountPopWindow(Context context, View anchor,
									List<DefData> data) {
		this(context, anchor, data, null, null);
	}

	public DropDownAccountPopWindow(Context context, View anchor,
									List<DefData> data, OnDismissListener dismissListener,
                                    DefDataSelectListener listener) {
		this(context, anchor, data, dismissListener, listener, null);
	}

	public DropDownAccountPopWindow(Context context, View anchor,
									List<DefData> data, BaseListAdapter<DefData> adapter) {
		// data is only read when adapter is null; a supplied adapter is used as it is.
		this(context, anchor, data, null, null, adapter);
	}

	public DropDownAccountPopWindow(Context context, View anchor,
									BaseListAdapter<DefData> adapter) {
		this(context, anchor, null, null, null, adapter);
	}

	public DropDownAccountPopWindow(Context context, View anchor,
									List<DefData> data, OnDismissListener dismissListener,
                                    DefDataSelectListener listener, BaseListAdapter<DefData> adapter) {
		super(context);
		this.context = context;
		this.listener = listener;
		rootView = LayoutInflater.from(context).inflate(
				R.layout.drop_down_popwindow, null);
		baseLayout = (LinearLayout) rootView.findViewById(R.id.ll_base);
		topLayout = (LinearLayout) rootView.findViewById(R.id.ll_top);
		listView = (ListView) rootView.findViewById(R.id.listview);
		// With no adapter given, the items from data are loaded into a new DefDataAdapter;
		// otherwise data is ignored.
		if (adapter == null) {
			this.adapter = new DefDataAdapter();
			this.adapter.addItems(data);
		} else {
			this.adapter = adapter;
		}
		headerView = LayoutInflater.from(context).inflate(R.layout.head_account_checkbox, null);

		// The header takes ListView position 0, so onItemClick has to subtract the header count to
		// reach adapter indexes.
		listView.addHeaderView(headerView);
		listView.setAdapter(this.adapter);
		listView.setOnItemClickListener(this);
		baseLayout.setOnClickListener(this);

		// The window fills the available area, so a tap outside the list lands on ll_base, whose
		// click listener is this class.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// A non-null background plus outside-touchable lets PopupWindow close on outside touches,
		// which also goes through the overridden dismiss.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(rootView);
		setTouchInterceptor(this);
		setOnDismissListener(dismissListener);
	}

	/**
	 * Calls PopupWindow.dismiss directly and skips the lock and the animation; only the posted
	 * runnable uses it.
	 */
	private void dismissPopup() {
		super.dismiss();
	}

	// Height covers the header plus at most maxVisibleRows items
	private void updateListHeight() {
		ViewGroup.LayoutParams params = listView.getLayoutParams();

		// Example with an item height of 48px: 2 items give 96 plus the header height; 5 items hit
		// the cap and give (int)(3.4*48)=163 plus the header height.
		if (adapter.getCount() < maxVisibleRows) {
			params.height = (int) (adapter.getCount() * context.getResources()
					.getDimension(R.dimen.popwindow_item_height))+(int)context.getResources().getDimension(R.dimen.popwindow_head_height);
		} else {
			params.height = (int) (maxVisibleRows * context.getResources()
					.getDimension(R.dimen.popwindow_item_height))+(int)context.getResources().getDimension(R.dimen.popwindow_head_height);
		}
		listView.setLayoutParams(params);
	}

	@Override
	public void dismiss() {
		if (dismissLocked) {
			return;
		}
		dismissing = true;

		// The top panel slides out while the whole root fades; the fade's listener alone decides
		// when the window really closes.
		topLayout.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.slide_out_to_top));
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.popwindow_fade_out);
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
				// Posted to the calling thread's looper, so super.dismiss runs after
				// onAnimationEnd has returned rather than inside it.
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

	public void setMaxVisibleRows(float rows) {
		maxVisibleRows = rows;
	}

	public void lockDismiss() {
		dismissLocked = true;
	}

	public void setListener(DefDataSelectListener listener) {
		this.listener = listener;
	}

	public void showDropDown(View anchor) {
		// An empty adapter means nothing is shown at all.
		if (adapter.getCount() <= 0) {
			return;
		}
		// The height is recomputed on each show, so it reflects items added since construction.
		updateListHeight();
		baseLayout.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.popwindow_fade_in));
		topLayout.startAnimation(AnimationUtils.loadAnimation(context,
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
		// Skip the header rows when mapping to the adapter position
		int datdSourcePosition = position - listView.getHeaderViewsCount();
		// Example with one header: a tap on position 3 selects adapter item 2, while a tap on the
		// header gives -1 and only dismisses. The listener is called without a null check, so it
		// must be set before an item row is tapped.
		if (datdSourcePosition >= 0) {

			DefData data = adapter.getItem(datdSourcePosition);
			listener.onItemSelected(data);
		}
		dismiss();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (dismissing) {
			return true;
		}
		return false;
	}

	public interface DefDataSelectListener {
        void onItemSelected(DefData data);
	}

	/**
	 * Inflates a fresh row on every call and ignores convertView, then shows the item's title in
	 * the secondary typeface; it reads the outer window's context.
	 */
	public class DefDataAdapter extends BaseListAdapter<DefData> {

		/**
		 * Overwritten for each row created, so these hold only the most recently built row.
		 */
		private View itemView;
		private TextView titleView;

        @Override
		protected View createItemView(int position, View convertView,
				ViewGroup parent) {
			itemView = LayoutInflater.from(context).inflate(
					R.layout.drop_down_popwindow_item, null);
			titleView = (TextView) itemView.findViewById(R.id.type);
			ViewUtils.setSecondaryTypeface(new TextView[] { titleView });
			DefData data = getItem(position);
			titleView.setText(data.getTitle());
			return itemView;
		}

		@Override
		protected void onLastItemShown() {

		}

	}
}
