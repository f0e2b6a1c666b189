package com.mivara.deyijia.frame.util;

import android.content.Context;
import android.webkit.WebSettings;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import net.tsz.afinal.http.AjaxCallBack;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The app's HTTP client (BaseApplication.httpUtils): HttpUtils whose requests are kept per
 * screen, so that cancelRequests(context) cancels what a screen sent, and the user agent that
 * the app's web pages send.
 */
public class HttpUtilsEx extends HttpUtils {

	/** Appended to the WebView's own user agent, so that the pages know they run in the app. */
	private static final String AGENT = " deyijia";
	private static final String AGENT_CHAT_LIST = " deyijia-chatlist";

	private final Map<Context, List<HttpHandler<?>>> requests = new WeakHashMap<Context, List<HttpHandler<?>>>();

	public <T> HttpHandler<T> send(Context context, HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		HttpHandler<T> handler = send(method, url, params, callBack);
		if (context != null) {
			synchronized (requests) {
				List<HttpHandler<?>> list = requests.get(context);
				if (list == null) {
					list = new ArrayList<HttpHandler<?>>();
					requests.put(context, list);
				}
				list.add(handler);
			}
		}
		return handler;
	}

	/** Sends the request and hands the JSON body, parsed into T (null when it does not parse), to the callback. */
	public <T> HttpHandler<String> send(Context context, HttpMethod method, String url, RequestParams params,
			final AjaxCallBack<T> callBack) {
		final Type type = resultType(callBack);
		return send(context, method, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				callBack.onStart();
			}

			@Override
			public Object parseResponse(ResponseInfo<String> responseInfo) {
				try {
					return type == String.class ? responseInfo.result : new Gson().fromJson(responseInfo.result, type);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onResult(Object result) {
				callBack.onSuccess((T) result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				callBack.onFailure(error, error.getExceptionCode(), msg);
			}
		});
	}

	/** Cancels the unanswered requests sent with this context; their callbacks get onCancelled. */
	public void cancelRequests(Context context) {
		List<HttpHandler<?>> list;
		synchronized (requests) {
			list = requests.remove(context);
		}
		if (list != null) {
			for (HttpHandler<?> handler : list) {
				handler.cancel();
			}
		}
	}

	public static String getUserAgent(WebSettings settings) {
		return getUserAgent(settings, false);
	}

	public static String getUserAgent(WebSettings settings, boolean fromChatList) {
		return settings.getUserAgentString() + (fromChatList ? AGENT_CHAT_LIST : AGENT);
	}

	private static Type resultType(AjaxCallBack<?> callBack) {
		Type sup = callBack.getClass().getGenericSuperclass();
		if (sup instanceof ParameterizedType) {
			return ((ParameterizedType) sup).getActualTypeArguments()[0];
		}
		return String.class;
	}
}
