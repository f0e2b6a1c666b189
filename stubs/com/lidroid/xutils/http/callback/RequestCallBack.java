// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry): the callback of an
// asynchronous request. onStart, onCancelled, onSuccess, onFailure and onResult run on the main
// thread; parseResponse runs on the request's worker thread right after a successful answer,
// and what it returns is handed to onResult after onSuccess. T is String, or a class that the
// JSON body is parsed into with Gson.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	public void onCancelled() {
	}

	public void onSuccess(ResponseInfo<T> responseInfo) {
	}

	public abstract void onFailure(HttpException error, String msg);

	/** Runs on the worker thread; its return value goes to onResult. */
	public Object parseResponse(ResponseInfo<T> responseInfo) {
		return null;
	}

	public void onResult(Object result) {
	}
}
