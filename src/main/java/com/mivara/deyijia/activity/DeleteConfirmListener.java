package com.mivara.deyijia.activity;

import android.os.Handler;
import android.os.Message;

import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.widget.DeleteConfirmDialog;

/**
 * Confirmed deletion of the shown trend. Once the server has removed it the screen closes, and the
 * caller is told that the row changed.
 */
class DeleteConfirmListener implements DeleteConfirmDialog.OptionDialogListener {
	final TrendDetailActivity activity;

	DeleteConfirmListener(TrendDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm(Object object) {
		DeyiUtils.deleteTrend(activity, activity.trendId, activity.position, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.arg1 == 1) {
					activity.dataChanged = true;
					activity.resultChanged = true;
					activity.finish();
				}
			}
		});
	}
}
