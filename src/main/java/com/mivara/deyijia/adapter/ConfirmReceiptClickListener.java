/*
 * Click handler for an order row's confirm-receipt button, created on each bind with the row's
 * product and position. It casts the adapter's context to OrderBillDetailActivity, so the list
 * must be hosted there. It passes the product id and a Handler wrapping ConfirmReceiptCallback,
 * which patches this product and row when message 2 arrives.
 */
package com.mivara.deyijia.adapter;

import android.os.Handler;
import android.view.View;

import com.mivara.deyijia.activity.OrderBillDetailActivity;
import com.mivara.deyijia.data.DiscountGoods;

class ConfirmReceiptClickListener implements View.OnClickListener {
    final OrderListAdapter adapter;
    final DiscountGoods.Product product;
    final int position;

    ConfirmReceiptClickListener(OrderListAdapter adapter, DiscountGoods.Product product, int position) {
        this.adapter = adapter;
        this.product = product;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        ((OrderBillDetailActivity) adapter.context).showTipDialog(product.getId(),
                new Handler(new ConfirmReceiptCallback(this)));
    }
}
