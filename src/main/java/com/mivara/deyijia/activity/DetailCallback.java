package com.mivara.deyijia.activity;

import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.data.GWDatas;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.MessageToast;

import java.lang.reflect.Type;

/**
 * Answer of groupon/read for GrouponDetailWhiteActivity. The cached copy is shown first; the
 * fresh detail is stamped, cached under the key loadData reads, and shown.
 */
class DetailCallback extends RequestCallBack<String> {
	final GrouponDetailWhiteActivity activity;

	DetailCallback(GrouponDetailWhiteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
		activity.loadData();
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		Type type = new TypeTokenHolder(activity).getType();
		GWDatas data = null;
		try {
			data = DataUtil.fromJson(responseInfo.result, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.loadLayout.setVisibility(View.GONE);
		if (data == null || data.getId() == null) {
			if (activity.grouponData == null) {
				activity.errorLayout.setVisibility(View.VISIBLE);
			}
			new MessageToast(activity, activity.getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
			return;
		}
		data.setTimeTag(android.os.SystemClock.elapsedRealtime());
		App.userManager.setObject("https://jia.mivara.com/apiv1/groupon/read_id_" + data.getId(), data, type);
		activity.errorLayout.setVisibility(View.GONE);
		activity.grouponData = data;
		activity.bindData(data);
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		activity.loadLayout.setVisibility(View.GONE);
		// The error view covers the page only when nothing, not even a cached copy, is shown.
		if (activity.grouponData == null) {
			activity.errorLayout.setVisibility(View.VISIBLE);
		}
		new MessageToast(activity, activity.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
	}
}
