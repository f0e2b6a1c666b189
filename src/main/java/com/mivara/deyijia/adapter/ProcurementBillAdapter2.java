/*
 * Shows a bill list made of a header, one row per FundDetailData in items, and a load-more footer.
 * getItemViewType maps position 0 to type 0, the last position to type 2 and every position in
 * between to type 1, so a data row at position p reads items.get(p - 1). The header shows an empty
 * view with a button back to HomeActivity when there are no items. Tapping the header's countdown
 * image sets reloadRequested and rebinds position 0, which hides the header's list container. Data
 * rows set the pay and cancel buttons from status_sure, then fill the middle area and choose which
 * detail screen a tap opens based on isCrowdFunding and order_type. Pay and cancel taps call into
 * ProcurementBillActivity, so the context must be that activity. The footer reads the base class's
 * loadState only when its arrow view is attached to or detached from the window.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.mivara.deyijia.activity.ProcurementBillActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.CrowdFundingData;
import com.mivara.deyijia.data.DiscountGoods;
import com.mivara.deyijia.data.FundDetailData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.LoadDataView;

import java.util.ArrayList;
import java.util.List;

public class ProcurementBillAdapter2 extends BaseRecyclerAdapter<ProcurementBillAdapter2.BillViewHolder,FundDetailData> {

    /**
     * Static, so it is shared by every instance of this adapter. The header bind writes 1 while
     * reloadRequested is set and 0 otherwise, and it also writes 0 whenever the list is empty.
     */
    public static int headerState;
    /**
     * Set to true by the countdown-image tap and never cleared in this class, so once it is set
     * every header rebind keeps the list container hidden.
     */
    public boolean reloadRequested;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Fixed at construction. When true, every data row takes the crowd-funding branch and
     * order_type is never read.
     */
    private boolean isCrowdFunding;  //包含一个众筹的布尔值

    public ProcurementBillAdapter2(Context context, boolean isCrowdFunding) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.isCrowdFunding = isCrowdFunding;
    }
    @Override
    public BillViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The three layouts match the three values returned by getItemViewType, and the holder
        // looks up only the views of its own layout.
        BillViewHolder billHolder = null;
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_bill_top, parent, false);
            billHolder = new BillViewHolder(view,viewType);
        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_procurement_bill1, parent, false);
            billHolder = new BillViewHolder(view,viewType);
        } else {
            View view = inflater.inflate(R.layout.item_bottom_more, parent, false);
            billHolder = new BillViewHolder(view,viewType);
        }
        return billHolder;
    }

    @Override
    public void onBindViewHolder(BillViewHolder holder, final int position) {
        final int viewType = getItemViewType(position);
        if (viewType == 0) {
            // Checked before the empty case below, so with no items the container is hidden either
            // way and headerState ends at 0 even when a reload was requested.
            if (this.reloadRequested) {
                holder.listContainer.setVisibility(View.GONE);
                this.headerState = 1;
            } else {
                headerState = 0;
                holder.listContainer.setVisibility(View.VISIBLE);
            }
            // Rebinding only position 0 runs this branch again with reloadRequested true, which
            // hides the list container.
            holder.countdownImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    reloadRequested = true;
                    notifyItemChanged(0);
                }
            });
            if (items.size() == 0) {
                holder.listContainer.setVisibility(View.GONE);
                holder.emptyView.setVisibility(View.VISIBLE);
                holder.emptyView.getButton().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View paramView) {
                        // HomeActivity.getInstance() must return a live instance here. The pending
                        // tab is set before starting HomeActivity, and the current activity is
                        // finished afterwards.
                        HomeActivity.getInstance().setPendingTab(3);
                        Intent localIntent = new Intent(context, HomeActivity.class);
                        context.startActivity(localIntent);
                        ((Activity) context).finish();
                    }
                });
                headerState = 0;
                return;
            }
            // A recycled header may still show the empty view from a bind with no items.
            holder.emptyView.setVisibility(View.GONE);
        } else if (viewType == 1) {
            // Subtracts one for the header row, so position 1 shows items.get(0).
            final FundDetailData detail = items.get(position - 1);

            // The crowd-funding branch below overwrites this with getPrice().
            holder.totalPriceText.setText(detail.getDiscount_after());
            holder.orderTimeText.setText("下单时间：" + detail.getCreate_time());

            // Must not be null. "0" is payable with both buttons enabled, "4" is shown as 待确认
            // with both buttons disabled and grayed, and any other status gets the layout's state.
            final String statusSure = detail.getStatus_sure();
            if(statusSure.equals("0")){
                holder.payButton.setText("支付");
                setButtonsEnabled(holder, true);
                // Opaque white in ARGB form.
                holder.payButton.setTextColor(0xFFFFFFFF);
                holder.cancelButton.setTextColor(context.getResources().getColor(R.color.gray14));
            }else if(statusSure.equals("4")){
                holder.payButton.setText("待确认");
                setButtonsEnabled(holder, false);
                holder.payButton.setTextColor(context.getResources().getColor(R.color.gray18));
                holder.cancelButton.setTextColor(context.getResources().getColor(R.color.gray18));
            }else{
                // Restores the button state captured from the freshly inflated layout, because a
                // recycled holder may still show the "0" or "4" look.
                holder.payButton.setText(holder.payText);
                holder.payButton.setEnabled(holder.payEnabled);
                holder.payButton.setClickable(holder.payClickable);
                holder.cancelButton.setEnabled(holder.cancelEnabled);
                holder.cancelButton.setClickable(holder.cancelClickable);
                holder.payButton.setTextColor(holder.payColors);
                holder.cancelButton.setTextColor(holder.cancelColors);
            }

            if (!isCrowdFunding) {
                // Must not be null, because a switch on a null String throws. A value matching
                // none of the cases leaves the middle area, title and listeners from the holder's
                // previous bind.
                final String orderType = detail.getOrder_type();

                switch (orderType) {
                    case "1":  //购物车
                        // The count in the title covers all orders, but images are added only for
                        // products with non-null goods_sure_arr; for example, 3 orders with one
                        // missing it show "(共3件商品)" but only 2 images.
                        AppUtil.setTextWithDrawable(context, holder.shopTitle, R.drawable.icon_shopping_cart_bill, 1, detail.getData_name() + "(共" + detail.getOrders().size() + "件商品)");
                        holder.centerLayout.setVisibility(View.GONE);
                        holder.goodsScroll.setVisibility(View.VISIBLE);
                        List<String> list = new ArrayList<>();
                        for(DiscountGoods.Product product : detail.getOrders()){  //遍历拿到此订单的上传时对应的商品信息
                            DiscountGoods goods_sure_arr = product.getGoods_sure_arr();
                            if(goods_sure_arr != null){
                                list.add(goods_sure_arr.getGoods_img());
                            }
                        }
                        // Removes the image views left by a previous bind before adding this
                        // order's images.
                        holder.goodsContainer.removeAllViews();
                        for (int i = 0; i < list.size(); i++) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.item_cart_image_list_item, null);
                            ImageView picImage = (ImageView) layout.findViewById(R.id.image);
                            // Each image gets a 12dp right margin to space them out in the
                            // horizontal strip.
                            params.setMargins(0, 0, AppUtil.dipToPx(context, 12.0F), 0);
                            layout.setLayoutParams(params);
                            holder.goodsContainer.addView(layout);
                            ImageLoader2.displayImage(picImage,list.get(i));
                        }

                        // Returns false so the scroll view still handles its own scrolling. Any
                        // ACTION_UP, including the end of a drag, opens the detail screen unless
                        // OrderBillDetailActivity is already in ActivityStack.
                        holder.goodsScroll.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_UP:
                                        if (!ActivityStack.getInstance().containsActivity(OrderBillDetailActivity.class)) {
                                            Intent intent = new Intent(context, OrderBillDetailActivity.class);
                                            intent.putExtra("id", detail.getId());
                                            intent.putExtra("pay_order_type",orderType);
                                            intent.putExtra("status",detail.getStatus());
                                            context.startActivity(intent);
                                            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                                            break;
                                        }break;
                                }
                                return false;
                            }
                        });

                        break;
                    case "2":  //团购
                        holder.centerLayout.setVisibility(View.VISIBLE);
                        holder.goodsScroll.setVisibility(View.GONE);
                        AppUtil.setTextWithDrawable(context, holder.shopTitle, R.drawable.icon_merchants_bill, 1, "商家：" + detail.getSupplier_name());
                        // When this is null, the image and name keep whatever the holder showed
                        // before.
                        FundDetailData.GrouponSureArrEntity groupon_sure_arr = detail.getGroupon_sure_arr();
                        if(groupon_sure_arr != null){
                            String groupon_img = groupon_sure_arr.getGroupon_img();
                            ImageLoader2.displayImage(holder.shopImage,groupon_img);
                            String groupon_name = groupon_sure_arr.getGroupon_name();
                            holder.detailsText.setText(groupon_name);
                        }
                        holder.centerLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!ActivityStack.getInstance().containsActivity(DealDetailsActivity.class)) {
                                    Intent intent = new Intent(context, DealDetailsActivity.class);
                                    // Sets is_refund on the item object held in items itself
                                    // before it goes into the intent.
                                    detail.setIs_refund("0");
                                    intent.putExtra(FundDetailData.FUNND_DATA, detail);
                                    context.startActivity(intent);
                                    ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                                }
                            }
                        });
                        break;
                    case "3":
                        holder.centerLayout.setVisibility(View.VISIBLE);
                        holder.goodsScroll.setVisibility(View.GONE);
                        AppUtil.setTextWithDrawable(context, holder.shopTitle, R.drawable.icon_merchants_bill, 1, "商家：" + detail.getSupplier_name());
                        // Single-goods order: the image and name come from the order's own
                        // goods_sure_arr, and a tap opens the same bill detail screen as the cart
                        // case.
                        DiscountGoods goods_sure_arr = detail.getGoods_sure_arr();
                        if(goods_sure_arr != null){
                            String goods_img = goods_sure_arr.getGoods_img();
                            ImageLoader2.displayImage(holder.shopImage,goods_img);
                            String goods_name = goods_sure_arr.getGoods_name();
                            holder.detailsText.setText(goods_name);
                        }
                        holder.centerLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!ActivityStack.getInstance().containsActivity(OrderBillDetailActivity.class)) {
                                    Intent intent = new Intent(context, OrderBillDetailActivity.class);
                                    intent.putExtra("id", detail.getId());
                                    intent.putExtra("pay_order_type", orderType);
                                    intent.putExtra("status",detail.getStatus());
                                    context.startActivity(intent);
                                    ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                                }
                            }
                        });
                        break;
                    case "4":
                    // Types 4 and 5 share one layout: the supplier logo and data_name take the
                    // place of the product image and name, and a tap opens DealDetailsActivity.
                    case "5":
                        holder.centerLayout.setVisibility(View.VISIBLE);
                        holder.goodsScroll.setVisibility(View.GONE);
                        AppUtil.setTextWithDrawable(context, holder.shopTitle, R.drawable.icon_merchants_bill, 1, "商家：" +  detail.getSupplier_name());
                        String supplier_logo = detail.getSupplier_logo();
                        ImageLoader2.displayImage(holder.shopImage,supplier_logo);
                        String data_name = detail.getData_name();      //拿到商品名字data_name
                        holder.detailsText.setText(data_name);
                        holder.centerLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!ActivityStack.getInstance().containsActivity(DealDetailsActivity.class)) {
                                    Intent intent = new Intent(context, DealDetailsActivity.class);
                                    detail.setIs_refund("0");
                                    intent.putExtra(FundDetailData.FUNND_DATA, detail);
                                    context.startActivity(intent);
                                    ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                                }
                            }
                        });
                        break;
                }
            } else {  //众筹
                // Crowd-funding rows always use the single-item layout and hide the shop title.
                // This adapter never makes the title visible again, which is consistent with
                // isCrowdFunding being fixed per instance.
                holder.centerLayout.setVisibility(View.VISIBLE);
                holder.goodsScroll.setVisibility(View.GONE);
                holder.shopTitle.setVisibility(View.GONE);
                CrowdFundingData item_sure_arr = detail.getItem_sure_arr();
                if(item_sure_arr != null){
                    String repaid_image = item_sure_arr.getRepaid_image();
                    ImageLoader2.displayImage(holder.shopImage,repaid_image);
                    String deal_name = item_sure_arr.getDeal_name();
                    holder.detailsText.setText(deal_name);
                }
                // Replaces the discounted price set above with getPrice() for crowd-funding rows.
                holder.totalPriceText.setText(detail.getPrice());

                // The tap target is the whole row rather than centerLayout, and pay_order_type is
                // sent as "99" instead of the order's own type.
                holder.billItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ActivityStack.getInstance().containsActivity(OrderBillDetailActivity.class)) {
                            Intent intent = new Intent(context, OrderBillDetailActivity.class);
                            intent.putExtra("id", detail.getId());
                            intent.putExtra("status", detail.getStatus());
                            intent.putExtra("pay_order_type", "99");
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                        }
                    }
                });
            }

            // Set on every data row whatever the status; only the enabled flags set above stop
            // taps on rows with status "4".
            holder.payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ProcurementBillActivity) context).payOrder(detail.getId());
                }
            });
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ((ProcurementBillActivity) context).showDeleteDialog(detail.getId(), position);  //订单id和item位置
                }
            });
        } else {
            // Hides the footer when there are no items, so a screen showing the empty view has no
            // load-more text under it.
            if (items.size() == 0) {
                holder.loadMoreView.setVisibility(View.GONE);
            } else {
                holder.loadMoreView.setVisibility(View.VISIBLE);
            }

            // Captured as final so the attach listener below can update the text.
            final TextView footerText = holder.loadMoreText;

            // The footer content is not set during bind. It changes only when the arrow attaches
            // to or detaches from the window, so a loadState change shows up when the footer next
            // scrolls into view.
            holder.loadMoreArrow.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    updateFooter(v, footerText, true, viewType);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    updateFooter(v, footerText, false, viewType);
                }
            });
        }
    }

    /**
     * v is the footer's arrow image and tv its text. The text follows loadState, and the arrow is
     * shown and animated only while loading. The viewType guard passes only for the footer, which
     * is the only caller here.
     */
    private void updateFooter(View v, TextView tv, boolean visible, int viewType) {
        if (viewType == 2) {
            if (visible) {
                tv.setVisibility(View.VISIBLE);
                if (loadState == STATE_NORMAL) {
                    v.setVisibility(View.GONE);
                    tv.setText(R.string.pull_down_load_more);
                    stopLoadAnimation(v);
                } else if (loadState == STATE_LOADING) {
                    v.setVisibility(View.VISIBLE);
                    tv.setText(R.string.pull_down_loading);
                    startLoadAnimation(context, v);
                } else if (loadState == STATE_NO_MORE) {
                    v.setVisibility(View.GONE);
                    tv.setText(R.string.load_all);
                    stopLoadAnimation(v);
                }
            } else {
                // On detach, both views are hidden and the animation is stopped so it does not
                // keep running off-screen.
                tv.setVisibility(View.GONE);
                v.setVisibility(View.GONE);
                stopLoadAnimation(v);
            }

        }
    }

    public boolean canLoadMore() {
        // Any state other than loading allows another load, including the no-more state.
        return loadState != STATE_LOADING;
    }

    public boolean isLoading() {
        return loadState == STATE_LOADING;
    }

    @Override
    public int getItemCount() {
        // Two extra positions for the header and footer; with no items the list still has those
        // two rows.
        return items.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 3 items the count is 5: position 0 is the header, position 4 the
        // footer, and positions 1 to 3 are data rows.
        return position == 0 ? 0 : position == (getItemCount() - 1) ? 2 : 1;
    }

    /**
     * Applies the same enabled and clickable flag to both buttons, as the status "0" and "4" cases
     * need.
     */
    private void setButtonsEnabled(BillViewHolder holder, boolean z) {
        holder.payButton.setEnabled(z);
        holder.payButton.setClickable(z);
        holder.cancelButton.setEnabled(z);
        holder.cancelButton.setClickable(z);
    }

    /**
     * Only the fields for the holder's own view type are filled; the rest stay null, so each bind
     * branch must touch only its own type's views.
     */
    public class BillViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout headLayout;
        private LinearLayout listContainer,goodsContainer;
        private RelativeLayout centerLayout;
        private RelativeLayout payLayout;
        private View loadMoreView, billItem;
        private TextView shipmentStateText, shopTitle, detailsText, allPriceText, totalPriceText, orderTimeText, contentText;
        private Button cancelButton, payButton;
        private CharSequence payText;
        private ColorStateList payColors, cancelColors;
        private boolean payEnabled, payClickable, cancelEnabled, cancelClickable;
        private ImageView shopImage, countdownImage, loadMoreArrow;
        private TextView loadMoreText;
        private LoadDataView emptyView;
        private HorizontalScrollView goodsScroll;

        public BillViewHolder(View view, int viewType) {
            super(view);
            if(viewType == 0){
                headLayout = (LinearLayout) view.findViewById(R.id.head_layout);
                listContainer = (LinearLayout) view.findViewById(R.id.test);
                countdownImage = (ImageView) view.findViewById(R.id.image_right_djs);
                contentText = (TextView) view.findViewById(R.id.procurement_content);
                emptyView = (LoadDataView) view.findViewById(R.id.load_no_data_bill);
                contentText.setTypeface(App.fallbackTypeface);
            }else if(viewType == 1){
                billItem = view.findViewById(R.id.item_bill);
                payLayout = (RelativeLayout) view.findViewById(R.id.procurement_pay);
                centerLayout = (RelativeLayout) view.findViewById(R.id.rl_center);
                goodsContainer = (LinearLayout) view.findViewById(R.id.ll_center);
                goodsScroll = (HorizontalScrollView) view.findViewById(R.id.hs_view_center);
                shopImage = (ImageView) view.findViewById(R.id.left_shop_image);
                shipmentStateText = (TextView) view.findViewById(R.id.shipments_state_text);
                shopTitle = (TextView) view.findViewById(R.id.shop_title);
                detailsText = (TextView) view.findViewById(R.id.details_content);
                allPriceText = (TextView) view.findViewById(R.id.all_price_text);
                totalPriceText = (TextView) view.findViewById(R.id.all_price_number_text);
                orderTimeText = (TextView) view.findViewById(R.id.order_time_text);
                cancelButton = (Button) view.findViewById(R.id.cancel_bill);
                payButton = (Button) view.findViewById(R.id.pay);
                // Snapshot of the button text, colors and flags as inflated, taken before any bind
                // changes them; the status fallback branch restores these values.
                payText = payButton.getText();
                payColors = payButton.getTextColors();
                cancelColors = cancelButton.getTextColors();
                payEnabled = payButton.isEnabled();
                payClickable = payButton.isClickable();
                cancelEnabled = cancelButton.isEnabled();
                cancelClickable = cancelButton.isClickable();
                ViewUtils.setSecondaryTypeface(new TextView[]{shopTitle, detailsText, allPriceText, totalPriceText,cancelButton, payButton,shipmentStateText});
            }else{
                loadMoreView = view.findViewById(R.id.load_more_view);
                loadMoreText = (TextView) view.findViewById(R.id.load_more_text);
                loadMoreArrow = (ImageView) view.findViewById(R.id.load_more_arrow);
                loadMoreText.setTypeface(App.fallbackTypeface);
            }
        }
    }

}
