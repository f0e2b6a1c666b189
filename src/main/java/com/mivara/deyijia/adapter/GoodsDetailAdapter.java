/*
 * Builds a goods detail page in a RecyclerView: an image banner at position 0, a goods information
 * block at position 1, one row per description image, and a closing "no other data" row. setGoods
 * supplies the DiscountGoods and rebuilds the banner list, the parameter list and the description
 * image items that the bind step reads. getItemViewType maps positions to those three view types,
 * onCreateViewHolder inflates a layout for each, and each holder looks up only the views its type
 * needs. Taps start the photo viewer or merchant page, or call the host activity's spec dialog and
 * photo view, so the context must be a GoodsDetailsActivity for those paths.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.GoodsDetailsActivity;
import com.mivara.deyijia.activity.MerchantDetailActivity;
import com.mivara.deyijia.activity.PhotoViewActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.DiscountGoods;
import com.mivara.deyijia.data.FocusData;
import com.mivara.deyijia.data.out.DataPhotoView;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.AddAndSubView;
import com.mivara.deyijia.widget.BannerImageLoader;
import com.mivara.deyijia.widget.CenteredImageSpan;
import com.mivara.deyijia.widget.TagListView;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerClickListener;

import java.util.ArrayList;

public class GoodsDetailAdapter extends BaseRecyclerAdapter<GoodsDetailAdapter.GoodsDetailViewHolder, String> {

    private LayoutInflater inflater;
    private CenteredImageSpan newTagSpan;
    private CenteredImageSpan hotTagSpan;
    private Context context;
    /**
     * Set by setGoods and null until then; while it is null the info row is left unbound and
     * banner taps do nothing.
     */
    private DiscountGoods goods;
    /**
     * Refilled from the goods' parameters_arr on every setGoods call, staying empty when that list
     * is null.
     */
    private ArrayList<String> parameters = new ArrayList<>();
    /**
     * One FocusData per gallery path, carrying only the cover image, fed to the banner.
     */
    private ArrayList<FocusData> bannerItems = new ArrayList<>();
    private TagListView tagListView;
    /**
     * Read once from resources; the disabled colour greys out the spec selector texts when goods
     * can't be chosen, the other two colour them when it can.
     */
    private int disabledTextColor;
    private int subTextColor;
    private int textColor;

    public GoodsDetailAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        newTagSpan = new CenteredImageSpan(context, R.drawable.ic_goods_new, 1);
        hotTagSpan = new CenteredImageSpan(context, R.drawable.ic_goods_hot, 1);
        disabledTextColor = context.getResources().getColor(R.color.gray16);
        subTextColor = context.getResources().getColor(R.color.gray14);
        textColor = context.getResources().getColor(R.color.black9);
    }

    /**
     * Reads the static AddAndSubView shared by every holder, returning 0 while none has been
     * assigned.
     */
    public int getGoodsNum() {
        if (GoodsDetailViewHolder.addSubView != null) {
            return GoodsDetailViewHolder.addSubView.getNum();
        }
        return 0;
    }

    /**
     * Counts only the description images, not the banner, info and footer rows.
     */
    public int getListSize() {
        return items.size();
    }

    /**
     * Reads the tagListView of this adapter's most recently created info-row holder.
     * Returns a single space when there is none.
     */
    public String getGoodsTags() {
        if (tagListView != null) {
            return tagListView.getTags();
        }
        return " ";
    }

    @Override
    public void onBindViewHolder(GoodsDetailViewHolder holder, final int position) {
        // Every position past 1 reports type 2, so case 2 handles both the image rows and the
        // footer.
        int itemType = getItemViewType(position);
        switch (itemType) {
            case 0:
                // With no banner images the banner is left as it is, without images, listener or
                // start call.
                if (!bannerItems.isEmpty()) {
                    holder.banner.setImages(bannerItems);
                    holder.banner.setOnBannerClickListener(new OnBannerClickListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            // Reads the adapter's goods field at tap time, not a value captured
                            // during this bind.
                            if (null != goods) {
                                Intent intent = new Intent(context, PhotoViewActivity.class);
                                DataPhotoView dataPhotoView = new DataPhotoView();
                                dataPhotoView.setImageLists(goods.getGoods_imges());
                                // The photo index is the banner's reported position minus one; for
                                // example, a reported 1 opens index 0 of goods_imges.
                                dataPhotoView.setPosition(position - 1);
                                dataPhotoView.setIsHide(true);
                                intent.putExtra("DataPhotoViewDatas", dataPhotoView);
                                context.startActivity(intent);
                                ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                            }
                        }
                    });
                    holder.banner.start();
                }
                break;
            case 1:
                // A local copy of the field for this bind; a null value leaves the whole info row
                // unbound.
                final DiscountGoods goods = this.goods;
                if (goods != null) {
                    String discountType = goods.getDiscount_type();
                    if (!TextUtils.isEmpty(discountType)) {
                        // Type "1" labels the tag 满减 and "2" labels it 折扣; any other value leaves
                        // the tag's previous text.
                        if (discountType.equals("1")) {
                            holder.discountTag.setText("满减");
                        } else if (discountType.equals("2")) {
                            holder.discountTag.setText("折扣");
                        }
                    }
                    String discountTitle = goods.getDiscount_title();
                    // The privilege row is hidden when the discount title is null or empty.
                    if (TextUtils.isEmpty(discountTitle)) {
                        holder.privilegeLayout.setVisibility(View.GONE);
                    } else {
                        holder.privilegeLayout.setVisibility(View.VISIBLE);
                        holder.discountText.setText(goods.getDiscount_title());
                    }
                    ImageLoader2.displayImage(holder.supplierLogo, goods.getSupplier_logo());
                    String supplierName = goods.getSupplier_name();
                    // Empty or null supplier name, goods count and benefit count fall back to a
                    // default label, "0" and "0".
                    if (TextUtils.isEmpty(supplierName)) {
                        holder.supplierNameText.setText("商品商家");
                    } else {
                        holder.supplierNameText.setText(supplierName);
                    }
                    String goodNums = goods.getGood_nums();
                    if (TextUtils.isEmpty(goodNums)) {
                        holder.goodsCountText.setText("0");
                    } else {
                        holder.goodsCountText.setText(goodNums);
                    }
                    String bnum = goods.getBenefit_nums();
                    if (TextUtils.isEmpty(bnum)) {
                        holder.warehouseCountText.setText("0");
                    } else {
                        holder.warehouseCountText.setText(bnum);
                    }
                    holder.groupDetailsText.setText(goods.getGoods_desc());
                    holder.prePriceText.setText("￥" + goods.getCost_price());
                    // priceOff becomes true only for goods_type "2" whose share value is "3"; a
                    // null share leaves it false.
                    boolean priceOff = false;
                    if (goods.getGoods_type().equals("2")) {
                        if (goods.getShare() != null && goods.getShare().equals("3")) {
                            priceOff = true;
                        }
                    }
                    // Status "0" or priceOff gives the grey price icon and grey price and name;
                    // otherwise the price turns orange and the name dark. priceText and
                    // sellingPriceText look up the same view, so this colour also applies to the
                    // selling price set below.
                    if (goods.getGoods_status().equals("0") || priceOff) {
                        holder.priceTagIcon.setImageResource(R.drawable.icon_rmb_price_off_2);
                        holder.priceText.setTextColor(context.getResources().getColor(R.color.gray16));
                        holder.goodsNameText.setTextColor(context.getResources().getColor(R.color.gray16));
                    } else {
                        holder.priceTagIcon.setImageResource(R.drawable.icon_rmb_price_2);
                        holder.priceText.setTextColor(context.getResources().getColor(R.color.orange3));
                        holder.goodsNameText.setTextColor(context.getResources().getColor(R.color.black9));
                    }
                    SpannableStringBuilder goodsContent = new SpannableStringBuilder(goods.getGoods_name());
                    // A placeholder of 9 characters is appended and covered by the tag image span;
                    // for a name "Sofa" the new tag spans 4 to 13, and a hot tag appended next
                    // spans 13 to 22.
                    if (goods.getIs_new().equals("1")) {
                        goodsContent.append("image_new");
                        goodsContent.setSpan(newTagSpan, goodsContent.toString().indexOf("image_new"),
                                goodsContent.toString().indexOf("image_new") + 9, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    if (goods.getIs_hot().equals("1")) {
                        goodsContent.append("image_hot");
                        goodsContent.setSpan(hotTagSpan, goodsContent.toString().indexOf("image_hot"),
                                goodsContent.toString().indexOf("image_hot") + 9, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    holder.goodsNameText.setText(goodsContent);
                    holder.sellingPriceText.setText(goods.getSelling_price());
                    // goods_type "1" hides the kill tag; every other type shows it.
                    if (goods.getGoods_type().equals("1")) {
                        holder.killTag.setVisibility(View.GONE);
                    } else {
                        holder.killTag.setVisibility(View.VISIBLE);
                    }
                    holder.selectLayout.setVisibility(View.VISIBLE);
                    holder.belowSelectedView.setVisibility(View.VISIBLE);
                    // Setting a listener makes a view clickable, so the setClickable calls below
                    // must stay after this line to be able to disable it.
                    holder.selectLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((GoodsDetailsActivity) context).showSpecDialog(2);
                        }
                    });
                    // The selector is enabled only when status is non-zero and inventory is above
                    // zero; otherwise all three texts are greyed and taps are ignored. Both
                    // strings must parse as integers or parseInt throws.
                    if (Integer.parseInt(goods.getGoods_status()) != 0) {
                        if (Integer.parseInt(goods.getGoods_inventory()) > 0) {
                            holder.selectText.setTextColor(subTextColor);
                            holder.noSelectText.setTextColor(textColor);
                            holder.yesSelectText.setTextColor(textColor);
                            holder.selectLayout.setClickable(true);
                        } else {
                            holder.selectText.setTextColor(disabledTextColor);
                            holder.noSelectText.setTextColor(disabledTextColor);
                            holder.yesSelectText.setTextColor(disabledTextColor);
                            holder.selectLayout.setClickable(false);
                        }
                    } else {
                        holder.selectText.setTextColor(disabledTextColor);
                        holder.noSelectText.setTextColor(disabledTextColor);
                        holder.yesSelectText.setTextColor(disabledTextColor);
                        holder.selectLayout.setClickable(false);
                    }
                    String kind = goods.getGoods_kind();
                    int num = goods.getGoods_num();
                    // Only num > 0 decides; then the chosen kind and count fill the format string,
                    // otherwise the no-selection text shows.
                    if (!TextUtils.isEmpty(String.valueOf(num)) && num > 0) {
                        holder.yesSelectText.setVisibility(View.VISIBLE);
                        holder.noSelectText.setVisibility(View.GONE);
                        holder.yesSelectText.setText(context.getString(R.string.yes_goods_detail_parameter_string, kind, num));
                    } else {
                        holder.yesSelectText.setVisibility(View.GONE);
                        holder.noSelectText.setVisibility(View.VISIBLE);
                    }
                    String revenueType = goods.getRevenue_type();
                    if (!TextUtils.isEmpty(revenueType)) {
                        // The label 使用截止时间： is 7 characters, so the colour span from index 7 to
                        // the end tints only the formatted time.
                        if (revenueType.equals("1")) {
                            String cutOffText = "使用截止时间：" + goods.getExpire_time_format();
                            SpannableString spannableString = new SpannableString(cutOffText);
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.black9));
                            spannableString.setSpan(colorSpan, 7, spannableString.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                            holder.cutOffTimeText.setText(spannableString);
                            holder.cutOffTimeText.setVisibility(View.VISIBLE);
                        } else {
                            // Other non-empty revenue types hide the cut-off line and the merchant
                            // divider; an empty type leaves both unchanged.
                            holder.cutOffTimeText.setVisibility(View.GONE);
                            holder.merchantInfoDivider.setVisibility(View.GONE);
                        }

                    }
                    holder.merchantInfoLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The supplier id is read from the adapter's goods field when the
                            // merchant row is tapped.
                            Intent intent = new Intent(context, MerchantDetailActivity.class);
                            intent.putExtra("goodsMerchant_id", GoodsDetailAdapter.this.goods.getSupplier_id());
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                        }
                    });
                }
                break;
            case 2:
                // Example: 2 images give 5 rows; positions 2 and 3 show items 0 and 1 through
                // position - 2, and position 4 is the footer.
                if (position == getItemCount() - 1) {
                    // 最后一项显示无更多数据的提示
                    holder.emptyText.setVisibility(View.VISIBLE);
                    holder.caseImage.setVisibility(View.GONE);
                } else {
                    // 绑定正常数据
                    final String result = items.get(position - 2);
                    holder.caseImage.setVisibility(View.VISIBLE);
                    holder.emptyText.setVisibility(View.GONE);
                    LinearLayout.LayoutParams iconLp = (LinearLayout.LayoutParams) holder.caseImage.getLayoutParams();
                    // The height comes from AppUtil.getScreenScaledWidth applied to the image URL,
                    // and the width is the full screen width.
                    iconLp.height = AppUtil.getScreenScaledWidth(result);
                    iconLp.width = App.screenWidth;
                    ImageLoader2.displayImage(holder.caseImage, result, App.screenWidth);
                    // The tap passes the item index, position - 2, to the host activity's
                    // openPhotoView.
                    holder.caseImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((GoodsDetailsActivity) context).openPhotoView(position - 2);
                        }
                    });
                }
                break;
        }
    }

    @Override
    public GoodsDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Stays null for a view type other than 0, 1 or 2, which getItemViewType never returns.
        GoodsDetailViewHolder holder = null;
        switch (viewType) {
            case 0:
                v = inflater.inflate(R.layout.item_picture_rolling336, parent, false);
                holder = new GoodsDetailViewHolder(context, viewType, v);
                break;
            case 1:
                v = inflater.inflate(R.layout.item_goods_detail_top, parent, false);
                holder = new GoodsDetailViewHolder(context, viewType, v);
                tagListView = holder.tagListView;
                break;
            case 2:
                v = inflater.inflate(R.layout.case_detail_normal_item, parent, false);
                holder = new GoodsDetailViewHolder(context, viewType, v);
                break;
        }
        return holder;
    }

    /**
     * goods and its goods_imges list must be non-null, since both are dereferenced before any
     * check.
     */
    public void setGoods(DiscountGoods goods) {
        this.goods = goods;
        ArrayList<String> gallery = goods.getGoods_imges();
        this.bannerItems.clear();
        for (String path : gallery) {
            FocusData focusData = new FocusData();
            focusData.setCover_img(path);
            bannerItems.add(focusData);
        }
        this.parameters.clear();
        if (goods.getParameters_arr() != null) {
            this.parameters.addAll(goods.getParameters_arr());
        }
        // Items are cleared and refilled through addItems when description images exist; otherwise
        // notifyDataSetChanged is called here so the fixed rows rebind with the new goods.
        this.items.clear();
        ArrayList<String> descImages = goods.getGoods_desc_images();
        if (descImages != null && descImages.size() != 0) {
            addItems(descImages);
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Three fixed rows: banner, info block and footer, present even with no description
        // images.
        return items.size() + 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (position == 1) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Only the fields for the holder's own view type are assigned; the rest stay null.
     */
    static class GoodsDetailViewHolder extends RecyclerView.ViewHolder {

        private Banner banner;
        public TextView priceText;
        private View merchantInfoLayout;
        private View merchantInfoDivider;
        private ImageView supplierLogo;
        private TextView supplierNameText;
        private TextView goodsCountTag;
        private TextView goodsCountText;
        private TextView warehouseCountTag;
        private TextView warehouseCountText;
        private View privilegeLayout;
        private TextView discountTag;
        private TextView discountText;
        private LinearLayout bottomLayout;
        /**
         * The adapter keeps the one from its most recently created info-row holder.
         */
        private TagListView tagListView;
        private TextView goodsNameText;
        private TextView sellingPriceText;
        private TextView killTag;
        private TextView prePriceText;
        private TextView remainText;
        private TextView detailTitleText;
        private ImageView caseImage;

        private TextView emptyText;
        /**
         * This field is static, so getGoodsNum reads a single shared value.
         */
        private static AddAndSubView addSubView;
        private TextView groupDetailsText;
        private TextView selectText;
        private TextView selectAmountText;
        private TextView noSelectText;
        private TextView yesSelectText;
        private LinearLayout placeholderLayout;
        private TextView placeholderText;
        private TextView cutOffTimeText;
        private View selectLayout;
        private View belowSelectedView;
        private ImageView priceTagIcon;

        public GoodsDetailViewHolder(Context context, int viewType, View itemView) {
            super(itemView);
            switch (viewType) {
                case 0:
                    banner = (Banner) itemView.findViewById(R.id.banner);
                    banner.setBannerStyle(4);
                    // The image loader gets the screen width and whatever height the banner
                    // reports at construction.
                    banner.setImageLoader(new BannerImageLoader(App.screenWidth, banner.getHeight()));
                    banner.setBannerAnimation(Transformer.Accordion);
                    banner.isAutoPlay(false);
                    banner.setDelayTime(2000);
                    banner.setIndicatorGravity(6);
                    break;
                case 1:
                    priceTagIcon = (ImageView) itemView.findViewById(R.id.price_tag);
                    priceText = (TextView) itemView.findViewById(R.id.price_text);
                    discountTag = (TextView) itemView.findViewById(R.id.full_subtract_tag);
                    merchantInfoLayout = itemView.findViewById(R.id.merchant_info_ll);
                    merchantInfoDivider = itemView.findViewById(R.id.merchant_info_div);
                    privilegeLayout = itemView.findViewById(R.id.privilege_ll);
                    supplierLogo = (ImageView) itemView.findViewById(R.id.image);
                    supplierNameText = (TextView) itemView.findViewById(R.id.name_text);
                    goodsCountTag = (TextView) itemView.findViewById(R.id.goods_count_tag);
                    goodsCountText = (TextView) itemView.findViewById(R.id.goods_count);
                    warehouseCountTag = (TextView) itemView.findViewById(R.id.waref_count_tag);
                    warehouseCountText = (TextView) itemView.findViewById(R.id.waref_count);
                    bottomLayout = (LinearLayout) itemView.findViewById(R.id.layout_bottom);
                    tagListView = (TagListView) itemView.findViewById(R.id.join_tags_view);
                    goodsNameText = (TextView) itemView.findViewById(R.id.goods_name_text);
                    // Same id as priceText, so both fields refer to one view.
                    sellingPriceText = (TextView) itemView.findViewById(R.id.price_text);
                    killTag = (TextView) itemView.findViewById(R.id.kill_tag);
                    prePriceText = (TextView) itemView.findViewById(R.id.pre_price_text);
                    remainText = (TextView) itemView.findViewById(R.id.remain_text);
                    discountText = (TextView) itemView.findViewById(R.id.full_subtract_text);
                    selectAmountText = (TextView) itemView.findViewById(R.id.select_amount_text);
                    detailTitleText = (TextView) itemView.findViewById(R.id.detail_title_text);
                    groupDetailsText = (TextView) itemView.findViewById(R.id.group_details_text);
                    selectText = (TextView) itemView.findViewById(R.id.select_text);
                    noSelectText = (TextView) itemView.findViewById(R.id.no_select_text);
                    yesSelectText = (TextView) itemView.findViewById(R.id.yes_select_text);
                    cutOffTimeText = (TextView) itemView.findViewById(R.id.cut_off_time_tv);
                    selectLayout = itemView.findViewById(R.id.select_layout);
                    belowSelectedView = itemView.findViewById(R.id.below_selected);
                    ViewUtils.setPrimaryTypeface(new TextView[]{prePriceText, sellingPriceText, goodsCountText, warehouseCountText});
                    ViewUtils.setSecondaryTypeface(new TextView[]{discountTag, noSelectText, warehouseCountTag, supplierNameText,
                            yesSelectText, goodsCountTag, groupDetailsText, selectText, goodsNameText, detailTitleText, detailTitleText,
                            selectAmountText, discountText, cutOffTimeText, remainText, killTag});
                    // Makes the cost price draw with a line through it.
                    prePriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    break;
                case 2:
                    caseImage = (ImageView) itemView.findViewById(R.id.case_image);
                    emptyText = (TextView) itemView.findViewById(R.id.list_footer_text);
                    // The footer text and fallback typeface are fixed when the holder is built,
                    // and the image container's padding is zeroed.
                    emptyText.setText("暂无其它数据~");
                    emptyText.setTypeface(App.fallbackTypeface);
                    View imageContent = itemView.findViewById(R.id.case_image_content);
                    imageContent.setPadding(0, 0, 0, 0);
                    break;
            }
        }
    }
}
