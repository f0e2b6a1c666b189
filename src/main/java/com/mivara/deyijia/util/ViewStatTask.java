/*
 * Runs on the thread whose Handler AppUtil.updateViewCount posts to, sending type and id as form
 * body parameters in a POST to the stats endpoint through BaseApplication.httpUtils, with a
 * ViewStatCallback that reports back through the stored callback.
 */
package com.mivara.deyijia.util;

import android.content.Context;

import com.mivara.deyijia.base.BaseApplication;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

class ViewStatTask implements Runnable {
	final String type;
	final String id;
	final Context context;
    final AppUtil.ResultCallback callback;

	ViewStatTask(String type, String id, Context context, AppUtil.ResultCallback callback) {
		this.type = type;
		this.id = id;
		this.context = context;
        this.callback = callback;
	}

	@Override
	public void run() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", type);
		params.addBodyParameter("id", id);
		BaseApplication.httpUtils.send(context, HttpRequest.HttpMethod.POST, "https://www.homedecor.example/apiv1/stats/updateview", params, new ViewStatCallback(this));
	}
}
