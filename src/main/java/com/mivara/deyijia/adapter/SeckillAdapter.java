/*
 * Shows a seckill activity page as a RecyclerView with a header banner at position 0, one row per
 * goods entry and a trailing footer row. setHeaderData supplies both the banner data and the goods
 * list, then refreshes the whole list. getItemViewType gives type 0 only to position 0; goods rows
 * and the footer share type 1 and one layout and are told apart by position. Binding the header
 * stores its remaining-time view so setTopTimeText can update it later. Goods rows and their buy
 * buttons open GoodsDetailsActivity from an ActiveDetailActivity host.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.ActiveDetailActivity;
import com.mivara.deyijia.activity.GoodsDetailsActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.GWDatas;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.ShapeTextView;
import com.makeramen.roundedimageview.RoundedImageView;

public class SeckillAdapter extends BaseRecyclerAdapter<SeckillAdapter.SeckillViewHolder, GWDatas.GoodsInfo> {
    private LayoutInflater inflater;
    /**
     * footerCount and headerCount each add one row to getItemCount around the goods items.
     */
    private int footerCount = 1;
    private boolean refreshing = false;
    private int headerCount = 1;
    /**
     * Footer views kept for setRefreshing, which does nothing while footerText is null.
     */
    private TextView footerText;
    private ImageView footerImage;
    private GWDatas headerData;
    /**
     * Remaining-time view of the bound header. It is null until position 0 has been bound with
     * header data.
     */
    private TextView topTimeText;
    private Context context;

    public SeckillAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public boolean hasFooter() {
        return footerText != null;
    }

    public boolean canRefresh() {
        return !refreshing;
    }

    @Override
    public void onBindViewHolder(final SeckillViewHolder holder, int position) {
        int type = getItemViewType(position);
        // Type 0 is the header at position 0. It is filled only once setHeaderData has supplied
        // header data.
        if (type == 0) {
            if (headerData != null) {
                ImageLoader2.displayImage(holder.topImage, headerData.getCover_img(), App.screenWidth);
                holder.topCaptionText.setText(headerData.getDesc_content());
                // Stored so setTopTimeText can write into the header without rebinding it.
                topTimeText = holder.remainingTimeText;
            }
        } else if (type == 1) {
            int itemCount = getItemCount();
            // With 5 goods getItemCount is 7, so position 6 (7 minus one) is the footer and
            // positions 1 to 5 are goods. headerCount and footerCount are both one here, which
            // makes this test land on the last row.
            if (position == itemCount - headerCount) {
                // Empty list: drops the stored footer views and blanks the row by hiding both
                // areas.
                if (items.size() == 0) {
                    footerText = null;
                    footerImage = null;
                    holder.goodsLayout.setVisibility(View.GONE);
                    holder.seckillNoLayout.setVisibility(View.GONE);
                } else {
                    footerImage = holder.loadingImage;
                    holder.goodsLayout.setVisibility(View.GONE);
                    holder.seckillNoLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // Subtracts the header row, so position 1 reads items index 0.
                final GWDatas.GoodsInfo goodsInfo = items.get(position - headerCount);
                ImageLoader2.displayImage(holder.goodsImage, goodsInfo.getGoods_img(), App.screenWidth);
                holder.goodsLayout.setVisibility(View.VISIBLE);
                holder.seckillNoLayout.setVisibility(View.GONE);
                holder.seckillTitleText.setText(goodsInfo.getGoods_name());
                holder.currentPriceText.setText(goodsInfo.getSelling_price());
                // is_new and is_hot hide their badge only for "0"; any other value shows it. Both
                // fields must be non-null.
                if (goodsInfo.getIs_new().equals("0")) {
                    holder.newGoodsText.setVisibility(View.GONE);
                } else {
                    holder.newGoodsText.setVisibility(View.VISIBLE);
                }
                if (goodsInfo.getIs_hot().equals("0")) {
                    holder.hotSellText.setVisibility(View.GONE);
                } else {
                    holder.hotSellText.setVisibility(View.VISIBLE);
                }
                holder.originalPriceText.setText("￥" + goodsInfo.getCost_price());
                // Inventory "0" marks the goods as sold out: sold-out label, gray price with the
                // ended icon and a disabled button. Otherwise the button is re-enabled and
                // unselected and the orange styling returns, which resets rows that are reused.
                if (goodsInfo.getGoods_inventory().equals("0")) {
                    holder.soldOutText.setVisibility(View.VISIBLE);
                    holder.currentPriceText.setTextColor(context.getResources().getColor(R.color.zygray31));
                    holder.currentPriceText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_crowd_funding_price_end_bg, 0, 0, 0);
                    holder.getButton.setEnabled(false);
                } else {
                    holder.getButton.setEnabled(true);
                    holder.getButton.setSelected(false);
                    holder.soldOutText.setVisibility(View.GONE);
                    holder.currentPriceText.setTextColor(context.getResources().getColor(R.color.orange3));
                    holder.currentPriceText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_croed_funding_price, 0, 0, 0);
                }

                holder.surplusText.setText("销量：" + goodsInfo.getBuy_count());
                String goods_type = goodsInfo.getGoods_type();

                // Only goods_type "2" shows the seckill label; null or empty hides it.
                if (!TextUtils.isEmpty(goods_type) && goods_type.equals("2")) {
                    holder.seckillText.setVisibility(View.VISIBLE);
                } else {
                    holder.seckillText.setVisibility(View.GONE);
                }
                // The host must be ActiveDetailActivity, because the click casts the context to it
                // to ask for a reload when the page resumes.
                holder.goodsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ActiveDetailActivity) context).setReloadOnResume(true);
                        //跳转到产品详情页
                        ActivityStack.getInstance().finishActivitiesByClass(GoodsDetailsActivity.class);
                        // Any open GoodsDetailsActivity is closed first, so the one started here
                        // with this goods id is the only one.
                        Intent intent = new Intent(context, GoodsDetailsActivity.class);
                        intent.putExtra("DiscountGoods_id", goodsInfo.getId());
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                });
                // The buy button repeats the row click in a different order: it closes existing
                // detail screens, requests a reload, then opens details for the same goods.
                holder.getButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityStack.getInstance().finishActivitiesByClass(GoodsDetailsActivity.class);
                        ((ActiveDetailActivity) context).setReloadOnResume(true);
                        Intent intent = new Intent(context, GoodsDetailsActivity.class);
                        intent.putExtra("DiscountGoods_id", goodsInfo.getId());
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                });

            }
        }
    }

    @Override
    public SeckillAdapter.SeckillViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SeckillViewHolder viewHolder = null;
        View view = null;
        // Type 0 inflates the banner layout and type 1 the goods layout, which also holds the
        // footer views. getItemViewType returns no other value, so the null result is not reached.
        if (viewType == 0) {// 头部banner布局
            view = inflater.inflate(R.layout.item_active_detail_seckill_top, parent, false);
            viewHolder = new SeckillViewHolder(view, viewType);
        } else if (viewType == 1) {// 商品布局
            view = inflater.inflate(R.layout.item_active_detail_seckill_goods, parent, false);
            viewHolder = new SeckillViewHolder(view, viewType);
        }
        return viewHolder;
    }

    /**
     * Replaces the goods list with the header's goods_info and rebinds every row, including the
     * header. headerData must be non-null.
     */
    public void setHeaderData(GWDatas headerData) {
        this.headerData = headerData;
        items.clear();
        addItems(headerData.getGoods_info());
        notifyDataSetChanged();
    }

    /**
     * Acts only when footer views are stored. True starts the loading animation, shows the
     * refreshing label and sets the flag that canRefresh reads. False stops and hides the image,
     * restores the load-more label and clears the flag.
     */
    public void setRefreshing(boolean isRefreshing) {
        if (footerText != null) {
            if (isRefreshing) {
                footerImage.setImageResource(R.drawable.uploading1);
                footerImage.setVisibility(View.VISIBLE);
                Animation mAnim = AnimationUtils.loadAnimation(context, R.anim.updating);
                footerImage.startAnimation(mAnim);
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

    public void stopRefreshing() {
        refreshing = false;
    }

    public void startRefreshing() {
        refreshing = true;
    }

    /**
     * Call only after the header row has been bound with data, because topTimeText is null before
     * then.
     */
    public void setTopTimeText(String text){
        topTimeText.setText(text);
    }
    @Override
    public int getItemCount() {
        // One header, the goods, then one footer: 5 goods give 7 rows.
        return items.size() + headerCount + footerCount;
    }


    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }


    public class SeckillViewHolder extends RecyclerView.ViewHolder {
        private ImageView topImage;
        private LinearLayout topDecLayout;
        private ImageView quotationLeft;
        private TextView topCaptionText;
        private ImageView quotationRight;
        private TextView remainingTimeText;

        private RoundedImageView goodsImage;
        private ShapeTextView newGoodsText;
        private ShapeTextView hotSellText;
        private TextView seckillTitleText;
        private TextView currentPriceText;
        private TextView originalPriceText;
        private TextView seckillText;
        private TextView lootText;
        private TextView surplusText;
        private Button getButton;
        private View goodsLayout;
        private ImageView loadingImage;
        private TextView noMoreText;
        private View seckillNoLayout;
        private ShapeTextView soldOutText;

        /**
         * Looks up only the views of the layout for its type, so a header holder has null goods
         * views and the reverse. Each holder must therefore be bound at a position of its own
         * type.
         */
        public SeckillViewHolder(View itemView, int type) {
            super(itemView);
            if (type == 0) {
                topImage = (ImageView) itemView.findViewById(R.id.top_image);
                topDecLayout = (LinearLayout) itemView.findViewById(R.id.top_dec_rl);
                quotationLeft = (ImageView) itemView.findViewById(R.id.qoutation_left);
                topCaptionText = (TextView) itemView.findViewById(R.id.case_top_tv);
                quotationRight = (ImageView) itemView.findViewById(R.id.qoutation_right);
                remainingTimeText = (TextView) itemView.findViewById(R.id.remaining_time_text);
                ViewUtils.setSecondaryTypeface(topCaptionText, remainingTimeText);
            } else if (type == 1) {
                goodsImage = (RoundedImageView) itemView.findViewById(R.id.imageview);
                newGoodsText = (ShapeTextView) itemView.findViewById(R.id.new_goods_text);
                hotSellText = (ShapeTextView) itemView.findViewById(R.id.hot_sell_text);
                seckillTitleText = (TextView) itemView.findViewById(R.id.seckill_title_text);
                currentPriceText = (TextView) itemView.findViewById(R.id.seckill_current_price_text);
                originalPriceText = (TextView) itemView.findViewById(R.id.seckill_original_price_text);
                seckillText = (TextView) itemView.findViewById(R.id.seckill_text);
                lootText = (TextView) itemView.findViewById(R.id.loot_text);
                surplusText = (TextView) itemView.findViewById(R.id.surplus_text);
                soldOutText = (ShapeTextView) itemView.findViewById(R.id.tv_sack);
                getButton = (Button) itemView.findViewById(R.id.get);
                goodsLayout = itemView.findViewById(R.id.goods_layout);
                loadingImage = (ImageView) itemView.findViewById(R.id.load_more_image);
                seckillNoLayout = itemView.findViewById(R.id.seckill_no_ll);
                noMoreText = (TextView) itemView.findViewById(R.id.case_live_no_tv);
                // The footer label is set once here. The strikethrough paint flag draws the
                // original price crossed out.
                noMoreText.setText("没有更多数据");
                originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                ViewUtils.setSecondaryTypeface(newGoodsText, hotSellText, surplusText, lootText, seckillText, seckillTitleText, noMoreText,soldOutText);
                ViewUtils.setPrimaryTypeface(currentPriceText, originalPriceText);
            }
        }

    }
}
