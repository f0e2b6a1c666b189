/*
 * Builds the rows of an order list in a ListView, with each row split into a top status area, a
 * middle product area and a bottom price-and-action area. createItemView reuses a tagged
 * ViewHolder when a row view is recycled. It then switches between the unpaid and paid layouts by
 * order status and chooses the middle content from order type, or from crowdfunding data when not
 * in supplier mode. Pay and cancel taps are passed to the OrderActionListener given at
 * construction as row positions, while taps on the goods strip or the row open
 * OrderBillDetailActivity. The supplier flag is fixed at construction, so each adapter instance
 * always takes the same middle-section path.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.OrderBillDetailActivity;
import com.mivara.deyijia.base.BaseListAdapter;
import com.mivara.deyijia.data.CrowdFundingData;
import com.mivara.deyijia.data.DiscountGoods;
import com.mivara.deyijia.data.FundDetailData;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 采购订单
 * 描述: 界面分为上中下三块，根据数据状态进行展示，可能只展示其中的两块
 */
public class ProcurementBillAdapter extends BaseListAdapter<FundDetailData> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Receives pay and cancel taps by position; the owner looks up the order itself.
     */
    private OrderActionListener callback;
    /**
     * Chosen once in the constructor, so every row of this adapter takes the same supplier or
     * non-supplier layout path.
     */
    private boolean isSupplierMode;

    public ProcurementBillAdapter(Context context, OrderActionListener callback, boolean isSupplier) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.callback = callback;
        this.isSupplierMode = isSupplier;
    }

    private static final int TYPE_FIRST = 0;
    private static final int TYPE_SECOND = 1;
    private static final int TYPE_THIRD = 2;
    /**
     * 设置支付和取消的样式
     *
     * @param enabled true 为可点 false 为不可点
     */
    private void setButtonsEnabled(ViewHolder holder, boolean enabled) {
        // Both enabled and clickable are set so the buttons look disabled and also ignore taps
        // while an order waits for confirmation.
        holder.payButton.setEnabled(enabled);
        holder.payButton.setClickable(enabled);
        holder.cancelButton.setEnabled(enabled);
        holder.cancelButton.setClickable(enabled);
    }

    /**
     * Reuses the tagged ViewHolder when the list hands back a recycled row. Every visibility, text
     * and listener is reassigned on each call, because a recycled view may hold a different
     * order's state.
     */
    @Override
    protected View createItemView(final int position, View contentView, ViewGroup parent) {
        final ViewHolder holder;
        if (contentView == null) {
            // Inflated without a parent, so the root layout parameters from the XML are not
            // applied against the list.
            contentView = inflater.inflate(R.layout.item_procurement_bill, null);
            holder = new ViewHolder();
            holder.centerLayout = (RelativeLayout) contentView.findViewById(R.id.center_realtive);
            holder.itemContainer = contentView.findViewById(R.id.item_bill);
            holder.goodsListView = (HorizontalListView) contentView.findViewById(R.id.center_list);
            holder.payLayout = (RelativeLayout) contentView.findViewById(R.id.procurement_pay);
            holder.paidLayout = (RelativeLayout) contentView.findViewById(R.id.procurement_paid);
            holder.shipmentsStateText = (TextView) contentView.findViewById(R.id.shipments_state_text);
            holder.shopTitleText = (TextView) contentView.findViewById(R.id.shop_title);
            holder.shopCartTitleText = (TextView) contentView.findViewById(R.id.shop_cart_title);
            holder.detailsContentText = (TextView) contentView.findViewById(R.id.details_content);
            holder.allPriceText = (TextView) contentView.findViewById(R.id.all_price_text);
            holder.allPriceNumberText = (TextView) contentView.findViewById(R.id.all_price_number_text);
            holder.orderTimeText = (TextView) contentView.findViewById(R.id.order_time_text);
            holder.paidAllPriceText = (TextView) contentView.findViewById(R.id.paid_all_price_text);
            holder.paidAllPriceNumberText = (TextView) contentView.findViewById(R.id.paid_all_price_number_text);
            // Each row owns its own ImageListAdapter for the horizontal goods strip, created once
            // here and refilled on each bind.
            holder.goodsAdapter = new ImageListAdapter(context);
            holder.goodsListView.setAdapter(holder.goodsAdapter);
            holder.cancelButton = (Button) contentView.findViewById(R.id.cancel_bill);
            holder.refundButton = (Button) contentView.findViewById(R.id.refund_btn);
            holder.payButton = (Button) contentView.findViewById(R.id.pay);
            holder.leftShopImage = (ImageView) contentView.findViewById(R.id.left_shop_image);

            ViewUtils.setSecondaryTypeface(new TextView[]{holder.shopTitleText, holder.detailsContentText, holder.allPriceText, holder.allPriceNumberText, holder.paidAllPriceText, holder.paidAllPriceNumberText,
                    holder.cancelButton, holder.payButton, holder.shopCartTitleText, holder.shipmentsStateText});

            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        // A status of "0" means unpaid and shows the pay layout. Any other status is treated as
        // paid, and status, status_sure, refund_status, order_type and is_receipt are all compared
        // as strings that must not be null.
        final FundDetailData item = getItem(position);
        //订单状态是否为未支付，item.getStatus()==0  未支付  status_sure== 0 可以支付，==4，不可以支付
        if (item.getStatus().equals("0")) {

            holder.payLayout.setVisibility(View.VISIBLE);
            holder.paidLayout.setVisibility(View.GONE);
            holder.shipmentsStateText.setVisibility(View.GONE);
            holder.allPriceNumberText.setText(item.getDiscount_after());
            holder.orderTimeText.setText("下单时间：" + item.getCreate_time());
            // status_sure "0" allows payment and "4" means awaiting confirmation with both buttons
            // disabled; only these two values restyle the buttons.
            if (item.getStatus_sure().equals("0")) {
                holder.payButton.setText("支付");
                setButtonsEnabled(holder, true);
                holder.payButton.setTextColor(Color.WHITE);
                holder.cancelButton.setTextColor(context.getResources().getColor(R.color.gray14));
            } else {
                if (item.getStatus_sure().equals("4")) {
                    holder.payButton.setText("待确认");
                    setButtonsEnabled(holder, false);
                    holder.payButton.setTextColor(context.getResources().getColor(R.color.gray18));
                    holder.cancelButton.setTextColor(context.getResources().getColor(R.color.gray18));
                }
            }


            // The listener captures the final position of this call and is replaced on every bind,
            // so a recycled row always reports its current position.
            holder.payButton.setTag(String.valueOf(position));
            holder.payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onPay(position);
                }
            });

        } else { // 订单状态是已支付
            // For paid orders the time shown is update_time, read as the payment time, instead of
            // the creation time.
            holder.paidLayout.setVisibility(View.VISIBLE);
            holder.payLayout.setVisibility(View.GONE);
            holder.shipmentsStateText.setVisibility(View.VISIBLE);
            holder.paidAllPriceNumberText.setText(item.getDiscount_after());
            holder.orderTimeText.setText("支付时间：" + item.getUpdate_time());
            // The refund button acts only as a label: it is never clickable and is shown only when
            // refund_status is "1".
            holder.refundButton.setClickable(false);
            if (item.getRefund_status().equals("0")) {
                holder.refundButton.setVisibility(View.GONE);
            } else if (item.getRefund_status().equals("1")) {
                holder.refundButton.setVisibility(View.VISIBLE);
            }
            //获取物流状态（如果存在）
            String is_receipt = item.getIs_receipt();
            // A non-empty revenue type in supplier mode selects the supplier revenue wording;
            // otherwise the wording comes from order type and the crowdfunding draw state.
            String type = item.getRevenue_type();

            if (!TextUtils.isEmpty(type) && isSupplierMode){//商户段的收益单处理
                // Revenue type "0" means goods, whose is_receipt values 0, 1 and 2 map to awaiting
                // shipment, shipped and partly shipped; other revenue types read is_receipt as not
                // consumed (0) or consumed (1).
                if (type.equals("0")){
                    switch (is_receipt){
                        case "0":
                            holder.shipmentsStateText.setText(R.string.bill_deliver_goods_string);
                            break;
                        case "1":
                            holder.shipmentsStateText.setText(R.string.bill_already_goods_string);
                            break;
                        case "2":
                            holder.shipmentsStateText.setText("部分发货");
                            break;
                    }
                }else{
                    switch (is_receipt){
                        case "0":
                            holder.shipmentsStateText.setText("未消费");
                            break;
                        case "1":
                            holder.shipmentsStateText.setText("已消费");
                            break;
                    }
                }
            }else{
                // Order type "1" uses the shipping wording directly; any other type is handled as
                // crowdfunding.
                if (item.getOrder_type().equals("1")) {
                    if (is_receipt.equals("0")) {
                        holder.shipmentsStateText.setText(R.string.bill_deliver_goods_string);
                    } else if (is_receipt.equals("1")) {
                        holder.shipmentsStateText.setText(R.string.bill_already_goods_string);
                    }
                } else {//众筹
                    String winning = item.getIs_winning();
                    // is_draw "2" means the draw has finished: a non-winner gets "未中奖", and a
                    // winner sees shipping state. Before the draw the text is "众筹中".
                    if (item.getIs_draw().equals("2")) {
                        if (winning.equals("0")) {
                            holder.shipmentsStateText.setText("未中奖");
                        } else {
                            if (is_receipt.equals("0")) {
                                holder.shipmentsStateText.setText(R.string.bill_deliver_goods_string);
                            } else if (is_receipt.equals("1")) {
                                holder.shipmentsStateText.setText(R.string.bill_already_goods_string);
                            }
                        }
                    } else {//筹款中
                        holder.shipmentsStateText.setText("众筹中");
                    }
                }
            }
        }
        // The default is the shop title with the cart title hidden; only supplier-mode order type
        // "1" swaps them.
        holder.shopCartTitleText.setVisibility(View.GONE);
        holder.shopTitleText.setVisibility(View.VISIBLE);
        final String orderType = item.getOrder_type();
        if (isSupplierMode){
            if (orderType.equals("1")) {
                holder.shopCartTitleText.setVisibility(View.VISIBLE);
                holder.shopTitleText.setVisibility(View.GONE);
                // Collects one image per order that has goods data and skips orders without it.
                // The count in the title uses every order, so 3 orders with one missing goods
                // entry show 2 images and "共3件商品".
                List<String> list = new ArrayList<>();
                for (DiscountGoods.Product order : item.getOrders()) {
                    DiscountGoods goods = order.getGoods_sure_arr();
                    if (goods != null) {
                        list.add(goods.getGoods_img());
                    }
                }
                holder.goodsAdapter.clearItems();
                holder.goodsAdapter.addItems(list);
                holder.goodsListView.setVisibility(View.VISIBLE);
                holder.centerLayout.setVisibility(View.GONE);
                holder.shopCartTitleText.setText(item.getData_name() + "(共" + item.getOrders().size() + "件商品)");
            } else if (orderType.equals("2")) {//团购
                holder.centerLayout.setVisibility(View.VISIBLE);
                holder.goodsListView.setVisibility(View.GONE);
                holder.shopTitleText.setText("商家：" + item.getSupplier_name());
                FundDetailData.GrouponSureArrEntity groupon = item.getGroupon_sure_arr();
                if (groupon != null) {
                    String grouponImageUrl = groupon.getGroupon_img();
                    ImageLoader2.displayImage(holder.leftShopImage, grouponImageUrl);
                    holder.detailsContentText.setText(groupon.getGroupon_name());
                }


            } else if (orderType.equals("3")) {
                // Type "3" is a single goods order showing that item's image and name; any other
                // type falls back to the supplier logo and data_name.
                holder.centerLayout.setVisibility(View.VISIBLE);
                holder.goodsListView.setVisibility(View.GONE);
                DiscountGoods goods = item.getGoods_sure_arr();
                if (goods != null) {
                    String goods_img = goods.getGoods_img();
                    ImageLoader2.displayImage(holder.leftShopImage, goods_img);
                    holder.detailsContentText.setText(goods.getGoods_name());
                }
                holder.shopTitleText.setText("商家：" + item.getSupplier_name());
            } else {
                String url = item.getSupplier_logo();
                ImageLoader2.displayImage(holder.leftShopImage, url);
                holder.detailsContentText.setText(item.getData_name());
                holder.shopTitleText.setText("商家：" + item.getSupplier_name());
                holder.centerLayout.setVisibility(View.VISIBLE);
                holder.goodsListView.setVisibility(View.GONE);

            }
            // The horizontal strip takes its touches itself, so the row's tap is detected here on
            // ACTION_UP. Returning false leaves the event unconsumed so the strip still scrolls
            // and handles it.
            holder.goodsListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        Intent intent = new Intent(context, OrderBillDetailActivity.class);
                        intent.putExtra("id", item.getId());
                        intent.putExtra("pay_order_type", orderType);
                        intent.putExtra("status", item.getStatus());
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);

                    }
                    return false;
                }
            });
        }else{
            // Non-supplier rows show crowdfunding orders: both shop titles are hidden, and the
            // middle block shows the crowdfunding item's image and deal name.
            holder.centerLayout.setVisibility(View.VISIBLE);
            holder.goodsListView.setVisibility(View.GONE);
            holder.shopTitleText.setVisibility(View.GONE);
            holder.shopCartTitleText.setVisibility(View.GONE);
            // Both price fields are overwritten with price, replacing the discount_after value set
            // earlier, whichever of the unpaid or paid layouts is visible.
            holder.allPriceNumberText.setText(item.getPrice());
            CrowdFundingData crowdFunding = item.getItem_sure_arr();
            if (crowdFunding != null) {
                String url = crowdFunding.getRepaid_image();
                ImageLoader2.displayImage(holder.leftShopImage, url);
                holder.detailsContentText.setText(crowdFunding.getDeal_name());

            }
            holder.paidAllPriceNumberText.setText(item.getPrice());
            // In this mode the whole row opens the detail screen, with pay_order_type fixed at
            // "99" instead of the order's own type.
            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OrderBillDetailActivity.class);
                    intent.putExtra("id", item.getId());
                    intent.putExtra("status", item.getStatus());
                    intent.putExtra("pay_order_type", "99");
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                }
            });
        }
        // 这个是各种类型的账单都有的 取消订单
        holder.cancelButton.setTag(String.valueOf(position));
        // Cancel is wired on every path, paid or unpaid, and reports this row's position to the
        // callback.
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCancel(position);
            }
        });
        // The same view passed in, or the newly inflated one, is returned so the list can recycle
        // it.
        return contentView;
    }

    @Override
    protected void onLastItemShown() {
    }

    /**
     * Caches the row's widgets on the view tag so recycled rows skip the findViewById lookups; the
     * public fields are grouped into top, middle and bottom sections.
     */
    private class ViewHolder {
        /**
         * 上面那一块
         */
        public RelativeLayout paidLayout;
        public RelativeLayout payLayout;
        public TextView shipmentsStateText;
        public TextView shopTitleText;
        public TextView shopCartTitleText;
        /**
         * The whole-row view that gets a click listener only in non-supplier mode.
         */
        private View itemContainer;
        public RelativeLayout centerLayout;
        private ImageListAdapter goodsAdapter;
        public HorizontalListView goodsListView;
        /**
         * 中间那一块
         */
        public TextView detailsContentText;
        public ImageView leftShopImage;
        /**
         * 下面那一块
         */
        public TextView allPriceText;
        public TextView allPriceNumberText;
        public TextView paidAllPriceText;
        public TextView paidAllPriceNumberText;
        public TextView orderTimeText;
        public Button cancelButton;
        public Button refundButton;
        public Button payButton;
    }

    /**
     * Implemented by the screen that owns the list; both methods get the tapped row's position in
     * the adapter's item list.
     */
    public interface OrderActionListener {
        // 点击支付
        public void onPay(int position);

        // 点击取消
        public void onCancel(int position);

    }
}
