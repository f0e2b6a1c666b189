/*
 * Confirm handler for deleting one trend from the case list. On confirm, unless
 * BaseApplication.runningCount is -1, it turns the trend's index into an adapter position, queues
 * removeItemHandler to drop the rows from there through endIndex, and sends the delete request
 * with a DeleteTrendCallback, which recounts the stage or restores numbering when the server
 * answers. With -1 it shows a no-network message.
 */
package com.mivara.deyijia.activity;

import android.widget.Toast;

import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.widget.ConfirmDialog;
import com.mivara.deyijia.widget.MessageToast;

class DeleteTrendListener implements ConfirmDialog.ConfirmListener {
    final CaseLiveDetailActivity activity;
    final int trendIndex;
    final int endIndex;
    final String trendId;
    final int progressIndex;

    DeleteTrendListener(CaseLiveDetailActivity activity, int trendIndex,
            int endIndex, String trendId, int progressIndex) {
        this.activity = activity;
        this.trendIndex = trendIndex;
        this.endIndex = endIndex;
        this.trendId = trendId;
        this.progressIndex = progressIndex;
    }

    @Override
    public void onConfirm(Object data) {
        if (BaseApplication.runningCount != -1) {
            // 先把数据中的位置转换成列表中的位置
            int position = activity.trendAdapter.getTrendPosition(trendIndex);
            activity.removeItemHandler.sendMessage(activity.removeItemHandler
                    .obtainMessage(0, position, endIndex));
            DeyiUtils.deleteTrend(activity, trendId, endIndex,
                        new DeleteTrendCallback(this, position));
        } else {
            new MessageToast(activity, "没有网络", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onCancel() {
    }
}
