/*
 * Binds a RecyclerView list of coupons and styles each row by whether it is unused, expired or
 * used, with only unused coupons opening PrivilegeDetailActivity when tapped. setCoupons stores
 * the whole CouponData and loads its unused-coupon list as the rows, and onBindViewHolder reads
 * the expired and used counts from that stored object to find where the "已失效" header goes. Because
 * of that, setCoupons must run before any row is bound. CouponViewHolder looks up the row's
 * widgets once and sets their fonts, and each bind then restyles every colour, visibility and
 * click state again so recycled rows show correctly.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.PrivilegeDetailActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.CouponData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * 优惠券列表适配器
 */
public class CouponAdapter extends BaseRecyclerAdapter<CouponAdapter.CouponViewHolder, CouponData> {
	public static int couponCount;

	private Context context;
	private LayoutInflater inflater;

	/**
	 * The whole CouponData last given to setCoupons; onBindViewHolder reads its expired and used
	 * counts, so it must be set before any bind.
	 */
	private CouponData coupons;

	public CouponAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public void onBindViewHolder(CouponViewHolder holder, int position) {
		// usableEnd is the first position past the usable coupons, found by subtracting the
		// expired and used counts from the row count. For example, 10 rows with 2 expired and 3
		// used give usableEnd = 5: position 5 shows the "已失效" header, and positions 6 to 9 hide
		// it.
		final CouponData coupon = items.get(position);
		//业务: 可使用长度 = 已领取优惠券长度 - 已失效优惠券长度 - 已使用优惠券长度
		int usableEnd = items.size() - coupons.getExpiredSize() - coupons.getUsedSize();

		String imageUrl = coupon.getTop_cover();
		ImageLoader2.displayImage(holder.coverImage, imageUrl);
		// The row background must be a GradientDrawable, because its fill colour is changed below:
		// transparent for usable coupons and a 40% black overlay for the others.
		GradientDrawable shape = (GradientDrawable) holder.backgroundView.getBackground();
		//设置tag(未使用，已过期还是已使用)
		if (position == 0 && coupon.getIs_used() == 0) {
			// An unused coupon at position 0 gets the "已领取" header instead; the header layout's
			// visibility is set on every path, so a recycled row never keeps an old header.
			holder.topLayout.setVisibility(View.VISIBLE);
			holder.typeImage.setVisibility(View.VISIBLE);
			holder.stampImage.setVisibility(View.GONE);
			holder.topText.setText("已领取");
		} else {
			// When usableEnd is 0 and the first row is used, position 0 takes this branch and
			// shows "已失效", because 0 == usableEnd.
			if (position >= usableEnd) {
				if (position == usableEnd) {
					holder.topLayout.setVisibility(View.VISIBLE);
					holder.topText.setText("已失效");
				} else {
					holder.topLayout.setVisibility(View.GONE);
				}
			} else {
				holder.topLayout.setVisibility(View.GONE);
			}
		}
		//是否过期
		int expired = coupon.getIs_expired();
		// The coupon state flags are compared with 0 and 1 below, and typeid "1" picks the
		// mitigate tag artwork while any other value picks the exclusive one.
		int used = coupon.getIs_used();
		String type = coupon.getTypeid();

		// Only a coupon that is neither used nor expired gets the normal colours and a click
		// listener; every other state falls into the greyed-out branch.
		if (used == 0 && expired == 0) {    //未过期，未使用
			shape.setColor(Color.TRANSPARENT);
			holder.merchantNameText.setTextColor(context.getResources().getColor(R.color.black9));
			holder.priceText.setTextColor(context.getResources().getColor(R.color.orange3));
			holder.priceText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_rmb_price_2, 0, 0, 0);
			holder.chinesePriceText.setTextColor(context.getResources().getColor(R.color.orange3));
			holder.explainText.setTextColor(context.getResources().getColor(R.color.gray14));
			holder.timeText.setTextColor(context.getResources().getColor(R.color.gray14));
			holder.useConditionText.setTextColor(context.getResources().getColor(R.color.gray14));
			if (type.equals("1")) {
				holder.typeImage.setImageResource(R.drawable.icon_mitigate_tag_nor_bg);

			} else {
				holder.typeImage.setImageResource(R.drawable.icon_exclusive_tag_nor_bg);
			}
			holder.stampImage.setVisibility(View.GONE);
			holder.itemLayout.setClickable(true);
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The activity-stack check keeps a second PrivilegeDetailActivity from opening
					// on a fast double tap. The context must be an Activity, because it is cast to
					// one to start the screen for a result and to set the slide transition.
					if (!ActivityStack.getInstance().containsActivity(PrivilegeDetailActivity.class)) {
						Intent intent = new Intent(context, PrivilegeDetailActivity.class);
						intent.putExtra(CouponData.COUPON_ID, coupon.getCoupon_id());
						((Activity) context).startActivityForResult(intent, 47);
						((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
					}
				}
			});
		} else {    //已过期 或 已使用
			// In the disabled branch the stamp is always shown, and every text colour is reset to
			// gray16 so a recycled row never keeps the active colours.
			holder.stampImage.setVisibility(View.VISIBLE);
			shape.setColor(context.getResources().getColor(R.color.trance_40percent_black));
			holder.priceText.setTextColor(context.getResources().getColor(R.color.gray16));
			holder.chinesePriceText.setTextColor(context.getResources().getColor(R.color.gray16));
			holder.merchantNameText.setTextColor(context.getResources().getColor(R.color.gray16));
			holder.priceText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_rmb_price_off_2, 0, 0, 0);
			holder.explainText.setTextColor(context.getResources().getColor(R.color.gray16));
			holder.timeText.setTextColor(context.getResources().getColor(R.color.gray16));
			holder.useConditionText.setTextColor(context.getResources().getColor(R.color.gray16));
			if (expired == 1) {        //过期
				holder.stampImage.setImageResource(R.drawable.img_coupon_no_past_right);
			}

			// This check runs after the expired one, so a coupon flagged as both expired and used
			// ends up with the used stamp.
			if (used == 1) { 			//已使用
				holder.stampImage.setImageResource(R.drawable.img_coupon_yes_past_right);
			}

			if (type.equals("1")) {
				holder.typeImage.setImageResource(R.drawable.icon_mitigate_tag_disabled_bg);
			} else {
				holder.typeImage.setImageResource(R.drawable.icon_exclusive_tag_disabled_bg);
			}

			// Clickability is switched off rather than the listener removed, so a listener left on
			// a recycled row from an earlier unused coupon is not triggered by touch.
			holder.itemLayout.setClickable(false);
		}
		holder.merchantNameText.setText(coupon.getCoupon_name());
		holder.explainText.setText(coupon.getReal_supplier_data());
		holder.timeText.setText(coupon.getReal_suppliers_time());
		// A non-null numeric price hides the Chinese-text price; otherwise price_chinese is shown
		// in its place.
		if (coupon.getPrice() != null) {
			holder.priceText.setText(coupon.getPrice());
			holder.chinesePriceText.setVisibility(View.GONE);
			holder.priceText.setVisibility(View.VISIBLE);
		} else {
			holder.priceText.setVisibility(View.GONE);
			holder.chinesePriceText.setVisibility(View.VISIBLE);
			holder.chinesePriceText.setText(coupon.getPrice_chinese());
		}
		holder.useConditionText.setText(coupon.getUse_condition());
	}

	@Override
	public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View rootView = inflater.inflate(R.layout.item_discount_coupon, parent, false);
		return new CouponViewHolder(rootView);
	}

	/**
	 * Looks up every row widget once per inflated view, and forces the type tag visible, since
	 * binding only ever hides the stamp and not the tag.
	 */
	static class CouponViewHolder extends RecyclerView.ViewHolder {
		private LinearLayout topLayout;
		private RelativeLayout itemLayout;
		private TextView topText;
		/**
		 * 图片
		 */
		private RoundedImageView coverImage;
		/**
		 * 页面文字UI
		 */
		private TextView merchantNameText;
		private TextView priceText;
		private TextView chinesePriceText;
		private TextView useConditionText;
		private TextView explainText;
		private TextView timeText;
		/**
		 * 印章图片
		 */
		private ImageView typeImage;
		private ImageView stampImage;
		private ImageView segmentImage;
		private View backgroundView;

		public CouponViewHolder(View itemView) {
			super(itemView);
			//找到对应的控件
			topLayout = (LinearLayout) itemView.findViewById(R.id.ll_top);
			itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_item);
			topText = (TextView) itemView.findViewById(R.id.tv_top);
			coverImage = (RoundedImageView) itemView.findViewById(R.id.img_coupon);
			merchantNameText = (TextView) itemView.findViewById(R.id.tv_merchant_name);
			priceText = (TextView) itemView.findViewById(R.id.tv_price);
			chinesePriceText = (TextView) itemView.findViewById(R.id.tv_chinese);
			useConditionText = (TextView) itemView.findViewById(R.id.tv_full_reduction);
			explainText = (TextView) itemView.findViewById(R.id.al_tv_explain_spot);
			timeText = (TextView) itemView.findViewById(R.id.tv_coupon_time);
			typeImage = (ImageView) itemView.findViewById(R.id.img_type);
			stampImage = (ImageView) itemView.findViewById(R.id.img_stamp);
			segmentImage = (ImageView) itemView.findViewById(R.id.img_coupon_segmentation1);
			backgroundView = itemView.findViewById(R.id.view_bg);
			typeImage.setVisibility(View.VISIBLE);

			// The price uses the app's Arial typeface, and the other labels get the shared
			// secondary typeface.
			priceText.setTypeface(App.arialTypeface);
			ViewUtils.setSecondaryTypeface(new TextView[]{topText, useConditionText, chinesePriceText, timeText, merchantNameText});
		}
	}

	public void setCoupons(CouponData coupons) {
		// A null argument is ignored, which leaves both the stored CouponData and the current rows
		// unchanged.
		if (coupons == null) {
			return;
		}
		this.coupons = coupons;
		// The old rows are cleared first. With no unused coupons nothing is added, so the adapter
		// is notified directly to redraw the now-empty list.
		getItems().clear();
		if (coupons.getUnused_coupons().size() == 0) {
			notifyDataSetChanged();
		} else {
			addItems(coupons.getUnused_coupons());
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
