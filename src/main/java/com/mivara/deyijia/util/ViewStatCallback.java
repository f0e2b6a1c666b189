/*
 * Receives the result of the view-count POST sent by ViewStatTask and, on success or failure
 * alike, calls the task's callback once, provided the task holds both a context and a callback.
 */
package com.mivara.deyijia.util;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

class ViewStatCallback extends RequestCallBack<String> {
	final ViewStatTask owner;

	ViewStatCallback(ViewStatTask owner) {
		this.owner = owner;
	}

	@Override
	public void onFailure(HttpException error, String rawResult) {
		if (owner.context != null && owner.callback != null){
            owner.callback.onComplete();
        }
	}

	@Override
	public void onSuccess(ResponseInfo<String> rawResult) {
        if(owner.context != null && owner.callback != null){
            owner.callback.onComplete();
        }
	}
}
