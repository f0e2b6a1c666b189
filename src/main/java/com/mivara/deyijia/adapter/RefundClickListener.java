/*
 * Click handler for an order row's refund button, built on each bind with the row's reject flag,
 * refund status and position. A reject flag of "1" shows a single-button dialog with the product's
 * reject reason. Status -1 or 0 opens the activity's refund dialog with a RefundCallback handler,
 * which patches the row when message 1 comes back. Statuses 1 to 3 load refund details. The
 * adapter's busy flag drops a click that arrives while another refund action is running.
 */
package com.mivara.deyijia.adapter;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.OrderBillDetailActivity;
import com.mivara.deyijia.data.DiscountGoods;
import com.mivara.deyijia.util.DialogUtils;

class RefundClickListener implements View.OnClickListener {
    final OrderListAdapter adapter;
    final String isReject;
    final DiscountGoods.Product product;
    final int refundStatus;
    final int position;

    RefundClickListener(OrderListAdapter adapter, String isReject, DiscountGoods.Product product, int refundStatus, int position) {
        this.adapter = adapter;
        this.isReject = isReject;
        this.product = product;
        this.refundStatus = refundStatus;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.busy) {
            return;
        }
        adapter.busy = true;
        // The reject check comes first, matching the adapter, which shows the rejection label
        // whenever is_reject is "1" regardless of status.
        if (!TextUtils.isEmpty(isReject) && isReject.equals("1")) {
            DialogUtils.showSingleButtonDialog(adapter.context,
                    adapter.context.getString(R.string.reject_content, product.getReject_reason()), true);
        } else {
            // Status -2 and any value not listed do nothing, apart from setting and clearing busy.
            switch (refundStatus) {
                case -1:
                case 0:
                    ((OrderBillDetailActivity) adapter.context).showRefundDialog(product.getDiscount_after(), product.getId(), new Handler(new RefundCallback(this)));
                    break;

                case 1:
                case 2:
                case 3:
                    ((OrderBillDetailActivity) adapter.context).loadRefundDetail(product.getOrder_uniqid(), refundStatus, false);
                    break;
            }
        }
        // Cleared as soon as the dialog or load call returns.
        adapter.busy = false;
    }
}
