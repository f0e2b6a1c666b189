/*
 * Holds the activity, the supplier flag, the request parameters and the URL until DataCache
 * answers, then passes them on to postRequest.
 */
package com.mivara.deyijia.activity;

import com.lidroid.xutils.http.RequestParams;
import com.mivara.deyijia.util.DataCache;

/**
 * Sends MerchantDetailActivityOld's merchant request once DataCache has answered, whichever way
 * it went.
 */
class DetailFetchCallback implements DataCache.Callback {
	final MerchantDetailActivityOld activity;
	final boolean bySupplier;
	final RequestParams params;
	final String url;

	DetailFetchCallback(MerchantDetailActivityOld activity, boolean bySupplier, RequestParams params, String url) {
		this.activity = activity;
		this.bySupplier = bySupplier;
		this.params = params;
		this.url = url;
	}

	/**
	 * The cached data is not read, because success and failure both go on to the same network
	 * request.
	 */
	@Override
	public void onSuccess(Object data) {
		activity.postRequest(bySupplier, params, url);
	}

	@Override
	public void onFailure(String message) {
		activity.postRequest(bySupplier, params, url);
	}
}
