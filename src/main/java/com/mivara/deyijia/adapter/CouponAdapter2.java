/*
 * Shows a coupon bag as a RecyclerView list where position 0 is a header image and each later
 * position shows coupon position - 1. bindCouponData must run first, because it copies the bag's
 * received and share flags, header URL and section boundaries into fields that onBindViewHolder
 * reads for every row. Rows up to unusedLastIndex form the first section and later rows the
 * second. The received flag decides whether a row shows coupon details or the claim layout, whose
 * button calls back into the hosting CouponBagDetailActivity. Tapping a coupon opens its detail
 * screen for a result.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.CouponBagDetailActivity;
import com.mivara.deyijia.activity.CouponDetailActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.CouponData;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class CouponAdapter2 extends BaseRecyclerAdapter<CouponAdapter2.CouponViewHolder, CouponData> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Last bag passed to bindCouponData; it starts as an empty CouponData so the field is not null
     * before the first bind.
     */
    private CouponData bagData = new CouponData();
    /**
     * Child index of the last coupon in the first section, i.e. the unused size minus 1; it is -1
     * when that section is empty.
     */
    private int unusedLastIndex;
    /**
     * Child index where the used count ends, counted on from unusedLastIndex; within the second
     * section, rows up to it and rows after it get different right-hand images.
     */
    private int usedLastIndex;
    /**
     * Compared with 1 as a received flag; together with shareActive and isShared it picks the
     * layout and button of each coupon row.
     */
    private int isReceived;
    private String topPicUrl;
    private int shareActive;
    private int isShared;

    public CouponAdapter2(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * 是否可以分享
     */
    public boolean isShareAvailable() {
        // This matches the check in onBindViewHolder that shows the share button instead of the
        // claim button, with the extra demand that isReceived is exactly 0.
        return shareActive == 1 && isShared == 0 && isReceived == 0;
    }

    @Override
    public void onBindViewHolder(final CouponViewHolder couponViewHolder, int position) {
        // Type 0 is the header row at position 0; type 1 covers every coupon row.
        int type = getItemViewType(position);
        if (type == 0) {
            // The image is centred while loading and after a failure or cancel; only a completed
            // load switches to FIT_XY so the picture fills the header.
            ImageLoader2.displayImage(couponViewHolder.topImage, topPicUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingCancelled(String s, View view) {
                    ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER);
                }

                @Override
                public void onLoadingStarted(String s, View view) {
                    ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER);
                }
            });
        } else if (type == 1) {
            // Position 0 is the header, so coupon rows are shifted by one: position 3 shows
            // items[2].
            final int childPosition = position - 1;
            final CouponData coupon = items.get(childPosition);

            // Example: 2 unused and 3 used coupons give unusedLastIndex 1 and usedLastIndex 4, so
            // child indices 0 and 1 take this branch and 2 onward the second-section branch.
            if (childPosition <= unusedLastIndex) {
                if (isReceived == 1) {
                    couponViewHolder.isGetLayout.setVisibility(View.VISIBLE);
                    couponViewHolder.noGetLayout.setVisibility(View.GONE);
                    // First-section rows use the not-due image and hide the right-hand image,
                    // which the second section shows.
                    couponViewHolder.noDueImage.setImageResource(R.drawable.img_coupon_no_due);
                    couponViewHolder.yesDueRightImage.setVisibility(View.GONE);
                    // Only the first coupon carries the section heading; the else branch hides it
                    // again because a recycled holder may still show it from an earlier row.
                    if (childPosition == 0) {
                        couponViewHolder.couponAboveLayout.setVisibility(View.VISIBLE);
                        couponViewHolder.statusText.setText("已领取的券");
                    } else {
                        couponViewHolder.couponAboveLayout.setVisibility(View.GONE);
                    }
                    // Colours are set on every bind so a holder reused from the second section
                    // loses its grey styling.
                    couponViewHolder.priceText.setTextColor(context.getResources().getColor(R.color.orange3));
                    AppUtil.setTextWithDrawable(context, couponViewHolder.priceText, R.drawable.icon_rmb_price_2, 0,
                            coupon.getCash_amount());
                    couponViewHolder.merchantName.setTextColor(context.getResources().getColor(R.color.black9));
                    couponViewHolder.merchantName.setText(coupon.getSupplier_name());
                    couponViewHolder.explainSpot.setText(coupon.getNotes());
                    couponViewHolder.couponTime.setText(new StringBuffer("有效期至:")
                            .append(coupon.getExpire_date()));
                    couponViewHolder.priceText.setText(coupon.getCash_amount());
                    couponViewHolder.noText.setText(coupon.getCoupon_serial());
                } else {
                    // For an unreceived bag the coupon details stay hidden and only the first row
                    // shows a button: share while the share campaign is active and not yet used,
                    // otherwise a direct claim.
                    if (shareActive == 1 && isShared == 0) {
                        couponViewHolder.isGetLayout.setVisibility(View.GONE);
                        couponViewHolder.noGetLayout.setVisibility(View.VISIBLE);
                        if (childPosition == 0) {
                            couponViewHolder.noGetButton.setVisibility(View.VISIBLE);
                            couponViewHolder.noGetButton.setImageResource(R.drawable.btn_share_get_coupon_bg);
                            // Both click handlers cast context to CouponBagDetailActivity, so the
                            // adapter must be created with that activity for these buttons to
                            // work.
                            couponViewHolder.noGetButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ((CouponBagDetailActivity) context).openShare();
                                }
                            });
                        } else {
                            couponViewHolder.noGetButton.setVisibility(View.GONE);
                        }

                    } else {
                        couponViewHolder.isGetLayout.setVisibility(View.GONE);
                        couponViewHolder.noGetLayout.setVisibility(View.VISIBLE);
                        if (childPosition == 0) {
                            couponViewHolder.noGetButton.setVisibility(View.VISIBLE);
                            couponViewHolder.noGetButton.setImageResource(R.drawable.btn_get_coupon_bg);
                            couponViewHolder.noGetButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ((CouponBagDetailActivity) context).requestCoupon();
                                }
                            });
                        } else {
                            couponViewHolder.noGetButton.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                // Second section: every child index after unusedLastIndex.
                if (isReceived == 1) {

                    couponViewHolder.isGetLayout.setVisibility(View.VISIBLE);
                    couponViewHolder.noGetLayout.setVisibility(View.GONE);
                    couponViewHolder.noDueImage.setImageResource(R.drawable.img_coupon_yes_due);
                    couponViewHolder.yesDueRightImage.setVisibility(View.VISIBLE);
                    // With unusedLastIndex at -1 (no unused coupons), child 0 is the first row
                    // here and gets this heading.
                    if (childPosition == unusedLastIndex + 1) {
                        couponViewHolder.couponAboveLayout.setVisibility(View.VISIBLE);
                        couponViewHolder.statusText.setText("已失效的券");
                    } else {
                        couponViewHolder.couponAboveLayout.setVisibility(View.GONE);
                    }
                    // In the example above, child indices 2 to 4 get the first right-hand image
                    // and 5 onward the other.
                    if (childPosition <= usedLastIndex) {
                        couponViewHolder.yesDueRightImage.setImageResource(R.drawable.img_coupon_no_due_right);
                    } else {
                        couponViewHolder.yesDueRightImage.setImageResource(R.drawable.img_coupon_yes_due_right);
                    }
                    // Second-section rows are drawn in grey with the crossed-out price icon.
                    couponViewHolder.priceText.setTextColor(context.getResources().getColor(R.color.gray14));
                    AppUtil.setTextWithDrawable(context, couponViewHolder.priceText, R.drawable.icon_rmb_price_off_2, 0,
                            coupon.getCash_amount());
                    couponViewHolder.merchantName.setTextColor(context.getResources().getColor(R.color.gray14));
                    couponViewHolder.merchantName.setText(coupon.getSupplier_name());
                    couponViewHolder.explainSpot.setText(coupon.getNotes());
                    couponViewHolder.couponTime.setText(new StringBuffer("有效期至:")
                            .append(coupon.getExpire_date()));
                    couponViewHolder.priceText.setText(coupon.getCash_amount());
                    couponViewHolder.noText.setText(coupon.getCoupon_serial());

                } else {
                    // For an unreceived bag second-section rows show the not-received layout with
                    // no button.
                    couponViewHolder.isGetLayout.setVisibility(View.GONE);
                    couponViewHolder.noGetLayout.setVisibility(View.VISIBLE);
                    couponViewHolder.noGetButton.setVisibility(View.GONE);
                }
            }
            // The detail listener is attached to every coupon row whatever its state and captures
            // this row's coupon for its id.
            couponViewHolder.couponLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context,
                            CouponDetailActivity.class
                    );
                    // Request code 32 is what the hosting activity receives in its result
                    // callback.
                    intent.putExtra(CouponData.COUPON_ID, coupon.getCoupon_id());
                    ((Activity) context).startActivityForResult(intent, 32);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                }
            });
        }
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        CouponViewHolder couponViewHolder = null;
        // Any viewType other than 0 or 1 returns null; getItemViewType produces only those two.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_my_coupon_top, viewGroup, false);
            couponViewHolder = new CouponViewHolder(context, viewType, view);
        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_coupon_detail, viewGroup, false);
            couponViewHolder = new CouponViewHolder(context, viewType, view);
        }
        return couponViewHolder;
    }


    /**
     * Replaces the list with the bag's coupons and recomputes the section boundaries; a null bag
     * is ignored and leaves the previous state in place.
     */
    public void bindCouponData(CouponData data) {
        if (data == null)
            return;
        this.bagData = data;
        // Both boundaries are child indices, so the unused size becomes an inclusive last index
        // and the used size extends it.
        this.unusedLastIndex = bagData.getUnUserdSize() - 1;
        this.usedLastIndex = unusedLastIndex + bagData.getUsedSize();
        this.isReceived = data.getIs_get();
        topPicUrl = bagData.getTop_pic();
        shareActive = data.getIs_share_active();
        isShared = data.getIs_shared();
        // Old items are cleared before the new ones are added, so a second call replaces the list
        // rather than appending to it.
        getItems().clear();
        // With no coupons nothing is added, so the list is refreshed here to drop the cleared rows
        // and leave only the header.
        if (data.getCoupons().size() == 0) {
            notifyDataSetChanged();
        } else {
            addItems(data.getCoupons());
        }

    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty bag still shows the top image.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every later position is a coupon row.
        if (position > 0) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Holds views for either row type. Header holders resolve only topImage and leave every coupon
     * field null, which is why onBindViewHolder touches only topImage for type 0.
     */
    public static class CouponViewHolder extends RecyclerView.ViewHolder {
        private TextView merchantName;
        private TextView explainSpot;
        private TextView couponTime;
        private TextView noText;
        private TextView priceText;
        private TextView receiveButton;
        private TextView noTag;
        private ImageView noDueImage;
        private ImageView yesDueRightImage;
        private View isGetLayout;
        private View noGetLayout;
        private View noRelativeLayout;
        private ImageView noGetButton;
        private ImageView topImage;
        private ImageView couponNoGetLayout;
        public View couponLayout;
        private View couponAboveLayout;
        private TextView toReceiveText;
        private TextView statusText;

        public CouponViewHolder(Context context, int viewType, View itemView) {
            super(itemView);

            if (viewType == 0) {
                topImage = (ImageView) itemView.findViewById(R.id.my_coupon_top_ic);
            } else {
                isGetLayout = itemView.findViewById(R.id.is_get_layout);
                couponLayout = itemView.findViewById(R.id.coupon_layout);
                couponAboveLayout = itemView.findViewById(R.id.coupon_above_layout);
                merchantName = (TextView) itemView.findViewById(R.id.merchant_name);
                explainSpot = (TextView) itemView.findViewById(R.id.explain_spot_tv);
                couponTime = (TextView) itemView.findViewById(R.id.coupon_time);
                priceText = (TextView) itemView.findViewById(R.id.price_tv);
                yesDueRightImage = (ImageView) itemView.findViewById(R.id.img_coupon_yes_due_right);
                noDueImage = (ImageView) itemView.findViewById(R.id.img_coupon_no_due);
                noRelativeLayout = itemView.findViewById(R.id.no_rl);
                receiveButton = (TextView) itemView.findViewById(R.id.receive_btn);
                // The receive button stays invisible but keeps its space, and toReceiveText is
                // removed entirely; onBindViewHolder does not change either of them.
                receiveButton.setVisibility(View.INVISIBLE);
                noTag = (TextView) itemView.findViewById(R.id.no_tag);
                noText = (TextView) itemView.findViewById(R.id.no_tv);
                toReceiveText = (TextView) itemView.findViewById(R.id.coupon_to_receive_tv);
                toReceiveText.setVisibility(View.GONE);
                statusText = (TextView) itemView.findViewById(R.id.status_tv);
                noGetLayout = itemView.findViewById(R.id.no_get_layout);
                noGetButton = (ImageView) itemView.findViewById(R.id.no_get_btn);
                couponNoGetLayout = (ImageView) itemView.findViewById(R.id.coupon_no_get_layout);

                ViewUtils.setSecondaryTypeface(new TextView[]{merchantName, explainSpot, couponTime, priceText, receiveButton, noText, toReceiveText, statusText});


            }
        }
    }
}
