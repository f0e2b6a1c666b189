/*
 * Lists shopping-cart products and passes every user action (select, delete, quantity change) to
 * the host through ShoppingCartAdapter.CartActionListener instead of changing items itself. The
 * constructor casts the Context to that listener, and the goods-image click also casts it to
 * ShoppingCartActivity, so the host must be both. Each bind compares the wanted quantity with
 * stock and max_buy: above the smaller of the two, the row is flagged and the stepper only allows
 * going down, or is disabled if that limit is zero or less. Otherwise the stepper is bounded from
 * 1 to the smaller limit.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.GoodsDetailsActivity;
import com.mivara.deyijia.activity.ShoppingCartActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.DiscountGoods;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.AddAndSubView;
import com.mivara.deyijia.widget.ConfirmDialog;

public class ShoppingCartAdapter2 extends BaseRecyclerAdapter<ShoppingCartAdapter2.ShoppingCartViewHolder,DiscountGoods.Product> {
    private LayoutInflater inflater;
    private Context context;
    private ShoppingCartAdapter.CartActionListener listener;
    public ShoppingCartAdapter2(Context context){
        inflater = LayoutInflater.from(context);
        this.context = context;
        // A Context that does not implement the listener fails here with ClassCastException.
        listener = (ShoppingCartAdapter.CartActionListener)context;
    }
    /**
     * Returns true on the first product whose stock is exactly 0; negative stock does not count,
     * and an empty cart gives false.
     */
    public boolean hasOutOfStock() {
        for (DiscountGoods.Product item : items) {
            if (item.getStock() == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBindViewHolder(final ShoppingCartViewHolder holder, int position) {
        final DiscountGoods.Product goods = items.get(position);
        holder.merchantNameText.setText(goods.getGoods_name());

        // select_status must not be null; only "1" marks the row selected.
        if (goods.getSelect_status().equals("1")) {
            holder.selectCheckBox.setSelected(true);
        } else {
            holder.selectCheckBox.setSelected(false);
        }
        // 设置选中框单击事件
        holder.selectCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String isChecked;
                // The value sent is the opposite of the shown state; the view is not toggled here,
                // and it changes only when the item's select_status changes and the row is
                // rebound.
                if (holder.selectCheckBox.isSelected()) {
                    // 当前是选中的,点击设置未选中
                    isChecked = "0";
                } else {
                    isChecked = "1";
                }
                listener.selectGoods(goods.getId(), isChecked);
            }
        });
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal is requested only after the user confirms; cancelling does nothing.
                new ConfirmDialog(context,
                        R.style.Dialog,
                        new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onCancel() {
                            }
                            @Override
                            public void onConfirm(Object data) {
                                listener.removeGoods(goods.getId());
                            }
                        },R.string.delete_sure).show();
            }
        });
        holder.sellingPriceText.setText(goods.getSelling_price());
        holder.originalPriceText.setText("￥" + goods.getCost_price());

        holder.colorText.setText(goods.getParameter());

        ImageLoader2.displayImage(holder.goodIcon, goods.getGoods_img());
        holder.goodIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls ActivityStack's finishActivitiesByClass for GoodsDetailsActivity before
                // starting a new one, passing the cart total text read from the
                // ShoppingCartActivity host.
                ActivityStack.getInstance().finishActivitiesByClass(GoodsDetailsActivity.class);
                Intent goodsIntent = new Intent(context, GoodsDetailsActivity.class);
                goodsIntent.putExtra("DiscountGoods_id", goods.getGoods_id());
                goodsIntent.putExtra("DiscountGoods_cart_count",
                        ((ShoppingCartActivity) context).getTotalNumsText());
                context.startActivity(goodsIntent);
                ((Activity)context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
            }
        });
        // Each stepper change sends the new count as a string, keyed by the cart row's id rather
        // than the goods id.
        holder.addSubView.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {
            @Override
            public void onNumChanged(int value) {
                listener.updateGoodsCount(goods.getId(), String.valueOf(value));
            }
        });
        int goods_buy_count = goods.getGoods_buy_count();
        int stock = goods.getStock();
        int max_buy = goods.getMax_buy();
        // The smaller of stock and max_buy is the limit. With stock 3, max_buy 5 and count 4, this
        // branch runs and, as 4 > 3, shows "库存数量:3" with the stepper capped at 3.
        if (stock <= max_buy) {
            if (goods_buy_count > stock) {// 超过可选数量
                holder.storeNullText.setText("库存数量:" + String.valueOf(stock));
                holder.storeNullText.setVisibility(View.VISIBLE);
                holder.goodsLayout.setBackgroundColor(context.getResources().getColor(R.color.yellow10));
                // Min 0 with the count above the cap lets the user step down to a valid amount;
                // adding stays off because the count already exceeds the cap.
                holder.addSubView.setMinNum(0);
                holder.addSubView.setMaxNum(stock);
                // No stock at all disables the whole stepper.
                if (stock <= 0) {
                    holder.addSubView.setEnabled(false);
                } else {
                    holder.addSubView.setAddEnable(false);
                    holder.addSubView.setSubEnable(true);
                }
                holder.addSubView.setNum(goods_buy_count);
            } else {
                holder.selectCheckBox.setClickable(true);
                holder.storeNullText.setVisibility(View.GONE);
                holder.goodsLayout.setBackgroundColor(Color.WHITE);
                holder.deleteText.setClickable(true);
                // Here stock is no more than max_buy, so maxNum equals stock.
                int maxNum = Math.min(stock, max_buy);
                // Re-enabled because a recycled holder may have been disabled by an over-limit
                // bind.
                holder.addSubView.setEnabled(true);
                holder.addSubView.setMinNum(1);
                holder.addSubView.setMaxNum(maxNum);
                holder.addSubView.setNum(goods_buy_count);
                // Adding is switched off at the cap and subtracting at 1, the minimum.
                if (goods_buy_count == stock) {
                    holder.addSubView.setAddEnable(false);
                }
                if (goods_buy_count==1){
                    holder.addSubView.setSubEnable(false);
                }
            }
        } else {
            // max_buy is below stock here, so it is the limit: stock 10, max_buy 2 and count 3
            // show "限购数量:2", cap 2, adding off.
            if (goods_buy_count > max_buy) {  // 超过可选数量
                // 当前可选数量最大为max_buy
                holder.storeNullText.setText("限购数量:" + String.valueOf(max_buy));
                holder.storeNullText.setVisibility(View.VISIBLE);
                holder.goodsLayout.setBackgroundColor(context.getResources().getColor(R.color.yellow10));
                holder.addSubView.setMinNum(0);
                holder.addSubView.setMaxNum(max_buy);

                // A purchase limit of zero or less disables the stepper.
                if (max_buy <= 0) {
                    holder.addSubView.setEnabled(false);
                } else {
                    holder.addSubView.setAddEnable(false);
                    holder.addSubView.setSubEnable(true);
                }
                holder.addSubView.setNum(goods_buy_count);
            } else {
                holder.selectCheckBox.setClickable(true);
                holder.storeNullText.setVisibility(View.GONE);
                holder.goodsLayout.setBackgroundColor(Color.WHITE);
                holder.deleteText.setClickable(true);
                // Here max_buy is below stock, so maxNum equals max_buy.
                int maxNum = Math.min(stock, max_buy);
                holder.addSubView.setEnabled(true);
                holder.addSubView.setMinNum(1);
                holder.addSubView.setMaxNum(maxNum);
                holder.addSubView.setNum(goods_buy_count);
                // With stock 10 and max_buy 2, a count of 2 turns adding off and a count of 1
                // turns subtracting off.
                if (goods_buy_count == max_buy) {
                    holder.addSubView.setAddEnable(false);
                }
                if (goods_buy_count==1){
                    holder.addSubView.setSubEnable(false);
                }

            }
        }
    }

    @Override
    public ShoppingCartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_shopping_cart_effective_inner, parent, false);
        return new ShoppingCartViewHolder(context,viewType,itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    /**
     * Each holder creates its own AddAndSubView and adds it to the add_sub_view container, so the
     * stepper is not part of the inflated layout.
     */
    public static class ShoppingCartViewHolder extends RecyclerView.ViewHolder{
        private LinearLayout addSubContainer;
        private AddAndSubView addSubView;
        private TextView selectCheckBox;
        private LinearLayout amountLayout;
        private TextView storeNullText;
        private View goodsLayout;
        private TextView merchantNameText;
        private TextView sellingPriceText;
        private TextView priceTagText;
        private TextView colorText;
        private TextView originalPriceText;
        private TextView deleteText;
        private ImageView goodIcon;
        public ShoppingCartViewHolder(Context context, int viewType, View itemView) {
            super(itemView);
            addSubContainer = (LinearLayout) itemView.findViewById(R.id.add_sub_view);
            addSubView = new AddAndSubView<>(context, 1);
            addSubContainer.addView(addSubView);
            selectCheckBox = (TextView)itemView.findViewById(R.id.shopping_cart_cb);
            amountLayout = (LinearLayout) itemView.findViewById(R.id.amount_linearlayout);
            storeNullText = (TextView) itemView.findViewById(R.id.store_null);
            goodsLayout = itemView.findViewById(R.id.item_goods);
            merchantNameText = (TextView)itemView.findViewById(R.id.merchants_name_title_text);
            sellingPriceText = (TextView)itemView.findViewById(R.id.shopping_price_text);
            priceTagText = (TextView)itemView.findViewById(R.id.shopping_price_tag);
            colorText = (TextView)itemView.findViewById(R.id.shopping_color_text);
            originalPriceText = (TextView)itemView.findViewById(R.id.shopping_original_price_text);
            deleteText = (TextView)itemView.findViewById(R.id.delete_shopping_cart_text);
            goodIcon = (ImageView)itemView.findViewById(R.id.good_icon);
            // The checkbox and amount block are made visible on every row, whatever the layout's
            // defaults.
            selectCheckBox.setVisibility(View.VISIBLE);
            amountLayout.setVisibility(View.VISIBLE);
            // Strikes through the cost price, which is shown as the original price beside the
            // selling price.
            originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            ViewUtils.setSecondaryTypeface(new TextView[]{colorText, deleteText, originalPriceText,merchantNameText, priceTagText, storeNullText});
            ViewUtils.setPrimaryTypeface(new TextView[]{sellingPriceText});
        }
    }
}
