/*
 * Full-screen dropdown that shows string tabs in a five-column grid below an anchor and highlights
 * the tab at selectedIndex. The constructor fixes the grid container's height from the tab count.
 * Tapping a different tab moves the highlight and calls onMerchantSelected. A tap on any tab or on
 * the expand text then calls dismiss, which plays exit animations and hides the window only after
 * the fade-out ends. The dismissing flag makes the click handlers ignore taps during that span.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseRecyclerAdapter;

import java.util.ArrayList;

public class MerchantPopup extends PopupWindow {
	private View popupRoot;
	private View merchantLayout;
	private View recyclerContainer;
	private RecyclerView recyclerView;
	private TextView expandText;
	private MerchantAdapter adapter;
	private Context context;
	/**
	 * Position of the highlighted tab; read when binding rows and changed only by a tab tap.
	 */
	private int selectedIndex;
	private MerchantPopupListener listener;
	/**
	 * True from the call to dismiss until the fade-out animation ends.
	 */
	private boolean dismissing;
	/**
	 * Tab side padding in pixels, converted from 4dp and 8dp with the display density.
	 */
	private final int paddingSmall;
	private final int paddingLarge;

	public MerchantPopup(Context context, View anchor,
			MerchantPopupListener listener, ArrayList<String> tabs,
			int selectedIndex) {
		this.context = context;
		this.selectedIndex = selectedIndex;
		this.listener = listener;
		popupRoot = LayoutInflater.from(context).inflate(
				R.layout.merchant_list_popwindow, null);
		merchantLayout = popupRoot.findViewById(R.id.merchant_rl);
		recyclerContainer = popupRoot.findViewById(R.id.recycler_rl);
		recyclerView = (RecyclerView) popupRoot.findViewById(R.id.recyclerview);
		expandText = (TextView) popupRoot.findViewById(R.id.expand_tv);

		// 设置高度
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerContainer
				.getLayoutParams();
		// 每行5个
		int line = (int) Math.ceil(tabs.size() / 5.0);
		// Height is 40dp per row of five, plus one more 40dp row when the count is a multiple of
		// five. For example, 7 tabs give 2 rows and 80dp, 10 tabs give 120dp, and 0 tabs give
		// 40dp.
		int height = 0;
		for (int i = 0; i < line; i++) {
			height += 40;
		}
		if (tabs.size() % 5 == 0) {
			height += 40;
		}
		// Converts the dp total to pixels, e.g. 80dp at density 2.0 becomes 160 pixels.
		params.height = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, height, context.getResources()
						.getDisplayMetrics());
		paddingSmall = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4,
				context.getResources().getDisplayMetrics());
		paddingLarge = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 8,
				context.getResources().getDisplayMetrics());
		recyclerContainer.setLayoutParams(params);
		// Five columns, matching the row size used for the height above.
		recyclerView.setLayoutManager(new GridLayoutManager(context, 5));
		adapter = new MerchantAdapter(context);
		recyclerView.setAdapter(adapter);
		adapter.addItems(tabs);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 下面这行代码对于PopupWindow是必须的，否则点击PopupWindow以外的监听无效
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(popupRoot);
		expandText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 如果处于结束动画中不触发事件
				if (dismissing)
					return;
				// A null listener only skips the callback; the popup still closes.
				if (listener != null) {
					listener.onExpandClicked();
				}
				// 隐藏
				dismiss();
			}
		});
	}

	/**
	 * 立即隐藏PopWindow
	 */
	private void hideImmediately() {
		super.dismiss();
	}

	@Override
	public void dismiss() {
		// Set before any animation starts, so taps are ignored at once.
		dismissing = true;
		// The grid slides out on its own while the whole root fades; only the fade's end leads to
		// hiding.
		recyclerContainer.startAnimation(AnimationUtils.loadAnimation(context,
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
				// Posting to a Handler on the current thread's looper runs super.dismiss after
				// this animation callback has returned.
				Handler handler = new Handler();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 停止动画后立即隐藏
						hideImmediately();
					}
				});
			}
		});
		popupRoot.startAnimation(animation);
	}

	/**
	 * Entry animations are started before the window is shown so they play on first display; the
	 * popup sits directly under the anchor with no offset.
	 */
	public void showAsDropDownAnimated(View anchor) {
		// 开始淡入和下拉动画
		merchantLayout.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.popwindow_fade_in));
		recyclerContainer.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.slide_in_from_top));
		showAsDropDown(anchor, 0, 0);
		update();
	}

	class MerchantAdapter extends
			BaseRecyclerAdapter<MerchantAdapter.MerchantViewHolder, String> {
		private Context context;

		public MerchantAdapter(Context context) {
			this.context = context;
		}

		@Override
		public MerchantViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			View view = View.inflate(parent.getContext(),
					R.layout.item_merchant_popwindpw, null);
			return new MerchantViewHolder(view);
		}

		@Override
		public void onBindViewHolder(MerchantViewHolder holder, final int position) {
			String merchant = items.get(position);
			holder.label.setText(merchant);
			// Both branches set background and text colour, because recycled holders keep the
			// previous row's styling.
			if (position == selectedIndex) {
				holder.label.setBackgroundResource(R.drawable.merchant_item_down_bg);
				holder.label.setTextColor(Color.WHITE);
			} else {
				holder.label.setBackgroundResource(0);
				holder.label.setTextColor(context.getResources().getColor(
						R.color.gray14));
			}
			// Tab names of four or more characters get 4dp side padding, shorter ones 8dp.
			if (merchant.length() >= 4) {
				holder.label.setPadding(paddingSmall, 0, paddingSmall, 0);
			} else {
				holder.label.setPadding(paddingLarge, 0, paddingLarge, 0);
			}
			holder.label.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 如果处于结束动画中不触发事件
					if (dismissing)
						return;
					// Marks the old and new rows for rebinding and updates selectedIndex before
					// they rebind, so the highlight moves. Tapping the tab that is already
					// selected only closes the popup.
					if (selectedIndex != position) {
						notifyItemChanged(selectedIndex);
						notifyItemChanged(position);
						selectedIndex = position;
						// 申请筛选
						if (listener != null) {
							listener.onMerchantSelected(position);
						}
					}
					dismiss();
				}
			});
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		public class MerchantViewHolder extends RecyclerView.ViewHolder {
			private TextView label;

			public MerchantViewHolder(View itemView) {
				super(itemView);
				label = (TextView) itemView.findViewById(R.id.item_tv);
				label.setTypeface(App.fallbackTypeface);
			}
		}
	}

	/**
	 * onMerchantSelected receives the tapped adapter position; onExpandClicked fires before the
	 * popup starts closing.
	 */
	public interface MerchantPopupListener {
		/**
		 * 商家项目中被选中某项回调
		 */
		void onMerchantSelected(int index);

		/**
		 * 展开项目中按钮点击回调
		 */
		void onExpandClicked();
	}
}
