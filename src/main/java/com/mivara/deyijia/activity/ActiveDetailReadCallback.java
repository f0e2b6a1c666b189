package com.mivara.deyijia.activity;

import android.os.SystemClock;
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
 * Answer of groupon/read. The cached copy is shown first; the fresh detail is stamped, cached
 * under the read url with the id, and shown, and then the groupon data is loaded.
 */
class ActiveDetailReadCallback extends RequestCallBack<String> {
	final ActiveDetailActivityOld activity;

	ActiveDetailReadCallback(ActiveDetailActivityOld activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
		activity.refreshData();
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		Type type = new ActiveDetailTypeToken(activity).getType();
		GWDatas data = null;
		try {
			data = DataUtil.fromJson(responseInfo.result, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (data == null || data.getId() == null) {
			activity.loadLayout.setVisibility(View.GONE);
			if (activity.goodsData == null) {
				activity.errorLayout.setVisibility(View.VISIBLE);
			}
			new MessageToast(activity, activity.getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
			return;
		}
		data.timeTag = SystemClock.elapsedRealtime();
		App.userManager.setObject("https://app.example/apiv1/groupon/read_id_" + data.getId(), data, type);
		activity.errorLayout.setVisibility(View.GONE);
		activity.setGoodsData(data);
		activity.setupPager();
		activity.fetchGroupon();
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		activity.loadLayout.setVisibility(View.GONE);
		// The error view covers the page only when nothing, not even a cached copy, is shown.
		if (activity.goodsData == null) {
			activity.errorLayout.setVisibility(View.VISIBLE);
		}
		new MessageToast(activity, activity.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
	}
}
