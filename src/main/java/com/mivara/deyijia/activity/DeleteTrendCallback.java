package com.mivara.deyijia.activity;

import com.mivara.deyijia.adapter.CaseLiveAdapter2;
import com.mivara.deyijia.data.TrendData;
import com.mivara.deyijia.util.DeyiUtils;

import java.util.ArrayList;

/**
 * Runs after the server delete. Success rebuilds trendList from the adapter rows and recounts the
 * captured stage; a refusal gives the later rows back their numbers; onDone refills the adapter
 * from trendList.
 */
class DeleteTrendCallback implements DeyiUtils.TrendActionListener {
    final DeleteTrendListener listener;
    final int position;

    DeleteTrendCallback(DeleteTrendListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onTrendUpdated(TrendData info, int position) {
        // 删除成功后按列表重建数据并更新该阶段的计数
        listener.activity.trendList.clear();
        // With no rows left the adapter is refreshed, totalTrendCount drops by one and the
        // stage count goes to 0.
        if (listener.activity.trendAdapter.getItems().size() == 0) {
            listener.activity.trendAdapter.notifyDataSetChanged();
            listener.activity.totalTrendCount -= 1;
            listener.activity.progressCounts[listener.progressIndex] = 0;
        } else {
            listener.activity.appendTrends(listener.progressIndex,
                    listener.activity.trendAdapter.getItems());
            // One trend fewer in total. The stage count follows loadTrendPage's rule: last
            // trendIndex + 1 minus the previous stage's count, floored at 0.
            listener.activity.totalTrendCount -= 1;
            if (listener.activity.totalTrendCount > 0) {

                int size = listener.activity.trendList.size();
                if (size > 0) {
                    if (listener.progressIndex - 1 >= 0) {
                        listener.activity.progressCounts[listener.progressIndex] = listener.activity
                                .trendList.get(size - 1).getTrendIndex() + 1
                                - listener.activity.progressCounts[listener.progressIndex
                                - 1];
                        if (listener.activity.progressCounts[listener.progressIndex] < 0)
                            listener.activity.progressCounts[listener.progressIndex] = 0;
                    } else {
                        listener.activity.progressCounts[listener.progressIndex] = listener.activity
                                .trendList.get(size - 1).getTrendIndex() + 1;
                    }
                } else {
                    listener.activity.progressCounts[listener.progressIndex] = 0;
                }

            }
        }
    }


    @Override
    public void onFailed() {
        // The rows that removeItemHandler numbered down are trendList's own: they get their
        // trendIndex back before onDone puts trendList back on screen.
        ArrayList<TrendData> rows = listener.activity.trendAdapter.getItems();
        for (int i = position - CaseLiveAdapter2.HEADER_COUNT; i < rows.size(); i++) {
            rows.get(i).setTrendIndex(rows.get(i).getTrendIndex() + 1);
        }
    }

    @Override
    public void onDone() {
        // clearTrendsHandler does not read the position, endIndex or stage passed here.
        listener.activity.clearTrendsHandler
                .sendMessage(listener.activity.clearTrendsHandler
                        .obtainMessage(0, position, listener.endIndex,
                                listener.progressIndex));
    }

}
