/*
 * Shows a user's money records as list rows with a memo, a time, a status text and an amount.
 * createItemView inflates and caches the row views in a FundViewHolder stored as the tag, then
 * fills them from the FundData at that position. The record's source field picks the amount's
 * icon, its color and the status text.
 */
package com.mivara.deyijia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseListAdapter;
import com.mivara.deyijia.data.FundData;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.ViewUtils;

import java.util.List;

public class FundAdapter extends BaseListAdapter<FundData> {

	private Context context;
	private LayoutInflater inflater;

	public FundAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public FundAdapter(Context context, List<FundData> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// Adds the given records through the base class, so the list starts filled without a
		// separate add call.
		this.addItems(list);
	}

	@Override
	protected View createItemView(int position, View convertView,
			ViewGroup parent) {
		FundViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_money, null);
			holder = new FundViewHolder();
			convertView.setTag(holder);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.budget_name);
			holder.infoText = (TextView) convertView
					.findViewById(R.id.budget_info);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.budget_time);
			holder.moneyText = (TextView) convertView
					.findViewById(R.id.budget_money);
			ViewUtils.setSecondaryTypeface(new TextView[]{holder.nameText, holder.infoText, holder.timeText, holder.moneyText});
		} else {
			holder = (FundViewHolder) convertView.getTag();
		}
		FundData data = getItem(position);
		holder.nameText.setText(data.getMemo());
		// The time is cut to its first 16 characters only after DateUtils accepts it. Otherwise
		// the field is cleared, so a recycled row does not show an older time.
		if (!DateUtils.isEmptyOrInvalidDateTime(data.getCreate_time())) {
			holder.timeText.setText(data.getCreate_time().substring(0, 16));
		} else {
			holder.timeText.setText("");
		}
		//fyt_card 为支付
		String from_where = data.getFrom_where();
		// Each branch sets the icon, color and status text, because rows are recycled. Prepay and
		// the two refund kinds get the plus icon and orange text. Any other source, including
		// fyt_card, gets the minus icon, black text and the payment-success text.
		if (from_where.equals("prepay")) {
			holder.moneyText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_money_add, 0, 0, 0);
			holder.moneyText.setTextColor(context.getResources().getColor(R.color.orange));
			holder.infoText.setText("充值成功");
		} else if (from_where.equals("fyt_card")) {
			holder.moneyText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_money_sub, 0, 0, 0);
			holder.moneyText.setTextColor(Color.BLACK);
			holder.infoText.setText("支付成功");
		} else if (from_where.equals("refund") || from_where.equals("deal_refund")) {
			holder.moneyText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_money_add, 0, 0, 0);
			holder.moneyText.setTextColor(context.getResources().getColor(R.color.orange));
			holder.infoText.setText("退款成功");
		} else {
			holder.moneyText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_money_sub, 0, 0, 0);
			holder.moneyText.setTextColor(Color.BLACK);
			holder.infoText.setText("支付成功");
		}
		// The amount is shown as given. The sign is carried only by the icon chosen above.
		holder.moneyText.setText(data.getMoney());
		return convertView;
	}

	@Override
	protected void onLastItemShown() {

	}

	private class FundViewHolder {
		TextView nameText;
		TextView infoText;
		TextView timeText;
		TextView moneyText;
	}
}
