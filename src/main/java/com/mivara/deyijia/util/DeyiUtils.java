package com.mivara.deyijia.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivara.deyijia.App;
import com.mivara.deyijia.activity.WebViewActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.CommentData;
import com.mivara.deyijia.data.CouponData;
import com.mivara.deyijia.data.DefData;
import com.mivara.deyijia.data.DiscountGoods;
import com.mivara.deyijia.data.InquiresData;
import com.mivara.deyijia.data.OrderUniqieData;
import com.mivara.deyijia.data.PracticalFunctionData;
import com.mivara.deyijia.data.SealBalconyListData;
import com.mivara.deyijia.data.PraiseData;
import com.mivara.deyijia.data.TrendData;
import com.mivara.deyijia.data.UserDeviceInfo;
import com.mivara.deyijia.widget.InquiresDataHandler;
import com.mivara.deyijia.widget.OptionDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's shared jobs: the requests on trends (praise, favourite, comments, delete), the user's
 * device record and forms, carts, coupons and orders, opening links and web pages, building the
 * rows of a trend list, and small view effects. Requests go through BaseApplication.httpUtils;
 * every callback runs on the main thread.
 */
public class DeyiUtils {
	private static final String API = "https://api.example/apiv1";
	private static final String PRACTICAL_FUNCTION_KEY = "PRACTICALFUNCTIONDATA_DATA";
	private static final Pattern PHONE_PATTERN = Pattern.compile("(\\d{3,4}-)?\\d{7,11}");
	private static final Pattern URL_PATTERN = Pattern.compile("(https?://|www\\.)[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+");

	/**
	 * A request that needs the user: onNotLoggedIn when nobody is signed in, onFinish when it
	 * failed, onData with its result.
	 */
	public interface RequestCallback {
		void onNotLoggedIn();

		void onFinish();

		void onData(Object data);
	}

	/**
	 * The device record requests: onRequestStart before sending, extractData with the raw reply
	 * (a non-null answer replaces the parsed result), onData with the result, onFailure.
	 */
	public interface UserDeviceCallback {
		void onRequestStart();

		Object extractData(ResponseInfo<String> response);

		void onData(Object data);

		void onFailure(HttpException error, String msg);
	}

	/**
	 * A request whose reply of type T is turned into the caller's result: onFinish as it starts,
	 * convert with the reply, onData with what convert returned, onError on failure.
	 */
	public interface ResultCallback<T> {
		Object convert(T data);

		void onData(Object data);

		void onError(HttpException error, String msg);

		void onFinish();
	}

	/** Hears the inquiry the user had filled in (null if none). */
	public interface InquiryCallback {
		void onInquirySelected(InquiresData data);
	}

	/** Runs once the view of a page has been counted. */
	public interface LoadCallback {
		void onLoad();
	}

	/** A trend as the server now holds it (null when deleted), or onFailed when the server refused; then onDone. */
	public interface TrendActionListener {
		void onTrendUpdated(TrendData trend, int position);

		void onDone();

		default void onFailed() {
		}
	}

	public interface VoidCallback {
		void run();
	}

	/** The raw reply of a post; failures are ignored unless overridden. */
	public static abstract class PostCallback {
		public abstract void onSuccess(String content);

		public void onFailure(HttpException error, String msg) {
		}
	}

	/**
	 * Keeps the answers of a practical function form, so that the form can be filled again, and
	 * then runs the callback on the main thread. kind says which form the values belong to:
	 * 0 name, phone, district, building type; 1 area, house, grade, style, budget, other;
	 * 2 name, phone, district, status, price; 3 name, phone, district;
	 * 4 name, phone, district, weixin, possession time.
	 */
	public static class PracticalFunctionHandler extends Handler {
		private final VoidCallback callback;

		public PracticalFunctionHandler(Context context, VoidCallback callback, final int kind, final String... values) {
			super(Looper.getMainLooper());
			this.callback = callback;
			new Thread(new Runnable() {
				@Override
				public void run() {
					Type type = new TypeToken<PracticalFunctionData>() {
					}.getType();
					PracticalFunctionData data = (PracticalFunctionData) App.userManager.getObject(PRACTICAL_FUNCTION_KEY, type);
					if (data == null) {
						data = new PracticalFunctionData();
					}
					fill(data, kind, values);
					App.userManager.setObject(PRACTICAL_FUNCTION_KEY, data, type);
					sendEmptyMessage(0);
				}
			}).start();
		}

		private static String at(String[] values, int i) {
			return values != null && i < values.length ? values[i] : null;
		}

		static void fill(PracticalFunctionData data, int kind, String[] values) {
			if (kind == 1) {
				data.area = at(values, 0);
				data.house = at(values, 1);
				data.grade = at(values, 2);
				data.style = at(values, 3);
				data.design = at(values, 4);
				data.other = at(values, 5);
				return;
			}
			data.name = at(values, 0);
			data.phone_number = at(values, 1);
			data.district = at(values, 2);
			if (kind == 0) {
				data.building_type = at(values, 3);
			} else if (kind == 2) {
				data.status = at(values, 3);
				data.price = at(values, 4);
			} else if (kind == 4) {
				data.weixin = at(values, 3);
				data.possession_time = at(values, 4);
			}
		}

		@Override
		public void handleMessage(Message msg) {
			if (callback != null) {
				callback.run();
			}
		}
	}

	// ------------------------------------------------------------------ requests

	private static RequestParams userParams() {
		RequestParams params = new RequestParams();
		addUser(params);
		return params;
	}

	private static void addUser(RequestParams params) {
		if (App.userManager != null && App.userManager.isLoggedIn()) {
			params.addBodyParameter("uid", App.userManager.getUid());
			params.addBodyParameter("roleid", App.userManager.getRoleId());
			params.addBodyParameter("union_id", App.userManager.getUnionId());
		}
	}

	private static boolean loggedIn() {
		return App.userManager != null && App.userManager.isLoggedIn();
	}

	private static void post(Context context, String url, RequestParams params, RequestCallBack<String> callback) {
		BaseApplication.httpUtils.send(context, HttpRequest.HttpMethod.POST, url, params, callback);
	}

	private static <T> T parse(String json, Type type) {
		try {
			return DataUtil.fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Sends a request whose success is the whole answer: true, or onError. When convert names a trend row (a
	 * praise or comment on it), onData gets that trend read back as rows: the row equal to it first, then its
	 * comment rows.
	 */
	private static void sendForResult(final Context context, String url, RequestParams params, final ResultCallback<Boolean> callback) {
		callback.onFinish();
		post(context, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				final Object converted = callback.convert(Boolean.TRUE);
				if (!(converted instanceof TrendData)) {
					callback.onData(converted);
					return;
				}
				final TrendData target = (TrendData) converted;
				readTrend(context, target.getId(), new TrendActionListener() {
					ArrayList<TrendData> rows;

					@Override
					public void onTrendUpdated(TrendData trend, int position) {
						if (trend == null) {
							return;
						}
						ArrayList<TrendData> single = new ArrayList<TrendData>();
						single.add(trend);
						TrendData same = null;
						ArrayList<TrendData> comments = new ArrayList<TrendData>();
						for (TrendData row : buildTrendItems(context, single, -1)) {
							row.setTrendIndex(target.getTrendIndex());
							if (same == null && row.equals(target)) {
								same = row;
							} else if (row.getDataKind() == TrendData.COMMENT) {
								comments.add(row);
							}
						}
						if (same != null) {
							rows = new ArrayList<TrendData>();
							rows.add(same);
							rows.addAll(comments);
						}
					}

					@Override
					public void onDone() {
						callback.onData(rows);
					}
				}, 0, 0);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				callback.onError(error, msg);
			}
		});
	}

	/** Sends a request and reports success (arg1 1, obj the trend read back) or failure (arg1 0). */
	private static void sendForTrend(final Context context, String url, RequestParams params, final String trendId, final int position, final Handler handler) {
		post(context, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				readTrend(context, trendId, new TrendActionListener() {
					TrendData trend;

					@Override
					public void onTrendUpdated(TrendData updated, int p) {
						trend = updated;
					}

					@Override
					public void onDone() {
						handler.sendMessage(handler.obtainMessage(0, 1, position, trend));
					}
				}, position, 0);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				handler.sendMessage(handler.obtainMessage(0, 0, position, msg));
			}
		});
	}

	private static void readTrend(Context context, String trendId, final TrendActionListener listener, final int position, int commentCount) {
		RequestParams params = userParams();
		params.addBodyParameter("id", trendId);
		if (commentCount > 0) {
			params.addBodyParameter("comment_rpp", String.valueOf(commentCount));
		}
		post(context, API + "/stream/read", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				TrendData trend = parse(responseInfo.result, new TypeToken<TrendData>() {
				}.getType());
				listener.onTrendUpdated(trend, position);
				listener.onDone();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				listener.onDone();
			}
		});
	}

	/** Reads the trend again and hands it to listener at position. */
	public static void refreshStream(Context context, String trendId, int position, TrendActionListener listener, int commentCount) {
		readTrend(context, trendId, listener, position, commentCount);
	}

	/** Reads the trend with its first count comments. */
	public static void fetchComments(Context context, int count, String trendId, int position, TrendActionListener listener) {
		readTrend(context, trendId, listener, position, count);
	}

	/** The first count comments of a trend, as CommentData, through convert. */
	public static void fetchComments(Context context, int count, String trendId, final ResultCallback<CommentData> callback) {
		RequestParams params = userParams();
		params.addBodyParameter("stream_id", trendId);
		params.addBodyParameter("page", "1");
		params.addBodyParameter("rpp", String.valueOf(count));
		callback.onFinish();
		post(context, API + "/stream-comment/list", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CommentData data = parse(responseInfo.result, new TypeToken<CommentData>() {
				}.getType());
				callback.onData(callback.convert(data));
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				callback.onError(error, msg);
			}
		});
	}

	/** Praises a trend, then reads it back for listener. */
	public static void praise(final Context context, final String trendId, final int position, final TrendActionListener listener) {
		RequestParams params = userParams();
		params.addBodyParameter("stream_id", trendId);
		post(context, API + "/stream-praise/create", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				readTrend(context, trendId, listener, position, 0);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				listener.onDone();
			}
		});
	}

	/** Praises a trend; handler hears arg1 1 and the trend read back, or arg1 0. */
	public static void praise(Context context, TextView button, String trendId, int position, Handler handler) {
		RequestParams params = userParams();
		params.addBodyParameter("stream_id", trendId);
		sendForTrend(context, API + "/stream-praise/create", params, trendId, position, handler);
	}

	/** Takes back the praise praisedId of a trend, then reads the trend back for listener. */
	public static void cancelPraise(final Context context, String praisedId, final String trendId, final int position, final TrendActionListener listener) {
		RequestParams params = userParams();
		params.addBodyParameter("id", praisedId);
		post(context, API + "/stream-praise/delete", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				readTrend(context, trendId, listener, position, 0);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				listener.onDone();
			}
		});
	}

	public static void cancelPraise(Context context, TextView button, String praisedId, String trendId, int position, Handler handler) {
		RequestParams params = userParams();
		params.addBodyParameter("id", praisedId);
		sendForTrend(context, API + "/stream-praise/delete", params, trendId, position, handler);
	}

	/** Praises ("praise") or collects ("collect") the trend id. */
	public static void favourite(Context context, String id, String type, ResultCallback<Boolean> callback) {
		RequestParams params = userParams();
		params.addBodyParameter("stream_id", id);
		sendForResult(context, "collect".equals(type) ? API + "/stream/addfav" : API + "/stream-praise/create", params, callback);
	}

	/** Takes back a praise (id is the praise's id) or a collect (id is the trend's id). */
	public static void cancelFavourite(Context context, String id, String type, ResultCallback<Boolean> callback) {
		RequestParams params = userParams();
		if ("collect".equals(type)) {
			params.addBodyParameter("stream_id", id);
			sendForResult(context, API + "/stream/cancelfav", params, callback);
		} else {
			params.addBodyParameter("id", id);
			sendForResult(context, API + "/stream-praise/delete", params, callback);
		}
	}

	private static RequestParams commentParams(String trendId, String replyCommentId, String replyUid, String replyRoleId, String content) {
		RequestParams params = userParams();
		params.addBodyParameter("stream_id", trendId);
		params.addBodyParameter("content", content);
		if (!TextUtils.isEmpty(replyCommentId)) {
			params.addBodyParameter("reply_comment_id", replyCommentId);
		}
		if (!TextUtils.isEmpty(replyUid)) {
			params.addBodyParameter("reply_to_uid", replyUid);
		}
		if (!TextUtils.isEmpty(replyRoleId)) {
			params.addBodyParameter("reply_to_roleid", replyRoleId);
		}
		return params;
	}

	/** Comments on trendId (replying to replyCommentId by replyUid when given), then reads it back. */
	public static void sendComment(final Context context, final String trendId, final int position, String replyCommentId,
			String replyUid, String replyRoleId, String content, final TrendActionListener listener) {
		post(context, API + "/stream-comment/create", commentParams(trendId, replyCommentId, replyUid, replyRoleId, content), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				readTrend(context, trendId, listener, position, 0);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				listener.onDone();
			}
		});
	}

	/** Comments the text of input on trendId; handler hears arg1 1 and the trend, or arg1 0. */
	public static void sendComment(Context context, String trendId, int position, String replyRoleId, String replyUid,
			EditText input, Handler handler) {
		String content = input.getText().toString().trim();
		sendForTrend(context, API + "/stream-comment/create", commentParams(trendId, null, replyUid, replyRoleId, content), trendId, position, handler);
	}

	/** Comments content on trendId in reply to replyUid; handler hears arg1 1 and the trend, or arg1 0. */
	public static void sendComment(Context context, String trendId, int position, String replyUid, String replyUsername,
			String content, Handler handler) {
		RequestParams params = commentParams(trendId, null, replyUid, null, content);
		if (!TextUtils.isEmpty(replyUsername)) {
			params.addBodyParameter("reply_to_username", replyUsername);
		}
		sendForTrend(context, API + "/stream-comment/create", params, trendId, position, handler);
	}

	/** Comments content on trendId; the answer is true or onError. */
	public static void sendComment(Context context, String trendId, String replyRoleId, String replyUid, String replyUnionId,
			String content, ResultCallback<Boolean> callback) {
		RequestParams params = commentParams(trendId, null, replyUid, replyRoleId, content);
		if (!TextUtils.isEmpty(replyUnionId)) {
			params.addBodyParameter("reply_to_unionid", replyUnionId);
		}
		sendForResult(context, API + "/stream-comment/create", params, callback);
	}

	public static void deleteComment(Context context, String commentId, ResultCallback<Boolean> callback) {
		RequestParams params = userParams();
		params.addBodyParameter("id", commentId);
		sendForResult(context, API + "/stream-comment/delete", params, callback);
	}

	/** Deletes the user's own trend id. */
	public static void deleteTrend(Context context, String id, ResultCallback<Boolean> callback) {
		RequestParams params = userParams();
		params.addBodyParameter("id", id);
		sendForResult(context, API + "/stream/delete", params, callback);
	}

	/** Deletes trendId; listener hears a null trend at endIndex on success, else onFailed, then onDone. */
	public static void deleteTrend(Context context, String trendId, final int endIndex, final TrendActionListener listener) {
		RequestParams params = userParams();
		params.addBodyParameter("id", trendId);
		post(context, API + "/stream/delete", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				listener.onTrendUpdated(null, endIndex);
				listener.onDone();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				listener.onFailed();
				listener.onDone();
			}
		});
	}

	/** Deletes trendId; handler hears arg1 1 on success, else 0. */
	public static void deleteTrend(Context context, String trendId, final int position, final Handler handler) {
		RequestParams params = userParams();
		params.addBodyParameter("id", trendId);
		post(context, API + "/stream/delete", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				handler.sendMessage(handler.obtainMessage(0, 1, position));
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				handler.sendMessage(handler.obtainMessage(0, 0, position, msg));
			}
		});
	}

	/** Asks users (ids joined by commas) to answer; list holds the question's tags. */
	public static void inviteToAnswer(Context context, String userIds, ArrayList<DefData> list, int position, final PostCallback callback) {
		RequestParams params = userParams();
		params.addBodyParameter("invite_uids", userIds);
		if (list != null) {
			StringBuilder ids = new StringBuilder();
			for (DefData tag : list) {
				if (ids.length() > 0) {
					ids.append(',');
				}
				ids.append(tag.getId());
			}
			params.addBodyParameter("tag_ids", ids.toString());
		}
		post(context, API + "/ask-and-answer/invite", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				callback.onSuccess(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				callback.onFailure(error, msg);
			}
		});
	}

	// ------------------------------------------------------------------ the user's device record

	private static void sendDeviceRequest(Context context, String url, RequestParams params, final Type type, final UserDeviceCallback callback) {
		callback.onRequestStart();
		post(context, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Object data = callback.extractData(responseInfo);
				if (data == null && type != null) {
					data = parse(responseInfo.result, type);
				}
				callback.onData(data);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				callback.onFailure(error, msg);
			}
		});
	}

	/** Reads the user's device record (UserDeviceInfo): the forms filled before and the push tags. */
	public static void markPushRead(Context context, UserDeviceCallback callback) {
		RequestParams params = userParams();
		if (App.userManager != null) {
			params.addBodyParameter("device_token", App.userManager.getDeviceToken());
		}
		sendDeviceRequest(context, API + "/user-device/read", params, new TypeToken<UserDeviceInfo>() {
		}.getType(), callback);
	}

	public static void uploadDeviceInfo(Context context, UserDeviceInfo info, UserDeviceCallback callback) {
		uploadDeviceInfo(context, info, callback, true, false);
	}

	/**
	 * Saves the user's device record. Without info only the device itself (token, system, user)
	 * is sent. withForm sends the form fields of info; updateUserInfo asks the server to copy
	 * name and phone into the user's profile.
	 */
	public static void uploadDeviceInfo(Context context, UserDeviceInfo info, UserDeviceCallback callback, boolean withForm,
			boolean updateUserInfo) {
		RequestParams params = userParams();
		params.addBodyParameter("ostype", "android");
		if (App.userManager != null) {
			params.addBodyParameter("device_token", App.userManager.getDeviceToken());
		}
		params.addBodyParameter("update_user_info", updateUserInfo ? "1" : "0");
		if (info != null && withForm) {
			params.addBodyParameter("formname", info.getFormname());
			params.addBodyParameter("phone", info.getPhone());
			params.addBodyParameter("community", info.getCommunity());
			params.addBodyParameter("area", info.getArea());
			params.addBodyParameter("decorate_type", info.getDecorate_type());
			params.addBodyParameter("decorate_status", info.getDecorate_status());
			params.addBodyParameter("decorate_level", info.getDecorate_level());
			params.addBodyParameter("house_type", info.getHouse_type());
			params.addBodyParameter("style", info.getStyle());
			params.addBodyParameter("budget", info.getBudget());
			params.addBodyParameter("other_info", info.getOther_info());
			params.addBodyParameter("address", info.getAddress());
			params.addBodyParameter("loan_money", info.getLoan_money());
			params.addBodyParameter("weixin", info.getWeixin());
		}
		sendDeviceRequest(context, API + "/user-device/update", params, new TypeToken<UserDeviceInfo>() {
		}.getType(), callback);
	}

	/** Takes a coupon (couponId) or a coupon bag (bagId); onData gets true. */
	public static void redeemCoupon(Context context, String bagId, String couponId, UserDeviceCallback callback) {
		RequestParams params = userParams();
		if (!TextUtils.isEmpty(bagId)) {
			params.addBodyParameter("bag_id", bagId);
		}
		if (!TextUtils.isEmpty(couponId)) {
			params.addBodyParameter("coupon_id", couponId);
		}
		sendDeviceRequest(context, API + "/coupon/receive", params, null, new BooleanDeviceCallback(callback));
	}

	/** Passes true on to the caller's onData for any answered request. */
	private static class BooleanDeviceCallback implements UserDeviceCallback {
		private final UserDeviceCallback inner;

		BooleanDeviceCallback(UserDeviceCallback inner) {
			this.inner = inner;
		}

		@Override
		public void onRequestStart() {
			inner.onRequestStart();
		}

		@Override
		public Object extractData(ResponseInfo<String> response) {
			Object data = inner.extractData(response);
			return data != null ? data : Boolean.TRUE;
		}

		@Override
		public void onData(Object data) {
			inner.onData(data);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			inner.onFailure(error, msg);
		}
	}

	// ------------------------------------------------------------------ lists, carts, orders

	private static void sendForData(Context context, HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallback callback, final DataReader reader) {
		BaseApplication.httpUtils.send(context, method, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Object data = null;
				try {
					data = reader.read(responseInfo.result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				callback.onData(data);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (error != null && (error.getExceptionCode() == 401 || error.getExceptionCode() == 403)) {
					callback.onNotLoggedIn();
				} else {
					callback.onFinish();
				}
			}
		});
	}

	private interface DataReader {
		Object read(String json) throws Exception;
	}

	private static DataReader readerOf(final Type type) {
		return new DataReader() {
			@Override
			public Object read(String json) throws Exception {
				return DataUtil.fromJson(json, type);
			}
		};
	}

	/** The user's inquiries listed at url (InquiresData: total_nums and the records). */
	public static void fetchInquiries(Context context, String url, RequestCallback callback) {
		sendForData(context, HttpRequest.HttpMethod.POST, url, userParams(), callback, readerOf(new TypeToken<InquiresData>() {
		}.getType()));
	}

	/** Places found by the map search at url with params (a list of AMapLocationBean). */
	public static void fetchLocations(Context context, RequestCallback callback, RequestParams params, String url) {
		sendForData(context, HttpRequest.HttpMethod.GET, url, params, callback, new DataReader() {
			@Override
			public Object read(String json) throws Exception {
				return DataUtil.parseLocations(json);
			}
		});
	}

	/** The number of goods in the user's cart as text ("" for none). */
	public static void fetchCartTotal(Context context, RequestCallback callback) {
		if (!loggedIn()) {
			callback.onNotLoggedIn();
			return;
		}
		sendForData(context, HttpRequest.HttpMethod.POST, API + "/mall-carts/count", userParams(), callback, new DataReader() {
			@Override
			public Object read(String json) throws Exception {
				String count = new org.json.JSONObject(json).optString("total_nums", "0");
				return "0".equals(count) ? "" : count;
			}
		});
	}

	/** The user's coupons (kind "Coupon") or coupon bags (kind "GiftBag") as CouponData. */
	public static void fetchCoupons(Context context, RequestCallback callback, RequestParams params, String kind) {
		addUser(params);
		String url = "GiftBag".equals(kind) ? API + "/coupon-bag/list" : API + "/coupon/list";
		sendForData(context, HttpRequest.HttpMethod.POST, url, params, callback, readerOf(new TypeToken<CouponData>() {
		}.getType()));
	}

	/** A crowd funding list or project at url, as CrowdFundingData. */
	public static void fetchCrowdFunding(Context context, String url, RequestParams params, final RequestCallback callback) {
		NetUtils.fetchCrowdFunding(context, url, params, new NetUtils.RequestCallback() {
			@Override
			public void onResult(Object result) {
				callback.onData(result);
			}

			@Override
			public void onFailure() {
				callback.onFinish();
			}

			@Override
			public void onError() {
				callback.onFinish();
			}
		});
	}

	/** Prices an order before it is placed; onData gets the DiscountGoods.Product to buy. */
	public static void previewOrder(Context context, RequestParams params, final ResultCallback callback) {
		callback.onFinish();
		post(context, API + "/mall-orders/preview", params, new RequestCallBack<String>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				DiscountGoods.Product product = parse(responseInfo.result, new TypeToken<DiscountGoods.Product>() {
				}.getType());
				Object converted = callback.convert(product);
				callback.onData(converted != null ? converted : product);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				callback.onError(error, msg);
			}
		});
	}

	/** Places an order; onData gets its OrderUniqieData. */
	public static void createOrder(Activity activity, RequestCallback callback, RequestParams params) {
		if (!loggedIn()) {
			callback.onNotLoggedIn();
			return;
		}
		sendForData(activity, HttpRequest.HttpMethod.POST, API + "/mall-orders/create", params, callback, readerOf(new TypeToken<OrderUniqieData>() {
		}.getType()));
	}

	// ------------------------------------------------------------------ inquiries

	/** Hands the inquiry the user filled in before (or null) to callback. */
	public static void showInquiryDialog(Context context, InquiryCallback callback) {
		new InquiresDataHandler(context, callback).saveInquires(null);
	}

	/** Keeps data as the user's inquiry, then tells callback (with null). */
	public static void showInquiryDialogWithData(Context context, InquiryCallback callback, InquiresData data) {
		new InquiresDataHandler(context, callback).saveInquires(data);
	}

	// ------------------------------------------------------------------ links and pages

	/** Counts a view of the record id of table, then runs callback. */
	public static void checkBeforeLoad(Context context, String table, String id, final LoadCallback callback) {
		AppUtil.updateViewCount(context, table, id, new AppUtil.ResultCallback() {
			@Override
			public void onComplete() {
				callback.onLoad();
			}
		});
	}

	public static void openWebPage(Context context, String url, String title, boolean onlyShare) {
		WebPageUtils.openWebPage(context, url, title, onlyShare);
	}

	/** Opens url in the app's web page screen with its flags. */
	public static void startWebViewActivity(Context context, String url, String title, boolean onlyShare, boolean jumpAndFinish,
			boolean fromChatList) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra(WebViewActivity.URL_KEY, url);
		if (!TextUtils.isEmpty(title)) {
			intent.putExtra(WebViewActivity.TITLE_KEY, title);
		}
		intent.putExtra(WebViewActivity.IS_ONLY_SHARE_KEY, onlyShare);
		intent.putExtra(WebViewActivity.JUMP_AND_FINISH_KEY, jumpAndFinish);
		intent.putExtra(WebViewActivity.IS_FROM_CHAT_LIST_KEY, fromChatList);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Handles a link that is not a web page: the app's own links open their screen (and, with
	 * jumpAndFinish, close the current one), tel: dials. Returns true if url was handled, false if
	 * it is for the web view to load.
	 */
	public static boolean openUrl(Activity activity, String url, boolean jumpAndFinish, boolean isClick) {
		if (TextUtils.isEmpty(url) || activity == null) {
			return false;
		}
		if (AppUtil.isAppScheme(url)) {
			AppUtil.handleAppScheme(activity, url);
			if (jumpAndFinish) {
				activity.finish();
			}
			return true;
		}
		if (url.startsWith("tel:")) {
			activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
			return true;
		}
		return false;
	}

	/** url with the signed user parameters the web pages read. */
	public static String buildWebUrl(String url, String uid) throws Exception {
		return AppUtil.appendSignedParamsToUrl(url, uid);
	}

	/** Plays a video with whichever player the phone has. */
	public static void openFileWithViewer(Activity activity, String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), "video/*");
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(activity, "没有可以播放的应用", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows text in view with its phone numbers and links tappable: a number asks in dialog
	 * whether to call it, a link opens in the web page screen.
	 */
	public static void addLinkPrompt(final Activity activity, final OptionDialog dialog, TextView view, String text) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		SpannableString spannable = new SpannableString(text);
		Matcher urls = URL_PATTERN.matcher(text);
		while (urls.find()) {
			final String link = urls.group().startsWith("www.") ? "http://" + urls.group() : urls.group();
			spannable.setSpan(new LinkSpan() {
				@Override
				public void onClick(View widget) {
					openWebPage(activity, link, null, false);
				}
			}, urls.start(), urls.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		Matcher phones = PHONE_PATTERN.matcher(text);
		while (phones.find()) {
			if (spannable.getSpans(phones.start(), phones.end(), LinkSpan.class).length > 0) {
				continue;
			}
			final String number = phones.group();
			spannable.setSpan(new LinkSpan() {
				@Override
				public void onClick(View widget) {
					final String call = "呼叫 " + number;
					dialog.setOptions(OptionDialog.TYPE_TWO, call, "取消");
					dialog.setClickListener(new OptionDialog.OnOptionClickListener() {
						@Override
						public void onOptionClick(OptionDialog d, View v, String option) {
							if (call.equals(option)) {
								activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
							}
							d.dismiss();
						}
					});
					dialog.show();
				}
			}, phones.start(), phones.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		view.setText(spannable);
		view.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private static abstract class LinkSpan extends ClickableSpan {
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
		}
	}

	/** A long press on view copies text. */
	public static void bindCopyOnLongClick(final Context context, TextView view, final String text) {
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
				Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
				return true;
			}
		});
	}

	// ------------------------------------------------------------------ view effects

	/** Sets a counter's text with a short pulse. */
	public static void setTextWithPulse(TextView view, String text) {
		view.setText(text);
		ScaleAnimation pulse = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		pulse.setDuration(150);
		pulse.setRepeatCount(1);
		pulse.setRepeatMode(Animation.REVERSE);
		view.startAnimation(pulse);
	}

	/** Scales view from one size to another and keeps it there. */
	public static void pulseScale(View view, float from, float to) {
		ScaleAnimation scale = new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(150);
		scale.setFillAfter(true);
		view.startAnimation(scale);
	}

	private static void slide(View view, float fromY, float toY, Animation.AnimationListener listener) {
		TranslateAnimation slide = new TranslateAnimation(0, 0, fromY, toY);
		slide.setDuration(300);
		slide.setFillAfter(true);
		slide.setAnimationListener(listener);
		view.startAnimation(slide);
	}

	/** Slides view up into place from distance below. */
	public static void slideUpIn(View view, float distance, Animation.AnimationListener listener) {
		slide(view, distance, 0, listener);
	}

	/** Slides view up by distance, out of sight. */
	public static void slideOutUp(View view, float distance, Animation.AnimationListener listener) {
		slide(view, 0, -distance, listener);
	}

	/** Slides view down by distance, out of sight. */
	public static void slideOutDown(View view, float distance, Animation.AnimationListener listener) {
		slide(view, 0, distance, listener);
	}

	/** The current time in milliseconds as text, used as the id of a comment still being sent. */
	public static String currentTimestamp() {
		return String.valueOf(System.currentTimeMillis());
	}

	// ------------------------------------------------------------------ rows of a trend list

	/**
	 * The rows for comments of trendId: one COMMENT row each, numbered from start (imageIndex),
	 * each knowing how many are shown (start + comments) and the total count.
	 */
	public static ArrayList<TrendData> convertComments(int start, int total, ArrayList<CommentData> comments, String trendId) {
		if (comments == null) {
			return null;
		}
		ArrayList<TrendData> rows = new ArrayList<TrendData>();
		int shown = start + comments.size();
		for (int i = 0; i < comments.size(); i++) {
			CommentData comment = comments.get(i);
			TrendData row = new TrendData();
			row.setDataKind(TrendData.COMMENT);
			row.setId(trendId);
			row.setCommentId(comment.getId());
			row.setUid(comment.getUid());
			row.setRoleid(comment.getRoleid());
			row.setUsername(comment.getUsername());
			row.setContent(comment.getContent());
			row.setCreate_time(comment.getCreate_time());
			row.union_id = comment.union_id;
			row.setReply_to_uid(comment.getReply_to_uid());
			row.setReply_to_roleid(comment.getReply_to_roleid());
			row.setReply_to_username(comment.getReply_to_username());
			row.reply_to_unionid = comment.reply_to_unionid;
			row.setImageIndex(start + i);
			row.setHasDownloadDataSize(shown);
			row.setComment_num(total);
			rows.add(row);
		}
		return rows;
	}

	/**
	 * The rows of a trend list: per trend a TOP row, one CENTER row per image, a BOTTOM row and
	 * its COMMENT rows (at most maxComments of them, -1 for all). TOP, CENTER and BOTTOM rows
	 * carry the image count; all carry the trend's position in the list.
	 */
	public static ArrayList<TrendData> buildTrendItems(Context context, ArrayList<TrendData> trends, int maxComments) {
		ArrayList<TrendData> rows = new ArrayList<TrendData>();
		if (trends == null) {
			return rows;
		}
		for (int index = 0; index < trends.size(); index++) {
			TrendData trend = trends.get(index);
			ArrayList<String> images = trend.getImages();
			int imageCount = images == null ? 0 : images.size();
			// The rows show dealContent and supportsString: the content, and the praising users joined with "、".
			if (TextUtils.isEmpty(trend.getDealContent()) && trend.getContent() != null) {
				trend.setDealContent(trend.getContent());
			}
			if (trend.getPraise() != null && trend.getPraise().getData() != null && !trend.getPraise().getData().isEmpty()) {
				StringBuilder names = new StringBuilder();
				for (PraiseData praise : trend.getPraises()) {
					names.append(names.length() > 0 ? "、" : "").append(praise.getUsername());
				}
				trend.setSupportsString(names.toString());
			}

			TrendData top = copyRow(trend);
			top.setDataKind(TrendData.TOP);
			top.setTrendIndex(index);
			top.setHasDownloadDataSize(imageCount);
			rows.add(top);
			for (int i = 0; i < imageCount; i++) {
				TrendData image = copyRow(trend);
				image.setDataKind(TrendData.CENTER);
				image.setItemImage(images.get(i));
				image.setImageIndex(i);
				image.setTrendIndex(index);
				image.setHasDownloadDataSize(imageCount);
				rows.add(image);
			}
			TrendData bottom = copyRow(trend);
			bottom.setDataKind(TrendData.BOTTOM);
			bottom.setTrendIndex(index);
			bottom.setHasDownloadDataSize(imageCount);
			rows.add(bottom);

			CommentData comment = trend.getComment();
			if (comment != null && comment.getData() != null) {
				ArrayList<CommentData> list = comment.getData();
				if (maxComments >= 0 && list.size() > maxComments) {
					list = new ArrayList<CommentData>(list.subList(0, maxComments));
				}
				int total = trend.getComment_num() > 0 ? trend.getComment_num() : comment.getTotal_nums();
				ArrayList<TrendData> commentRows = convertComments(0, total, list, trend.getId());
				for (TrendData row : commentRows) {
					row.setTrendIndex(index);
				}
				rows.addAll(commentRows);
			}
		}
		return rows;
	}

	/** A copy of trend with the fields that TrendData's copy constructor leaves out and the adapters read. */
	private static TrendData copyRow(TrendData trend) {
		TrendData row = new TrendData(trend);
		row.askTitle = trend.askTitle;
		row.ask_answer_id = trend.ask_answer_id;
		row.topic_img = trend.topic_img;
		row.star_level = trend.star_level;
		row.union_id = trend.union_id;
		row.is_ask_user = trend.is_ask_user;
		row.is_fav = trend.is_fav;
		row.fav_num = trend.fav_num;
		return row;
	}

	/** The rows of a list of merchant reviews: per review its text row (TOP), then one CENTER row per image. */
	public static ArrayList<TrendData> convertBalconyList(Context context, List<SealBalconyListData> reviews, int maxComments) {
		ArrayList<TrendData> trends = new ArrayList<TrendData>();
		if (reviews != null) {
			for (SealBalconyListData review : reviews) {
				TrendData trend = new TrendData();
				trend.setId(review.id);
				trend.setUid(review.uid);
				trend.union_id = review.union_id;
				trend.setAvatar_url(TextUtils.isEmpty(review.avatar_url) ? review.headimgurl : review.avatar_url);
				trend.setUsername(TextUtils.isEmpty(review.username) ? review.nickname : review.username);
				trend.setContent(review.content);
				trend.setCreate_time(review.create_time);
				trend.star_level = review.star_level;
				trend.setImages(review.imgs == null ? null : new ArrayList<String>(review.imgs));
				trends.add(trend);
			}
		}
		ArrayList<TrendData> rows = new ArrayList<TrendData>();
		for (TrendData row : buildTrendItems(context, trends, maxComments)) {
			// MerchantDetailAdapter has no BOTTOM or COMMENT rows
			if (row.getDataKind() == TrendData.TOP || row.getDataKind() == TrendData.CENTER) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** Adds rows to list. */
	public static void addAllTrends(ArrayList<TrendData> list, ArrayList<TrendData> rows) {
		list.addAll(rows);
	}

	/**
	 * Appends the rows of the next page to list: rows already there are skipped, the rest are
	 * numbered on after the last trend of list.
	 */
	public static void mergeTrendList(ArrayList<TrendData> list, ArrayList<TrendData> rows) {
		int offset = list.isEmpty() ? 0 : list.get(list.size() - 1).getTrendIndex() + 1;
		for (TrendData row : rows) {
			if (row.getId() != null && list.contains(row)) {
				continue;
			}
			row.setTrendIndex(row.getTrendIndex() + offset);
			list.add(row);
		}
	}

	/** Puts trend in place of the equal row of list (only the first one when firstOnly). */
	public static void mergeTrend(boolean firstOnly, ArrayList<TrendData> list, TrendData trend) {
		if (list == null || trend == null || trend.getId() == null) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId() != null && trend.equals(list.get(i))) {
				list.set(i, trend);
				if (firstOnly) {
					return;
				}
			}
		}
	}

	/** Removes count rows of list from the TOP row of trend id on. */
	public static void removeTrends(ArrayList<TrendData> list, String id, int count) {
		if (list == null || id == null) {
			return;
		}
		int index = -1;
		for (int i = 0; i < list.size(); i++) {
			TrendData row = list.get(i);
			if (row.getDataKind() == TrendData.TOP && id.equals(row.getId())) {
				index = i;
				break;
			}
		}
		if (index < 0) {
			return;
		}
		for (int n = 0; n < count && index < list.size(); n++) {
			list.remove(index);
		}
	}

	/** Removes the comment row commentId of trend trendId; the trend's rows count one comment fewer. */
	public static void removeComment(ArrayList<TrendData> list, String trendId, String commentId) {
		if (list == null || trendId == null || commentId == null) {
			return;
		}
		int removed = -1;
		for (int i = 0; i < list.size(); i++) {
			TrendData row = list.get(i);
			if (row.getDataKind() == TrendData.COMMENT && trendId.equals(row.getId()) && commentId.equals(row.getCommentId())) {
				removed = row.getImageIndex();
				list.remove(i);
				break;
			}
		}
		if (removed < 0) {
			return;
		}
		for (TrendData row : list) {
			if (!trendId.equals(row.getId())) {
				continue;
			}
			row.setComment_num(Math.max(0, row.getComment_num() - 1));
			if (row.getDataKind() == TrendData.COMMENT) {
				row.setHasDownloadDataSize(Math.max(0, row.getHasDownloadDataSize() - 1));
				if (row.getImageIndex() > removed) {
					row.setImageIndex(row.getImageIndex() - 1);
				}
			}
		}
	}
}
