/*
 * Shows a list of bill records in a RecyclerView laid out as a header, the records, then a footer.
 * Position 0 shows an empty-state view only when there are no records, positions 1 through n show
 * one record each, and the last position is a load-more footer. getItemCount and getItemViewType
 * define that mapping, onCreateViewHolder inflates one layout per type, and BillViewHolder looks
 * up only that type's views, so binding must touch only the views of the type it handles. Row
 * clicks cast the context to an Activity, so the adapter must be built with an Activity context.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.DealDetailsActivity;
import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.activity.OrderBillDetailActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.CrowdFundingData;
import com.mivara.deyijia.data.DiscountGoods;
import com.mivara.deyijia.data.FundDetailData;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.widget.LoadDataView;

import java.util.ArrayList;
import java.util.List;

/**
 * Records live in the inherited items list. Row position p shows items.get(p - 1) because the
 * header takes position 0, and the footer follows the last record.
 */
public class BillListAdapter extends BaseRecyclerAdapter<BillListAdapter.BillViewHolder, FundDetailData> {
    /**
     * Written while binding the header: 0 when the list is empty, 1 otherwise. Because it is
     * static, every instance shares it, and it holds the value from whichever adapter bound its
     * header last.
     */
    public static int listState;
    /**
     * Fixed at construction. When true, each row takes the crowdfunding branch of onBindViewHolder
     * and its refund listener instead of the order_type switch, and the revenue-type shipment
     * labels are skipped.
     */
    private boolean crowdFunding;
    private Context context;
    private LayoutInflater inflater;

    public BillListAdapter(Context context, boolean crowdFunding) {
        this.context = context;
        this.crowdFunding = crowdFunding;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Syncs the footer's text and spinner icon with the inherited loadState. It is called from the
     * attach listener set up in onBindViewHolder, so the footer is refreshed each time it scrolls
     * into or out of the window, not when loadState changes. Calls with any viewType other than 2
     * do nothing.
     */
    private void updateLoadMore(final View iconView, final TextView textView, boolean isAttached, int viewType) {
        if (viewType == 2) {
            if (isAttached) {
                textView.setVisibility(View.VISIBLE);
                // load state: 0 idle, 1 loading, 2 everything loaded
                if (loadState == STATE_NORMAL) {
                    iconView.setVisibility(View.GONE);
                    textView.setText(R.string.pull_down_load_more);
                    stopLoadAnimation(iconView);
                } else if (loadState == STATE_LOADING) {
                    iconView.setVisibility(View.VISIBLE);
                    textView.setText(R.string.pull_down_loading);
                    startLoadAnimation(context, iconView);
                } else if (loadState == STATE_NO_MORE) {
                    iconView.setVisibility(View.GONE);
                    textView.setText(R.string.load_all);
                    stopLoadAnimation(iconView);
                }
            } else {
                // On detach, both views are hidden and the animation is stopped, so a spinner
                // never keeps animating off screen.
                textView.setVisibility(View.GONE);
                iconView.setVisibility(View.GONE);
                stopLoadAnimation(iconView);
            }
        }
    }

    /**
     * Exact complement of isLoading; both read the inherited loadState, which this class never
     * writes.
     */
    public boolean isNotLoading() {
        return loadState != STATE_LOADING;
    }

    public boolean isLoading() {
        return loadState == STATE_LOADING;
    }

    @Override
    public BillViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any viewType other than 0, 1 or 2 returns null; getItemViewType produces only these
        // three.
        BillViewHolder deleteViewHolder = null;
        View view = null;
        if (viewType == 0) {
            view = inflater.inflate(R.layout.no_load_data, parent, false);
            deleteViewHolder = new BillViewHolder(view, viewType);
        } else if (viewType == 1) {
            view = inflater.inflate(R.layout.item_procurement_bill2, parent, false);
            deleteViewHolder = new BillViewHolder(view, viewType);
        } else if (viewType == 2) {
            view = inflater.inflate(R.layout.item_bottom_more, parent, false);
            deleteViewHolder = new BillViewHolder(view, viewType);
        }

        return deleteViewHolder;
    }

    @Override
    public void onBindViewHolder(BillViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        if (viewType == 0) {
            // The header row always exists, but it only shows the empty-state view when there are
            // no records. Its button sends the user back to HomeActivity.
            if (items.size() == 0) {
                holder.loadNoData.setVisibility(View.VISIBLE);
                holder.loadNoData.getButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The pending tab is set on the running HomeActivity instance before the
                        // intent starts it, so the tab choice is already in place when
                        // HomeActivity comes forward. The current screen is then finished.
                        HomeActivity.getInstance().setPendingTab(3);
                        Intent intent = new Intent(context, HomeActivity.class);
                        context.startActivity(intent);
                        ((Activity) context).finish();
                    }

                });
                listState = 0;
            } else {
                listState = 1;
                holder.loadNoData.setVisibility(View.GONE);
            }
        } else if (viewType == 1) {
            // Subtracts one to skip the header. For example, position 1 binds items.get(0).
            final FundDetailData data = getItems().get(position - 1);
            holder.shipmentsState.setVisibility(View.VISIBLE);

            // Shows the discounted amount by default. The crowdfunding branch below overwrites it
            // with getPrice.
            holder.paidAllPrice.setText(data.getDiscount_after());
            holder.orderTime.setText("支付时间：" + data.getUpdate_time());
            holder.refundButton.setClickable(false);

            String refundStatus = data.getRefund_status();
            // Refund status must be non-null because equals is called on it. Only "0" hides the
            // button and "1" shows it; any other value leaves the visibility the recycled holder
            // last had.
            if (refundStatus.equals("0")) {
                holder.refundButton.setVisibility(View.GONE);
            } else if (refundStatus.equals("1")) {
                holder.refundButton.setVisibility(View.VISIBLE);
            }
            //0没发货1已经发货2 部分发货
            final String isReceipt = data.getIs_receipt();
            String revenueType = data.getRevenue_type();
            // Picks the status label in priority order. A non-empty revenue_type outside
            // crowdfunding mode wins first, then order_type "1", then is_draw "2", and anything
            // else falls to the last label.
            if (!TextUtils.isEmpty(revenueType) && !crowdFunding) {
                if (revenueType.equals("0")) {
                    switch (isReceipt) {

                        case "0":

                            holder.shipmentsState.setText(R.string.bill_deliver_goods_string);
                            break;

                        case "1":

                            holder.shipmentsState.setText(R.string.bill_already_goods_string);
                            break;
                        case "2":
                            holder.shipmentsState.setText("部分发货");
                            break;

                    }

                } else {
                    // Any revenue_type other than "0" uses the consumption labels. Only is_receipt
                    // "0" and "1" are matched, so other values leave the previous text.
                    switch (isReceipt) {

                        case "0":

                            holder.shipmentsState.setText("未消费");
                            break;

                        case "1":

                            holder.shipmentsState.setText("已消费");
                            break;

                    }
                }

            } else if (data.getOrder_type().equals("1")) {
                // Reached when revenue_type is empty or the adapter is in crowdfunding mode. Order
                // type "1" reuses the three delivery labels.
                if (isReceipt.equals("0")) {
                    holder.shipmentsState.setText(R.string.bill_deliver_goods_string);
                } else if (isReceipt.equals("1")) {
                    holder.shipmentsState.setText(R.string.bill_already_goods_string);
                } else if (isReceipt.equals("2")) {
                    holder.shipmentsState.setText("部分发货");
                }
            } else if (data.getIs_draw().equals("2")) {
                // Only non-winners get a fixed label. Winners fall back to the delivery state, and
                // only is_receipt "0" and "1" set text.
                String isWinning = data.getIs_winning();//是否中奖1是，0否
                if (isWinning.equals("0")) {
                    holder.shipmentsState.setText("未中奖");
                } else {
                    if (isReceipt.equals("0")) {
                        holder.shipmentsState.setText(R.string.bill_deliver_goods_string);
                    } else if (isReceipt.equals("1")) {
                        holder.shipmentsState.setText(R.string.bill_already_goods_string);
                    }
                }
            } else {
                // Default for every record that matched none of the conditions above.
                holder.shipmentsState.setText("众筹中");
            }

            final String orderType = data.getOrder_type();
            if (!crowdFunding) {
                // Each case sets which of centerLayout or centerScroll is visible. An order_type
                // matching no case leaves both visibilities, the images and the listeners exactly
                // as the recycled holder last had them.
                switch (orderType) {
                    // Types "4" and "5" share the same body: a supplier logo, the data name, and a
                    // click that opens DealDetailsActivity with the whole record.
                    case "4":

                    case "5":
                        holder.centerLayout.setVisibility(View.VISIBLE);
                        holder.centerScroll.setVisibility(View.GONE);
                        AppUtil.setTextWithDrawable(context, holder.shopTitle, R.drawable.icon_merchants_bill, 1, "商家：" + data.getSupplier_name());
                        String image = data.getSupplier_logo();
                        ImageLoader2.displayImage(holder.shopImage, image);
                        holder.detailsContent.setText(data.getData_name());
                        holder.centerLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Guards against opening a second DealDetailsActivity when one is
                                // already on the activity stack.
                                if (!ActivityStack.getInstance().containsActivity(DealDetailsActivity.class)) {
                                    Intent intent = new Intent(context, DealDetailsActivity.class);
                                    // Changes the bound record itself before it is put in the
                                    // intent, so the list item keeps is_refund "0" after the
                                    // click.
                                    data.setIs_refund("0");
                                    intent.putExtra(FundDetailData.FUNND_DATA, data);
                                    context.startActivity(intent);
                                    ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                                }

                            }

                        });
                        break;
                    case "3":
                        // Uses goods_sure_arr for the image and name. Its click starts
                        // OrderBillDetailActivity for a result with request code 46, which the
                        // hosting Activity receives in onActivityResult.
                        holder.centerLayout.setVisibility(View.VISIBLE);
                        holder.centerScroll.setVisibility(View.GONE);
                        AppUtil.setTextWithDrawable(context, holder.shopTitle, R.drawable.icon_merchants_bill, 1, "商家：" + data.getSupplier_name());
                        final DiscountGoods discountList = data.getGoods_sure_arr();
                        // When goods_sure_arr is null, the image and text keep whatever the
                        // recycled holder last showed.
                        if (discountList != null) {
                            String crowdPeopleImage = discountList.getGoods_img();
                            ImageLoader2.displayImage(holder.shopImage, crowdPeopleImage);
                            holder.detailsContent.setText(discountList.getGoods_name());
                        }
                        holder.centerLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!ActivityStack.getInstance().containsActivity(OrderBillDetailActivity.class)) {
                                    Intent intent = new Intent(context, OrderBillDetailActivity.class);
                                    intent.putExtra("id", data.getId());
                                    intent.putExtra("pay_order_type", orderType);
                                    intent.putExtra("status", data.getStatus());
                                    ((Activity) context).startActivityForResult(intent, 46);
                                    ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                                }
                            }

                        });
                        break;
                    case "2":
                        // Group-buy rows read groupon_sure_arr. Like type "3" they request result
                        // code 46, but they pass the whole record to DealDetailsActivity instead
                        // of id and status.
                        holder.centerLayout.setVisibility(View.VISIBLE);
                        holder.centerScroll.setVisibility(View.GONE);
                        AppUtil.setTextWithDrawable(context, holder.shopTitle, R.drawable.icon_merchants_bill, 1, "商家：" + data.getSupplier_name());
                        FundDetailData.GrouponSureArrEntity entity = data.getGroupon_sure_arr();
                        if (entity != null) {
                            String crowdPeopleImage = entity.getGroupon_img();
                            ImageLoader2.displayImage(holder.shopImage, crowdPeopleImage);
                            holder.detailsContent.setText(entity.getGroupon_name());
                        }
                        holder.centerLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!ActivityStack.getInstance().containsActivity(DealDetailsActivity.class)) {
                                    Intent intent = new Intent(context, DealDetailsActivity.class);
                                    data.setIs_refund("0");
                                    intent.putExtra(FundDetailData.FUNND_DATA, data);
                                    ((Activity) context).startActivityForResult(intent, 46);
                                    ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                                }

                            }

                        });
                        break;

                    case "1":
                        holder.centerLayout.setVisibility(View.GONE);
                        holder.centerScroll.setVisibility(View.VISIBLE);
                        // The count in the title comes from the full orders list. For example, 3
                        // orders where one has a null goods_sure_arr show "共3件" but only 2
                        // thumbnails.
                        AppUtil.setTextWithDrawable(context, holder.shopTitle, R.drawable.icon_shopping_cart_bill, 1, data.getData_name() + "(共" + data.getOrders().size() + "件商品)");
                        List<String> shoppingCartImage = new ArrayList<>();//购物车列表中的图片
                        for (DiscountGoods.Product product : data.getOrders()) {
                            DiscountGoods discountGoods = product.getGoods_sure_arr();
                            if (discountGoods != null) {
                                String imageUrl = discountGoods.getGoods_img();
                                shoppingCartImage.add(imageUrl);
                            }
                        }
                        // Clears thumbnails left by the previous record bound to this recycled
                        // holder. Without this, the images would pile up across binds.
                        holder.centerContainer.removeAllViews();
                        for (int i = 0; i < shoppingCartImage.size(); i++) {
                            LinearLayout centerview = (LinearLayout) View.inflate(context, R.layout.item_cart_image_list_item, null);
                            ImageView addImage = (ImageView) centerview.findViewById(R.id.image);
                            // The thumbnails are spaced by a 12dp right margin.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // setMargins takes pixels, so 12dp is converted first.
                            params.setMargins(0, 0, AppUtil.dipToPx(context, 12f), 0);//left, top, right, bottom
                            centerview.setLayoutParams(params);
                            holder.centerContainer.addView(centerview);
                            String childcenterImageUrl = shoppingCartImage.get(i);
                            ImageLoader2.displayImage(addImage, childcenterImageUrl);
                        }
                        // The scroll view swallows taps meant for the row, so opening the detail
                        // screen is detected from raw touch events instead of a click listener.
                        holder.centerScroll.setOnTouchListener(new View.OnTouchListener() {
                            private float downX;
                            private boolean moved;

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // The detail screen opens when the finger lifts after a tap
                                // without a sideways drag. Returning false
                                // lets the HorizontalScrollView still receive every event, so it
                                // keeps scrolling.
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                    downX = event.getX();
                                    moved = false;
                                } else if (event.getAction() == MotionEvent.ACTION_MOVE
                                        && Math.abs(event.getX() - downX) > ViewConfiguration.get(context).getScaledTouchSlop()) {
                                    // Once the finger has moved sideways beyond the touch slop,
                                    // the lift is treated as a scroll. For example, with a 24px
                                    // slop a 30px drag opens nothing, while a 10px wobble still
                                    // counts as a tap.
                                    moved = true;
                                }
                                if (event.getAction() == MotionEvent.ACTION_UP && !moved) {
                                    if (!ActivityStack.getInstance().containsActivity(OrderBillDetailActivity.class)) {
                                        Intent intent = new Intent(context, OrderBillDetailActivity.class);
                                        intent.putExtra("id", data.getId());
                                        intent.putExtra("pay_order_type", orderType);
                                        intent.putExtra("status", data.getStatus());
                                        context.startActivity(intent);
                                        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                                    }
                                }
                                return false;
                            }
                        });
                        break;
                }

            } else {
                // Crowdfunding rows always use the centre layout, hide the shop title, and use
                // item_sure_arr for the image and name.
                holder.centerLayout.setVisibility(View.VISIBLE);
                holder.centerScroll.setVisibility(View.GONE);
                holder.shopTitle.setVisibility(View.GONE);
                CrowdFundingData crowdFundingData = data.getItem_sure_arr();
                if (crowdFundingData != null) {
                    String crowdPeopleImage = crowdFundingData.getRepaid_image();
                    ImageLoader2.displayImage(holder.shopImage, crowdPeopleImage);
                    holder.detailsContent.setText(crowdFundingData.getDeal_name());
                }
                holder.paidAllPrice.setText(data.getPrice());
                // Here the whole row is the click target, and pay_order_type "99" marks the record
                // as crowdfunding for OrderBillDetailActivity.
                holder.itemBill.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ActivityStack.getInstance().containsActivity(OrderBillDetailActivity.class)) {
                            Intent intent = new Intent(context, OrderBillDetailActivity.class);
                            intent.putExtra("id", data.getId());
                            intent.putExtra("status", data.getStatus());
                            intent.putExtra("pay_order_type", "99");
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                        }
                    }
                });
            }

            // Opens the same screens as the row click for each order type, rebuilt from the same
            // captured record and orderType.
            holder.refundButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    if (!crowdFunding) {
                        // Types "1" and "3" skip the activity-stack check, so
                        // OrderBillDetailActivity can be opened even when an instance is already
                        // on the stack.
                        if (orderType.equals("1") || orderType.equals("3")) {
                            intent = new Intent(context, OrderBillDetailActivity.class);
                            intent.putExtra("id", data.getId());
                            intent.putExtra("pay_order_type", orderType);
                            intent.putExtra("status", data.getStatus());
                        } else if ((orderType.equals("2") || orderType.equals("4") || orderType.equals("5"))
                                && !ActivityStack.getInstance().containsActivity(DealDetailsActivity.class)) {
                            intent = new Intent(context, DealDetailsActivity.class);
                            data.setIs_refund("0");
                            intent.putExtra(FundDetailData.FUNND_DATA, data);
                        }
                    } else {
                        intent = new Intent(context, OrderBillDetailActivity.class);
                        intent.putExtra("id", data.getId());
                        intent.putExtra("status", data.getStatus());
                        intent.putExtra("pay_order_type", "99");
                    }

                    // The intent stays null for order types other than 1 to 5, or when
                    // DealDetailsActivity is already open; then nothing happens.
                    if (intent != null) {
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                }
            });
        } else {
            // Hidden when there are no records, so an empty list shows only the header's
            // empty-state view.
            if (items.size() == 0) {
                holder.footerLayout.setVisibility(View.GONE);
            } else {
                holder.footerLayout.setVisibility(View.VISIBLE);
            }
            TextView footerText = holder.footerText;

            // A listener is added on every bind of the footer. Its viewType is always 2 here, so
            // updateLoadMore applies loadState whenever the icon attaches or detaches.
            holder.footerIcon.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    updateLoadMore(v, footerText, true, viewType);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    updateLoadMore(v, footerText, false, viewType);
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        // Always at least 2, because the header and footer rows are present even with no records.
        return items.size() + 2;
    }

    // 0: empty-list header, 1: bill item, 2: load-more footer
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        // The last position is the footer. For example, with 3 records the count is 5, positions 1
        // to 3 are records and position 4 is the footer; with no records, position 1 is the
        // footer.
        if (position == getItemCount() - 1) {
            return 2;
        }
        return 1;
    }

    /**
     * Holds the views of one of the three layouts. Fields for the other two types stay null, so
     * each bind branch may only use the fields its type sets.
     */
    public class BillViewHolder extends RecyclerView.ViewHolder {

        private View itemBill;
        private TextView shopTitle;
        private TextView shipmentsState;
        private RelativeLayout centerLayout;
        private ImageView shopImage;
        private TextView detailsContent;
        private TextView paidAllPrice;
        private TextView orderTime;
        private Button refundButton;
        private LoadDataView loadNoData;
        private View footerLayout;
        private TextView footerText;
        private ImageView footerIcon;
        private LinearLayout centerContainer;
        private HorizontalScrollView centerScroll;
        private TextView paidAllPriceLabel;

        public BillViewHolder(View view, int isLoadData) {
            super(view);
            // The int passed in is the viewType from onCreateViewHolder and selects which layout's
            // views are looked up.
            if (isLoadData == 0) {
                loadNoData = (LoadDataView) view.findViewById(R.id.load_no_data_bill);
            } else if (isLoadData == 1) {
                itemBill = view.findViewById(R.id.item_bill);
                centerLayout = (RelativeLayout) view.findViewById(R.id.rl_center);
                centerContainer = (LinearLayout) view.findViewById(R.id.ll_center);
                centerScroll = (HorizontalScrollView) view.findViewById(R.id.hs_view_center);
                shopImage = (ImageView) view.findViewById(R.id.left_shop_image);
                shipmentsState = (TextView) view.findViewById(R.id.shipments_state_text);
                shopTitle = (TextView) view.findViewById(R.id.shop_title);
                detailsContent = (TextView) view.findViewById(R.id.details_content);
                paidAllPriceLabel = (TextView) view.findViewById(R.id.paid_all_price_text);
                paidAllPrice = (TextView) view.findViewById(R.id.paid_all_price_number_text);
                orderTime = (TextView) view.findViewById(R.id.order_time_text);
                refundButton = (Button) view.findViewById(R.id.refund_btn);

                // Applies the secondary typeface to the text fields of a bill row once, when the
                // holder is created, rather than on each bind.
                ViewUtils.setSecondaryTypeface(new TextView[]{shopTitle, detailsContent, orderTime, detailsContent,
                        paidAllPriceLabel, paidAllPrice, shipmentsState});
            } else {
                footerLayout = view.findViewById(R.id.load_more_bottom_layout);
                footerText = (TextView) view.findViewById(R.id.load_more_footer_text);
                footerIcon = (ImageView) view.findViewById(R.id.iv_load_more_bottom);
                // Only the footer text gets the fallback typeface. Bill rows are styled through
                // ViewUtils instead.
                footerText.setTypeface(App.fallbackTypeface);
            }

        }
    }
}
