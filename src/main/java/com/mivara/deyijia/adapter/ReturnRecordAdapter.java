/*
 * Lists cash-back return records in a RecyclerView: one row per entry in the inherited items list,
 * plus a trailing load-more footer whenever the list is not empty. Each record row shows its
 * amounts, picks its labels by whether the refund has happened, and styles a single action button
 * by the status_sure code. The button's click handler branches on the same code to show a reason
 * dialog, open the share page for a result, or open a web page. The footer reads the inherited
 * loadState each time it is attached to the window. Click handling casts the context to
 * ReturnRecordActivity, so the adapter must live in that activity.
 */
package com.mivara.deyijia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.MyBaskSingleActivity;
import com.mivara.deyijia.activity.ReturnRecordActivity;
import com.mivara.deyijia.activity.WebViewActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.ReturnRecordData;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DialogUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.StateButton;

public class ReturnRecordAdapter extends BaseRecyclerAdapter<ReturnRecordAdapter.ReturnRecordViewHolder, ReturnRecordData> {
	private Context context;
	private LayoutInflater inflater;
	private TextView titleView;
	private ImageView iconView;
	/**
	 * Web address opened for status 3 records; it is set by setUrl and is null until then.
	 */
	private String url;

	public ReturnRecordAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public ReturnRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ReturnRecordViewHolder holder = null;
        // Type 0 is a record row and type 2 is the footer; getItemViewType produces only these
        // two, so the null fallback is not reached through it.
        if (viewType == 0) {
			View itemView = inflater.inflate(R.layout.item_return_cash, parent, false);
			holder = new ReturnRecordViewHolder(itemView, viewType);
		} else if (viewType == 2) {
			View itemView = inflater.inflate(R.layout.item_bottom_more, parent, false);
			holder = new ReturnRecordViewHolder(itemView, viewType);
		}
		return holder;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void onBindViewHolder(ReturnRecordViewHolder holder, int position) {
		final int viewType = getItemViewType(position);
		if (viewType == 0) {
			// Record rows use the position directly as the items index, since the footer comes
			// last.
			final ReturnRecordData recordData = items.get(position);

			holder.companyName.setText(recordData.company_name);
			holder.dateText.setText(recordData.create_date + "申请");
			holder.consumptionText.setText(recordData.cost_fee);
			holder.returnCashText.setText(recordData.refund_fee);
			holder.returnRatioText.setText(recordData.refund_percent);

			// An is_refund of "0" gets the labels for projected amounts; any other value gets the
			// plain ones.
			if ("0".equals(recordData.is_refund)) {
				holder.returnCashLabel.setText("预计返现金额");
				holder.returnRatioLabel.setText("预计返现比例");
			} else {
				holder.returnCashLabel.setText("返现金额");
				holder.returnRatioLabel.setText("返现比例");
			}

			// Each case sets text, visibility, enabled state and colours itself because holders
			// are recycled. A status outside -1 to 3 matches no case and keeps whatever the
			// previous binding left.
			final int status_sure = recordData.status_sure;
			switch (status_sure) {
				// -1: the button offers the rejection reason and is drawn as an outlined white
				// button.
				case -1:
					holder.actionButton.setText("查看原因");
					holder.actionButton.setEnabled(true);
					holder.actionButton.setVisibility(View.VISIBLE);
					holder.stateText.setText("未通过");
					holder.stateText.setBackgroundColor(context.getResources().getColor(R.color.gray16));
					holder.actionButton.setNormalBackgroundColor(Color.WHITE);
					holder.actionButton.setNormalStrokeWidth(AppUtil.dipToPx(context, 0.5f));
					holder.actionButton.setPressedStrokeWidth(AppUtil.dipToPx(context, 0.5f));
					holder.actionButton.setNormalTextColor(context.getResources().getColor(R.color.zbrown4));
					holder.actionButton.setPressedTextColor(context.getResources().getColor(R.color.zbrown4));
					holder.actionButton.setPressedBackgroundColor(context.getResources().getColor(R.color.zbrown5));
					break;
				// 0: the button is hidden but keeps its space, and it is disabled so it cannot be
				// tapped.
				case 0:
					holder.actionButton.setVisibility(View.INVISIBLE);
					holder.actionButton.setEnabled(false);
					holder.stateText.setBackground(context.getResources().getDrawable(R.drawable.img_shenhebg));
					holder.stateText.setText("审核中");
					holder.stateText.setTextColor(Color.WHITE);
					break;
				// 1 and 2 share the filled orange button with no stroke; their clicks differ in
				// the handler below.
				case 1:
				case 2:
					holder.stateText.setText("审核通过");
					holder.stateText.setBackground(context.getResources().getDrawable(R.drawable.img_shenhebg));
					holder.stateText.setTextColor(Color.WHITE);
					holder.actionButton.setText("晒单抽大奖");
					holder.actionButton.setVisibility(View.VISIBLE);
					holder.actionButton.setEnabled(true);
					holder.actionButton.setNormalBackgroundColor(context.getResources().getColor(R.color.zorange17));
					holder.actionButton.setPressedBackgroundColor(context.getResources().getColor(R.color.zorange13));
					holder.actionButton.setNormalTextColor(Color.WHITE);
					holder.actionButton.setPressedTextColor(Color.WHITE);
					holder.actionButton.setNormalStrokeWidth(0);
					holder.actionButton.setPressedStrokeWidth(0);
					break;
				// 3 uses the same filled style with a different label; its click opens the
				// adapter-wide url.
				case 3:
					holder.stateText.setText("审核通过");
					holder.stateText.setTextColor(Color.WHITE);
					holder.stateText.setBackground(context.getResources().getDrawable(R.drawable.img_shenhebg));
					holder.actionButton.setNormalBackgroundColor(context.getResources().getColor(R.color.zorange17));
					holder.actionButton.setPressedBackgroundColor(context.getResources().getColor(R.color.zorange13));
					holder.actionButton.setNormalTextColor(Color.WHITE);
					holder.actionButton.setPressedTextColor(Color.WHITE);
					holder.actionButton.setNormalStrokeWidth(0);
					holder.actionButton.setPressedStrokeWidth(0);
					holder.actionButton.setText("查看奖品");
					holder.actionButton.setEnabled(true);
					holder.actionButton.setVisibility(View.VISIBLE);
					break;
			}
			// The lambda captures status_sure and recordData from this binding. The position is
			// sent as a string extra, request code 50 tags the result for ReturnRecordActivity,
			// and the slide-in transition is applied after any branch.
			holder.actionButton.setOnClickListener(v -> {
                if (status_sure == -1) {
                    DialogUtils.showSingleButtonDialog(context, recordData.status_memo, true);
                } else if (status_sure == 1) {
                    Intent intent = new Intent(context, MyBaskSingleActivity.class);
                    intent.putExtra("record_id", recordData.id);
                    intent.putExtra("position", position + "");
                    intent.putExtra("jiang_url", recordData.jiang_url);
                    ((ReturnRecordActivity) context).startActivityForResult(intent, 50);
                } else if (status_sure == 2 || status_sure == 3) {
                    // Status 3 loads the url from setUrl and status 2 the record's own jiang_url,
                    // both with the current user id.
                    Intent intent = new Intent(context, WebViewActivity.class);
                    if (status_sure == 3) {
                        intent.putExtra("url", url);
                    } else {
                        intent.putExtra("url", recordData.jiang_url);
                    }
                    intent.putExtra("uid", App.userManager.getUid());
                    context.startActivity(intent);
                }
                ((ReturnRecordActivity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
            });
		} else {
			// Footer state is refreshed whenever the footer image attaches to or detaches from the
			// window, so it reflects loadState at the moment it scrolls into view.
			final TextView footer = holder.footerText;
			holder.footerImage.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View view) {
					updateFooter(view, footer, true, viewType);
				}

				@Override
				public void onViewDetachedFromWindow(View view) {
					updateFooter(view, footer, false, viewType);
				}
			});
		}
	}

	// Load state: 0 = idle, 1 = loading, 2 = everything loaded
	private void updateFooter(View view, TextView footer, boolean attach, int viewType) {
		// Only the footer type reacts. On attach, the text and icon follow loadState, and the icon
		// animates only while loading; on detach, both are hidden and the animation is stopped.
		if (viewType == 2) {
			if (attach) {
				footer.setVisibility(View.VISIBLE);
				if (loadState == STATE_NORMAL) {
					view.setVisibility(View.GONE);
					footer.setText(R.string.pull_down_load_more);
					stopLoadAnimation(view);
				} else if (loadState == STATE_LOADING) {
					view.setVisibility(View.VISIBLE);
					footer.setText(R.string.pull_down_loading);
					startLoadAnimation(context, view);
				} else if (loadState == STATE_NO_MORE) {
					view.setVisibility(View.GONE);
					footer.setText(R.string.load_all);
					stopLoadAnimation(view);
				}
			} else {
				footer.setVisibility(View.GONE);
				view.setVisibility(View.GONE);
				stopLoadAnimation(view);
			}
		}
	}

	/**
	 * isNotLoading is the exact negation of isLoading, and both read the inherited loadState.
	 */
	public boolean isNotLoading() {
		return loadState != STATE_LOADING;
	}

	public boolean isLoading() {
		return loadState == STATE_LOADING;
	}

	@Override
	public int getItemCount() {
		// An empty list yields zero rows, so no footer is shown. Otherwise one footer row is
		// added: 3 records give 4 rows, with the footer at position 3.
		if (items.size() == 0) {
			return items.size();
		}
		return items.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// The last position is always the footer, and all others are record rows.
		if (position == getItemCount() - 1) {
			return 2;
		} else {
			return 0;
		}
	}

	/**
	 * Views for both layouts; the constructor fills only those of its viewType and leaves the rest
	 * null.
	 */
	static class ReturnRecordViewHolder extends RecyclerView.ViewHolder {
		private View footerView;
		private TextView footerText;
		private ImageView footerImage;
		private TextView companyName;
		private TextView stateText;
		private TextView dateText;
		private TextView consumptionLabel;
		private TextView consumptionText;
		private TextView returnCashLabel;
		private TextView returnCashText;
		private TextView returnRatioLabel;
		private TextView returnRatioText;
		private StateButton actionButton;

		public ReturnRecordViewHolder(View itemView, int viewType) {
			super(itemView);
			if (viewType == 0) {
				companyName = (TextView) itemView.findViewById(R.id.tv_company);
				dateText = (TextView) itemView.findViewById(R.id.tv_data);
				stateText = (TextView) itemView.findViewById(R.id.tv_state);
				actionButton = (StateButton) itemView.findViewById(R.id.sbtn_call);
				consumptionLabel = (TextView) itemView.findViewById(R.id.tv_consumption);
				returnCashLabel = (TextView) itemView.findViewById(R.id.tv_return_cash);
				returnRatioLabel = (TextView) itemView.findViewById(R.id.tv_return_cash_ratio);
				consumptionText = (TextView) itemView.findViewById(R.id.tv_consumption_number);
				returnCashText = (TextView) itemView.findViewById(R.id.tv_return_cash_number);
				returnRatioText = (TextView) itemView.findViewById(R.id.tv_return_cash_ratio_number);
				ViewUtils.setSecondaryTypeface(new TextView[]{consumptionLabel, returnCashLabel, returnRatioLabel});
				ViewUtils.setPrimaryTypeface(new TextView[]{consumptionText, returnCashText, returnRatioText});
			} else if (viewType == 2) {
				footerView = itemView.findViewById(R.id.ll_item_load_more2);
				footerText = (TextView) itemView.findViewById(R.id.load_more_footer_txt);
				footerImage = (ImageView) itemView.findViewById(R.id.load_more_footer_img);
				// The footer text uses the app's fallback typeface, not the primary or secondary
				// ones set on record rows.
				footerText.setTypeface(App.fallbackTypeface);
			}
		}
	}
}
