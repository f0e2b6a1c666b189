/*
 * Handles the message sent back after a receipt is confirmed. When what is 2, it sets the bound
 * product's is_confirmed to 1, refund status to -2 and is_receipt to "1", then has the adapter
 * rebind that row.
 */
package com.mivara.deyijia.adapter;

import android.os.Handler;
import android.os.Message;

class ConfirmReceiptCallback implements Handler.Callback{
    final ConfirmReceiptClickListener clickListener;

    public ConfirmReceiptCallback(ConfirmReceiptClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 2) {
            clickListener.product.setIs_confirmed(1);
            clickListener.product.setRefund_statusv2( -2 );
            clickListener.product.setIs_receipt("1");
            clickListener.adapter.notifyItemChanged( clickListener.position );
        }
        // Returning true for every message tells the Handler the message was consumed.
        return true;
    }
}
