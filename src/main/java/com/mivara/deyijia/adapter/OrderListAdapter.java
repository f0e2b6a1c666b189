/*
 * Binds DiscountGoods.Product rows to one shared item layout in one of two display modes. Calling
 * setFundDetail or setProducts turns on orderMode, where rows show order numbers, shipment text
 * and refund or confirm buttons chosen from the product's status fields; otherwise rows show plain
 * goods data. Button clicks go to ConfirmReceiptClickListener and RefundClickListener, which call
 * into the hosting OrderBillDetailActivity through context. Their Handler callbacks patch the
 * product in place and call notifyItemChanged, so the row is rebound from the new values. The busy
 * flag is shared with RefundClickListener to drop refund clicks that overlap.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.CrowdFundingActivity;
import com.mivara.deyijia.activity.GoodsDetailsActivity;
import com.mivara.deyijia.activity.OrderBillDetailActivity;
import com.mivara.deyijia.activity.OrderDetailActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.CrowdFundingData;
import com.mivara.deyijia.data.DiscountGoods;
import com.mivara.deyijia.data.FundDetailData;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.widget.StateButton;

import java.util.ArrayList;

public class OrderListAdapter extends BaseRecyclerAdapter<OrderListAdapter.OrderItemViewHolder, DiscountGoods.Product> {
    /**
     * Only set to true, by setFundDetail and setProducts; nothing here sets it back, so after
     * either call every row binds in order mode.
     */
    public boolean orderMode = false;

    private LayoutInflater inflater;
    /**
     * Package-private so the click listeners can reach it; they cast it to
     * OrderBillDetailActivity, and the row tap casts it to Activity.
     */
    Context context;
    /**
     * Set just before and cleared just after each refund action, both in this adapter's listener
     * and in RefundClickListener.
     */
    public boolean busy = false;

    public OrderListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Every view is set according to mode, funding type, order type and status. Holders are reused
     * by RecyclerView, so any view a branch does not touch keeps what the holder last showed.
     */
    @Override
    public void onBindViewHolder( OrderItemViewHolder holder, int position) {
        DiscountGoods.Product item = items.get(position);
        final String fundingType = item.getCrowd_funding_type();
        // Row 0 hides the top spacer and every other row shows it; both branches are needed
        // because a reused holder may carry either state.
        if (position == 0) {
            holder.topView.setVisibility(View.GONE);
        } else {
            holder.topView.setVisibility(View.VISIBLE);
        }
        if (orderMode) {
            holder.orderNumberText.setVisibility(View.VISIBLE);
            final String order_type = item.getOrder_type();
            final int refundType = item.getRefund_statusv2();
            String reject = item.getIs_reject();
            final String status = item.getStatus();
            // When status is empty, neither order-mode branch sets shipment text or buttons.
            boolean statusEmpty = TextUtils.isEmpty(status);
            // A null or empty funding type skips all order-mode content; only the order number
            // view is made visible.
            if (!TextUtils.isEmpty(fundingType)) {
                // Funding type "2" always hides the confirm button and reads name and image from
                // item_sure_arr, with order number and buy count formatted through string
                // resources.
                if (fundingType.equals("2")) {
                    holder.discountButton.setVisibility(View.GONE);
                    holder.merchantNameText.setText(item.getItem_sure_arr().getDeal_name());
                    holder.priceText.setText(item.getUnit_price());
                    holder.specText.setText(item.getParameter());
                    holder.orderNumberText.setText(context.getString(R.string.order_number, item.getOrder_uniqid()));
                    holder.originalPriceText.setText(context.getString(R.string.shopping_original_price_text, String.valueOf(item.getBuy_count())));
                    ImageLoader2.displayImage(holder.goodsImage, item.getItem_sure_arr().getRepaid_image());
                    if (!statusEmpty) {
                        // Status "1" shows shipment text; any other non-empty status hides that
                        // text with INVISIBLE, keeping its space, and hides the refund button.
                        if (status.equals("1")) {
                            holder.shipmentStateText.setVisibility(View.VISIBLE);
                            final String is_receipt = item.getIs_receipt();
                            // For order type "1", the refund button is set from is_refund only
                            // while is_receipt is "0"; once is_receipt is "1", only the shipment
                            // text changes.
                            if (item.getOrder_type().equals("1")) {
                                if (is_receipt.equals("0")) {
                                    holder.shipmentStateText.setText(R.string.bill_deliver_goods_string);
                                    // Integer.parseInt throws NumberFormatException on a null or
                                    // non-numeric is_refund. Values 1 to 3 show the button, and
                                    // any other value hides it.
                                    int refund_statuse = Integer.parseInt(item.getIs_refund());
                                    switch (refund_statuse) {
                                        case 1:
                                            holder.refundButton.setVisibility(View.VISIBLE);
                                            holder.refundButton.setText("退款审核中");
                                            break;
                                        case 2:
                                            holder.refundButton.setVisibility(View.VISIBLE);
                                            holder.refundButton.setText("已退款");
                                            break;
                                        case 3:
                                            holder.refundButton.setVisibility(View.VISIBLE);
                                            holder.refundButton.setText("退款中");
                                            break;
                                        default:
                                            holder.refundButton.setVisibility(View.GONE);
                                            break;
                                    }
                                    // The listener captures this bind's parsed refund status and
                                    // passes true as the last argument, where RefundClickListener
                                    // passes false for the same call.
                                    holder.refundButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // busy is cleared right after the synchronous call
                                            // returns, so it only blocks a click that arrives
                                            // while loadRefundDetail is running.
                                            if (busy) {
                                                return;
                                            }
                                            busy = true;
                                            ((OrderBillDetailActivity) context).loadRefundDetail(item.getOrder_uniqid(), refund_statuse, true);
                                            busy = false;
                                        }
                                    });
                                } else if (is_receipt.equals("1")) {
                                    holder.shipmentStateText.setText(R.string.bill_already_goods_string);
                                }
                            } else {
                                // When is_draw is "2", an is_winning of "0" takes precedence over
                                // the receipt flag; any other is_draw shows a fixed label
                                // regardless of receipt.
                                holder.refundButton.setVisibility(View.GONE);
                                final String isWinning = item.getIs_winning();
                                if (item.getIs_draw().equals("2")) {
                                    if (isWinning.equals("0")) {
                                        holder.shipmentStateText.setText("未中奖");
                                    } else if (is_receipt.equals("0")) {
                                        holder.shipmentStateText.setText(R.string.bill_deliver_goods_string);
                                    } else if (is_receipt.equals("1")) {
                                        holder.shipmentStateText.setText(R.string.bill_already_goods_string);
                                    }
                                } else {
                                    holder.shipmentStateText.setText("众筹中");
                                }
                            }
                        } else {
                            holder.shipmentStateText.setVisibility(View.INVISIBLE);
                            holder.refundButton.setVisibility(View.GONE);
                        }
                    }
                } else if (!fundingType.equals("2")) {
                    if (order_type.equals("3")) {
                        holder.merchantNameText.setText(item.getGoods_sure_arr().getGoods_name());
                        holder.priceText.setText(item.getUnit_price());
                        holder.specText.setText(item.getParameter());
                        holder.orderNumberText.setText(context.getString(R.string.order_number, item.getOrder_uniqid()));
                        holder.originalPriceText.setText(context.getString(R.string.shopping_original_price_text, String.valueOf(item.getBuy_count())));
                        ImageLoader2.displayImage(holder.goodsImage, item.getGoods_sure_arr().getGoods_img());
                    } else if (order_type.equals("1")) {
                        holder.merchantNameText.setText(item.getGoods_sure_arr().getGoods_name());
                        holder.priceText.setText(item.getUnit_price());
                        holder.specText.setText(item.getParameter());
                        holder.orderNumberText.setText(context.getString(R.string.order_number, item.getOrder_uniqid()));
                        holder.originalPriceText.setText(context.getString(R.string.shopping_original_price_text, String.valueOf(item.getBuy_count())));
                        ImageLoader2.displayImage(holder.goodsImage, item.getGoods_sure_arr().getGoods_img());
                    }
                    if (!statusEmpty) {
                        if (status.equals("1")) {
                            String is_confirmed = String.valueOf(item.getIs_confirmed());
                            if (!TextUtils.isEmpty(is_confirmed)) {
                                // Only "0" shows the confirm button. ConfirmReceiptCallback later
                                // sets 1 and RefundCallback sets -2, and either hides the button
                                // on rebind.
                                if (is_confirmed.equals("0")) {
                                    holder.discountButton.setVisibility(View.VISIBLE);
                                    // The listener holds this bind's position, which
                                    // ConfirmReceiptCallback passes to notifyItemChanged.
                                    holder.discountButton.setOnClickListener(new ConfirmReceiptClickListener(OrderListAdapter.this,item,position));
                                } else {
                                    holder.discountButton.setVisibility(View.GONE);
                                }
                            } else {
                                holder.discountButton.setVisibility(View.GONE);
                            }
                            holder.shipmentStateText.setVisibility(View.VISIBLE);
                            final String is_receipt = item.getIs_receipt();
                            // A rejected refund overrides refundType: the button shows the
                            // rejection label with orange text and the reject background. The
                            // branch below sets only text and visibility.
                            if (!TextUtils.isEmpty(reject) && reject.equals("1")) {
                                holder.refundButton.setVisibility(View.VISIBLE);
                                holder.refundButton.setText("退款驳回");
                                holder.refundButton.setTextColor(context.getResources().getColor(R.color.orange3));
                                holder.refundButton.setBackgroundResource(R.drawable.item_reading_reject_select_bg);
                            } else {
                                // -2, set by ConfirmReceiptCallback after receipt, hides the
                                // button; -1 and 0 show the apply label; 1 to 3 show progress
                                // labels. Any other value leaves the button as the holder last had
                                // it.
                                switch (refundType) {
                                    case -2:
                                        holder.refundButton.setVisibility(View.GONE);
                                        break;
                                    case -1:
                                    case 0:
                                        holder.refundButton.setVisibility(View.VISIBLE);
                                        holder.refundButton.setText("申请退款");
                                        break;
                                    case 1:
                                        holder.refundButton.setVisibility(View.VISIBLE);
                                        holder.refundButton.setText("退款审核中");
                                        break;
                                    case 2:
                                        holder.refundButton.setVisibility(View.VISIBLE);
                                        holder.refundButton.setText("已退款");
                                        break;
                                    case 3:
                                        holder.refundButton.setVisibility(View.VISIBLE);
                                        holder.refundButton.setText("退款中");
                                        break;
                                }
                            }
                            // revenue_type "0" picks the shipped or received strings; any other
                            // value picks consumption labels. is_receipt values other than "0" and
                            // "1" set no text, and a null is_receipt makes the string switch throw
                            // NullPointerException.
                            if (item.getRevenue_type().equals("0")) {
                                switch (is_receipt) {
                                    case "0":
                                        holder.shipmentStateText.setText(R.string.bill_deliver_goods_string);
                                        break;
                                    case "1":
                                        holder.shipmentStateText.setText(R.string.bill_already_goods_string);
                                        break;
                                }
                            } else {
                                switch (is_receipt) {
                                    case "0":
                                        holder.shipmentStateText.setText("未消费");
                                        break;
                                    case "1":
                                        holder.shipmentStateText.setText("已消费");
                                        break;
                                }
                            }
                            // Attached even when the button is hidden. It gets the same reject
                            // flag and refund status used to choose the label, so the click action
                            // matches what the row shows.
                            holder.refundButton.setOnClickListener(new RefundClickListener(OrderListAdapter.this,
                                    reject,item,refundType,position));
                        } else {
                            holder.shipmentStateText.setVisibility(View.INVISIBLE);
                            holder.discountButton.setVisibility(View.GONE);
                            holder.refundButton.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else {
            // Outside order mode the order number is hidden. Crowd-funding items show unit price
            // and buy count; the rest show selling price and goods buy count.
            if (fundingType.equals("2")) {
                holder.merchantNameText.setText(item.getGoods_name());
                holder.priceText.setText(item.getUnit_price());
                holder.specText.setText(item.getParameter());
                holder.originalPriceText.setText(context.getString(R.string.shopping_original_price_text, String.valueOf(item.getBuy_count())));
                holder.orderNumberText.setVisibility(View.GONE);
                ImageLoader2.displayImage(holder.goodsImage, item.getGoods_img());
            } else {
                holder.merchantNameText.setText(item.getGoods_name());
                holder.priceText.setText(item.getSelling_price());
                holder.specText.setText(item.getParameter());
                holder.originalPriceText.setText(context.getString(R.string.shopping_original_price_text, String.valueOf(item.getGoods_buy_count())));
                holder.orderNumberText.setVisibility(View.GONE);
                ImageLoader2.displayImage(holder.goodsImage, item.getGoods_img());
            }
        }
        // Row taps do nothing inside OrderDetailActivity. Otherwise crowd-funding items open
        // CrowdFundingActivity by deal id, and other items open GoodsDetailsActivity by goods id.
        holder.innerItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof OrderDetailActivity) {
                    return;
                }
                Intent intent;
                // With the constant first, a null funding type takes the goods-detail branch
                // instead of throwing.
                if ("2".equals(fundingType)) {
                    intent = new Intent(context, CrowdFundingActivity.class);
                    intent.putExtra(CrowdFundingData.ID_DATA, item.getDeal_id());
                } else {
                    // Existing GoodsDetailsActivity instances are handed to ActivityStack to
                    // finish before a new one is started.
                    ActivityStack.getInstance().finishActivitiesByClass(GoodsDetailsActivity.class);
                    intent = new Intent(context, GoodsDetailsActivity.class);
                    intent.putExtra("DiscountGoods_id", item.getGoods_id());
                }
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
            }
        });
    }

    @Override
    public OrderItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same layout with attachToRoot false, leaving RecyclerView
        // to attach it.
        View view = inflater.inflate(R.layout.order_normal_rec_item, parent, false);
        return new OrderItemViewHolder(viewType, view);
    }

    /**
     * Written by setFundDetail, and by setProducts with its type argument.
     */
    private int position;

    /**
     * Wraps one FundDetailData in a product via newProduct and adds it as a single row in order
     * mode.
     */
    public void setFundDetail(FundDetailData data, int position) {
        this.orderMode = true;
        this.position = position;
        DiscountGoods.Product product = DiscountGoods.Product.newProduct(data);
        addItem(product);
    }

    /**
     * Switches to order mode and passes the batch to the base class's appendItems.
     */
    public void setProducts(ArrayList<DiscountGoods.Product> products, int type) {
        this.orderMode = true;
        this.position = type;
        appendItems(products);
    }

    @Override
    public int getItemCount() {
        // Counts the same base-class items list that onBindViewHolder indexes.
        return items.size();
    }

    /**
     * Looks up each row view once per holder and applies the shared typefaces. The fields are
     * private, but the enclosing adapter reads them directly.
     */
    static class OrderItemViewHolder extends RecyclerView.ViewHolder {

        private View innerItem;
        private View topView;
        private TextView merchantNameText;
        private TextView priceText;
        private TextView orderNumberText;
        private TextView shipmentStateText;
        private TextView originalPriceText;
        private TextView specText;
        private TextView refundButton;
        private StateButton discountButton;
        private ImageView goodsImage;

        public OrderItemViewHolder(int viewType, View view) {
            super(view);
            innerItem = view.findViewById(R.id.inner_item_ll);
            topView = view.findViewById(R.id.top_view);
            merchantNameText = (TextView) view.findViewById(R.id.merchants_name_title_text);
            priceText = (TextView) view.findViewById(R.id.shopping_price_text);  //现价
            specText = (TextView) view.findViewById(R.id.shopping_color_text);  //规格
            originalPriceText = (TextView) view.findViewById(R.id.shopping_original_price_text);
            orderNumberText = (TextView) view.findViewById(R.id.order_number_text); //订单号
            shipmentStateText = (TextView) view.findViewById(R.id.shipments_state_text);
            refundButton = (TextView) view.findViewById(R.id.refund_btn);
            discountButton = (StateButton) view.findViewById(R.id.btn_discount);
            goodsImage = (ImageView) view.findViewById(R.id.shopping_image);

            // priceText goes to both typeface helpers, the primary one last.
            ViewUtils.setSecondaryTypeface(merchantNameText, priceText, orderNumberText,
                    specText, shipmentStateText, refundButton, discountButton);
            ViewUtils.setPrimaryTypeface(priceText, originalPriceText);
        }

    }

}
