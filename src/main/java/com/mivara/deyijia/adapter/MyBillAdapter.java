/*
 * Binds bill rows in a RecyclerView from a flat MyBillData list in which each entry is a group
 * heading, a group total footer or a bill. All three use one layout, item_my_bill, and
 * onBindViewHolder shows only the section the entry needs. For a bill, it maps userstatus to the
 * price, state label, creation time and action button, then picks a progress icon. Tapping a bill
 * opens AccountDetailActivity; the button either starts payment or asks the hosting MyBillActivity
 * to confirm completion, so the context must be that activity. Each holder also lets its row be
 * dragged sideways and snaps it back on release.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.AccountDetailActivity;
import com.mivara.deyijia.activity.MyBillActivity;
import com.mivara.deyijia.activity.PaymentConfirmActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.AccountData;
import com.mivara.deyijia.data.MyBillData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.ViewUtils;

public class MyBillAdapter extends BaseRecyclerAdapter<MyBillAdapter.ViewHolder, MyBillData> {
    /**
     * Progress icons used when company_role is 3, indexed by progress_id minus one, so progress_id
     * must parse to 1 through 5; for example "5" gives icon_state9.
     */
    private int[] stateIconsA = new int[]{R.drawable.icon_state1, R.drawable.icon_state2, R.drawable.icon_state3, R.drawable.icon_state4, R.drawable.icon_state9};
    /**
     * Progress icons for any other company_role; progress_id must parse to 1 through 4, so "3"
     * gives icon_state5 and "4" gives icon_state8.
     */
    private int[] stateIconsB = new int[]{R.drawable.icon_state1, R.drawable.icon_state7, R.drawable.icon_state5, R.drawable.icon_state8};
    private Context context;
    private LayoutInflater inflater;

    public MyBillAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The next step sets the row root back to translation 0, because a holder may be rebound
        // while still offset by a drag. The cast reaches RecyclerView.ViewHolder's itemView, which
        // the holder's own itemView field hides.
        final MyBillData item = items.get(position);
        ((RecyclerView.ViewHolder) holder).itemView.setTranslationX(0);
        // Each branch sets all three sections, because holders are recycled and a heading row may
        // next be bound as a bill or a footer.
        if (item.isHead()) {
            holder.contractOrderText.setText(item.getTitle());
            holder.contractOrderText.setVisibility(View.VISIBLE);
            holder.itemView.setVisibility(View.GONE);
            holder.bottomLayout.setVisibility(View.GONE);
        } else if (item.isFooter()) {
            holder.priceTotalText.setText(AppUtil.formatNumberString(item.getPrice()));
            holder.bottomLayout.setVisibility(View.VISIBLE);
            holder.itemView.setVisibility(View.GONE);
            holder.contractOrderText.setVisibility(View.GONE);
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
            holder.contractOrderText.setVisibility(View.GONE);
            holder.bottomLayout.setVisibility(View.GONE);
            holder.nameText.setText(item.getTitle());
            holder.orderNumberText.setText("订单号：" + item.getTrans_id());
            holder.priceRmbText.setText(AppUtil.formatNumberString(item.getCharge_amount()));
            // Every case sets the visibility of the price, state label, time row and button, since
            // a recycled holder keeps whatever the last bill set. Only status 0 shows the button
            // labelled 支付, and statuses 4 and 5 show it labelled 确认竣工. Status -2 sets that label
            // but keeps the button hidden and disabled. A status outside -2 to 6 changes none of
            // these views.
            switch (item.getUserstatus()) {
                case -2:
                    holder.priceRmbText.setVisibility(View.VISIBLE);
                    holder.stateText.setVisibility(View.GONE);
                    holder.orderTimeLayout.setVisibility(View.GONE);
                    holder.settlementButton.setVisibility(View.GONE);
                    holder.settlementButton.setText("确认竣工");
                    holder.settlementButton.setEnabled(false);
                    break;
                case -1:
                    holder.priceRmbText.setVisibility(View.VISIBLE);
                    holder.settlementButton.setVisibility(View.GONE);
                    holder.orderTimeLayout.setVisibility(View.GONE);
                    holder.stateText.setVisibility(View.GONE);
                    break;
                case 0:
                    holder.priceRmbText.setVisibility(View.VISIBLE);
                    holder.stateText.setVisibility(View.GONE);
                    holder.stateText.setText("未支付");
                    holder.settlementButton.setVisibility(View.VISIBLE);
                    holder.orderTimeLayout.setVisibility(View.GONE);
                    holder.settlementButton.setText("支付");
                    holder.settlementButton.setEnabled(true);
                    break;
                case 1:
                    holder.priceRmbText.setVisibility(View.VISIBLE);
                    holder.stateText.setVisibility(View.VISIBLE);
                    holder.stateText.setBackgroundResource(R.color.green7);
                    holder.stateText.setText("已支付");
                    holder.orderTimeText.setText("创建时间：" + item.getReview_time());
                    holder.orderTimeLayout.setVisibility(View.VISIBLE);
                    holder.settlementButton.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.priceRmbText.setVisibility(View.VISIBLE);
                    holder.stateText.setVisibility(View.VISIBLE);
                    holder.stateText.setBackgroundResource(R.color.gray18);
                    holder.stateText.setText("待确认");
                    holder.orderTimeText.setText("创建时间：" + item.getReview_time());
                    holder.orderTimeLayout.setVisibility(View.VISIBLE);
                    holder.settlementButton.setVisibility(View.GONE);
                    break;
                case 3:
                    holder.orderTimeText.setText("创建时间：" + item.getReview_time());
                    holder.priceRmbText.setVisibility(View.VISIBLE);
                    holder.stateText.setVisibility(View.VISIBLE);
                    holder.stateText.setBackgroundResource(R.color.gray18);
                    holder.stateText.setText("冻结中");
                    holder.orderTimeLayout.setVisibility(View.VISIBLE);
                    holder.settlementButton.setVisibility(View.GONE);
                    break;
                case 4:
                case 5:
                    holder.priceRmbText.setVisibility(View.VISIBLE);
                    holder.orderTimeLayout.setVisibility(View.GONE);
                    holder.settlementButton.setEnabled(true);
                    holder.settlementButton.setVisibility(View.VISIBLE);
                    holder.stateText.setVisibility(View.GONE);
                    holder.settlementButton.setText("确认竣工");
                    break;
                case 6:
                    holder.priceRmbText.setVisibility(View.VISIBLE);
                    holder.orderTimeLayout.setVisibility(View.GONE);
                    holder.settlementButton.setEnabled(false);
                    holder.stateText.setBackgroundResource(R.color.green7);
                    holder.stateText.setVisibility(View.VISIBLE);
                    holder.stateText.setText("已竣工");
                    holder.settlementButton.setVisibility(View.GONE);
                    break;
            }
            // Bills titled 毕业照 or 定稿 override the switch: the time row and price are hidden. At
            // status -2, the button prepared above (确认竣工, disabled) becomes visible and the state
            // label is hidden.
            if (item.getTitle().equals("毕业照") || item.getTitle().equals("定稿")) {
                holder.orderTimeLayout.setVisibility(View.GONE);
                holder.priceRmbText.setVisibility(View.GONE);
                if (item.getUserstatus() == -2) {
                    holder.stateText.setVisibility(View.GONE);
                    holder.settlementButton.setVisibility(View.VISIBLE);
                }
            }
            // Example: company_role 3 with progress_id "2" picks stateIconsA[1], icon_state2;
            // company_role 1 with the same id picks stateIconsB[1], icon_state7.
            if (item.getCompany_role() == 3) {
                holder.imageView.setBackgroundResource(stateIconsA[Integer.parseInt(item.getProgress_id()) - 1]);
            } else {
                holder.imageView.setBackgroundResource(stateIconsB[Integer.parseInt(item.getProgress_id()) - 1]);
            }

            // holder.itemView here is the item_my_bill_nor child. The detail screen opens only
            // when no AccountDetailActivity is on ActivityStack yet, so repeated taps do not stack
            // copies.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ActivityStack.getInstance().containsActivity(AccountDetailActivity.class)) {
                        Intent intent = new Intent(context, AccountDetailActivity.class);
                        intent.putExtra("data", AccountData.newAccount(item));
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                }
            });
            // The label is read after the switch and the title rules, so the click handler
            // branches on the text this binding set. For example, status 0 captures 支付 and opens
            // PaymentConfirmActivity. Status 4 or 5 captures 确认竣工 and calls
            // MyBillActivity.showDialog with the row's position.
            final String buttonText = holder.settlementButton.getText().toString();
            holder.settlementButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Payment opens for a result with request code 0x25, and the item's
                    // order_uniqid is then stored on MyBillActivity. The screen opens only when it
                    // is not already on ActivityStack.
                    if (buttonText.equals("支付")) {
                        //如果付款页面没有被打开 则打开付款页面
                        if (!ActivityStack.getInstance().containsActivity(PaymentConfirmActivity.class)) {
                            Intent intent = new Intent(context, PaymentConfirmActivity.class);
                            intent.putExtra("data", AccountData.newAccount(item));
                            ((Activity) context).startActivityForResult(intent, 0x25);
                            ((MyBillActivity) context).setOrderUniqid(item.getOrder_uniqid());
                            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                        }
                    } else if (buttonText.equals("确认竣工")) {
                        ((MyBillActivity) context).showDialog(item.getAuto_complete_time(), item.getCompany_name(), item.getCompany_role(), item.getOrder_id(), position);
                    }
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same item_my_bill layout; viewType is passed on, but the
        // holder does not use it.
        View itemView = inflater.inflate(R.layout.item_my_bill, parent, false);
        ViewHolder viewHolder = new ViewHolder(viewType, itemView);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView contractOrderText;
        private TextView priceTotalText;
        private View itemView;
        private RelativeLayout contentLayout;
        private ImageView imageView;
        private RelativeLayout centerLayout;
        private TextView nameText;
        private RelativeLayout orderTimeLayout;
        private TextView orderNumberText;
        private TextView orderTimeText;
        private TextView priceRmbText;
        private TextView stateText;
        private TextView contractText;
        private Button settlementButton;
        private LinearLayout bottomLayout;

        /**
         * Drag state of the row: the x and y of ACTION_DOWN and of the latest ACTION_MOVE.
         */
        float touchDownX;
        float touchX;
        float touchDownYStart;
        float touchDownY;

        public ViewHolder(int viewType, View itemView) {
            super(itemView);
            // 横向拖动幅度大于纵向时，整行跟随手指平移
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Example: a press at (100, 50) and a move to (160, 70) give dx 60 against dy
                    // 20, so the row shifts 60 px right. A move to (110, 90) leaves it in place
                    // because dy is larger. UP or CANCEL returns the row to 0.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchDownX = event.getX();
                            touchDownYStart = event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            touchX = event.getX();
                            touchDownY = event.getY();
                            if (Math.abs(touchX - touchDownX) > Math.abs(touchDownY - touchDownYStart)) {
                                v.setTranslationX(touchX - touchDownX);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            v.setTranslationX(0);
                            break;
                    }
                    // Returning false leaves the event to the view's own handling, so the click
                    // listener set in onBindViewHolder still fires on a tap.
                    return false;
                }
            });
            contractOrderText = (TextView) itemView.findViewById(R.id.contract_order_text);
            priceTotalText = (TextView) itemView.findViewById(R.id.price_total_rmb_text);
            // This field hides RecyclerView.ViewHolder.itemView, so holder.itemView in the adapter
            // is the item_my_bill_nor child, not the row root.
            this.itemView = itemView.findViewById(R.id.item_my_bill_nor);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.content_layout);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            centerLayout = (RelativeLayout) itemView.findViewById(R.id.center_layout);
            nameText = (TextView) itemView.findViewById(R.id.name_text);
            orderTimeLayout = (RelativeLayout) itemView.findViewById(R.id.order_time_layout);
            orderNumberText = (TextView) itemView.findViewById(R.id.order_number);
            orderTimeText = (TextView) itemView.findViewById(R.id.order_time_text);
            priceRmbText = (TextView) itemView.findViewById(R.id.price_rmb_text);
            stateText = (TextView) itemView.findViewById(R.id.state_text);
            contractText = (TextView) itemView.findViewById(R.id.contract_text);
            settlementButton = (Button) itemView.findViewById(R.id.settlement_btn);
            bottomLayout = (LinearLayout) itemView.findViewById(R.id.bottom_layout);

            ViewUtils.setSecondaryTypeface(new TextView[]{
                    nameText, orderNumberText, priceRmbText, stateText, settlementButton, orderTimeText, contractOrderText, priceTotalText, contractText
            });
            // Applied after the secondary typeface, so the two price views end up with the primary
            // one.
            ViewUtils.setPrimaryTypeface(new TextView[]{priceRmbText, priceTotalText});
        }
    }
}
