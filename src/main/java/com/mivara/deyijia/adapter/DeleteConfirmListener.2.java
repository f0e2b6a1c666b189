package com.mivara.deyijia.adapter;

import android.widget.Toast;

import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.util.CommonUtils;
import com.mivara.deyijia.widget.ConfirmDialog;
import com.mivara.deyijia.widget.MessageToast;

/**
 * Runs the delete request for one answer once the user confirms. The adapter's context must be an
 * AnswerActivity for the callback.
 */
class DeleteConfirmListener implements ConfirmDialog.ConfirmListener {
    final AnswerDetailAdapter adapter;
    final String trendId;
    final int position;
    DeleteConfirmListener(AnswerDetailAdapter adapter, String trendId, int position) {
        this.adapter = adapter;
        this.trendId = trendId;
        this.position = position;
    }


    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm(Object result) {
        // A runningCount of -1 means no network. In that case only a toast appears and no request
        // is sent.
        if (BaseApplication.runningCount != -1)
            CommonUtils.deleteTrendForMe(adapter.context, trendId, new DeleteRequestCallback(this));
        else
            new MessageToast(adapter.context, "没有网络", Toast.LENGTH_SHORT);
    }
}
