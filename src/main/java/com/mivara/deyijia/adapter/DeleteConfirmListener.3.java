package com.mivara.deyijia.adapter;

import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.widget.ConfirmDialog;
import com.mivara.deyijia.widget.MessageToast;

/**
 * Confirm handler for deleting a whole trend. itemId and the adapter position are fixed when the
 * dialog opens.
 */
class DeleteConfirmListener implements ConfirmDialog.ConfirmListener {
    final TrendsAdapter adapter;
    final String itemId;
    final int position;

    DeleteConfirmListener(TrendsAdapter adapter, String itemId, int position) {
        this.adapter = adapter;
        this.itemId = itemId;
        this.position = position;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm(Object data) {
        // runningCount -1 is treated as offline: a toast is shown and nothing is sent.
        if (BaseApplication.runningCount != -1) {
            DeyiUtils.deleteTrendForMe(adapter.context, itemId, new DeleteCallback(this));
        } else {
            new MessageToast(adapter.context, "没有网络", 0);
        }

    }
}
