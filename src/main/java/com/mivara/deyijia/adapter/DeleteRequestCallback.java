/*
 * Handles the reply to an answer deletion. onFinish removes the answer's block of rows from the
 * adapter list and records how many. convert removes that many from the activity's data, and
 * onData or onError rebuild the adapter list from that data.
 */
package com.mivara.deyijia.adapter;

import com.mivara.deyijia.data.TrendData;
import com.mivara.deyijia.activity.AnswerActivity;
import com.mivara.deyijia.util.DeyiUtils;

import com.lidroid.xutils.exception.HttpException;

class DeleteRequestCallback implements DeyiUtils.ResultCallback<Boolean> {
    final DeleteConfirmListener listener;
    /**
     * Set in onFinish and read by convert, which sees 0 if it runs first.
     */
    int removeCount;

    DeleteRequestCallback(DeleteConfirmListener listener) {
        this.listener = listener;
        removeCount = 0;
    }

    @Override
    public Object convert(Boolean result) {
        // 移除数据源
        DeyiUtils.removeTrends(((AnswerActivity)this.listener.answerAdapter.context).getTrendDatas(), this.listener.itemId,removeCount);
        if (result) {
            return "OK";
        }
        return null;
    }

    @Override
    public void onData(Object target) {
        // 刷新数据
        listener.answerAdapter.getItems().clear();
        listener.answerAdapter.addItems(((AnswerActivity)listener.answerAdapter.context).getTrendDatas());
    }

    @Override
    public void onError(HttpException entry, String errorMsg) {
        // 删除失败，一并刷新数据源
        listener.answerAdapter.getItems().clear();
        listener.answerAdapter.addItems(((AnswerActivity)listener.answerAdapter.context).getTrendDatas());
    }

    @Override
    public void onFinish() {
        TrendData tmp = new TrendData();
        tmp.setDataKind(0);
        tmp.setId(listener.itemId);
        // A TrendData of kind 0 with the item id finds the answer's text row through equals.
        int index = listener.answerAdapter.getItems().indexOf(tmp);
        // Block size is image rows + text row + footer + comment rows; e.g. 2 + 1 + 1 + 3 = 7.
        int downloadTotal = (listener.answerAdapter.getItems().get(index + 1).getHasDownloadDataSize()) + 1//图片部分的行数 + 居中部分 + 底部部分
                + 1 + listener.answerAdapter.getItems().get(index + 1 + listener.answerAdapter.getItems().get(index+1).getHasDownloadDataSize()).getComment_num(); //加上评论数
        removeCount = downloadTotal;
        if (index >= 0) {
            // Removing at the same index again and again deletes consecutive rows.
            for (int c = 0; c < removeCount; c++) {
                listener.answerAdapter.getItems().remove(index);
            }
            listener.answerAdapter.notifyItemRangeRemoved(index, removeCount);
            listener.answerAdapter.notifyItemRangeChanged(index, listener.answerAdapter.getItemCount() - listener.position);
        }
    }
}
