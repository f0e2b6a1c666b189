/*
 * Shows discount goods in a RecyclerView with one trailing footer row that shows load-more status.
 * Every row inflates the same layout, which holds both a goods block and a footer block, and
 * onBindViewHolder shows one block and hides the other. When the footer is bound with a non-empty
 * list, its text and image views are stored in adapter fields so that setLoadingState can change
 * them later. That method also sets the loading flag that isIdle reports. Tapping a goods row or
 * its button closes any open goods-details screens, then opens a new one for that item's id.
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
import com.mivara.deyijia.activity.GoodsDetailsActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.DiscountGoods;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.ShapeTextView;
import com.makeramen.roundedimageview.RoundedImageView;

public class DiscountGoodsAdapter2 extends BaseRecyclerAdapter<DiscountGoodsAdapter2.SeckillGoodsViewHolder,DiscountGoods> {
    private Context context;
    // 标记是否正在加载数据
    private boolean loading = false;
    private LayoutInflater inflater;
    /**
     * Number of footer rows after the items. onBindViewHolder treats position getItemCount() -
     * footerCount as the footer, so with 5 items the count is 6 and position 5 is the footer.
     */
    private int footerCount = 1;
    /**
     * Views of the currently bound footer. They are null until the footer is bound with data, and
     * set back to null when it is bound with an empty list.
     */
    private TextView loadMoreText;
    private ImageView loadMoreImage;

    public DiscountGoodsAdapter2(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * True only while footer views are stored, which means the footer was last bound with a
     * non-empty list.
     */
    public boolean hasLoadMoreView() {
        return loadMoreText != null;
    }

    /**
     * Reads the flag that startLoading and stopLoading set, both directly and through
     * setLoadingState.
     */
    public boolean isIdle() {
        return !loading;
    }

    @Override
    public void onBindViewHolder(SeckillGoodsViewHolder holder, int position) {
        // Only the last position is the footer; every lower position indexes items directly.
        if (position == getItemCount() - footerCount) {
            // With no items the footer row hides both blocks, so it takes no visible content.
            // Clearing the stored views makes setLoadingState a no-op until data arrives.
            if (items.size() == 0) {
                loadMoreText = null;
                loadMoreImage = null;
                holder.goodsLayout.setVisibility(View.GONE);
                holder.noSeckillLayout.setVisibility(View.GONE);
            } else {
                // Keeps the footer views so setLoadingState can animate them after binding.
                loadMoreText = holder.footerText;
                loadMoreImage = holder.footerImage;
                holder.goodsLayout.setVisibility(View.GONE);
                holder.noSeckillLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Here position is below items.size(), because the footer takes the single extra
            // position.
            final DiscountGoods goods = items.get(position);
            holder.goodsLayout.setVisibility(View.VISIBLE);
            holder.noSeckillLayout.setVisibility(View.GONE);
            //是否新品
            if (goods.getIs_new().equals("0")) {
                holder.newGoodsText.setVisibility(View.GONE);
            } else {
                holder.newGoodsText.setVisibility(View.VISIBLE);
            }
            //是否热销
            if (goods.getIs_hot().equals("0")) {
                holder.hotSellText.setVisibility(View.GONE);
            } else {
                holder.hotSellText.setVisibility(View.VISIBLE);
            }


            // An empty image URL skips the load call entirely.
            if (!TextUtils.isEmpty(goods.getGoods_img())) {
                ImageLoader2.displayImage(holder.image, goods.getGoods_img(),
                        App.screenWidth);
            }
            holder.titleText.setText(goods.getGoods_name());
            holder.currentPriceText.setText(goods.getSelling_price());
            // The original price gets a fullwidth currency sign as a prefix. The holder
            // constructor gives this view strike-through text.
            holder.originalPriceText
                    .setText("\uffe5" + goods.getCost_price());
            // Inventory "0" is the sold-out state: the sold-out label shows, the price turns grey
            // with the ended-style icon, and the button is disabled. The else branch restores
            // every one of these properties, because holders are recycled between rows.
            if (goods.getGoods_inventory().equals("0")) {
                holder.sackText.setVisibility(View.VISIBLE);
                holder.currentPriceText.setTextColor(context.getResources().getColor(R.color.zygray31));
                holder.currentPriceText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_crowd_funding_price_end_bg, 0, 0, 0);
                holder.getButton.setEnabled(false);
            } else {
                holder.getButton.setEnabled(true);
                holder.getButton.setSelected(false);
                holder.sackText.setVisibility(View.GONE);
                holder.currentPriceText.setTextColor(context.getResources().getColor(R.color.orange3));
                holder.currentPriceText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_croed_funding_price, 0, 0, 0);
            }
            // surplusText shows the sales count, built from the buy_count field.
            holder.surplusText.setText("销量：" + goods.getBuy_count());
            String type = goods.getGoods_type();
            // Only goods_type "2" shows the seckill label; a null, empty or other type hides it.
            if (!TextUtils.isEmpty(type)
                    && type.equals("2")) {
                holder.seckillText.setVisibility(View.VISIBLE);
            } else {
                holder.seckillText.setVisibility(View.GONE);
            }
            // Details screens already on the ActivityStack are finished before the new one starts,
            // so only one stays open. The cast requires the adapter's context to be an Activity.
            holder.goodsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityStack.getInstance().finishActivitiesByClass(
                            GoodsDetailsActivity.class);
                    Intent intent = new Intent(context,
                            GoodsDetailsActivity.class);
                    intent.putExtra("DiscountGoods_id",
                            goods.getId());
                    context.startActivity(intent);
                    ((Activity) context)
                            .overridePendingTransition(
                                    R.anim.slide_in_from_right,
                                    R.anim.no_ani);
                }
            });
            // The button opens the same details screen as the row. When it is disabled for
            // sold-out goods, the row click still works.
            holder.getButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityStack.getInstance().finishActivitiesByClass(
                            GoodsDetailsActivity.class);
                    Intent intent = new Intent(context,
                            GoodsDetailsActivity.class);
                    intent.putExtra("DiscountGoods_id",
                            goods.getId());
                    context.startActivity(intent);
                    ((Activity) context)
                            .overridePendingTransition(
                                    R.anim.slide_in_from_right,
                                    R.anim.no_ani);
                }
            });
        }
    }

    /**
     * 设置加载状态，用于改变加载更多的样式
     */
    public void setLoadingState(boolean state) {
        // Before any footer has been bound with data, this does nothing, and that includes leaving
        // the loading flag unchanged.
        if (loadMoreText != null) {
            if (state) {
                // Loading state: the loading icon is shown with a looping update animation and the
                // refreshing text, and the flag is set.
                loadMoreImage
                        .setImageResource(R.drawable.uploading1);
                loadMoreImage.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(
                        context, R.anim.updating);
                loadMoreImage.startAnimation(animation);
                loadMoreText.setText("正在刷新...");
                startLoading();
            } else {
                // The animation is cleared before the icon is hidden, then the pull-to-load text
                // is restored and the flag is cleared.
                loadMoreImage.clearAnimation();
                loadMoreImage.setVisibility(View.GONE);
                loadMoreText.setText(R.string.pull_down_load_more);
                stopLoading();
            }
        }
    }

    public void stopLoading() {
        loading = false;
    }

    public void startLoading() {
        loading = true;
    }

    @Override
    public int getItemCount() {
        // Always one more than the item count, even when the list is empty. In that case the
        // single footer row is bound with both blocks hidden.
        return items.size() + 1;
    }

    @Override
    public DiscountGoodsAdapter2.SeckillGoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one view type; goods rows and the footer share this layout.
        View view = inflater.inflate(
                R.layout.item_active_detail_seckill_goods, parent, false);
        return new SeckillGoodsViewHolder(view);
    }

    public class SeckillGoodsViewHolder extends RecyclerView.ViewHolder{
         private View goodsLayout;
         private RoundedImageView image;
         private ShapeTextView newGoodsText;
         private ShapeTextView hotSellText;

         private TextView titleText;
         private TextView currentPriceText;
         private TextView originalPriceText;
         // 秒杀标签
         private TextView seckillText;
         private TextView lootText;
         // 销量
         private TextView surplusText;
         public ShapeTextView sackText;
         public Button getButton;
         private View bottomView;
         private LinearLayout containerLayout;
         private LinearLayout noSeckillLayout;
         private TextView footerText;
         private ImageView footerImage;

        public SeckillGoodsViewHolder(View view){
            super(view);
            goodsLayout = view.findViewById(R.id.goods_layout);
            image = (RoundedImageView) view.findViewById(R.id.imageview);
            newGoodsText = (ShapeTextView) view
                    .findViewById(R.id.new_goods_text);
            hotSellText = (ShapeTextView) view
                    .findViewById(R.id.hot_sell_text);
            titleText = (TextView) view.findViewById(R.id.seckill_title_text);
            currentPriceText = (TextView) view
                    .findViewById(R.id.seckill_current_price_text);
            originalPriceText = (TextView) view
                    .findViewById(R.id.seckill_original_price_text);
            seckillText = (TextView) view.findViewById(R.id.seckill_text);
            lootText = (TextView) view.findViewById(R.id.loot_text);
            surplusText = (TextView) view.findViewById(R.id.surplus_text);
            sackText = (ShapeTextView) view.findViewById(R.id.tv_sack);
            getButton = (Button) view
                    .findViewById(R.id.get);
            noSeckillLayout = (LinearLayout) view
                    .findViewById(R.id.seckill_no_ll);
            footerText = (TextView) view.findViewById(R.id.tv_loadmore);
            footerImage = (ImageView) view.findViewById(R.id.loadmore_ic);

            // setFlags replaces the whole paint flag set with strike-through, which marks the
            // original price as struck out.
            originalPriceText.getPaint().setFlags(
                    Paint.STRIKE_THRU_TEXT_FLAG);

            originalPriceText.getPaint().setFlags(
                    Paint.STRIKE_THRU_TEXT_FLAG);

            // The price fields get the primary typeface; every other text view gets the secondary
            // one.
            ViewUtils.setSecondaryTypeface(newGoodsText, hotSellText,
                    surplusText, lootText, seckillText, titleText, footerText,sackText);
            ViewUtils.setPrimaryTypeface(currentPriceText,
                    originalPriceText);
        }
    }
}
