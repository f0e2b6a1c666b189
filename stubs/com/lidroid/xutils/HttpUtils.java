// Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils, not served by any registry): real HTTP
// through HttpURLConnection (see http/HttpHandler for the "deyijia.backend" setting that points
// every request at the backend stand-in). Callbacks run on the main looper.
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class HttpUtils {
	public static final int DEFAULT_CONN_TIMEOUT = 15 * 1000;

	private final int timeout;

	public HttpUtils() {
		this(DEFAULT_CONN_TIMEOUT);
	}

	public HttpUtils(int connTimeout) {
		this.timeout = connTimeout;
	}

	public <T> HttpHandler<T> send(HttpMethod method, String url, RequestCallBack<T> callBack) {
		return send(method, url, null, callBack);
	}

	public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		if (url == null) {
			throw new IllegalArgumentException("url may not be null");
		}
		HttpHandler<T> handler = new HttpHandler<T>(method, url, params, timeout, callBack);
		handler.start();
		return handler;
	}

	public ResponseStream sendSync(HttpMethod method, String url, RequestParams params) throws HttpException {
		return new HttpHandler<Object>(method, url, params, timeout, null).send();
	}
}
