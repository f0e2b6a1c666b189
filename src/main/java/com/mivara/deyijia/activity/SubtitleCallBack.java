package com.mivara.deyijia.activity;

import android.os.SystemClock;
import android.view.View;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mivara.deyijia.App;
import com.mivara.deyijia.data.SubtitleData;

import java.lang.reflect.Type;

/**
 * Answer of case/readorder: the bookings are cached under the readorder URL plus "_" plus the case
 * id and applied. A failure with a cached copy keeps that copy; without one the error view shows.
 */
class SubtitleCallBack extends RequestCallBack<String> {
	final PrototypeDetailActivity activity;
	final boolean cached;

	SubtitleCallBack(PrototypeDetailActivity activity, boolean cached) {
		this.activity = activity;
		this.cached = cached;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		Type type = new SubtitleType(activity).getType();
		SubtitleData data = null;
		try {
			data = new Gson().fromJson(responseInfo.result, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (data == null) {
			onFailure(null, null);
			return;
		}
		data.setTimeTag(SystemClock.elapsedRealtime());
		App.userManager.setObject("https://api.example/apiv1/case/readorder_" + activity.caseId, data, type);
		activity.setSubtitleData(data);
		activity.showIfReady();
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		if (cached) {
			activity.orderLoaded = true;
			activity.showIfReady();
		} else {
			activity.errorLayout.setVisibility(View.VISIBLE);
		}
	}
}
