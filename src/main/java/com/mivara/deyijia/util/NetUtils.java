/*
 * Posts params to url through the shared xUtils HTTP client and turns the reply into exactly one
 * callback call. A readable body reaches onResult as CrowdFundingData and an unreadable one
 * reaches it as null. A failure that looks like no connection reaches onError. Any other failure
 * reaches onFailure after its JSON error message has been passed to a MessageToast.
 */
package com.mivara.deyijia.util;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.CrowdFundingData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.widget.MessageToast;

/**
 * Crowdfunding requests: one POST whose answer is read as CrowdFundingData.
 */
public class NetUtils {

	/**
	 * onResult gets the parsed reply, or null when it can't be read. onFailure: the server
	 * answered with an error, whose message is shown. onError: the server could not be reached.
	 */
	public interface RequestCallback {
		void onResult(Object result);

		void onFailure();

		void onError();
	}

	public static void fetchCrowdFunding(final Context context, String url, RequestParams params,
			final RequestCallback callback) {
		BaseApplication.httpUtils.send(context, HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Stays null when fromJson throws, so onResult(null) is how an unreadable body is
				// reported; callback is used without a null check, so it must be given.
				CrowdFundingData data = null;
				try {
					data = DataUtil.fromJson(responseInfo.result, new TypeToken<CrowdFundingData>() {
					}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
				callback.onResult(data);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A null msg, an unknown host or a timeout counts as unreachable: for example, msg
				// "connect timed out" lands here and never reaches the JSON parse below.
				if (msg == null || msg.contains("java.net.UnknownHostException") || msg.contains("timed out")) {
					new MessageToast(context, context.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
					callback.onError();
					return;
				}
				try {
					// Any other msg is read as the server's error JSON; a msg that is not JSON, or
					// one without an error object, throws and falls back to the generic JSON-error
					// text.
					ErrorData errorData = new Gson().fromJson(msg, ErrorData.class);
					new MessageToast(context, errorData.error.getMessage(), Toast.LENGTH_LONG);
				} catch (Exception e) {
					e.printStackTrace();
					new MessageToast(context, context.getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
				}
				callback.onFailure();
			}
		});
	}
}
