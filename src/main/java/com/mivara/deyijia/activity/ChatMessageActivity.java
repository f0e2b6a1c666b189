/*
 * Runs a two-party chat screen: it reads the peer's roleid and uid from the launching intent,
 * loads the conversation into a ChatAdapter2, and sends typed text, map addresses, form results
 * and uploaded image URLs back to the server. Loading goes through loadMessages, whose
 * parseResponse sorts rows and picks self and peer user info before onResult either prepends older
 * pages (refresh) or replaces or merges the latest page (poll). NoticeHandler polls the chat
 * notice and starts a poll load when unread messages exist, while onDataChanged writes a small
 * local cache that loadLocalMessages reads back when a request fails. Outgoing items are added to
 * the adapter first in state 1 and set to 0 or 2 by the request callbacks. initViews must run
 * before readIntentData and the first load because it sets roleId and uid.
 */
package com.mivara.deyijia.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.ChatAdapter2;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.base.BaseListAdapter;
import com.mivara.deyijia.data.ChatMessageData;
import com.mivara.deyijia.data.ChatMessageData.ChatItemData;
import com.mivara.deyijia.data.ChatUserInfoData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.GoodsMerchantDetailData;
import com.mivara.deyijia.data.MerchatDetailData;
import com.mivara.deyijia.data.Notice;
import com.mivara.deyijia.data.PhotoChooseData;
import com.mivara.deyijia.data.out.DataUserInfoSubmit;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.manager.NoticeManager;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.ImageCompressor;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.util.WebPageUtils;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.ResizeRelativeLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecycleView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.callback.RequestCallBack;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

public class ChatMessageActivity extends BaseActivity implements View.OnClickListener, BaseListAdapter.ChangeListener {

	private ImageButton btnBack;
	private TextView titleText, btnCallContact, btnQuote, btnHome, btnCallService, btnWeixin, btnHouse, rightText;
	private ImageView faceView, btnAdd;
	private Button btnSend, btnRetry;
	private EditText editContent;
	private LinearLayout contactLayout;
	private LinearLayout serviceLayout;
	private PullToRefreshRecycleView listView;
	private ChatAdapter2 adapter;
	private int pageSize = 10;
	private int page = 1;
	private int count;
	private LinearLayout loadingLayout;
	private LinearLayout errorLayout;
	/**
	 * myRoleId and myUid are read from the user manager once, when the activity is constructed;
	 * roleId and uid start as "99" and "5", but initViews overwrites both with the intent extras,
	 * so the defaults only matter before onCreate.
	 */
	private String myRoleId = App.userManager.getRoleId(), myUid = App.userManager.getUid(), roleId = "99", uid = "5";
	private ChatUserInfoData selfInfo, peerInfo;
	private MerchatDetailData.CompanyInfo companyInfo;
	private boolean companyInfoUnavailable;
	private GoodsMerchantDetailData goodsMerchant;
	private LinearLayoutManager layoutManager;
	private LinearLayout bottomLayout;
	private TextView btnPhoto, btnLocation, btnShare;
	private ResizeRelativeLayout rootLayout;
	/**
	 * sendThumbPending is set when the select_type extra is "1"; the first loadMessages onResult
	 * then sends thumbUrl as a text message and clears it.
	 */
	private boolean sendThumbPending;
	private String selectType, thumbUrl;

	private MessageHandler messageHandler = new MessageHandler();
	/**
	 * NoticeHandler holds only a weak reference to this activity, so its self-rescheduling delayed
	 * messages do not keep the activity alive; onDestroy still removes them.
	 */
	private NoticeHandler noticeHandler = new NoticeHandler(this);
	private int maxPhotoCount = App.maxSelectCount;
	private boolean sending;
	/**
	 * unreadCount is static and shared across instances; NoticeHandler sets it from the chat
	 * notice and resets it to 0 after restoring the header text, and loadMessages updates it when
	 * the notice's belongTo is 3.
	 */
	private static int unreadCount;
	/**
	 * These statics hold the peer of the chat in the foreground: onResume sets them to uid and
	 * roleId and onPause empties them.
	 */
	public static String currentChatUid = "";
	public static String currentChatRoleId = "";
	private Type chatMessageType = new TypeToken<ChatMessageData>() {
	}.getType();
	/**
	 * Local file paths of images still uploading; onActivityResult adds each chosen path and
	 * uploadImage's onResponse removes it. While the list is non-empty, a poll load merges rows
	 * instead of clearing the adapter.
	 */
	private ArrayList<String> uploadingPaths = new ArrayList<String>();

	private static class NoticeHandler extends Handler {
		private WeakReference<ChatMessageActivity> activityRef;
		private Notice lastNotice;

		public NoticeHandler(ChatMessageActivity activity) {
			this.activityRef = new WeakReference<ChatMessageActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChatMessageActivity activity = activityRef.get();

			if (activity == null)
				return;

			switch (msg.what) {
			case 0: {
				// No notice check is made while BaseApplication.runningCount is -1, but the poll
				// is still rescheduled below.
				if (BaseApplication.runningCount != -1) {
					NoticeManager noticeManager = NoticeManager.getInstance();
					if (noticeManager != null) {
						// A chat notice with a positive total starts a poll load of page 1;
						// otherwise, if a previous tick had counted unread messages, the header
						// text is reset to the msg string and the count cleared, so the reset
						// happens once per unread run.
						lastNotice = noticeManager.getNotice(Notice.NOTICE_CHAT_VALUE);
						if (lastNotice != null
								&& lastNotice.getTotal_num() > 0) {
							unreadCount = lastNotice.getTotal_num();
							activity.loadMessages(false);
						} else if (unreadCount > 0) {
							activity.rightText.setText(activity
									.getString(R.string.msg));
							unreadCount = 0;
						}
					}
				}
				// Rescheduling here makes a 2000 ms polling loop that stops only when onDestroy
				// removes pending messages or the weak reference is cleared.
				this.sendEmptyMessageDelayed(0, 2000);
			}
				break;
			// what 1 finishes the activity; onCreate itself only posts what 0.
			case 1:
				activity.finish();
				break;
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// arg1 2 means the root layout got more than 200 px shorter, for example from 1800
				// to 1000; the bottom panel is then hidden and the list jumps to its last row.
				// arg1 1 (grew by more than 200 px) and 0 leave the view as it is.
				if (msg.arg1 == 2) {
					if (bottomLayout.isShown())
						bottomLayout.setVisibility(View.GONE);
					listView.scrollToPosition(adapter.getItemCount() - 1,
							false);
				}
				break;
			case 3:
				listView
						.scrollToPosition(adapter.getItemCount() - 1, false);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Builds an outgoing item from the current user to roleId and uid, stamped with the current
	 * local time as yyyy-MM-dd HH:mm:ss. A null content falls back to the edit box text;
	 * uploadImage passes the local file path, so the placeholder's msg holds the path until
	 * sendMessage replaces it with the URL.
	 */
	private ChatItemData createChatItem(String content) {
		ChatItemData data = new ChatItemData();
		data.setFrom_roleid(myRoleId);
		data.setFrom_uid(myUid);
		if (content != null) {
			data.setMsg(content);
		} else {
			data.setMsg(editContent.getText().toString());
		}
		data.setSend_time(DateUtils.currentDateFormatted("yyyy-MM-dd HH:mm:ss"));
		data.setTo_roleid(roleId);
		data.setTo_uid(uid);
		data.setFrom_uid(myUid);
		data.setFrom_roleid(myRoleId);
		// State 1 marks an item as not yet confirmed; the send callbacks set 0 on success and 2 on
		// failure.
		data.setState(1);
		return data;
	}

	private void scrollToBottom() {
		listView.getRefreshableView().scrollToPosition(
				listView.getRefreshableView().getBottom());
	}

	/**
	 * Must run after initViews, because the role 4 check compares roleId, which initViews takes
	 * from the intent. The merchant object is read only for role 4, while the company info extra
	 * is read for every role and may be null.
	 */
	private void readIntentData() {
		if (roleId.equals(String.valueOf(4))) {
			goodsMerchant = (GoodsMerchantDetailData) getIntent().getSerializableExtra(
					"goodsMerchant_data");

		}
		companyInfo = (MerchatDetailData.CompanyInfo) getIntent().getSerializableExtra(
				"data");

	}

	private void initViews() {
		roleId = getIntent().getStringExtra("roleid");
		uid = getIntent().getStringExtra("uid");
		selectType = getIntent().getStringExtra("select_type");
		thumbUrl = getIntent().getStringExtra("thumUrl");
		if ("1".equals(selectType)) {
			sendThumbPending = true;
		}
		// finish() does not return from this method, so view binding continues; onCreate checks
		// isFinishing afterwards and skips loading. A null or empty roleid is also caught by the
		// isEmpty check below, which returns early.
		if (roleId == null || roleId.equals("") || uid == null || uid.equals("")) {
			new MessageToast(this, "服务器给出的数据有误，请稍后再试", Toast.LENGTH_SHORT);
			finish();
		}
		btnBack = (ImageButton) findViewById(R.id.lay_header_leftBtn);
		titleText = (TextView) findViewById(R.id.title);
		rightText = (TextView) findViewById(R.id.lay_header_rightText);
		btnCallContact = (TextView) findViewById(R.id.chat_call_con);
		btnQuote = (TextView) findViewById(R.id.chat_quote);
		btnHome = (TextView) findViewById(R.id.chat_home);
		btnCallService = (TextView) findViewById(R.id.chat_call_ser);
		btnWeixin = (TextView) findViewById(R.id.chat_wx);
		btnHouse = (TextView) findViewById(R.id.chat_house);
		editContent = (EditText) findViewById(R.id.edit_content);
		faceView = (ImageView) findViewById(R.id.face);
		btnAdd = (ImageView) findViewById(R.id.add);
		btnSend = (Button) findViewById(R.id.btn_send);
		contactLayout = (LinearLayout) findViewById(R.id.con_layout);
		serviceLayout = (LinearLayout) findViewById(R.id.ser_layout);
		listView = (PullToRefreshRecycleView) findViewById(R.id.listview);
		loadingLayout = (LinearLayout) findViewById(R.id.network_loading);
		errorLayout = (LinearLayout) findViewById(R.id.error);
		btnRetry = (Button) findViewById(R.id.retry);
		bottomLayout = (LinearLayout) findViewById(R.id.chat_bottom);
		btnShare = (TextView) findViewById(R.id.btn_share);
		btnLocation = (TextView) findViewById(R.id.btn_location);
		btnPhoto = (TextView) findViewById(R.id.btn_photo);
		rootLayout = (ResizeRelativeLayout) findViewById(R.id.out);
		adapter = new ChatAdapter2(this);
		ViewUtils.setSecondaryTypeface(new TextView[] { titleText, btnCallContact, btnShare, btnQuote, btnHome,
				btnCallService, btnWeixin, btnPhoto, btnLocation, btnHouse, editContent, btnSend, rightText, btnRetry });
		btnBack.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("聊天记录");
		rightText.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(roleId)) {
			finish();
			return;
		} else {
			// roleid must be a numeric string here, since Integer.parseInt throws on anything
			// else. Roles 2, 3 and 4 show the contact bar, 99 shows the service bar, and any other
			// value hides both; role 4 also relabels the quote and home buttons.
			switch (Integer.parseInt(roleId)) {
			case 2:
			case 3:
				contactLayout.setVisibility(View.VISIBLE);
				serviceLayout.setVisibility(View.GONE);
				break;
			case 4://商家
				contactLayout.setVisibility(View.VISIBLE);
				serviceLayout.setVisibility(View.GONE);
				AppUtil.setTextWithDrawable(this, btnQuote, R.drawable.btn_my_bill_bg, 2, "我的订单");
				AppUtil.setTextWithDrawable(this, btnHome, R.drawable.btn_he_mearch_bg, 2, "TA的店铺");
				break;
			case 99:
				contactLayout.setVisibility(View.GONE);
				serviceLayout.setVisibility(View.VISIBLE);
				break;
			default:
				contactLayout.setVisibility(View.GONE);
				serviceLayout.setVisibility(View.GONE);
				break;
			}
		}
		// Only pulling from the start is enabled, and each pull calls loadMessages(true), which
		// asks for the current page of older rows and prepends it.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.getLoadingLayoutProxy().setTextTypeface(App.fallbackTypeface);
		listView.setAdapter(adapter);
		layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
		listView
		.setLayoutManager(layoutManager);
		listView.setItemAnimator(new DefaultItemAnimator());
		listView
				.setOnRefreshListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener<RecyclerView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<RecyclerView> refreshView) {
						loadMessages(true);
					}
				});

		// 监听事件
		btnLocation.setOnClickListener(this);
		btnPhoto.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		rightText.setOnClickListener(this);
		faceView.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnCallContact.setOnClickListener(this);
		btnQuote.setOnClickListener(this);
		btnHome.setOnClickListener(this);
		btnCallService.setOnClickListener(this);
		btnWeixin.setOnClickListener(this);
		btnHouse.setOnClickListener(this);
		btnRetry.setOnClickListener(this);
		// Height changes over 200 px are reported to messageHandler as arg1 2 (shrank) or 1
		// (grew), and smaller ones as 0. Example: oldh 1800 and h 1000 give 800 > 200, so change
		// is 2.
		rootLayout.setOnResizeListener(new ResizeRelativeLayout.OnResizeListener() {
			@Override
			public void onResize(int w, int h, int oldw, int oldh) {
				int change = 0;
				if (oldh - h > 200) {
					change = 2;
				} else if (h - oldh > 200) {
					change = 1;
				}
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = change;
				messageHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Fetches company info for roles 3 and 2 only and returns at once for any other role, before
	 * the loading view is shown. On success the parsed object replaces companyInfo and its company
	 * name becomes the title.
	 */
	private void loadCompanyInfo() {
		String url = "";
		if (roleId.equals(String.valueOf(3))) {
			url = "https://api.example/apiv1/roledeployer/read";
		} else if (roleId.equals(String.valueOf(2))) {
			url = "https://api.example/apiv1/roledesigner/read";
		} else {
			return;
		}
		loadingLayout.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		BaseApplication.httpUtils.send(ChatMessageActivity.this, HttpRequest.HttpMethod.POST, url,
				params, new RequestCallBack<String>() {
					@Override
					public void onResult(Object result) {
						if (result != null) {
							// A non-null result clears the flag so later loads take the title from
							// companyInfo; a null result keeps the flag set, so loadMessages does
							// not request again.
							companyInfoUnavailable = false;
							loadingLayout.setVisibility(View.GONE);
							titleText.setText(companyInfo.getCompany_name());
						} else {
							companyInfoUnavailable = true;
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						loadingLayout.setVisibility(View.GONE);
						companyInfoUnavailable = true;
						error.printStackTrace();
						new MessageToast(ChatMessageActivity.this,
								getResources().getString(
										R.string.network_error),
								Toast.LENGTH_SHORT);
					}

					// Parse errors are only logged, so a failed parse returns whatever companyInfo
					// held before, which may be the object from the intent extra.
					@Override
					public MerchatDetailData.CompanyInfo parseResponse(
							ResponseInfo<String> httpResponse) {
						Type type = new TypeToken<MerchatDetailData.CompanyInfo>() {
						}.getType();
						try {
							companyInfo = DataUtil.fromJson(httpResponse.result,
									type);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return companyInfo;
					}
				});
	}

	/**
	 * Restores the conversation that onDataChanged cached under a key built from the msglist
	 * endpoint, roleId and uid. Returns 1 when the cache has items and is not older than 12 hours
	 * (hiding the loading and error views), 0 when it has items but is older, and 2 when nothing
	 * is cached; in cases 0 and 2 the loading view stays visible for the caller to hide.
	 */
	private int loadLocalMessages() {
		loadingLayout.setVisibility(View.VISIBLE);
		ChatMessageData cmd = (ChatMessageData) App.userManager
				.getObject("https://api.example/apiv1/chat/msglist" + "_" + roleId + "_" + uid,
						chatMessageType);
		boolean hasData = cmd != null && cmd.getData() != null
				&& cmd.getData().size() > 0;
		if (hasData) {
			// Cached uinfo must hold at least two entries; the one whose uid matches the logged-in
			// user becomes selfInfo and the other peerInfo.
			ChatUserInfoData chatUserInfoData1 = cmd.getUinfo().get(0);
			ChatUserInfoData chatUserInfoData2 = cmd.getUinfo().get(1);
			if (chatUserInfoData1.getUid().equals(App.userManager.getUid())) {
				selfInfo = chatUserInfoData1;
				peerInfo = chatUserInfoData2;
			} else {
				peerInfo = chatUserInfoData1;
				selfInfo = chatUserInfoData2;
			}
			ArrayList<ChatItemData> cachedItems = cmd.getData();
			// pageSize grows with the cache size: 25 cached items give 25 / 10 = 2 in integer
			// division, so pageSize becomes 10 + 2 * 10 = 30, and later requests ask for that many
			// rows per page.
			pageSize += (int) Math.ceil(cachedItems.size() / 10) * pageSize;
			adapter.setUserInfo(selfInfo, peerInfo);
			adapter.getItems().clear();
			adapter.addItems(cachedItems);
			// 如果是新于12小时的缓存
			if (!DateUtils.isOlderThanHours(cmd.getTimeTag(), 12)) {
				errorLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				return 1;
			}
			return 0;
		}
		return 2;
	}

	/**
	 * Looks up the supplier with id uid, stores the parsed detail in goodsMerchant and dials its
	 * phone; onClick reaches this only for role 4 when no merchant object came with the intent.
	 */
	private void callSupplierPhone() {
		loadingLayout.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", uid);
		BaseApplication.httpUtils.send(ChatMessageActivity.this, HttpRequest.HttpMethod.POST,
				"https://api.example/apiv1/mall-suppliers/read", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						loadingLayout.setVisibility(View.GONE);
						// 对错误输出做分析
						if (msg == null
								|| msg.contains("java.net.UnknownHostException")
								|| msg.contains("timed out")) {
							new MessageToast(ChatMessageActivity.this,
									getResources().getString(
											R.string.failed_service_connect),
									Toast.LENGTH_SHORT);
						} else {
							Gson parser = new Gson();
							Type type = new TypeToken<ErrorData>() {
							}.getType();
							ErrorData data;
							try {
								data = (ErrorData) parser.fromJson(error
										.getResult(), type);
								new MessageToast(ChatMessageActivity.this,
										data.error.getMessage(),
										Toast.LENGTH_SHORT);
							} catch (Exception e) {
								e.printStackTrace();
								new MessageToast(
										ChatMessageActivity.this,
										getResources()
												.getString(
														R.string.failed_service_json_error),
										Toast.LENGTH_SHORT);
							}

						}
					}

					@Override
					public Object parseResponse(
							ResponseInfo<String> httpResponse) {
						Type type = new TypeToken<GoodsMerchantDetailData>() {
						}.getType();
						try {
							goodsMerchant = DataUtil.fromJson(
									httpResponse.result, type);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return goodsMerchant;
					}

					@Override
					public void onResult(Object result) {
						loadingLayout.setVisibility(View.GONE);
						if (result != null) {
							callPhone(goodsMerchant.getPhone());
						} else {
							//没有返回数据时拨打客服电话
							if (companyInfo != null) {
								callPhone(
										"4000000000,,,"
												+ companyInfo
														.getPhone400());
							} else {
								callPhone(App.servicePhone);
							}
						}
					}

				});
	}

	/**
	 * Called from the error view's retry button: hides the error, shows loading and requests the
	 * current page through the refresh path.
	 */
	private void retryLoad() {
		loadingLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		loadMessages(true);
	}

	/**
	 * Posts content as a message using the addressing stored in item, without adding a row;
	 * uploadImage uses it to deliver an uploaded image URL for the placeholder it already created.
	 */
	private void sendMessage(final ChatItemData item, final String content) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("from_roleid", item.getFrom_roleid());
		params.addBodyParameter("from_uid", item.getFrom_uid());
		params.addBodyParameter("to_roleid", item.getTo_roleid());
		params.addBodyParameter("to_uid", item.getTo_uid());
		params.addBodyParameter("msg", content);
		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.example/apiv1/chat/pull",
				params, new RequestCallBack<String>() {
					@Override
					public Object parseResponse(ResponseInfo<String> httpResponse) {
						Type type = new TypeToken<ChatItemData>(){}.getType();
						ChatItemData resultData = null;
						try {
							resultData = DataUtil.fromJson(httpResponse.result, type);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return resultData;
					}

					@Override
					public void onResult(Object result) {
						sending = false;
						if (result != null) {
							// Only on success does the item's msg switch from the local path to
							// the sent content.
							item.setState(0);
							item.setMsg(content);
							adapter.notifyDataSetChanged();
						} else {
							new MessageToast(ChatMessageActivity.this,
									getResources().getString(
											R.string.pars_data_error),
									Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						sending = false;
						item.setState(2);
						adapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Sends contents[0] to the current peer and, when sendNext is true and that send succeeds,
	 * sends contents[1] with sendNext false, so at most two messages go out in order. contents
	 * needs at least two entries when sendNext is true. Callers are the send button, the map and
	 * InformationActivity results, and the pending thumbnail.
	 */
	private void sendText(final String[] contents,final boolean sendNext) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("from_username", App.userManager.getUsername());
		params.addBodyParameter("from_roleid", myRoleId);
		params.addBodyParameter("from_uid", myUid);
		params.addBodyParameter("to_roleid", roleId);
		params.addBodyParameter("to_uid", uid);
		params.addBodyParameter("msg", contents[0]);
		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.example/apiv1/chat/pull",
				params, new RequestCallBack<String>() {
					private ChatItemData item;
					@Override
					public void onStart() {
						// The row is added and the edit box cleared in onStart, before any
						// response, so the message shows at once; the callbacks below update this
						// same item.
						item = createChatItem(contents[0]);
						item.setState(1);
						adapter.addItem(item);
						scrollToBottom();
						editContent.setText("");
					}

					@Override
					public Object parseResponse(ResponseInfo<String> httpResponse) {
						Type type = new TypeToken<ChatItemData>(){}.getType();
						ChatItemData resultData = null;
						try {
							resultData = DataUtil.fromJson(httpResponse.result, type);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return resultData;
					}

					@Override
					public void onResult(Object result) {
						sending = false;
						if (result != null) {
							item.setState(0);
							// State 0 is set on the row the adapter holds; the item field is then
							// pointed at the parsed response, so the row keeps its local content.
							item=(ChatItemData) result;
							adapter.notifyDataSetChanged();
							// The second message goes out only after the first succeeded; a
							// failure or a null result ends the chain.
							if(sendNext){
								sendText(new String[]{contents[1]}, false);
							}
							listView.scrollToPosition(adapter.getItems().size() - 1,false);
						} else {
							new MessageToast(ChatMessageActivity.this,
									getResources().getString(
											R.string.pars_data_error),
									Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// sending is cleared in each callback that ends the request, which lets
						// the send button's guard accept the next tap.
						sending = false;
						item.setState(2);
						adapter.notifyDataSetChanged();
					}
				});
	}

	// 上传图片
	private void uploadImage(final String path) {
		// Uploads the image at path with the current user's uid and roleid, shows a placeholder
		// row for it in onStart, and on a response hands the returned URL to sendMessage, which
		// delivers it as the chat message.
		ImageCompressor.uploadImage(this, App.userManager.getUid(), App.userManager.getRoleId(), path, new ImageCompressor.UploadCallback() {
			private ChatItemData item;
			@Override
			public void onStart() {
				// 上传开始
				item=createChatItem(path);
				item.setState(1);
				adapter.addItem(item);
				scrollToBottom();
			}

			@Override
			public void onSuccess() {

			}

			@Override
			public boolean onResponse(String result) {
				try {
					// The path leaves uploadingPaths as soon as a response arrives, before
					// parsing, so even a response that fails to parse ends its hold on poll
					// merging.
					uploadingPaths.remove(path);
					JSONObject json = new JSONObject(result);
					String imgUrl = json.getString("url");
					// Only a network URL is forwarded; any other url value still returns true,
					// leaving the placeholder in state 1.
					if (URLUtil.isNetworkUrl(imgUrl)) {
						sendMessage(item, imgUrl);
					}
					return true;
				} catch (JSONException ex) {
					ex.printStackTrace();
					item.setState(2);
					adapter.notifyDataSetChanged();
					new MessageToast(ChatMessageActivity.this, getString(R.string.success_service_json_error),
							Toast.LENGTH_SHORT);
				}
				// false is returned only after a JSON error, which has also marked the placeholder
				// failed.
				return false;
			}

			@Override
			public void onFailure() {
				item.setState(2);
				adapter.notifyDataSetChanged();
				new MessageToast(ChatMessageActivity.this, getString(R.string.failed_service_error),
						Toast.LENGTH_SHORT);
			}

			@Override
			public void onProgress(long produced, long expectedLength, boolean done) {
			}
		});
	}

	//获得当前用户的信息
	public ChatUserInfoData getSelfInfo() {
		return selfInfo;
	}
	//获得接收方的详细信息
	public ChatUserInfoData getPeerInfo() {
		return peerInfo;
	}
	//获取拉取对方的消息列表
	public void loadMessages(final boolean refresh) {
		// Requests one page of the conversation. refresh true (first load, pull-down, retry) asks
		// for the current page and prepends older rows; refresh false (notice poll) always asks
		// for page 1 to pick up the newest rows. Both ask for pageSize rows.
		RequestParams params = new RequestParams();
		params.addBodyParameter("meroleid", myRoleId);
		params.addBodyParameter("meuid", myUid);
		params.addBodyParameter("with_roleid", roleId);
		params.addBodyParameter("with_uid", uid);
		if (refresh) {
			params.addBodyParameter("page", "" + page);
			params.addBodyParameter("rpp", "" + pageSize);
		} else {
			params.addBodyParameter("page", "1");
			params.addBodyParameter("rpp", "" + pageSize);
		}
		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.example/apiv1/chat/msglist",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the local cache fills the adapter when present, and the error
						// view is shown only when nothing was cached (2). Only refresh requests
						// end the pull animation and show the server's error message.
						int r = loadLocalMessages();
						if(r==2){
							errorLayout.setVisibility(View.VISIBLE);
						}else{
							errorLayout.setVisibility(View.GONE);
						}
						loadingLayout.setVisibility(View.GONE);
						if (refresh) {
							listView.onRefreshComplete();
							scrollToBottom();
							Gson parser = new Gson();
							Type type = new TypeToken<ErrorData>() {
							}.getType();
							ErrorData data;
							try {
								data = (ErrorData) parser.fromJson(error
										.getResult(), type);
								new MessageToast(ChatMessageActivity.this,
										data.error.getMessage(),
										Toast.LENGTH_SHORT);
							} catch (Exception e) {
								e.printStackTrace();
								new MessageToast(
										ChatMessageActivity.this,
										getResources()
												.getString(
														R.string.failed_service_json_error),
										Toast.LENGTH_SHORT);
							}
						}
						LogUtils.e(error
								.getResult());
					}

					@Override
					public ArrayList<ChatItemData> parseResponse(
							ResponseInfo<String> httpResponse) {
						ArrayList<ChatItemData> result = null;
						try {
							ChatMessageData results = (ChatMessageData) DataUtil
									.fromJson(httpResponse.result,
											chatMessageType);
							// A total of 0 leaves result null, so onResult changes no rows but
							// still updates the title and header.
							if (results != null) {
								if (results.getTotal_nums() > 0) {
									result = results.getData();
									// For a poll, a page whose rows are all already in the adapter
									// means nothing new, so null is returned before the notice or
									// user info is read.
									if (!refresh
											&& adapter.getItems()
													.containsAll(result)) {
										return null;
									}

									NoticeManager noticeManager = NoticeManager
											.getInstance();
									if (noticeManager != null) {
										Notice notice = noticeManager
												.getNotice(Notice.NOTICE_CHAT_VALUE);
										if (notice != null
												&& notice.getBelongTo() == 3) {
											unreadCount = notice.getTotal_num();
										}
									}
									// Only a refresh can reach this with all rows present; page
									// then advances and null is returned, so the next pull asks
									// for the following page instead of repeating this one.
									if (adapter.getItems().containsAll(
											result)) {
										page++;
										return null;
									}

									// Rows are ordered by the send_time string, which in the fixed
									// yyyy-MM-dd HH:mm:ss form sorts in time order, with id as the
									// tie-breaker for rows sent in the same second.
									Collections.sort(result,
											new Comparator<ChatItemData>() {
												@Override
												public int compare(
														ChatItemData o1,
														ChatItemData o2) {
													String s1 = o1.getSend_time();
													String s2 = o2.getSend_time();
													if (s1.equals(s2)) {
														return o1.getId()
																.compareTo(
																		o2.getId());
													} else {
														return s1.compareTo(s2);
													}
												}
											});
									// uinfo is expected to hold at least two entries; the one
									// whose uid equals the logged-in uid becomes selfInfo and the
									// other peerInfo. The block below does the same whenever uinfo
									// is non-empty, even when the total is 0.
									ChatUserInfoData chatUserInfoData1 = results
											.getUinfo().get(0);
									ChatUserInfoData chatUserInfoData2 = results
											.getUinfo().get(1);
									if (chatUserInfoData1.getUid().equals(
											App.userManager.getUid())) {
										selfInfo = chatUserInfoData1;
										peerInfo = chatUserInfoData2;
									} else {
										peerInfo = chatUserInfoData1;
										selfInfo = chatUserInfoData2;
									}
								}
								if (results.getUinfo() != null
										&& results.getUinfo().size() > 0) {
									ChatUserInfoData chatUserInfoData1 = results
											.getUinfo().get(0);
									ChatUserInfoData chatUserInfoData2 = results
											.getUinfo().get(1);
									if (chatUserInfoData1.getUid().equals(
											App.userManager.getUid())) {
										selfInfo = chatUserInfoData1;
										peerInfo = chatUserInfoData2;
									} else {
										peerInfo = chatUserInfoData1;
										selfInfo = chatUserInfoData2;
									}
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						// Any parse or indexing error is only logged, and result is returned as
						// far as it was set.
						return result;
					}

					@Override
					public void onResult(
							Object result) {
						loadingLayout.setVisibility(View.GONE);
						errorLayout.setVisibility(View.GONE);
						rightText.setText(R.string.msg);
						// res is null when parseResponse found nothing new or failed, and the list
						// is then left as it is.
						ArrayList<ChatItemData> res = (ArrayList<ChatItemData>) result;
						if (res != null) {
							// An empty page during a refresh means no older rows remain, so a
							// load-all toast is shown.
							if (res.size() <= 0) {
								// 没有新的数据，显示已加载全部
								if (refresh) {
									new MessageToast(
											ChatMessageActivity.this,
											getResources().getString(
													R.string.load_all),
											Toast.LENGTH_SHORT);
								}
							} else {
								(adapter)
										.setUserInfo(selfInfo, peerInfo);
								// Older rows go on top and page advances; after the first load
								// page goes from 1 to 2, so the next pull asks for page 2.
								if (refresh) {
									adapter.prependItems(res);
									page++;
								} else {
									// While uploads are pending, their placeholder items exist
									// only in the adapter. Clearing it would drop them, so new
									// rows are merged with addUniqueItems instead.
									if (uploadingPaths.isEmpty()) {
										adapter.getItems().clear();
										adapter.addItems(res);
										scrollToBottom();
									} else {
										adapter.addUniqueItems(res);
										adapter.notifyDataSetChanged();
									}
								}
								listView.getRefreshableView()
										.scrollToPosition(res.size() - 1);
							}
							errorLayout.setVisibility(View.GONE);
						}
						if (peerInfo != null) {
							titleText.setText(peerInfo.getUsername());
						}
						// Roles 3 and 2 fetch company info once: the flag is set before
						// loadCompanyInfo so later polls start no second request, and
						// loadCompanyInfo clears it on success. Role 99 also hides the header
						// text.
						if(Integer.valueOf(roleId)==3||Integer.valueOf(roleId)==2){
							rightText.setVisibility(View.INVISIBLE);
							if (companyInfo == null && companyInfoUnavailable == false) {
								companyInfoUnavailable = true;
								loadCompanyInfo();
							} else if (companyInfo != null) {
								titleText.setText(companyInfo.getCompany_name());
							}
						}else if(Integer.valueOf(roleId)==99){
							rightText.setVisibility(View.INVISIBLE);
						}
						if (refresh) {
							listView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(
											"上次刷新时间："
													+ DateUtils
															.currentMinuteString());
							listView.onRefreshComplete();
						}
						// The pending thumbnail is sent once, after the first load finishes, so
						// its row is appended after the loaded rows.
						if (sendThumbPending) {
							sendText(new String[]{thumbUrl}, false);
							sendThumbPending = false;
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_home:
			// Role 4 opens the merchant page for uid. Other roles finish when company info could
			// not be loaded, open MerchantMainDetailActivity when it is not in the stack, or else
			// unwind back to it.
			if (roleId.equals(String.valueOf(4))) {
				Intent intent = new Intent(this, MerchantDetailActivity.class);
				intent.putExtra("goodsMerchant_id", uid);
				startActivity(intent);
				overridePendingTransition(
						R.anim.slide_in_from_right, R.anim.no_ani);
			} else {
				if (companyInfoUnavailable == true) {
					finish();
				} else {
					if (!ActivityStack.getInstance()
							.containsActivity(MerchantMainDetailActivity.class)) {
						Intent intent = new Intent(this,
								MerchantMainDetailActivity.class);
						intent.putExtra("uid", uid);
						intent.putExtra("roleid", roleId);
						intent.putExtra("fromChat", true);
						startActivity(intent);
						overridePendingTransition(
								R.anim.slide_in_from_right, R.anim.no_ani);
					} else {
						// Each pass looks at the current top activity: reaching
						// MerchantMainDetailActivity finishes this chat and stops, HomeActivity is
						// skipped, and anything else is finished. The bound is re-read from the
						// stack size on every pass.
						for (int i = 0; i < ActivityStack.stack.size(); i++) {
							Activity activity = ActivityStack.getInstance().getCurrentActivity();
							if (activity instanceof MerchantMainDetailActivity) {
								finish();
								break;
							} else if (activity instanceof HomeActivity) {
								continue;
							} else {
								ActivityStack.getInstance().finishActivity(activity);
							}
						}
					}
				}
			}
			break;
		// The header text and the back button both set result code 2 before closing.
		case R.id.lay_header_rightText:
		case R.id.lay_header_leftBtn:
			setResult(2);
			finish();
			break;
		// Hides the keyboard, then toggles the bottom panel; when it opens, what 3 scrolls the
		// list to the last row.
		case R.id.add:
			hideKeyboard();
			if (bottomLayout.isShown()) {
				bottomLayout.setVisibility(View.GONE);
			} else {
				bottomLayout.setVisibility(View.VISIBLE);
				Message msg = new Message();
				msg.what = 3;
				messageHandler.sendMessage(msg);
			}
			break;
		case R.id.edit_content:
			hideKeyboard();
			bottomLayout.setVisibility(View.GONE);
			break;
		case R.id.btn_send:
			// Empty text is ignored, and a send still in flight blocks another tap until the
			// sendText callbacks clear sending.
			if (!TextUtils.isEmpty(editContent.getText().toString())) {
				if (sending) {
					return;
				}
				sending = true;
				hideKeyboard();
				sendText(new String[]{editContent.getText().toString()}, false);
			}
			break;
		case R.id.retry:
			retryLoad();
			break;
		case R.id.btn_photo:
			// The chosen photos come back to onActivityResult under request code 9.
			choosePhotos(maxPhotoCount, 9);
			break;
		case R.id.btn_location:
			com.tbruyelle.rxpermissions2.RxPermissions rxPermissions = new com.tbruyelle.rxpermissions2.RxPermissions(this);
			// Both location permissions are requested together; on grant MapActivity opens with
			// request code 48. On denial with no rationale to show, as after never-ask-again, a
			// help dialog is shown.
			rxPermissions.requestEachCombined(
					Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Consumer<com.tbruyelle.rxpermissions2.Permission>() {
				@Override
				public void accept(com.tbruyelle.rxpermissions2.Permission permission) throws Exception {
					if(permission.granted){
						Intent intent = new Intent(ChatMessageActivity.this, MapActivity.class);
						startActivityForResult(intent, 48);
						overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
					}else{
						if (!permission.shouldShowRequestPermissionRationale) {
							AppUtil.showHelpDialog(ChatMessageActivity.this);
						}
					}
				}
			});
			break;
		case R.id.btn_share:
			LayoutInflater inflater = LayoutInflater.from(this);
			View feedAlbumPopView = inflater.inflate(R.layout.chat_shape_bottom_popwindow, null);
			final PopupWindow menuPopWindow = new PopupWindow(feedAlbumPopView, LayoutParams.WRAP_CONTENT,
					AppUtil.dipToPx(this, 130.0F), true);
			if (!menuPopWindow.isShowing()) {
				menuPopWindow.setBackgroundDrawable(new BitmapDrawable());
				// The popup is placed horizontally centered on the share button and 6 dp above its
				// top edge, from the button's position on screen.
				int location[] = new int[2];
				v.getLocationOnScreen(location);
				menuPopWindow.showAtLocation(v, Gravity.NO_GRAVITY,
						location[0] + v.getWidth()/2  - menuPopWindow.getWidth()/2,
						location[1] - menuPopWindow.getHeight() - AppUtil.dipToPx(this, 6.0F));
			} else {
				menuPopWindow.dismiss();
			}
			break;
		case R.id.chat_quote:
			// Role 4 opens ProcurementBillActivity. Other roles open InformationActivity for
			// request 35; its result array is sent by sendText with sendNext true, so two messages
			// go out.
			if (roleId.equals(String.valueOf(4))) {//商家有"我的订单"
				if (!ActivityStack.getInstance().containsActivity(ProcurementBillActivity.class)) {
					Intent intent = new Intent(this, ProcurementBillActivity.class);
					startActivity(intent);
				}
			} else {
				if (!ActivityStack.getInstance().containsActivity(InformationActivity.class)) {
					Intent intent = new Intent(this, InformationActivity.class);
					DataUserInfoSubmit data = new DataUserInfoSubmit();
					data.setIsSubmit(true);
					data.setIsReturn(true);
					intent.putExtra("DataUserInfoSubmit_data", data);
					intent.putExtra("title_text", getString(R.string.call_service_fee));
					startActivityForResult(intent, 35);
				}
			}
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
			break;
		case R.id.chat_call_con:
			// Role 4 dials the merchant phone, fetching supplier detail first when none came with
			// the intent. Other roles dial the company telephone, or show a toast and dial
			// App.servicePhone when it is null or empty.
			if (roleId.equals(String.valueOf(4))) {
				if (goodsMerchant == null) {
					callSupplierPhone();
				} else
					callPhone(goodsMerchant.getPhone());
			} else {
				if (companyInfo != null && companyInfo.getTelePhone() != null && !TextUtils.isEmpty(companyInfo.getTelePhone()))
					callPhone(companyInfo.getTelePhone());
				else {
					new MessageToast(this, "正在联系安乐居客服电话", Toast.LENGTH_SHORT);
					callPhone(App.servicePhone);
				}
			}
			break;
		case R.id.chat_call_ser:
			callPhone(App.servicePhone);
			break;
		case R.id.chat_wx:
			WebPageUtils.openWebPage(this, "https://api.example/decoration-center/guanjia", null, false);
			break;
		case R.id.chat_house:
			if (!ActivityStack.getInstance().containsActivity(InformationActivity.class)) {
				Intent intent = new Intent(this, InformationActivity.class);
				DataUserInfoSubmit data = new DataUserInfoSubmit();
				data.setIsSubmit(true);
				// The target roleid and uid come from companyInfo when present, otherwise from
				// this chat's roleId and uid.
				data.setComeFrom(1);
				if (companyInfo == null) {
					data.setSroleid(roleId);
					data.setSuid(uid);
					System.out.println("companyInfo = null");
				} else {
					data.setSroleid(companyInfo.getRoleid());
					data.setSuid(companyInfo.getUid());
				}
				intent.putExtra("DataUserInfoSubmit_data", data);
				intent.putExtra("title_text", getString(R.string.call_service_fee));
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_contentlist);
		// initViews may call finish for missing extras; the isFinishing check below then skips
		// loading and polling.
		initViews();
		// 参数有误时已经关闭页面
		if (isFinishing()) {
			return;
		}
		readIntentData();
		loadMessages(true);

		// The notice poll starts 5000 ms after creation and then repeats every 2000 ms.
		noticeHandler.sendEmptyMessageDelayed(0, 5000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Each chosen photo is added to uploadingPaths before its upload starts, so a poll
		// arriving mid-upload merges rows instead of clearing the placeholders.
		case 9:
			if (data != null) {
				ArrayList<PhotoChooseData> list = (ArrayList<PhotoChooseData>) data.getSerializableExtra("imgList");
				for(int i = 0, l = list.size(); i < l; i ++) {
					String filePath = list.get(i).getFilePath();
					uploadingPaths.add(filePath);
					uploadImage(filePath);
				}
			}
			break;
		// InformationActivity returns a string array; both entries are sent, the second only after
		// the first succeeds.
		case 35:
			if(data!=null){
				sendText(data.getStringArrayExtra("data"), true);
			}
			break;
		// MapActivity returns the address text under amap_location, which is sent as a plain text
		// message.
		case 48:
			if(data!=null){
				String address = data.getStringExtra("amap_location");
				sendText(new String[]{address}, false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing pending messages ends the notice polling loop.
		noticeHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		HomeActivity.setPaused(true);
		currentChatUid = "";
		currentChatRoleId = "";

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		HomeActivity.setPaused(false);
		currentChatUid = uid;
		currentChatRoleId = roleId;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void onEmptyAction() {
	}

	@Override
	public void onDataChanged(boolean isLoadMore) {
		// Only load-more changes are cached, and nothing is written while
		// BaseApplication.runningCount is -1. The write is posted to this thread's looper, so it
		// runs after the current change handling.
		if (isLoadMore) {
			if (BaseApplication.runningCount == -1) {
				return;
			}
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					// Lists over 30 items are not cached; the list is stored with two uinfo
					// entries, self then peer, under the same key that loadLocalMessages reads.
					if (adapter.getItems().size() > 30) {
						return;
					}
					ChatMessageData cmd = new ChatMessageData();
					ArrayList<ChatUserInfoData> uInfoList = new ArrayList<ChatUserInfoData>();
					uInfoList.add(selfInfo);
					uInfoList.add(peerInfo);
					cmd.setUinfo(uInfoList);
					cmd.setData(adapter.getItems());
					cmd.setTimeTag(SystemClock.elapsedRealtime());
					App.userManager
							.setObject("https://api.example/apiv1/chat/msglist"
									+ "_" + roleId
									+ "_" + uid, cmd, chatMessageType);
				}
			});

		}
	}

	@Override
	public void finish() {
		// Every close, including the early one from initViews, marks the chat for refresh in the
		// user manager before the slide-out animation.
		App.userManager.markChatRefresh();
		super.finish();
		overridePendingTransition(R.anim.no_ani,
				R.anim.slide_out_to_right);
	}

}
