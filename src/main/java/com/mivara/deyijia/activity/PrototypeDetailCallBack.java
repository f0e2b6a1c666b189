package com.mivara.deyijia.activity;

import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.data.PrototypeDetailData;
import com.mivara.deyijia.widget.MessageToast;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Answer of case/readfull: the room and its pages are cached under the readfull URL plus "_" plus
 * the case id, applied, and the screen shows once the bookings are in too. A failure with a cached
 * copy on screen keeps that copy; without one the error view shows.
 */
class PrototypeDetailCallBack extends RequestCallBack<String> {
	final PrototypeDetailActivity activity;
	final boolean cached;

	PrototypeDetailCallBack(PrototypeDetailActivity activity, boolean cached) {
		this.activity = activity;
		this.cached = cached;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		Type type = new PrototypeDetailType(activity).getType();
		PrototypeDetailData data = null;
		try {
			data = new Gson().fromJson(responseInfo.result, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (data == null || data.getData() == null || data.getData().size() == 0) {
			onFailure(null, null);
			return;
		}
		data.setTimeTag(SystemClock.elapsedRealtime());
		App.userManager.setObject("https://api.example/apiv1/case/readfull_" + activity.caseId, data, type);
		ArrayList<PrototypeDetailData> list = data.getData();
		activity.setDetailData(list.toArray(new PrototypeDetailData[list.size()]));
		activity.showIfReady();
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		if (cached) {
			activity.detailLoaded = true;
			activity.showIfReady();
		} else {
			activity.errorLayout.setVisibility(View.VISIBLE);
			new MessageToast(activity, activity.getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
		}
	}
}
