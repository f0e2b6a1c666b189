/*
 * Fills a list of group-buy supplier entries, recycling rows through convertView and a
 * GrouponViewHolder stored in the view's tag. Each row shows the supplier name, discount name and
 * logo. Its button builds a DataBuy order with a buy count of 1 and order type "2", then opens
 * SceneBillActivity for logged-in users or LoginActivity for everyone else. The groupon id is read
 * from the hosting WelfareDetailWhiteActivity, so the context must be that activity.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.LoginActivity;
import com.mivara.deyijia.activity.SceneBillActivity;
import com.mivara.deyijia.activity.WelfareDetailWhiteActivity;
import com.mivara.deyijia.base.BaseListAdapter;
import com.mivara.deyijia.data.GWDatas;
import com.mivara.deyijia.data.out.DataBuy;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;

/**
 * 供应商团购
 */
public class SupplierGrouponAdapter extends BaseListAdapter<GWDatas.GrouponInfoEntity> {
	
	private Context context;
	private LayoutInflater inflater;

	public SupplierGrouponAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	protected View createItemView(final int position, View convertView, ViewGroup parent) {
		GrouponViewHolder holder;
		// A new row is inflated and its views are looked up once; a recycled row gets its holder
		// back from the view tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_manufacturer, null);
			holder = new GrouponViewHolder();
			holder.content = (TextView) convertView.findViewById(R.id.wenben);
			holder.logo = (ImageView) convertView.findViewById(R.id.image);
			holder.merchantName = (TextView) convertView.findViewById(R.id.merchantName);
			holder.discount = (TextView) convertView.findViewById(R.id.meet);
			holder.spotBillButton = (Button) convertView.findViewById(R.id.spot_bill);

			ViewUtils.setSecondaryTypeface(holder.content, holder.merchantName, holder.discount,
					holder.spotBillButton);
			convertView.setTag(holder);
		} else {
			holder = (GrouponViewHolder) convertView.getTag();
		}
		// Row contents are rewritten on every call, because a recycled row still shows its
		// previous item.
		final GWDatas.GrouponInfoEntity item = getItem(position);
		holder.merchantName.setText(item.getSupplier_name());
		holder.discount.setText(item.getDiscount_name());
		String logo = item.getSupplier_logo();
		ImageLoader2.displayImage(holder.logo, logo);
		
		// A new listener is set on every call so the button always acts on the item at this
		// position.
		holder.spotBillButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(App.userManager.isLoggedIn()){
					if(!ActivityStack.getInstance().containsActivity(SceneBillActivity.class)){
						Intent intent = new Intent(context, SceneBillActivity.class);
						// The order copies the supplier's id, name and discount terms and is
						// passed to SceneBillActivity under the "datas" extra.
						DataBuy datas = new DataBuy();
						datas.setSupplier_id(item.getSupplier_id());
						datas.setSupplier_name(item.getSupplier_name());
						datas.setBuy_count(1);
						datas.setDiscount_name(item.getDiscount_name());
						datas.setDiscount_ratio(item.getDiscount_ratio());
						datas.setDiscount_type(item.getDiscount_type());
						datas.setFull_amount(item.getFull_amount());
						datas.setFull_cut(item.getFull_cut());
						// The groupon id comes from the host activity, so this adapter must be
						// used inside WelfareDetailWhiteActivity.
						datas.setGroupon_id(((WelfareDetailWhiteActivity)context).getSource());
						datas.setOrder_type("2");
						intent.putExtra("datas", datas);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
					}
				}else{
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
				}
			}
		});
		return convertView;
	}
	
	private class GrouponViewHolder {
		public ImageView logo;
		public TextView merchantName;
		public TextView discount;
		public TextView content;
		public Button spotBillButton;
	}
	
	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	/**
	 * Left empty, so reaching the last row triggers nothing in this list.
	 */
	@Override
	protected void onLastItemShown() {}
	
}
