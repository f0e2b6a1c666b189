/*
 * Lists payment methods, each held as a String array: [0] method code, [1] title, [2] description,
 * and [3] set to "1" when the method is selected. createItemView reuses rows through a view-holder
 * tag and picks the icon and text layout from the code. For code "3", when the balance is not
 * sufficient, it shows a button in place of the radio. setBalanceText and selectPayMethod change
 * these arrays in place and then refresh the list.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.LoginActivity;
import com.mivara.deyijia.activity.PaymentActivity;
import com.mivara.deyijia.activity.ReChargeFirstActivity;
import com.mivara.deyijia.base.BaseListAdapter;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.DialogUtils;
import com.mivara.deyijia.util.ViewUtils;

import java.util.List;
import java.util.Map;

public class PayKindAdapter extends BaseListAdapter<String[]> {
    // true means balance is sufficient
    private boolean isPaySufficient;

    private Context context;
    private LayoutInflater inflater;

    private Map<Integer, Boolean> selectionMap;

    private int selectedIndex = -1;

    private static class PayKindViewHolder {
        public RadioButton radioChoice;
        public ImageView iconView;
        public TextView titleView;
        public TextView descriptionView;
        public TextView centerTitleView;
        public Button setPasswordButton;
        public RadioButton radioIndicator;
    }

    public PayKindAdapter(Context context, List<String[]> payKindsList, boolean isPaySufficient) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.isPaySufficient = isPaySufficient;
        addItems(payKindsList);
    }

    @Override
    protected void onLastItemShown() {

    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent) {
        final PayKindViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_pay_kind, null);
            holder = new PayKindViewHolder();
            holder.radioChoice = convertView.findViewById(R.id.unionpay);
            holder.iconView = convertView.findViewById(R.id.pay_list_img);
            holder.titleView = convertView.findViewById(R.id.unionpay_title);
            holder.centerTitleView = convertView.findViewById(R.id.center_title);
            holder.descriptionView = convertView.findViewById(R.id.unionpay_des);
            holder.setPasswordButton = convertView.findViewById(R.id.go_to_set_psw);
            holder.radioIndicator = convertView.findViewById(R.id.unionpay);
            // The listener is attached once, when the row is created, and casts context to
            // PaymentActivity, so the adapter needs that activity as its context.
            holder.setPasswordButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // If not logged in, this opens login. If logged in with a pay hash, it opens
                    // recharge with the current amount. Otherwise it shows the
                    // set-payment-password dialog. The stack checks stop duplicate screens.
                    if (App.userManager.isLoggedIn()) {
                        if (((PaymentActivity) context).hasPayHash()) {
                            if (!ActivityStack.getInstance().containsActivity(ReChargeFirstActivity.class)) {
                                Intent intent = new Intent(context, ReChargeFirstActivity.class);
                                intent.putExtra("money", ((PaymentActivity) context).getAmount());
                                context.startActivity(intent);
                                ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                            }
                        } else {
                            DialogUtils.showSetPaymentPasswordDialog(context);
                        }
                    } else {
                        if (!ActivityStack.getInstance().containsActivity(LoginActivity.class)) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            ((Activity) context).startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                        }
                    }

                }
            });
            convertView.setTag(holder);
        } else {
            holder = (PayKindViewHolder) convertView.getTag();
        }
        String[] item = getItem(position);

        ViewUtils.setSecondaryTypeface(new TextView[]{holder.titleView, holder.descriptionView, holder.setPasswordButton, holder.centerTitleView});

        String payWay = item[0];
        // These views are reset on every bind because rows are recycled; code "3" may switch them
        // back when the balance is short.
        holder.setPasswordButton.setVisibility(View.GONE);
        holder.radioIndicator.setVisibility(View.VISIBLE);
        holder.titleView.setText(item[1]);
        // Only [3] decides the checked state, so selection changes must be written into the
        // arrays.
        if (item[3].equals("1")) {
            holder.radioChoice.setChecked(true);
        } else {
            holder.radioChoice.setChecked(false);
        }

        // Codes "1" and "3" show the title with a description line. Codes "2", "7" and "10" show
        // only the centered title. Any other code keeps the icon and visibility of the recycled
        // row.
        if (payWay.equals("3")) {
            holder.iconView.setImageResource(R.drawable.deyipay_bg);
            holder.centerTitleView.setVisibility(View.GONE);
            holder.titleView.setVisibility(View.VISIBLE);
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(item[2]);
            if (!isPaySufficient) {
                holder.setPasswordButton.setVisibility(View.VISIBLE);
                holder.radioIndicator.setVisibility(View.GONE);
            }
        } else if (payWay.equals("1")) {
            holder.centerTitleView.setVisibility(View.GONE);
            holder.titleView.setVisibility(View.VISIBLE);
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(item[2]);
            holder.iconView.setImageResource(R.drawable.unionpay_bg);
        } else if (payWay.equals("2")) {
            holder.centerTitleView.setVisibility(View.VISIBLE);
            holder.centerTitleView.setText(item[1]);
            holder.titleView.setVisibility(View.GONE);
            holder.descriptionView.setVisibility(View.GONE);
            holder.iconView.setImageResource(R.drawable.zhifubao_bg);
        } else if (payWay.equals("7")) {
            holder.centerTitleView.setVisibility(View.VISIBLE);
            holder.centerTitleView.setText(item[1]);
            holder.titleView.setVisibility(View.GONE);
            holder.descriptionView.setVisibility(View.GONE);
            holder.iconView.setImageResource(R.drawable.wxpay_bg);
        } else if (payWay.equals("10")) {
            holder.centerTitleView.setVisibility(View.VISIBLE);
            holder.centerTitleView.setText(item[1]);
            holder.titleView.setVisibility(View.GONE);
            holder.descriptionView.setVisibility(View.GONE);
            holder.iconView.setImageResource(R.drawable.cmbpay_bg);
        }
        return convertView;
    }

    /**
     * Returns element [0], the method code, of the row at that position.
     */
    public String getPayType(int position) {
        return getItems().get(position)[0];
    }

    /**
     * set the first item's array[2] element to the user's current balance
     * @param balance
     */
    public void setBalanceText(String balance) {
        // With an empty list there is no first row to update.
        if (getCount() <= 0) {
            return;
        }
        // Only a first row with code "3" gets the text; for example, balance "25.50" gives
        // "当前余额：25.50元".
        if (getItem(0)[0].equals("3")) {
            getItem(0)[2] = "当前余额：" + balance + "元";
            notifyDataSetChanged();
        }
    }

    /**
     * Selects row 0 by default. When the balance is not sufficient and needOpenIcbcPay is true, it
     * selects row 1 and clears the sufficiency flag. With three rows and index 1, the flags become
     * "0", "1", "0". A single-row list then ends with no row selected.
     */
    public void selectPayMethod(boolean paySufficient, boolean needOpenIcbcPay) {
        int index = 0;
        if (!paySufficient && needOpenIcbcPay) {
            index = 1;
            isPaySufficient = false;
        }
        for (int i = 0; i < getCount(); i++) {
            if (i == index) {
                getItem(i)[3] = "1";
            } else {
                getItem(i)[3] = "0";
            }
        }
        notifyDataSetChanged();
    }

    public void markBalanceSufficient() {
        // No refresh is triggered here; the change shows when the rows are next bound.
        isPaySufficient = true;
    }

}
