/*
 * Applies a refund request to the row when the refund dialog sends what 1. It sets the product's
 * refund status to 1 and is_confirmed to -2, which hides the confirm button, then rebinds that
 * position.
 */
package com.mivara.deyijia.adapter;

import android.os.Handler;
import android.os.Message;

class RefundCallback implements Handler.Callback {
    final RefundClickListener clickListener;

    public RefundCallback(RefundClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            clickListener.product.setRefund_statusv2( 1 );
            clickListener.product.setIs_confirmed( -2 );
            clickListener.adapter.notifyItemChanged( clickListener.position );
        }
        return true;
    }
}
