/*
 * Binds AccountData rows to the item_account layout for a list and reuses each inflated row
 * through a view holder kept in its tag. BaseListAdapter supplies the items through addItems and
 * getItem, and calls createItemView for each visible row. Each bind fills in the amount, payee and
 * invoice text, then wires the pay button to PaymentConfirmActivity and the detail area to
 * AccountDetailActivity. Both screens get the row's item as the "data" extra and open with a
 * slide-in-from-right transition. The pay button's look is then set from the item's status.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.AccountDetailActivity;
import com.mivara.deyijia.activity.PaymentConfirmActivity;
import com.mivara.deyijia.base.BaseListAdapter;
import com.mivara.deyijia.data.AccountData;
import com.mivara.deyijia.util.ViewUtils;

import java.util.List;

public class AccountAdapter extends BaseListAdapter<AccountData> {

	/**
	 * Builds the launch intents and, cast to Activity, sets the transition, so it must be an
	 * Activity context.
	 */
	private Context context;
	private LayoutInflater inflater;

	public AccountAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public AccountAdapter(Context context, List<AccountData> data) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		addItems(data);
	}

	@Override
	protected View createItemView(int position, View convertView,
			ViewGroup parent) {
		AccountViewHolder holder = null;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// subviews are looked up once. Otherwise the holder saved in the tag is reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_account, null);
			holder = new AccountViewHolder();

			holder.priceView = (TextView) convertView.findViewById(R.id.price);
			holder.unitView = (TextView) convertView.findViewById(R.id.unit);
			holder.payeeView = (TextView) convertView.findViewById(R.id.payee);
			holder.contentView = (TextView) convertView.findViewById(R.id.content);
			holder.paymentView = (TextView) convertView.findViewById(R.id.payment);
			holder.detailLayout = (RelativeLayout) convertView.findViewById(R.id.detail_layout);
			
			convertView.setTag(holder);
		} else {
			holder = (AccountViewHolder) convertView.getTag();
		}
		// Listeners are replaced on every bind, so a recycled row always opens screens for the
		// item it shows now, not the one it showed before.
		final AccountData item = getItem(position);
		ViewUtils.setSecondaryTypeface(new TextView[]{holder.priceView, holder.unitView, holder.payeeView, holder.contentView, holder.paymentView});
		holder.priceView.setText(item.getCharge_amount());
		holder.payeeView.setText(item.getIncoming_username());
		holder.contentView.setText(item.getInvoice_info());
		holder.paymentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PaymentConfirmActivity.class);
				intent.putExtra("data", item);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
			}
		});

		holder.detailLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AccountDetailActivity.class);
				intent.putExtra("data", item);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
			}
		});
		
		// Status "1" gives a selected, unclickable paid label, "0" a clickable pay label, and "2"
		// a selected, unclickable awaiting-confirmation label. Each branch sets selection,
		// clickability and text together because recycled rows carry over the previous row's
		// state.
		if (item.getStatus().equals("1")) {
			holder.paymentView.setSelected(true);
			holder.paymentView.setClickable(false);
			holder.paymentView.setText("已支付");
		} else if (item.getStatus().equals("0")) {
			holder.paymentView.setSelected(false);
			holder.paymentView.setText("支付");
			holder.paymentView.setClickable(true);
		} else if (item.getStatus().equals("2")) {//待确认
			holder.paymentView.setClickable(false);
			holder.paymentView.setSelected(true);
			holder.paymentView.setText("待确认");
		}
			
		return convertView;
	}

	@Override
	protected void onLastItemShown() {

	}

	/**
	 * Caches the row's subviews so recycled rows skip findViewById. unitView is only given the
	 * typeface and never gets text here.
	 */
	private class AccountViewHolder {
		public TextView priceView;
		public TextView unitView;
		public TextView payeeView;
		public TextView contentView;
		public TextView paymentView;
		public RelativeLayout detailLayout;
	}
}
