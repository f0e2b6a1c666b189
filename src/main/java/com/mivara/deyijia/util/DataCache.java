package com.mivara.deyijia.util;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivara.deyijia.App;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.GWDatas;
import com.mivara.deyijia.data.TrendData;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads one record (a groupon, a trend, a supplier ...) from the server by table and id, and keeps
 * the last copy read: when the server can't be reached, that copy is answered instead.
 */
public class DataCache {
	private static final String API = "https://api.example/apiv1";
	private static final Map<String, Object> records = new HashMap<String, Object>();

	/**
	 * onSuccess gets the record (GWDatas for "groupon", TrendData for "stream", the JSON text
	 * otherwise); onFailure the reason it could not be had.
	 */
	public interface Callback {
		void onSuccess(Object data);

		void onFailure(String message);
	}

	private static Type typeOf(String table) {
		if ("groupon".equals(table)) {
			return new TypeToken<GWDatas>() {
			}.getType();
		}
		if ("stream".equals(table)) {
			return new TypeToken<TrendData>() {
			}.getType();
		}
		return null;
	}

	public static void load(Context context, final String table, final String id, final Callback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		if (App.userManager != null && App.userManager.isLoggedIn()) {
			params.addBodyParameter("uid", App.userManager.getUid());
			params.addBodyParameter("roleid", App.userManager.getRoleId());
		}
		final String key = table + "/" + id;
		String url = API + "/" + table.replace('_', '-') + "/read";
		BaseApplication.httpUtils.send(context, HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Object data = responseInfo.result;
				Type type = typeOf(table);
				if (type != null) {
					try {
						data = DataUtil.fromJson(responseInfo.result, type);
					} catch (Exception e) {
						callback.onFailure(e.toString());
						return;
					}
				}
				if (data != null) {
					records.put(key, data);
				}
				callback.onSuccess(data);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Object cached = records.get(key);
				if (cached != null) {
					callback.onSuccess(cached);
				} else {
					callback.onFailure(msg);
				}
			}
		});
	}
}
