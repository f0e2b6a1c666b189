package com.mivara.deyijia.adapter;

import android.widget.Toast;

import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.widget.ConfirmDialog;
import com.mivara.deyijia.widget.MessageToast;

/**
 * Confirm handler of the three delete dialogs: a tag row (TagDeleteListener), one answer
 * (AnswerDetailAdapter) or a whole trend (TrendsAdapter). Whichever one opened the dialog is set;
 * cancelling leaves every list unchanged.
 */
class DeleteConfirmListener implements ConfirmDialog.ConfirmListener {
    final TagDeleteListener tagListener;
    final AnswerDetailAdapter answerAdapter;
    final TrendsAdapter adapter;
    /**
     * Id of the answer or trend to delete; itemId and the adapter position are fixed when the
     * dialog opens.
     */
    final String itemId;
    final int position;

    /**
     * On confirm, removes the row the originating TagDeleteListener was bound to.
     */
    DeleteConfirmListener(TagDeleteListener listener) {
        this.tagListener = listener;
        this.answerAdapter = null;
        this.adapter = null;
        this.itemId = null;
        this.position = listener.position;
    }

    /**
     * Runs the delete request for one answer once the user confirms. The adapter's context must be
     * an AnswerActivity for the callback.
     */
    DeleteConfirmListener(AnswerDetailAdapter adapter, String trendId, int position) {
        this.tagListener = null;
        this.answerAdapter = adapter;
        this.adapter = null;
        this.itemId = trendId;
        this.position = position;
    }

    /**
     * Deletes a whole trend.
     */
    DeleteConfirmListener(TrendsAdapter adapter, String itemId, int position) {
        this.tagListener = null;
        this.answerAdapter = null;
        this.adapter = adapter;
        this.itemId = itemId;
        this.position = position;
    }

    @Override
    public void onConfirm(Object data) {
        if (tagListener != null) {
            tagListener.adapter.removeTagAt(tagListener.position);
            return;
        }
        // A runningCount of -1 means no network. In that case only a toast appears and no request
        // is sent.
        if (answerAdapter != null) {
            if (BaseApplication.runningCount != -1)
                DeyiUtils.deleteTrend(answerAdapter.context, itemId, new DeleteRequestCallback(this));
            else
                new MessageToast(answerAdapter.context, "没有网络", Toast.LENGTH_SHORT);
        } else if (BaseApplication.runningCount != -1) {
            DeyiUtils.deleteTrend(adapter.context, itemId, new DeleteCallback(this));
        } else {
            new MessageToast(adapter.context, "没有网络", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onCancel() {
    }
}
