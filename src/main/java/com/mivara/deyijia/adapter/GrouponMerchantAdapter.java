/*
 * Lists the merchants taking part in a group-buy activity in a RecyclerView, showing each one's
 * name, logo and optional discount label. A per-row button opens SceneBillActivity with a DataBuy
 * order built from that merchant's data and the group-buy id stored by setGrouponId, or opens
 * LoginActivity when the user is not logged in. A phone icon on each row places a call to the
 * merchant's phone number. The hosting Context must be an Activity, because the click handlers
 * cast it to one to set the slide transition.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.LoginActivity;
import com.mivara.deyijia.activity.SceneBillActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.GWDatas;
import com.mivara.deyijia.data.out.DataBuy;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;

/**
 * 团购活动中的参与商家适配器
 */
public class GrouponMerchantAdapter extends BaseRecyclerAdapter<GrouponMerchantAdapter.ViewHolder, GWDatas.GrouponInfoEntity> {

	private Context context;
	private LayoutInflater inflater;

	/**
	 * The group-buy id copied into each DataBuy order; setGrouponId must be called before a bill
	 * button is tapped, or the order carries null.
	 */
	private String grouponId;

	public GrouponMerchantAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {

		//处理数据
		final GWDatas.GrouponInfoEntity grouponInfo = items.get(position);
		// One listener instance is shared by the name, discount and logo views of this row.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		};
		holder.supplierNameText.setText(grouponInfo.getSupplier_name());
		holder.supplierNameText.setOnClickListener(listener);

		// A discount type of "0" means no discount, so the label is hidden; any other value shows
		// discount_name.
		if (grouponInfo.getDiscount_type().equals("0")) {
			holder.discountText.setVisibility(View.GONE);
		} else {
			holder.discountText.setVisibility(View.VISIBLE);
			holder.discountText.setText(grouponInfo.getDiscount_name());
			holder.discountText.setOnClickListener(listener);
		}

		String iconUrl = grouponInfo.getSupplier_logo();
		ImageLoader2.displayImage(holder.iconImage, iconUrl);
		holder.iconImage.setOnClickListener(listener);
		// Each bind replaces the listener, so it always captures the grouponInfo of the row now
		// shown.
		holder.sceneBillButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login is checked at tap time, not at bind time, so logging in while the list is
				// open takes effect without a rebind.
				if (App.userManager.isLoggedIn()) {
					// Skipped when SceneBillActivity is already on the activity stack, which stops
					// a double tap from stacking two bill screens.
					if (!ActivityStack.getInstance().containsActivity(SceneBillActivity.class)) {
						Intent intent = new Intent(context, SceneBillActivity.class);
						DataBuy data = new DataBuy();
						data.setSupplier_id(grouponInfo.getSupplier_id());    //商家ID
						data.setSupplier_name(grouponInfo.getSupplier_name());//商家名称
						// The order always starts at a quantity of one. The discount type, ratio
						// and full-amount/full-cut values are copied as-is so the bill screen can
						// apply the discount.
						data.setBuy_count(1);                    //购买数量
						data.setDiscount_name(grouponInfo.getDiscount_name());//折扣名字
						data.setDiscount_ratio(grouponInfo.getDiscount_ratio());//折扣
						data.setDiscount_type(grouponInfo.getDiscount_type());//是否有折扣 0:没有
						data.setFull_amount(grouponInfo.getFull_amount());	//满减额度
						data.setFull_cut(grouponInfo.getFull_cut());		//扣减额度
						data.setGroupon_id(grouponId);
						// Order type "2" marks the order as a group-buy; it is passed under the
						// "datas" extra key.
						data.setOrder_type("2");
						intent.putExtra("datas", data);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
					}
				} else {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
				}
			}
		});

		holder.callImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = grouponInfo.getSupplier_phone();
				// ACTION_CALL dials at once rather than opening the dialer, using a tel: URI built
				// from the merchant's phone string.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
			}
		});
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View rootView = inflater.inflate(R.layout.item_active_merchant, parent, false);
		return new ViewHolder(rootView);
	}

	/**
	 * Holds the five row widgets for item_active_merchant and applies the secondary typeface to
	 * the text views and the bill button.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder {

		private TextView supplierNameText;
		private TextView discountText;
		private ImageView iconImage;
		private ImageView callImage;
		private Button sceneBillButton;

		public ViewHolder(View itemView) {
			super(itemView);
			supplierNameText = (TextView) itemView.findViewById(R.id.shop_name_text);
			callImage = (ImageView) itemView.findViewById(R.id.image_btn_call);
			iconImage = (ImageView) itemView.findViewById(R.id.icon_image);
			sceneBillButton = (Button) itemView.findViewById(R.id.scene_bill_btn);
			discountText = (TextView) itemView.findViewById(R.id.discount_text);

			ViewUtils.setSecondaryTypeface(new TextView[]{sceneBillButton, supplierNameText, discountText, sceneBillButton});
		}
	}

	/**
	 * Stores the id read by every later bill-button tap; it does not rebind the rows.
	 */
	public void setGrouponId(String id) {
		this.grouponId = id;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
