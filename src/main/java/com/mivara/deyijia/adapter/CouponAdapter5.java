/*
 * Shows a gift-bag coupon list as a RecyclerView with one header row, one row per CouponData and a
 * load-more footer. getItemViewType maps position 0 to the header, the last position to the footer
 * and everything between to a coupon. onBindViewHolder reads coupon p - 1 for position p. The
 * header's links open the rules, welfare or login screens, and its receive-all button calls
 * validateCoupon on the hosting GiftBagActivity, so the context must be that activity. The footer
 * shows the loadState inherited from BaseRecyclerAdapter and is refreshed whenever its loading
 * image attaches to or detaches from the window.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.GiftBagActivity;
import com.mivara.deyijia.activity.LoginActivity;
import com.mivara.deyijia.activity.MyWelfareActivity;
import com.mivara.deyijia.activity.PrivilegeDetailActivity;
import com.mivara.deyijia.activity.ReceiveRulesActivity;
import com.mivara.deyijia.data.CouponData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.makeramen.roundedimageview.RoundedImageView;

public class CouponAdapter5 extends com.mivara.deyijia.base.BaseRecyclerAdapter<CouponAdapter5.CouponViewHolder, CouponData> {
    private Context context;
    private LayoutInflater inflater;

    public CouponAdapter5(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(CouponViewHolder h, int p) {
        final int viewType = getItemViewType(p);
        if (viewType == 0) {
            // The header's bottom background shows only while the coupon list is empty, that is,
            // while getItemCount is 2.
            if (items.size() == 0) {
                h.bottomBgImage.setVisibility(View.VISIBLE);
            } else {
                h.bottomBgImage.setVisibility(View.GONE);
            }
        } else if (viewType == 1) {
            // Position p maps to items[p - 1] because the header takes position 0. For example,
            // with 3 coupons, positions 1 to 3 read indexes 0 to 2.
            final CouponData coupon = items.get(p - 1);
            // Only the first coupon row gets the top background image and the second divider. The
            // other rows set a transparent background and the third divider, which also undoes the
            // first-row look when a holder is reused at another position.
            if (p == 1) {
                h.segmentationImage.setImageResource(R.drawable.img_coupon_segmentation2);
                h.itemBgLayout.setBackgroundResource(R.drawable.img_gift_bag_top_bg3);
            } else {
                h.segmentationImage.setImageResource(R.drawable.img_coupon_segmentation3);
                h.itemBgLayout.setBackgroundColor(Color.TRANSPARENT);
            }
            // Type id "1" selects one tag image and every other value selects the other;
            // getTypeid() must be non-null.
            if (coupon.getTypeid().equals("1")) { // 减免卡
                h.typeImage.setImageResource(R.drawable.icon_mitigate_tag_nor_bg);
            } else { // 专属卡
                h.typeImage.setImageResource(R.drawable.icon_exclusive_tag_nor_bg);
            }

            h.merchantNameText.setText(coupon.getCoupon_name());
            h.explainText.setText(coupon.getReal_supplier_data());
            h.couponTimeText.setText(coupon.getReal_suppliers_time());
            // Exactly one of the two price views is visible: the numeric price when present,
            // otherwise the Chinese-text price. Both visibilities are set on every bind because
            // holders are reused.
            if (coupon.getPrice() != null) {
                h.priceText.setText(coupon.getPrice());
                h.chinesePriceText.setVisibility(View.GONE);
                h.priceText.setVisibility(View.VISIBLE);
            } else {
                h.priceText.setVisibility(View.GONE);
                h.chinesePriceText.setVisibility(View.VISIBLE);
                h.chinesePriceText.setText(coupon.getPrice_chinese());
            }
            h.fullReductionText.setText(coupon.getUse_condition());
            String img = coupon.getTop_cover();
            ImageLoader2.displayImage(h.couponImage, img);

            h.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen opens only when ActivityStack holds no
                    // PrivilegeDetailActivity, so repeated taps do not stack copies.
                    if (!ActivityStack.getInstance().containsActivity(PrivilegeDetailActivity.class)) {
                        Intent intent = new Intent(context, PrivilegeDetailActivity.class);
                        intent.putExtra(CouponData.COUPON_ID, coupon.getCoupon_id());
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                }
            });
        } else if (viewType == 2) {
            // Copied into a final local so the attach-state listener below can use it.
            final TextView loadingText = h.loadingText;
            // With no coupons the footer is hidden, leaving only the header on screen.
            if (items.size() == 0) {
                h.footerView.setVisibility(View.GONE);
            } else {
                h.footerView.setVisibility(View.VISIBLE);
            }
            // The footer's text and loading animation are not set here. updateFooter applies the
            // current loadState each time the loading image is attached to or detached from the
            // window.
            h.footerImage.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    updateFooter(v, loadingText, true, viewType);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    updateFooter(v, loadingText, false, viewType);
                }
            });
        }
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only 0, 1 or 2, so one branch always creates the holder.
        CouponViewHolder holder = null;
        View v = null;
        if (viewType == 0) {
            v = inflater.inflate(R.layout.item_gift_bag_one, parent, false);
            holder = new CouponViewHolder(v, viewType);
        } else if (viewType == 1){
            v = inflater.inflate(R.layout.item_discount_coupon, parent, false);
            holder = new CouponViewHolder(v, viewType);
        } else if (viewType == 2) {
            v = inflater.inflate(R.layout.item_bottom_more, parent, false);
            holder = new CouponViewHolder(v, viewType);
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        // One header and one footer surround the coupons. For example, 3 coupons give 5 rows, and
        // an empty list still gives 2.
        return items.size() + 2;
    }

    // 0: gift bag header, 1: coupon item, 2: load-more footer
    @Override
    public int getItemViewType(int position) {
        // Position 0 is tested first, so with no coupons position 0 is the header and position 1
        // (getItemCount() - 1) is the footer.
        if (position == 0) {
            return 0;
        } else if(position == getItemCount() - 1) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * One class serves all three row types. Only the fields for the type passed to the constructor
     * are looked up, and the rest stay null, so onBindViewHolder must touch only the fields of the
     * row's own type.
     */
    public static class CouponViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout topLayout;
        private TextView topText;
        private RelativeLayout itemLayout;
        private RelativeLayout itemBgLayout;
        private RoundedImageView couponImage;
        private TextView merchantNameText;
        private TextView priceText;
        private TextView chinesePriceText;
        private TextView fullReductionText;
        private TextView explainText;
        private TextView couponTimeText;
        private ImageView typeImage;
        private ImageView stampImage;
        private View bgView;
        private ImageView segmentationImage;
        private View footerView;
        private ImageView footerImage;
        private TextView loadingText;
        private TextView myCouponsText;
        private TextView getRulesText;
        private Button receiveAllButton;
        private ImageView topBgImage;
        private ImageView bottomBgImage;

        public CouponViewHolder(View v, int viewType) {
            super(v);
            if (viewType == 0) {
                topBgImage = (ImageView) v.findViewById(R.id.img_gift_bag_top_bg1);
                bottomBgImage = (ImageView) v.findViewById(R.id.img_bottom_bg);
                receiveAllButton = (Button) v.findViewById(R.id.btn_all_receive);
                getRulesText = (TextView) v.findViewById(R.id.tv_get_rules);
                myCouponsText = (TextView) v.findViewById(R.id.tv_my_coupons);
                ViewUtils.setSecondaryTypeface(getRulesText, myCouponsText);
                AppUtil.setUnderlineText(getRulesText, "领取规则");
                AppUtil.setUnderlineText(myCouponsText, "我的优惠券");

                // The holder is a static class with no access to the adapter's context field, so
                // the header listeners use the inflated view's context instead.
                final Context context = getRulesText.getContext();
                getRulesText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ReceiveRulesActivity.class);
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                });
                myCouponsText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the rules link, the coupons screen needs login; logged-out users
                        // are sent to LoginActivity, and MyWelfareActivity is not opened twice.
                        if (App.userManager.isLoggedIn()) {
                            if (!ActivityStack.getInstance().containsActivity(MyWelfareActivity.class)) {
                                Intent intent = new Intent(context, MyWelfareActivity.class);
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
                receiveAllButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (App.userManager.isLoggedIn()) {
                            // The context is cast to GiftBagActivity, so this header only works
                            // when that activity hosts the list.
                            GiftBagActivity giftBagActivity = (GiftBagActivity) context;
                            giftBagActivity.validateCoupon();
                        } else {
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                        }
                    }
                });
            } else if (viewType == 1){
                topLayout = (LinearLayout) v.findViewById(R.id.ll_top);
                itemLayout = (RelativeLayout) v.findViewById(R.id.rl_item);
                itemBgLayout = (RelativeLayout) v.findViewById(R.id.rl_item_bg);
                topText = (TextView) v.findViewById(R.id.tv_top);
                couponImage = (RoundedImageView) v.findViewById(R.id.img_coupon);
                merchantNameText = (TextView) v.findViewById(R.id.tv_merchant_name);
                priceText = (TextView) v.findViewById(R.id.tv_price);
                chinesePriceText = (TextView) v.findViewById(R.id.tv_chinese);
                fullReductionText = (TextView) v.findViewById(R.id.tv_full_reduction);
                explainText = (TextView) v.findViewById(R.id.al_tv_explain_spot);
                couponTimeText = (TextView) v.findViewById(R.id.tv_coupon_time);
                typeImage = (ImageView) v.findViewById(R.id.img_type);
                stampImage = (ImageView) v.findViewById(R.id.img_stamp);
                bgView = v.findViewById(R.id.view_bg);
                segmentationImage = (ImageView) v.findViewById(R.id.img_coupon_segmentation1);

                // These settings are applied once per holder and onBindViewHolder never changes
                // them, so every coupon row keeps the type tag visible and bgView hidden.
                priceText.setTypeface(App.arialTypeface);
                typeImage.setVisibility(View.VISIBLE);
                bgView.setVisibility(View.GONE);

                ViewUtils.setSecondaryTypeface(topText, fullReductionText, couponTimeText, merchantNameText,
                        chinesePriceText);
            } else {
                footerView = v.findViewById(R.id.item_bottom_more_rl_root);
                // The footer background and message colour are fixed at creation; only the message
                // text and image visibility change later, in updateFooter.
                footerView.setBackgroundResource(R.color.zred7);
                loadingText = (TextView) v.findViewById(R.id.item_bottom_more_tv_msg);
                footerImage = (ImageView) v.findViewById(R.id.item_bottom_more_iv_loading);

                loadingText.setTypeface(App.fallbackTypeface);
                loadingText.setTextColor(ContextCompat.getColor(v.getContext(), R.color.zyyellow24));
            }
        }
    }

    // load state: 0 = more to load, 1 = loading, 2 = all loaded
    private void updateFooter(View v, final TextView loadingText, boolean isAttach, int viewType) {
        if (viewType == 2) {
            // While attached, the message is always visible; the loading image v is visible and
            // animated only in STATE_LOADING.
            if (isAttach) {
                loadingText.setVisibility(View.VISIBLE);

                if (loadState == STATE_NORMAL) {
                    v.setVisibility(View.GONE);
                    loadingText.setText(R.string.pull_down_load_more);
                    stopLoadAnimation(v);
                } else if (loadState == STATE_LOADING) {
                    v.setVisibility(View.VISIBLE);
                    loadingText.setText(R.string.pull_down_loading);
                    startLoadAnimation(context, v);
                } else if (loadState == STATE_NO_MORE) {
                    v.setVisibility(View.GONE);
                    loadingText.setText(R.string.load_all);
                    stopLoadAnimation(v);
                }
            } else {
                // On detach both views are hidden and the animation is stopped, so no animation
                // keeps running for a footer that is off screen.
                loadingText.setVisibility(View.GONE);
                v.setVisibility(View.GONE);
                stopLoadAnimation(v);
            }
        }
    }

    public boolean canLoadMore() {
        // Every state except STATE_LOADING returns true, STATE_NO_MORE included, so callers must
        // check for the end of the data themselves.
        if (loadState != STATE_LOADING) {
            return true;
        }
        return false;
    }

    public boolean isLoading() {
        // Always returns the opposite of canLoadMore.
        if (loadState == STATE_LOADING) {
            return true;
        }
        return false;
    }
}
