/*
 * Deletes one trend from the feed on behalf of DeleteConfirmListener, whose adapter, itemId and
 * position it reads. onFinish removes the trend's top, image, bottom and comment rows from the
 * adapter's items and notifies the RecyclerView. convert removes the trend from the fragment's
 * trend list using removeCount. onData and onError both rebuild items from that list. removeCount
 * is written only by onFinish, so until it runs convert sees 0.
 */
package com.mivara.deyijia.adapter;

import com.mivara.deyijia.data.TrendData;
import com.mivara.deyijia.util.DeyiUtils;

import com.lidroid.xutils.exception.HttpException;

class DeleteCallback implements DeyiUtils.ResultCallback<Boolean> {
    final DeleteConfirmListener listener;
    int removeCount;

    DeleteCallback(DeleteConfirmListener listener) {
        this.listener = listener;
        removeCount = 0;
    }

    @Override
    public Object convert(Boolean result) {
        DeyiUtils.removeTrends(listener.adapter.listener.getTrendList(), listener.itemId, removeCount);
        return result ? "OK" : null;
    }

    @Override
    public void onData(Object data) {
        listener.adapter.getItems().clear();
        listener.adapter.addItems(listener.adapter.listener.getTrendList());
    }

    @Override
    public void onError(HttpException error, String msg) {
        listener.adapter.getItems().clear();
        listener.adapter.addItems(listener.adapter.listener.getTrendList());

    }

    @Override
    public void onFinish() {
        TrendData data = new TrendData();
        data.setDataKind(0);
        data.setId(listener.itemId);
        // The lookup probe has kind 0 and this trend's id, so it finds the trend's top row; image
        // rows follow at existIndex + 1. The image row's getHasDownloadDataSize() gives the image
        // count, and the row after the images is the bottom row. Example: 3 images and comment_num
        // 2 give removeCount 3 + 1 + 1 + 2 = 7. Because each removal at existIndex shifts the next
        // row into that index, all 7 rows go.
        int existIndex = listener.adapter.getItems().indexOf(data);
        int firstImageIndex = existIndex + 1;
        int imageCount = listener.adapter.getItems().get(firstImageIndex).getHasDownloadDataSize();
        // 顶部、图片、底部和评论项一并移除
        removeCount = imageCount + 1 + 1 + listener.adapter.getItems().get(firstImageIndex + imageCount).getComment_num();
        if (existIndex >= 0) {
            int count;
            for (count = 0; count < removeCount; ++count) {
                listener.adapter.getItems().remove(existIndex);
            }

            listener.adapter.notifyItemRangeRemoved(existIndex, removeCount);
            listener.adapter.notifyItemRangeChanged(existIndex, listener.adapter.getItemCount() - listener.position);
        }

    }
}
