/*
 * Shows coupons in a single RecyclerView list with three parts: optional top coupon-bag rows from
 * topCoupons, ordinary coupon rows from the inherited items list, and one trailing footer row.
 * getItemCount and getItemViewType define that layout. onBindViewHolder and markCouponReceived
 * turn adapter positions back into items indices by subtracting the top-row count. Binding the
 * footer stores its text and icon views in fields so that setRefreshing can later animate them.
 * Click handlers cast the context to Activity, and a direct claim casts it to CouponMainActivity,
 * so the adapter must be created with such an activity.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.CouponBagDetailActivity;
import com.mivara.deyijia.activity.CouponDetailActivity;
import com.mivara.deyijia.activity.CouponMainActivity;
import com.mivara.deyijia.activity.MerchantDetailActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.CouponData;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import me.codeboy.android.aligntextview.AlignTextView;

/**
 * 优惠券列表适配器
 */
public class CouponAdapter3 extends BaseRecyclerAdapter<CouponAdapter3.CouponViewHolder, CouponData> {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Coupon bags drawn above the ordinary coupons. It is a private copy set by setTopCoupons and
	 * stays null until first set; its size is the offset between adapter positions and items
	 * indices.
	 */
	private ArrayList<CouponData> topCoupons;
	/**
	 * Views of the most recently bound footer row, kept so setRefreshing can change them; both
	 * stay null until a footer has been bound.
	 */
	private TextView footerText;
	private ImageView footerIcon;

	public CouponAdapter3(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * True once a footer row has been bound, because footerText is only assigned while binding the
	 * last position.
	 */
	public boolean hasFooter() {
        return footerText != null;
	}

	/**
	 * Marks a coupon as received and redraws its row. With tag 0 the position indexes topCoupons
	 * directly. Any other tag treats it as an adapter position and subtracts the top-row count:
	 * with 2 top bags, position 4 updates items index 2 and also stores the returned serial.
	 */
	public void markCouponReceived(int tag, int position, String couponSerial) {
		if (tag == 0) {
			topCoupons.get(position).setIs_get(1);
		} else {
            int offset = topCoupons == null ? 0 : topCoupons.size();
			int index = position - offset;
			items.get(index).setIs_get(1);
			items.get(index).setCoupon_serial(couponSerial);
		}
		notifyItemChanged(position);
	}

	@Override
	public void onBindViewHolder(CouponAdapter3.CouponViewHolder holder, int position) {
        CouponData coupon;
		// Type 0 rows are top bags; type 1 rows are ordinary coupons or the footer.
		final int viewType = getItemViewType(position);
		if (viewType == 0) {
			if (topCoupons != null && !topCoupons.isEmpty()) {
				// Only the first bag row shows the section header layout.
				if (position == 0) {
					holder.couponTopLayout.setVisibility(View.VISIBLE);
				} else {
					holder.couponTopLayout.setVisibility(View.GONE);
				}
                coupon = topCoupons.get(position);
				// A bag already taken (is_get 1) shows its detail link and opens the bag page with
				// a plain start. An untaken bag opens it for a result with request code 37 and
				// carries its row position in the extras.
				if (coupon.getIs_get() == 1) {
					holder.detailLayout.setVisibility(View.VISIBLE);
					holder.topReceiveText.setVisibility(View.VISIBLE);
					holder.takeLayout.setVisibility(View.GONE);
					holder.topContentLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final Intent intent = new Intent();
							intent.setClass(context, CouponBagDetailActivity.class);
							intent.putExtra(CouponData.BAG_ID, coupon.getBag_id());
							context.startActivity(intent);
							((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
						}
					});
				} else {
					holder.detailLayout.setVisibility(View.GONE);
					holder.topReceiveText.setVisibility(View.GONE);
					holder.takeLayout.setVisibility(View.VISIBLE);
					holder.topContentLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final Intent intent = new Intent();
							intent.setClass(context, CouponBagDetailActivity.class);
							final Bundle bundle = new Bundle();
							bundle.putString(CouponData.BAG_ID, coupon.getBag_id());
							bundle.putInt(CouponData.ROW, position);
							intent.putExtras(bundle);
							((Activity) context).startActivityForResult(intent, 37);
							((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                        }
                    });
				}
				holder.topNameText.setText(coupon.getBag_name());

				//顶部图片：加载中、失败或取消时居中显示，加载完成后铺满
				ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						((ImageView) view).setScaleType(ImageView.ScaleType.CENTER);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						((ImageView) view).setScaleType(ImageView.ScaleType.CENTER);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						((ImageView) view).setScaleType(ImageView.ScaleType.CENTER);
					}
				};
				ImageLoader2.displayImage(holder.topImage, coupon.getTop_pic(), imageLoadingListener, false);
			} else {
				holder.couponTopLayout.setVisibility(View.GONE);
			}
		} else if (viewType == 1) {
			// With no ordinary coupons, the section header above them is hidden.
			if (items.isEmpty()) {
				holder.couponAboveLayout.setVisibility(View.GONE);
			}
			// The last adapter position is the footer whatever the list sizes. Binding it records
			// its views for setRefreshing, and it shows the no-data text only when both lists are
			// empty.
			if (position == getItemCount() - 1) {
				this.footerText = holder.footerText;
                this.footerIcon = holder.footerImage;
				holder.itemContent.setVisibility(View.GONE);
				holder.moreLayout.setVisibility(View.VISIBLE);
				if (items.size() == 0 && (topCoupons == null || topCoupons.size() == 0)) {
					holder.footerText.setText("没有数据");
				} else {
					holder.footerText.setText(R.string.pull_down_load_more);
				}
			} else {
				holder.itemContent.setVisibility(View.VISIBLE);
				holder.moreLayout.setVisibility(View.GONE);
                // With 2 top bags and 3 coupons, getItemCount is 6: positions 2 to 4 map to items
                // indices 0 to 2, and position 5 is the footer.
                int offset = topCoupons == null ? 0 : topCoupons.size();
				int index = position - offset;
				coupon = items.get(index);
				// Only the first ordinary coupon shows the header above the coupon section.
				if (index == 0) {
					holder.couponAboveLayout.setVisibility(View.VISIBLE);
				} else {
					holder.couponAboveLayout.setVisibility(View.GONE);
				}
				// A received coupon shows its serial number in place of the claim button.
				if (coupon.getIs_get() == 1) {
					holder.noLayout.setVisibility(View.VISIBLE);
					holder.couponToReceiveText.setVisibility(View.GONE);
					holder.noText.setText(coupon.getCoupon_serial());
				} else {
					holder.noLayout.setVisibility(View.GONE);
					holder.couponToReceiveText.setVisibility(View.VISIBLE);
					// The claim button either routes through the detail page with request code 32
					// or claims directly through CouponMainActivity.claimCoupon. The direct claim
					// passes the adapter position, which is the kind of position
					// markCouponReceived expects for a nonzero tag.
					holder.couponToReceiveText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//代金券有分享活动(1)且尚未分享(0)时跳转到详情页
							if (coupon.getIs_share_active() == 1 && coupon.getIs_shared() == 0) {
								Intent intent = new Intent(context, CouponDetailActivity.class);
								intent.putExtra(CouponData.COUPON_ID, coupon.getCoupon_id());
								((Activity) context).startActivityForResult(intent, 32);
								((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
							} else {
								((CouponMainActivity) context).claimCoupon(1, null,
										coupon.getCoupon_id(), position);
                            }
                        }
					});
				}
				holder.merchantName.setText(coupon.getSupplier_name());
				// The merchant name is itself a link to the merchant page, keyed by supplier id.
				holder.merchantName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, MerchantDetailActivity.class);
						intent.putExtra("goodsMerchant_id", coupon.getSupplier_id());
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
					}
				});
				holder.explainText.setText(coupon.getNotes());
				holder.couponTimeText.setText(new StringBuffer("有效期至:").append(coupon.getExpire_date()));
				holder.priceText.setText(coupon.getCash_amount());
				// Tapping anywhere on the coupon body opens its detail page with the same request
				// code 32 as the share route.
				holder.couponLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, CouponDetailActivity.class);
						intent.putExtra(CouponData.COUPON_ID, coupon.getCoupon_id());
						((Activity) context).startActivityForResult(intent, 32);
						((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
					}
				});
			}
		}
	}

	@Override
	public CouponAdapter3.CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only produces types 0 and 1, so the null fallback is not returned for
        // types it yields.
        CouponViewHolder holder = null;
        if (viewType == 0) {
			View itemView = inflater.inflate(R.layout.item_coupon_top, parent, false);
			holder = new CouponViewHolder(context, viewType, itemView);
		} else if (viewType == 1) {
			View itemView = inflater.inflate(R.layout.item_coupon, parent, false);
			holder = new CouponViewHolder(context, viewType, itemView);
		}
		return holder;
	}

	/**
	 * Switches the footer between a spinning-icon refreshing state and its idle pull-to-load text;
	 * it does nothing until a footer has been bound.
	 */
	public void setRefreshing(boolean refreshing) {
		if (footerText != null) {
			if (refreshing) {
                this.footerIcon.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(context, R.anim.updating);
                footerIcon.startAnimation(animation);
				footerText.setText("正在刷新...");
			} else {
                this.footerIcon.clearAnimation();
                this.footerIcon.setVisibility(View.GONE);
				footerText.setText(R.string.pull_down_load_more);
			}
		}
	}

	/**
	 * 设置顶部的优惠券
	 * @param  data
	 */
	public void setTopCoupons(ArrayList<CouponData> data) {
		// A non-null list is copied, so later adds or removals on the caller's list do not affect
		// rows. Null empties the existing list without setting the field to null, and is ignored
		// if no list was ever set.
		if (data != null) {
			this.topCoupons = new ArrayList<>(data);
			notifyDataSetChanged();
		} else {
			if (this.topCoupons != null){
				this.topCoupons.clear();
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public int getItemCount() {
        // One extra row is always counted for the footer, so an adapter with no data still has one
        // row.
        int count = topCoupons != null ? topCoupons.size() + items.size() : items.size();
		return count + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Positions below the top-bag count are type 0, and everything after them, including the
		// footer, is type 1; a null or empty topCoupons makes every row type 1.
		if (topCoupons != null) {
			if (position >= topCoupons.size()) {
				return 1;
			}
			return 0;
		}
		return 1;
	}

	/**
	 * Holds views for both row layouts. The constructor looks up only those of its viewType, so
	 * the other set of fields stays null and binding for that type must not touch them.
	 */
	public static class CouponViewHolder extends RecyclerView.ViewHolder {
		private View itemContent;
		private View moreLayout;
		private ImageView footerImage;
		private TextView footerText;
		private View couponAboveLayout;
		private View couponLayout;
		private TextView merchantName;
		private AlignTextView explainText;
		private TextView couponTimeText;
		private TextView priceText;
		private ImageView dueRightImage;
		private View noLayout;
		private TextView receiveButton;
		private TextView noTag;
		private TextView noText;
		private TextView couponToReceiveText;
		private View couponTopLayout;
		private View topContentLayout;
		private TextView topNameText;
		private TextView topReceiveText;
		private ImageView topImage;
		private View detailLayout;
		private TextView examineDetailText;
		private View takeLayout;
		private TextView immediatelyReceiveText;

		public CouponViewHolder(Context context, int viewType, View itemView) {
			super(itemView);
			if (viewType == 0) {
				couponTopLayout = itemView.findViewById(R.id.coupon_top_layout);
				topContentLayout = itemView.findViewById(R.id.top_cotent_layout);
				topNameText = (TextView) itemView.findViewById(R.id.name_tv);
				topReceiveText = (TextView) itemView.findViewById(R.id.receive_tv);
				topImage = (ImageView) itemView.findViewById(R.id.top_image);
				detailLayout = itemView.findViewById(R.id.detail_layout);
				examineDetailText = (TextView) itemView.findViewById(R.id.examine_detail_tv);
				takeLayout = itemView.findViewById(R.id.take_layout);
				immediatelyReceiveText = (TextView) itemView.findViewById(R.id.immediately_to_receive_tv);
				ViewUtils.setSecondaryTypeface(new TextView[]{topNameText, topReceiveText, examineDetailText, immediatelyReceiveText});
			} else {
				itemContent = itemView.findViewById(R.id.item_content);
				moreLayout = itemView.findViewById(R.id.more_layout);
				footerImage = (ImageView) itemView.findViewById(R.id.load_more_footer_img);
				footerText = (TextView) itemView.findViewById(R.id.load_more_footer_txt);
				couponAboveLayout = itemView.findViewById(R.id.coupon_above_layout);
				couponLayout = itemView.findViewById(R.id.coupon_layout);
				merchantName = (TextView) itemView.findViewById(R.id.merchant_name);
				explainText = (AlignTextView) itemView.findViewById(R.id.explain_spot_tv);
				couponTimeText = (TextView) itemView.findViewById(R.id.coupon_time);
				priceText = (TextView) itemView.findViewById(R.id.price_tv);
				dueRightImage = (ImageView) itemView.findViewById(R.id.img_coupon_yes_due_right);
				// The due marker is hidden once at creation and is not shown again by this
				// adapter.
				dueRightImage.setVisibility(View.GONE);
				noLayout = itemView.findViewById(R.id.no_rl);
				receiveButton = (TextView) itemView.findViewById(R.id.receive_btn);
				noTag = (TextView) itemView.findViewById(R.id.no_tag);
				noText = (TextView) itemView.findViewById(R.id.no_tv);
				couponToReceiveText = (TextView) itemView.findViewById(R.id.coupon_to_receive_tv);
				ViewUtils.setSecondaryTypeface(new TextView[]{footerText, merchantName, explainText, couponTimeText, priceText, receiveButton, noText, couponToReceiveText});
			}
		}
	}

}
