/*
 * Renders a merchant's page as one RecyclerView list: a header row at position 0 with the
 * merchant's details, then one row per discounted goods item held in the inherited items list,
 * then a single footer row. setMerchantDetail supplies the header data and rebinds everything,
 * while the goods come through the base adapter. When the footer binds with goods present, it
 * stores its label and image views in fields. setRefreshing later animates and relabels those
 * views and flips the flag that isIdle reports. Click handlers cast the stored context to Activity
 * for the slide-in transition, so the adapter must be built with an Activity.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.ActiveDetailActivity;
import com.mivara.deyijia.activity.ChatMessageActivity;
import com.mivara.deyijia.activity.CouponBagDetailActivity;
import com.mivara.deyijia.activity.CouponDetailActivity;
import com.mivara.deyijia.activity.GoodsCategoryActivity;
import com.mivara.deyijia.activity.GoodsDetailsActivity;
import com.mivara.deyijia.activity.LoginActivity;
import com.mivara.deyijia.activity.SceneBillActivity;
import com.mivara.deyijia.activity.WelfareDetailWhiteActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.CouponData;
import com.mivara.deyijia.data.DiscountGoods;
import com.mivara.deyijia.data.FocusData;
import com.mivara.deyijia.data.GWDatas;
import com.mivara.deyijia.data.GoodsMerchantDetailData;
import com.mivara.deyijia.data.out.DataBuy;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.ShapeTextView;
import com.makeramen.roundedimageview.RoundedImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * Position 0 is view type 0 (header) and every later position is type 1. Type 1 covers both goods
 * rows and the trailing footer, which onBindViewHolder tells apart by position alone.
 */
public class MerchantDetailAdapter2 extends BaseRecyclerAdapter<MerchantDetailAdapter2.GoodsViewHolder, DiscountGoods> {

    private LayoutInflater inflater;
    private GoodsMerchantDetailData merchantDetail;
    private ArrayList<FocusData> focusList = new ArrayList<>();
    private ArrayList<DiscountGoods> discountGoods;
    /**
     * Fixed row counts around the goods list, summed into getItemCount. Goods rows index items
     * with position - 1, which matches only a headCount of 1.
     */
    private int headCount = 1;
    private int footCount = 1;
    /**
     * Set by startRefreshing and stopRefreshing and read by isIdle. setRefreshing changes it only
     * while footer views are held.
     */
    private boolean refreshing = false;
    private Context context;
    /**
     * Point at the footer row's label and icon once the footer has bound with at least one goods
     * item. They are nulled again when it binds with an empty list, and setRefreshing does nothing
     * while they are null.
     */
    private TextView footerText;
    private ImageView footerImage;
    /**
     * Read only while the header row binds, to hide or show the bill button.
     */
    private boolean billHidden;

    public MerchantDetailAdapter2(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Does not notify the adapter, so the new value shows only after the header rebinds, for
     * example through setMerchantDetail.
     */
    public void setBillHidden(boolean isHide){
        this.billHidden = isHide;
    }

    /**
     * True only after the footer has bound with goods present and has not since rebound with an
     * empty list. Callers can use it to tell whether setRefreshing will have any effect.
     */
    public boolean hasFooterText(){
        return footerText != null;
    }

    @Override
    public GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GoodsViewHolder holder = null;
        View convertView;
        if (viewType == 0) {
            convertView = inflater.inflate(R.layout.item_merchant_detail_head, parent, false);
            holder = new GoodsViewHolder(viewType, convertView);
        }else if(viewType == 1){
            convertView = inflater.inflate(R.layout.item_active_detail_seckill_goods, parent, false);
            holder = new GoodsViewHolder(viewType, convertView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final GoodsViewHolder holder, int position) {
        // The type is worked out again from the position rather than read from the holder; both
        // follow the same position rule.
        int type = this.getItemViewType(position);
        if(type == 0){
            // While no merchant data has been set, the header binds nothing and keeps the layout's
            // defaults until setMerchantDetail supplies data.
            if(merchantDetail != null){
                if(!TextUtils.isEmpty(merchantDetail.getSupplier_images())){
                    // The banner image is loaded only for a non-empty URL and sized to the screen
                    // width.
                    ImageLoader2.displayImage(holder.headImage, merchantDetail.getSupplier_images(), App.screenWidth);
                }
                // Only the completion callback acts. It switches the logo to FIT_XY so the loaded
                // bitmap fills the view, and the other callbacks are left empty.
                ImageLoader2.displayImage(holder.headCenterImage, merchantDetail.getLogo(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        holder.headCenterImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }
                }, false);
                holder.addressInfoText.setText(merchantDetail.getAddress());
                holder.merchantNameText.setText(merchantDetail.getSupplier_name());
                holder.phoneNumberText.setText(merchantDetail.getPhone());
                // Opens the bill screen only if no SceneBillActivity is already on the activity
                // stack, so repeated taps do not stack a second one.
                holder.billButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ActivityStack.getInstance().containsActivity(SceneBillActivity.class)) {
                            Intent intent = new Intent(context, SceneBillActivity.class);
                            DataBuy dataBuy = new DataBuy();
                            // The merchant's discount decides how the buy data is filled. A
                            // non-empty cate_id copies the discount's name, type, thresholds and
                            // ratio, with a buy count of 1. An empty cate_id falls back to the
                            // merchant id, with discount type "0" and a count of 1.
                            DiscountGoods discountGoods = merchantDetail.getDiscount();
                            dataBuy.setSupplier_name(merchantDetail.getSupplier_name());
                            if(!TextUtils.isEmpty(discountGoods.getCate_id())){
                                dataBuy.setSupplier_id(discountGoods.getSupplier_id());
                                dataBuy.setBuy_count(1);
                                dataBuy.setDiscount_name(discountGoods.getTitle());
                                dataBuy.setDiscount_type(discountGoods.getCate_id());
                                dataBuy.setFull_amount(discountGoods.getFull_amount());
                                dataBuy.setDiscount_ratio(discountGoods.getDiscount_ratio());
                                dataBuy.setFull_cut(discountGoods.getFull_cut());
                                dataBuy.setGroupon_id(discountGoods.getSupplier_id());
                            }else{
                                dataBuy.setSupplier_id(merchantDetail.getId());
                                dataBuy.setDiscount_type("0");
                                dataBuy.setBuy_count(1);
                            }
                            // Every bill opened from this header carries order type "4", whichever
                            // branch ran above.
                            dataBuy.setOrder_type("4");
                            intent.putExtra("datas", dataBuy);
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                        }
                    }
                });
                // Both branches set clickability and visibility, because a reused header holder
                // may carry the other state. INVISIBLE keeps the button's space in the layout.
                if (billHidden) {
                    holder.billButton.setClickable(false);
                    holder.billButton.setVisibility(View.INVISIBLE);
                }else {
                    holder.billButton.setClickable(true);
                    holder.billButton.setVisibility(View.VISIBLE);
                }

                //拨打电话
                holder.callText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The number is read back from the displayed text, so the call uses
                        // whatever the header shows. An empty number starts nothing. ACTION_CALL
                        // dials directly, which Android allows only with the CALL_PHONE
                        // permission.
                        String phone = holder.phoneNumberText.getText().toString();
                        if (!TextUtils.isEmpty(phone)) {
                            Intent intent = new Intent(android.content.Intent.ACTION_CALL,
                                    Uri.parse("tel:" + phone));
                            context.startActivity(intent);
                        }
                    }
                });

                //联系商户客服，未登录时跳转登录
                holder.serviceText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When logged in, it first finishes any open chat screen so only one
                        // exists. It then opens chat with role id "4", the merchant id as uid and
                        // the whole merchant object. Otherwise it opens the login screen instead.
                        if (App.userManager.isLoggedIn()) {
                            ActivityStack.getInstance().finishActivitiesByClass(ChatMessageActivity.class);
                            Intent intent = new Intent(context, ChatMessageActivity.class);
                            intent.putExtra("roleid", String.valueOf(4));
                            intent.putExtra("uid", merchantDetail.getId());
                            intent.putExtra("goodsMerchant_data", merchantDetail);
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                        } else {
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                        }
                    }
                });

                //商户简介
                String info = merchantDetail.getInfo();
                // With no intro text, the intro section is hidden and no more-details listeners
                // are attached.
                if (TextUtils.isEmpty(info)) {
                    holder.merchantDetailLayout.setVisibility(View.GONE);
                } else {
                    // An info_hide of exactly "0" shows the intro expanded. Any other value,
                    // including empty, starts collapsed with the expand strip visible. For
                    // example, "1" shows the strip, and tapping it expands the intro and hides the
                    // strip.
                    if (!TextUtils.isEmpty(merchantDetail.getInfo_hide()) && merchantDetail.getInfo_hide().equals("0")) {
                        holder.merchantDetailLayout.setVisibility(View.VISIBLE);
                        holder.moreDetailLayout.setVisibility(View.GONE);
                    } else {
                        holder.merchantDetailLayout.setVisibility(View.GONE);
                        holder.moreDetailLayout.setVisibility(View.VISIBLE);
                    }
                    holder.moreDetailLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.merchantDetailLayout.setVisibility(View.VISIBLE);
                            holder.moreDetailLayout.setVisibility(View.GONE);
                        }
                    });
                    holder.groupDetailsText.setText(info);
                    final String supplier_url = merchantDetail.getSupplier_url();
                    // The more-details button appears only when the merchant has a web URL. It
                    // opens that page in the app's web view with a fixed title.
                    if (TextUtils.isEmpty(supplier_url)) {
                        holder.moreDetailsButton.setVisibility(View.GONE);
                    } else {
                        holder.moreDetailsButton.setVisibility(View.VISIBLE);
                        holder.moreDetailsButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DeyiUtils.openWebPage(context, supplier_url, "更多详情", false);
                            }
                        });
                    }
                }
                //优惠券、活动、福利入口
                if (holder.welfareActiveLayout.getChildCount() > 0) {
                    holder.welfareActiveLayout.removeAllViews();
                }
                // Rows are appended in a fixed order: coupons, then groupon activities (not
                // welfare), then benefits (welfare). All three share the same row layout and
                // differ in icon and target screen.
                addCouponViews(holder, merchantDetail.getCoupons());
                addFocusViews(holder, merchantDetail.getGoods_supplier_groupon(), false);
                addFocusViews(holder, merchantDetail.getSupplier_benefit(), true);


                // The divider appears only if at least one coupon, activity or benefit row was
                // added above.
                if (holder.welfareActiveLayout.getChildCount() > 0) {
                    holder.goodsTopLine.setVisibility(View.VISIBLE);
                } else {
                    holder.goodsTopLine.setVisibility(View.GONE);
                }


                // Cleared for the same reuse reason before discount rows are added again.
                if (holder.privilegeLayout.getChildCount() > 0) {
                    holder.privilegeLayout.removeAllViews();
                }
                // The goods section header, with its discount rows and all-categories link, is
                // shown only when there is at least one goods item.
                if(items.size() > 0 && items != null){
                    holder.goodsTopLayout.setVisibility(View.VISIBLE);
                    ArrayList<FocusData> filterList = merchantDetail.getSupplier_discount();
                    // Each discount entry adds one row. A cateid of 1 or 2 picks one of two tag
                    // labels, and any other value leaves the tag text from the inflated layout.
                    if (filterList != null && filterList.size() > 0) {
                        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        for (int i = 0; i < filterList.size(); i++) {
                            final FocusData focus = filterList.get(i);
                            LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(context)
                                    .inflate(R.layout.item_merchant_discount, null);
                            itemLayout.setLayoutParams(lp);
                            itemLayout.setId(i);
                            holder.privilegeLayout.addView(itemLayout);
                            TextView fullSubtractTagText = (TextView) itemLayout.findViewById(R.id.full_subtract_tag);
                            TextView fullSubtractText = (TextView) itemLayout.findViewById(R.id.full_subtract_text);
                            fullSubtractTagText.setTypeface(App.fallbackTypeface);
                            fullSubtractText.setTypeface(App.fallbackTypeface);
                            int cateid = focus.getCateid();
                            if (cateid == 1) {
                                fullSubtractTagText.setText("满减");
                            } else if (cateid == 2) {
                                fullSubtractTagText.setText("折扣");
                            }
                            fullSubtractText.setText(focus.getTitles());
                        }
                    }
                    //全部分类
                    holder.classifyText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, GoodsCategoryActivity.class);
                            intent.putExtra("goodsMerchant_data", merchantDetail);
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                        }
                    });
                }else{
                    holder.goodsTopLayout.setVisibility(View.GONE);
                }
            }
        }else if(type == 1){
            // This is the footer, which is always the last position. For example, with 3 goods
            // getItemCount is 5: position 0 is the header, positions 1 to 3 are goods, and 5 - 1 =
            // 4 is the footer.
            if(position == getItemCount() - headCount){
                // With no goods, the footer shows neither layout and drops its view references,
                // which makes setRefreshing a no-op and hasFooterText false.
                if(items.size() == 0){
                    footerText = null;
                    footerImage = null;
                    holder.goodsLayout.setVisibility(View.GONE);
                    holder.seckillNoLayout.setVisibility(View.GONE);
                }else{
                    // Keeps this holder's label and icon so setRefreshing can drive the footer
                    // from outside a bind.
                    footerText = holder.seckillLabelText;
                    footerImage = holder.statusImage;
                    holder.goodsLayout.setVisibility(View.GONE);
                    holder.seckillNoLayout.setVisibility(View.VISIBLE);
                }
            }else{
                // Goods rows are shifted by the header, so position 1 maps to items[0].
                final DiscountGoods goods = items.get(position - 1);
                holder.goodsLayout.setVisibility(View.VISIBLE);
                holder.seckillNoLayout.setVisibility(View.GONE);
                // A value of "0" hides the tag and any other value shows it. equals is called on
                // the getter result, so these fields must be non-null.
                if (goods.getIs_new().equals("0")) {
                    holder.newGoodsTag.setVisibility(View.GONE);
                }else {
                    holder.newGoodsTag.setVisibility(View.VISIBLE);
                }
                if (goods.getIs_hot().equals("0")) {
                    holder.hotSellTag.setVisibility(View.GONE);
                } else {
                    holder.hotSellTag.setVisibility(View.VISIBLE);
                }

                if(!TextUtils.isEmpty(goods.getGoods_img())){
                    ImageLoader2.displayImage(holder.goodsImage, goods.getGoods_img(), App.screenWidth);
                }
                holder.seckillTitleText.setText(goods.getGoods_name());
                holder.currentPriceText.setText(goods.getSelling_price());
                holder.originalPriceText.setText("￥" + goods.getCost_price());
                // An inventory of "0" marks the item sold out: it shows the sold-out tag, greys
                // the price with the ended icon and disables the button. The other branch resets
                // each of these, because the holder may have shown a sold-out item before.
                if (goods.getGoods_inventory().equals("0")) {
                    holder.sackTag.setVisibility(View.VISIBLE);
                    holder.currentPriceText.setTextColor(context.getResources().getColor(R.color.zygray31));
                    holder.currentPriceText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.icon_crowd_funding_price_end_bg, 0, 0, 0);
                    holder.getButton.setEnabled(false);
                } else {
                    holder.getButton.setEnabled(true);
                    holder.getButton.setSelected(false);
                    holder.sackTag.setVisibility(View.GONE);
                    holder.currentPriceText.setTextColor(context.getResources().getColor(R.color.orange3));
                    holder.currentPriceText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.icon_croed_funding_price, 0, 0, 0);
                }
                holder.surplusText.setText("销量：" + goods.getBuy_count());
                String goods_type = goods.getGoods_type();
                // Only goods_type "2" shows the flash-sale tag, and empty or other values hide it.
                if (!TextUtils.isEmpty(goods_type) && goods_type.equals("2")) {
                    holder.seckillTag.setVisibility(View.VISIBLE);
                } else {
                    holder.seckillTag.setVisibility(View.GONE);
                }

                //跳转商品详情
                holder.goodsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityStack.getInstance().finishActivitiesByClass(GoodsDetailsActivity.class);
                        Intent intent = new Intent(context, GoodsDetailsActivity.class);
                        intent.putExtra("DiscountGoods_id", goods.getId());
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                });
                holder.getButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityStack.getInstance().finishActivitiesByClass(GoodsDetailsActivity.class);
                        Intent intent = new Intent(context, GoodsDetailsActivity.class);
                        intent.putExtra("DiscountGoods_id", goods.getId());
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                });
            }
        }
    }

    /**
     * Appends one row per coupon to the entry list, and a null or empty list adds nothing. Each
     * row gets the coupon icon and name, and its click target depends on whether the coupon
     * belongs to a bag.
     */
    private void addCouponViews(GoodsViewHolder holder, ArrayList<CouponData> couponList) {
        if (couponList != null && couponList.size() > 0) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            for (int i = 0; i < couponList.size(); i++) {
                final CouponData coupon = couponList.get(i);
                LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(context).inflate(
                        R.layout.item_merchant_detail_welfare_active, null);
                itemLayout.setLayoutParams(lp);
                itemLayout.setId(i);
                holder.welfareActiveLayout.addView(itemLayout);
                LinearLayout welfareLayout = (LinearLayout) itemLayout.findViewById(R.id.welfare_layout);
                ImageView welfareActiveImage = (ImageView) itemLayout.findViewById(R.id.welfare_active_image);
                TextView welfareActiveText = (TextView) itemLayout.findViewById(R.id.welfare_text);
                welfareActiveText.setTypeface(App.fallbackTypeface);
                welfareActiveText.setText(coupon.getCoupon_name());
                //设置不同的图片作为福利的图标与优惠券的图标做出区分
                welfareActiveImage.setImageResource(R.drawable.icon_merchant_coupons);
                welfareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        String bagid = coupon.getBag_id();
                        // The bag id must parse as an integer, or Integer.parseInt throws. A
                        // positive id such as "12" opens the bag detail keyed by bag id. Zero or a
                        // negative id opens the single coupon detail keyed by coupon id.
                        if (Integer.parseInt(bagid) > 0) {
                            intent = new Intent(context, CouponBagDetailActivity.class);
                            intent.putExtra(CouponData.BAG_ID, bagid);
                        } else {
                            intent = new Intent(context, CouponDetailActivity.class);
                            intent.putExtra(CouponData.COUPON_ID, coupon.getCoupon_id());
                        }
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                });
            }
        }
    }

    /**
     * Appends one row per activity or benefit, and a null or empty list adds nothing. isWelfare
     * picks both the icon and the detail screen. Either screen receives the entry id under the
     * GWDatas_id key.
     */
    private void addFocusViews(GoodsViewHolder holder, ArrayList<FocusData> activeList, final boolean isWelfare) {
        if (activeList != null && activeList.size() > 0) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            for (int i = 0; i < activeList.size(); i++) {
                final FocusData focus = activeList.get(i);
                LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(context).inflate(
                        R.layout.item_merchant_detail_welfare_active, null);
                itemLayout.setLayoutParams(lp);
                itemLayout.setId(i);
                holder.welfareActiveLayout.addView(itemLayout);
                LinearLayout welfareLayout = (LinearLayout) itemLayout.findViewById(R.id.welfare_layout);
                ImageView welfareActiveImage = (ImageView) itemLayout.findViewById(R.id.welfare_active_image);
                TextView welfareActiveText = (TextView) itemLayout.findViewById(R.id.welfare_text);
                welfareActiveText.setTypeface(App.fallbackTypeface);
                welfareActiveText.setText(focus.getTitle());
                if (isWelfare) {
                    welfareActiveImage.setImageResource(R.drawable.icon_merchant_welfare);
                } else {
                    welfareActiveImage.setImageResource(R.drawable.icon_merchant_active);
                }
                welfareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Intent intent;
                        if (isWelfare) {
                            intent = new Intent(context, WelfareDetailWhiteActivity.class);
                        } else {
                            intent = new Intent(context, ActiveDetailActivity.class);
                        }
                        intent.putExtra(GWDatas.GWDatas_id, focus.getId());
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 0;
        return 1;
    }

    /**
     * Replaces the header data and rebinds every row, not just the header. This is also what
     * applies a changed billHidden value.
     */
    public void setMerchantDetail(GoodsMerchantDetailData merchantDetail) {
        this.merchantDetail = merchantDetail;
        notifyDataSetChanged();
    }

    /**
     * Only acts when the footer has bound with goods. true shows the loading icon with the
     * rotating animation and sets the refreshing flag. false stops the animation, hides the icon,
     * restores the load-more label and clears the flag.
     */
    public void setRefreshing(boolean refresh){
        if(footerText != null) {
            if (refresh) {
                footerImage.setImageResource(R.drawable.uploading1);
                footerImage.setVisibility(View.VISIBLE);
                Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.updating);
                footerImage.startAnimation(operatingAnim);
                footerText.setText("正在刷新...");
                startRefreshing();
            } else {
                footerImage.clearAnimation();
                footerImage.setVisibility(View.GONE);
                footerText.setText(R.string.pull_down_load_more);
                stopRefreshing();
            }
        }
    }

    /**
     * Reflects only what the refresh calls recorded. It stays unchanged whenever setRefreshing ran
     * with no footer views held.
     */
    public boolean isIdle(){
        return !refreshing;
    }

    @Override
    public int getItemCount() {
        return items.size() + footCount + headCount;
    }

    public void stopRefreshing() {
        refreshing = false;
    }

    public void startRefreshing() {
        refreshing = true;
    }

    /**
     * Serves both view types. Only the fields for the type passed to the constructor are looked up
     * and the rest stay null, so binding code must touch only the fields of the row's type.
     */
    public class GoodsViewHolder extends RecyclerView.ViewHolder{
        public ShapeTextView sackTag;
        private ImageView headImage;
        private LinearLayout merchantIconLayout;
        private LinearLayout welfareActiveLayout;
        private ImageView headCenterImage;
        private TextView merchantNameText;
        private TextView merchantAddressText;
        private TextView addressInfoText;
        private TextView phoneNumberTag;
        private TextView phoneNumberText;
        private RelativeLayout contactLayout;
        private TextView serviceText;
        private TextView callText;
        private View verticalLine;
        private TextView detailTag;
        private TextView groupDetailsText;
        private RelativeLayout merchantDetailLayout;
        private Button moreDetailsButton;
        private Button billButton;
        private View goodsLayout;
        private RelativeLayout goodsTopLayout;
        private TextView infoText;
        private TextView titleText;
        private TextView subtitleText;
        private TextView classifyText;
        private TextView priceText;
        private LinearLayout privilegeLayout;
        private TextView detailTitleText;
        private RelativeLayout moreDetailLayout;
        private View goodsTopLine;
        private RoundedImageView goodsImage;
        private ShapeTextView newGoodsTag;
        private ShapeTextView hotSellTag;
        private TextView seckillTitleText;
        private TextView currentPriceText;
        private TextView originalPriceText;
        private TextView seckillTag;
        private TextView lootText;
        private TextView surplusText;
        public Button getButton;
        private LinearLayout seckillNoLayout;
        private TextView seckillLabelText;
        private ImageView statusImage;

        /**
         * type must match the layout that itemView was inflated from, because each branch looks up
         * ids from that layout only.
         */
        public GoodsViewHolder(int type ,View itemView) {
            super(itemView);
            if(type == 0){
                headImage = (ImageView) itemView.findViewById(R.id.head_image);
                merchantIconLayout = (LinearLayout) itemView.findViewById(R.id.merchant_icon_ll);
                welfareActiveLayout = (LinearLayout) itemView.findViewById(R.id.welfare_active_layout);
                headCenterImage = (ImageView) itemView.findViewById(R.id.head_center_image);
                merchantNameText = (TextView) itemView.findViewById(R.id.merchants_name_text);
                billButton = (Button) itemView.findViewById(R.id.bill_btn);
                merchantAddressText = (TextView) itemView.findViewById(R.id.merchant_addres_text);
                addressInfoText = (TextView) itemView.findViewById(R.id.address_info_text);
                phoneNumberTag = (TextView) itemView.findViewById(R.id.phone_number_tag);
                phoneNumberText = (TextView) itemView.findViewById(R.id.phone_number_text);
                contactLayout = (RelativeLayout) itemView.findViewById(R.id.relative);
                verticalLine = itemView.findViewById(R.id.VerticalLine);
                callText = (TextView) itemView.findViewById(R.id.image_btn_call);
                merchantDetailLayout = (RelativeLayout) itemView.findViewById(R.id.merchant_detail_layout);
                detailTag = (TextView) itemView.findViewById(R.id.detail_tag);
                groupDetailsText = (TextView) itemView.findViewById(R.id.group_details_text);
                moreDetailsButton = (Button) itemView.findViewById(R.id.genduo_details_btn);
                classifyText = (TextView) itemView.findViewById(R.id.btn_classify);
                moreDetailLayout = (RelativeLayout) itemView.findViewById(R.id.more_detail_layout);
                goodsTopLayout = (RelativeLayout) itemView.findViewById(R.id.goods_top_layout);
                privilegeLayout = (LinearLayout) itemView.findViewById(R.id.privilege_ll);
                goodsTopLine = itemView.findViewById(R.id.goods_top_line);
                detailTitleText = (TextView) itemView.findViewById(R.id.detail_title_text);
                serviceText = (TextView) itemView.findViewById(R.id.service_btn);
                ViewUtils.setSecondaryTypeface(merchantAddressText, billButton, merchantNameText,
                        addressInfoText, phoneNumberTag, phoneNumberText, detailTag, groupDetailsText,
                        moreDetailsButton, titleText, subtitleText, serviceText, callText, classifyText);
                ViewUtils.setSecondaryTypeface(detailTitleText);
            }else if(type == 1){
                goodsLayout = itemView.findViewById(R.id.goods_layout);
                goodsImage = (RoundedImageView)itemView.findViewById(R.id.imageview);
                newGoodsTag = (ShapeTextView)itemView.findViewById(R.id.new_goods_text);
                hotSellTag = (ShapeTextView)itemView.findViewById(R.id.hot_sell_text);
                seckillTitleText = (TextView)itemView.findViewById(R.id.seckill_title_text);
                currentPriceText = (TextView)itemView.findViewById(R.id.seckill_current_price_text);
                originalPriceText = (TextView)itemView.findViewById(R.id.seckill_original_price_text);
                seckillTag = (TextView)itemView.findViewById(R.id.seckill_text);
                lootText = (TextView) itemView.findViewById(R.id.loot_text);
                surplusText = (TextView) itemView.findViewById(R.id.surplus_text);
                sackTag = (ShapeTextView) itemView.findViewById(R.id.tv_sack);
                getButton = (Button) itemView.findViewById(R.id.get);
                seckillNoLayout = (LinearLayout) itemView.findViewById(R.id.seckill_no_ll);
                seckillLabelText = (TextView) itemView.findViewById(R.id.seckill_label_text);
                statusImage = (ImageView) itemView.findViewById(R.id.iv_sk);
                // The original price is struck through once at creation, so every rebind keeps the
                // style without setting it again.
                originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                ViewUtils.setSecondaryTypeface(newGoodsTag, hotSellTag, surplusText, lootText, seckillTag,
                        seckillTitleText, seckillLabelText, sackTag);
                // Both prices use the primary typeface, while the other goods text uses the
                // secondary one.
                ViewUtils.setPrimaryTypeface(currentPriceText, originalPriceText);
            }
        }
    }
}
