/*
 * Shows a full-width dropdown list of DefData titles below an anchor, drawing the selected row in
 * orange with a check drawable, and passes the tapped item to an OnItemSelectedListener. The
 * constructor inflates a layout picked by SDK level, fills the adapter and sets up the window.
 * showAt sizes the list from the item count and plays entry animations before showing. dismiss
 * plays exit animations and closes the window only after the fade-out ends. The dismissing flag is
 * shared by dismiss, onClick and onTouch so input is ignored while the window is leaving.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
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
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.ViewUtils;

import java.util.List;

/**
 * 
 * 带checkbox列表选择浮层
 */
public class CheckBoxPopWindow extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener,View.OnTouchListener {

	private Context context;
	private OnItemSelectedListener itemListener;

	private View contentView; // 浮层view
	private View baseLayout;
	private LinearLayout topLayout;
	private ListView listView;
	/**
	 * Row cap read by adjustListHeight; the fractional default leaves part of a seventh row in
	 * view.
	 */
	private float maxVisibleItems = 6.6f; // 最大显示项,用于计算及浮层大小
	private CheckBoxAdapter adapter;

	private boolean selectionMade = false;
	/**
	 * True from the start of dismiss until the fade-out ends; while it is set, onTouch consumes
	 * touches and onClick ignores background taps.
	 */
	private boolean dismissing = false;

	public interface OnItemSelectedListener {
		void onItemSelected(DefData item);
	}

	public CheckBoxPopWindow(Context context, View anchor, OnDismissListener listener,
						OnItemSelectedListener itemListener, List<DefData> items) {
		this(context, anchor, listener, itemListener, items, -1, false);
	}

	public CheckBoxPopWindow(Context context, View anchor, final OnDismissListener listener,
						OnItemSelectedListener itemListener, List<DefData> items, int checkedPostion, boolean display) {
		super(context);
		this.context = context;
		this.itemListener = itemListener;
		// API levels above 23 use the _android_n layout and leave the height unset here; older
		// levels use the other layout and fill the parent in height.
		if (Build.VERSION.SDK_INT > 23) {
			contentView = LayoutInflater.from(context).inflate(R.layout.checkbox_popwindow_android_n, null);
		} else {
			contentView = LayoutInflater.from(context).inflate(R.layout.checkbox_popwindow, null);
			setHeight(android.view.ViewGroup.LayoutParams.FILL_PARENT);
		}

		baseLayout = contentView.findViewById(R.id.ll_base);
		topLayout = (LinearLayout) contentView.findViewById(R.id.ll_top);
		listView = (ListView) contentView.findViewById(R.id.listview);

		adapter = new CheckBoxAdapter(display);
		listView.setAdapter(adapter);

		// With -1, selectedPosition keeps its int default 0, so the first row is still drawn as
		// selected.
		if (checkedPostion >= 0)
			adapter.setSelectedPosition(checkedPostion);

		adapter.notifyDataSetInvalidated();
		adapter.addItems(items);

		listView.setOnItemClickListener(this);
		baseLayout.setOnClickListener(this);

		setWidth(android.view.ViewGroup.LayoutParams.FILL_PARENT);
		setAnimationStyle(0); // 取消系统动画效果
		// A non-null background is set together with focusable and outside-touchable so taps
		// outside and the back key can close the window; older platform versions only allow
		// outside dismissal when a background is present.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(contentView);
		// Every touch on the window passes through onTouch first, which is how touches are blocked
		// during the exit animation.
		this.setTouchInterceptor(this);
		this.setOnDismissListener(listener); // 设置浮层消失
	}

	/**
	 * Calls the platform dismiss directly, skipping the animated override; it runs from the
	 * runnable posted when the fade-out ends.
	 */
	private void dismissWindow() {
		super.dismiss();
	}

	/**
	 * Height is min(count, maxVisibleItems) times the item height dimension, truncated to int. For
	 * example, with a 48px item height, 3 items give 144 and 10 items give 6.6 × 48 = 316.8, which
	 * becomes 316.
	 */
	private void adjustListHeight() {
		ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();

		if (adapter.getCount() < maxVisibleItems)
			layoutParams.height = (int) (adapter.getCount() * context.getResources().getDimension(R.dimen.popwindow_item_height));
		else
			layoutParams.height = (int) (maxVisibleItems * context.getResources().getDimension(R.dimen.popwindow_item_height));

		listView.setLayoutParams(layoutParams);

	}

	/**
	 * Inflates a new row on every call and does not reuse convertView, so the itemView and
	 * typeText fields only ever hold the last row built.
	 */
	public class CheckBoxAdapter extends BaseListAdapter<DefData> {

		private TextView typeText;
		private View itemView;
		private int selectedPosition;
		private final boolean showCheck;

		public CheckBoxAdapter(boolean showCheck) {
			this.showCheck = showCheck;
		}

		@Override
		protected View createItemView(int position, View convertView, ViewGroup parent) {
			itemView = LayoutInflater.from(context).inflate(R.layout.checkbox_popwindow_item, null);
			typeText = (TextView) itemView.findViewById(R.id.type);

			ViewUtils.setSecondaryTypeface(new TextView[]{typeText});

			String contractType = getItem(position).getTitle();

			// The selected row gets orange text plus the check drawable with 3 as the extra
			// argument; every other row gets black9 text and 0 for both arguments.
			if (selectedPosition == position) {
				typeText.setTextColor(context.getResources().getColor(R.color.orange2));
				AppUtil.setTextWithDrawable(context, typeText, R.drawable.icon_case_check, 3, contractType);
			} else {
				typeText.setTextColor(context.getResources().getColor(R.color.black9));
				AppUtil.setTextWithDrawable(context, typeText, 0, 0, contractType);
			}

			return itemView;
		}

		@Override
		protected void onLastItemShown() {

		}

		public void setSelectedPosition(int position) {
			this.selectedPosition = position;
		}
	}

	/**
	 * Only takes effect on the next showAt, because the height is computed there.
	 */
	public void setMaxVisibleItems(float maxVisibleItems) {
		this.maxVisibleItems = maxVisibleItems;
	}

	public void markSelectionMade() {
		selectionMade = true;
	}

	public void setItemListener(OnItemSelectedListener listener) {
		this.itemListener = listener;
	}

	/**
	 * Does not notify the adapter, so rows already on screen keep their old mark until the adapter
	 * is refreshed.
	 */
	public void setSelectedPosition(int pos) {
		adapter.setSelectedPosition(pos);
	}

	/**
	 * An empty list returns without showing anything. The height must be set before showAsDropDown
	 * so the window measures the sized list.
	 */
	public void showAt(View anchor) {
		if (adapter.getCount() <= 0)
			return;

		adjustListHeight();

		baseLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.popwindow_fade_in)); // 设置背景灰化渐变
		topLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_from_top)); // 设置内容从上部滑入效果

		showAsDropDown(anchor, 0, 0);
		update();
	}

	/**
	 * show并选中
	 * 
	 * @param anchor
	 * @param currentPosition
	 *            : 当前默认选中item的position
	 */
	public void showAtSelection(TextView anchor, int currentPosition) {
		// Notifies the adapter so the new check mark is drawn before the window appears.
		adapter.setSelectedPosition(currentPosition);
		adapter.notifyDataSetChanged();
		showAt(anchor);
	}

	/*
	 * 重写消失动画效果
	 */
	@Override
	public void dismiss() {
		// The flag is raised before any animation starts so a second tap during the exit is
		// ignored. The fade-out on contentView drives the real close; the slide-out on topLayout
		// runs alongside it.
		dismissing = true;

		topLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_to_top)); // 设置内容从上部滑出效果

		Animation animation = AnimationUtils.loadAnimation(context, R.anim.popwindow_fade_out);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				dismissing = true;
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				dismissing = false;
				// Posting defers super.dismiss until after the animation callback returns, so the
				// window is not torn down while the animation is still ending.
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						dismissWindow();
					}
				});

			}
		});
		contentView.startAnimation(animation);
	}

	@Override
	public void onClick(View v) {
		// Only a tap on ll_base closes the window, and only when no exit animation is running.
		if (dismissing)
			return;

		int id = v.getId();
		if (id == R.id.ll_base) {
			dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// itemListener is used without a null check, so one must be set before the list is tapped.
		// The listener is told first, and then the check mark moves and the window animates out.
		itemListener.onItemSelected(this.adapter.getItem(position));
		this.adapter.setSelectedPosition(position);
		this.adapter.notifyDataSetInvalidated();
		dismiss();

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes the event during the exit animation; false lets the window
		// handle it normally.
		if (dismissing)
			return true; // 动画期间拦截触摸

		return false;
	}

	/**
	 * Replaces the adapter's list in place. The list height is only recomputed on the next showAt.
	 */
	public void setItems(List<DefData> list) {
		if (adapter != null) {
			adapter.getItems().clear();
			adapter.getItems().addAll(list);
			adapter.notifyDataSetChanged();
		}
	}
}
