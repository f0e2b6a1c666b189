/*
 * Shows the signed-in user's notification list with pull-to-refresh, paged load-more,
 * mark-all-read and delete. loadMessages posts the paging request. parseResponse parses the reply
 * into the shared notifyData field and caches it. onResult then replaces the adapter's items on a
 * refresh or appends them on load-more, and clears the spinners through resetLoadingState.
 * Load-more needs two events in either order: the scroll listener records loadMoreAnchor once the
 * list rests on its last row, and the touch listener sees an upward swipe, with pendingLoadMore
 * carrying a swipe that came first. Mark-all-read and delete-all reload the first page on a "[1]"
 * reply, while a single delete removes the row locally.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.MessageAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.NotifyData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.push.PushHelper;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.widget.ConfirmDialog;
import com.mivara.deyijia.widget.MessageToast;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class MessageActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	public String className = getClass().getSimpleName();
	private Button readAllButton;
	private Button deleteAllButton;
	private TextView countView;
	private TextView titleView;
	private ImageView backButton;
	private RecyclerView recyclerView;
	private MessageAdapter messageAdapter;
	
	/**
	 * Rows per request; sent as rpp and also used to work out the next page number for load-more.
	 */
	private int pageSize = App.pageSize;
	/**
	 * Never changed in this class, so every refresh requests page 1.
	 */
	private int currentPage = 1;
	private LinearLayout errorLayout;
	private LinearLayout loadingLayout;
	private SwipeRefreshLayout refreshLayout;
	private Button refreshButton;
	
	private TextView subtitleView;
	private TextView emptyView;
	private TextView closeView;
	private ImageView leftIcon;
	private ImageView rightIcon;
	private ImageView topIcon;
	private ImageView bottomIcon;
	private TextView hintView;
	private TextView noticeView;
	private boolean endReached;
	private boolean isPullRefreshing;
	private String pendingTag;
	
	/**
	 * Written by parseResponse and read by onResult of the same request; holds the last list
	 * response that was parsed.
	 */
	private NotifyData notifyData;
	private Type listType = new TypeToken<NotifyData>() {
	}.getType();
	private boolean isDialogShowing;
	private LinearLayoutManager mLayoutManager;
	private int lastVisiblePosition;
	/**
	 * -99 means the list has not yet come to rest on its last row; otherwise it holds that row's
	 * position so that a swipe can start load-more.
	 */
	private int loadMoreAnchor = -99;
	/**
	 * Y of the touch that began the current gesture; set to 0 after a load-more starts, so the
	 * next move captures it again.
	 */
	private float touchStartY;
	/**
	 * Set when an upward swipe arrives before the list has settled at the bottom, so that the
	 * scroll listener starts the load once it does.
	 */
	private boolean pendingLoadMore;

	/**
	 * Lets markAsRead hand control back to a caller instead of reloading the list; it is called
	 * after success and after failure alike.
	 */
	public static interface SuccessCallback {
		public void onSuccess();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		initViews();
		PushHelper.cancelMainNotifications(this);
		// Shows the spinner for the first load; resetLoadingState turns it off when the request
		// ends either way.
		refreshLayout.setRefreshing(true);
		loadMessages(false);
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.button_back);
		titleView = (TextView) findViewById(R.id.title);
		readAllButton = (Button) findViewById(R.id.reading);
		deleteAllButton = (Button) findViewById(R.id.delete);
		recyclerView = (RecyclerView) findViewById(R.id.list);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
		loadingLayout = (LinearLayout) findViewById(R.id.loading);
		errorLayout = (LinearLayout) findViewById(R.id.error);
		refreshButton = (Button) findViewById(R.id.locate);

		titleView.setText(R.string.my_message);
		deleteAllButton.setText("清除");
		readAllButton.setText("全已读");
		titleView.setVisibility(View.VISIBLE);
		readAllButton.setVisibility(View.VISIBLE);
		deleteAllButton.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);

		mLayoutManager = new LinearLayoutManager(this);

		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(R.color.orange1, R.color.orange2, R.color.orange1, R.color.orange2);
		// The pull distance ends at twice the title bar height, because the shift by 1 doubles it.
		refreshLayout.setProgressViewEndTarget(true, getResources().getDimensionPixelOffset(R.dimen.title_bar_height) << 1);

		recyclerView.setLayoutManager(mLayoutManager);
		messageAdapter = new MessageAdapter(this);
		recyclerView.setAdapter(messageAdapter);

		backButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		readAllButton.setOnClickListener(this);
		deleteAllButton.setOnClickListener(this);
		recyclerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touchStartY = event.getY();
						break;
					case MotionEvent.ACTION_UP:
						// An upward drag means the start Y minus the end Y is above 10 px; for
						// example, down at 800 and up at 700 gives 100.
						if (touchStartY - event.getY() > 10) {
							// The bottom has not been reached yet, so remember the swipe and
							// return false so that the RecyclerView still handles the event
							// itself.
							if (loadMoreAnchor == -99) {
								pendingLoadMore = true;
								return false;
							}
							// Starts only when no load is running and the anchor is still the last
							// position, for example anchor 19 with 20 items; items added since
							// then break the match.
							if (messageAdapter.isNotLoadingState() && loadMoreAnchor + 1 == messageAdapter.getItemCount()) {
								// Resets the sentinel so that a second swipe cannot request
								// another page until the list settles at the bottom again.
								loadMoreAnchor = -99;
								pendingLoadMore = false;
								touchStartY = 0;
								// 1: loading more
								messageAdapter.setLoadState(MessageAdapter.STATE_LOADING);
								loadMessages(true);
							}
						}
						break;
					case MotionEvent.ACTION_MOVE:
						// Zero means there is no start point, as after a load begins, so the first
						// move supplies one.
						if (touchStartY == 0) {
							touchStartY = event.getY();
						}
						break;
				}
				return false;
			}
		});
		//滚动到最低端，预加载更多消息
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// Same test as the touch listener: the last visible row plus one equals the item
				// count, the list is idle, and no load is running.
				lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition();
				if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == messageAdapter.getItemCount()
						&& messageAdapter.isNotLoadingState()) {
					// Arms the anchor so a later upward swipe in the touch listener starts the
					// load; a swipe already seen starts it right here.
					loadMoreAnchor = lastVisiblePosition;
					if (pendingLoadMore) {
						pendingLoadMore = false;
						messageAdapter.setLoadState(MessageAdapter.STATE_LOADING);
						loadMessages(true);
					}
				}
			}
		});
	}
	
	/**
	 * 加载本地数据
	 * @return 0：数据过期 1：数据有效 2：无缓存
	 */
	private int loadCachedNotices() {
		Type type = new TypeToken<NotifyData>() {
		}.getType();
		String url = "https://jia.mivara.com/apiv1/notify/list";
		// Reads the response that parseResponse stores under this same URL key.
		NotifyData noticeData = (NotifyData) App.userManager.getObject(url, type);
		boolean hasNoticeData = noticeData != null && noticeData.getData() != null && noticeData.getData().size() > 0;
		if (hasNoticeData) {
			ArrayList<NotifyData> mNodeList = noticeData.getData();
			// Cached rows are appended whether they are fresh or stale; only the return code tells
			// the two apart.
			messageAdapter.appendItems(mNodeList);
			// Stale once the time tag set by parseResponse is more than 12 hours old.
			if (DateUtils.isOlderThanHours(noticeData.getTimeTag(), 12)) {
				return 0;
			} else {
				return 1;
			}
		} else {
			return 2;
		}
	}

	private void deleteMessage(final int position) {
		RequestParams params = new RequestParams();
		// position is the adapter index chosen when the dialog opened; the item's id is what gets
		// sent to the server.
		NotifyData notice = messageAdapter.getItems().get(position);
		params.addBodyParameter("id", notice.getId());
		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://app.example/apiv1/notify/delete", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						loadingLayout.setVisibility(View.GONE);
						// Only an exact "[1]" body removes the row locally; any other body leaves
						// the list as it is and shows no message.
						if ("[1]".equals(response.result)) {
							messageAdapter.getItems().remove(position);
							messageAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(HttpException exception, String error) {
						loadingLayout.setVisibility(View.GONE);
						// A null error, or one naming an unknown host or a timeout, gets the
						// generic connection toast. Otherwise the body is parsed as ErrorData and
						// its message is shown. Any parse problem, including a null error field,
						// falls back to the JSON-error toast. The other requests handle failures
						// the same way.
						if (error == null || (error != null && (error.contains("java.net.UnknownHostException") || error.contains("timed out")))) {
							new MessageToast(MessageActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
						} else {
							Gson parser = new Gson();
							Type type = new TypeToken<ErrorData>() {
							}.getType();
							try {
								ErrorData errorData = parser.fromJson(exception.getResult(), type);
								new MessageToast(MessageActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
							} catch (Exception e) {
								e.printStackTrace();
								new MessageToast(MessageActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
							}
						}
					}
				});
	}

	private void deleteAllMessages() {
		// The overlay stays up after a "[1]" reply because loadMessages hides it in onResult.
		loadingLayout.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", App.userManager.getUid());
		params.addBodyParameter("roleid", App.userManager.getRoleId());
		params.addBodyParameter("union_id", App.userManager.getUnionId());
		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://app.example/apiv1/notify/batch-delete", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// A successful delete reloads the first page so that the screen matches
						// what the server now holds.
						if ("[1]".equals(response.result)) {
							loadMessages(false);
						} else {
							loadingLayout.setVisibility(View.GONE);
							new MessageToast(MessageActivity.this, getResources().getString(R.string.delete_failed), Toast.LENGTH_LONG);
						}
					}

					@Override
					public void onFailure(HttpException exception, String error) {
						loadingLayout.setVisibility(View.GONE);
						if (error == null || (error != null && (error.contains("java.net.UnknownHostException") || error.contains("timed out")))) {
							new MessageToast(MessageActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
						} else {
							Gson parser = new Gson();
							Type type = new TypeToken<ErrorData>() {
							}.getType();
							try {
								ErrorData errorData = parser.fromJson(exception.getResult(), type);
								new MessageToast(MessageActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
							} catch (Exception e) {
								e.printStackTrace();
								new MessageToast(MessageActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
							}
						}
					}
				});
	}

	/**
	 * Ends every busy state at once: the pull spinner, the overlay and the error layout.
	 */
	private void resetLoadingState() {
		isPullRefreshing = false;
		refreshLayout.setRefreshing(false);
		loadingLayout.setVisibility(View.GONE);
		endReached = false;
		errorLayout.setVisibility(View.GONE);
	}

	/**
	 * 删除消息确认框 isSingle-true:单项删除 false:全部删除
	 * */
	public void showDeleteDialog(int parentPosition, boolean isSingle) {
		isDialogShowing = false;
		if (isSingle) {
			// parentPosition travels through the dialog; onConfirm gets it back as an Object and
			// casts it to an Integer list index.
			new ConfirmDialog(this, R.style.Dialog, parentPosition, new com.mivara.deyijia.widget.ConfirmDialog.ConfirmListener() {

				@Override
				public void onConfirm(Object object) {
					int index = (Integer) object;
					deleteMessage(index);
				}

				@Override
				public void onCancel() {
				}
			}, R.string.message_delete).show();
		} else {
			// Delete-all variant: it carries no position, and confirming clears the whole list on
			// the server.
			new ConfirmDialog(this, R.style.Dialog, new com.mivara.deyijia.widget.ConfirmDialog.ConfirmListener() {

				@Override
				public void onConfirm(Object object) {
					deleteAllMessages();
				}

				@Override
				public void onCancel() {
				}
			}, R.string.message_delete_all).show();
		}
	}

	/**
	 * 加载消息列表数据 loadMore-true:上拉 false:下拉
	 * */
	public void loadMessages(final boolean loadMore) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("to_union_id", App.userManager.getUnionId());
		params.addBodyParameter("to_roleid", App.userManager.getRoleId());
		params.addBodyParameter("to_uid", App.userManager.getUid());
		params.addBodyParameter("fromwhere", "all");
		params.addBodyParameter("is_deleted","0");
		if (loadMore) {
			if (messageAdapter != null && messageAdapter.getItems().size() > 0) {
				// The next page is one past the pages already held; for example, 25 items with
				// pageSize 10 gives ceil(2.5) + 1 = 4, and the float cast stops the division from
				// truncating.
				params.addBodyParameter(
						"page",
						String.valueOf(Math.ceil((float) messageAdapter.getItems().size() / pageSize) + 1));
			} else {
				// Nothing has been loaded yet, so load-more starts from the first page.
				params.addBodyParameter("page","1");
			}
		} else {
			params.addBodyParameter("page",currentPage + "");
		}
		params.addBodyParameter("rpp",pageSize + "");

		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://app.example/apiv1/notify/listv2", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String error) {
						// 0: loading finished
						messageAdapter.setLoadState(MessageAdapter.STATE_NORMAL);
						resetLoadingState();
						// On failure with an empty list, falls back to the cache. The error layout
						// appears only when there is no cached list.
						if (messageAdapter.getItems().size() == 0 && loadCachedNotices() == 2) {
							errorLayout.setVisibility(View.VISIBLE);
						} else {
							errorLayout.setVisibility(View.GONE);
						}
						if (error == null || (error != null && (error.contains("java.net.UnknownHostException") || error.contains("timed out")))) {
							new MessageToast(MessageActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
						} else {
							Gson parser = new Gson();
							Type type = new TypeToken<ErrorData>() {
							}.getType();
							try {
								ErrorData errorData = parser.fromJson(exception.getResult(), type);
								new MessageToast(MessageActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
							} catch (Exception e) {
								e.printStackTrace();
								new MessageToast(MessageActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
							}
						}
					}

					@Override
					public Object parseResponse(ResponseInfo<String> response) {
						try {
							// The parsed value is stamped with elapsedRealtime and cached only
							// when parsing gives a non-null object.
							notifyData = DataUtil.fromJson(response.result, listType);
							if(notifyData != null){
								notifyData.setTimeTag(SystemClock.elapsedRealtime());
								App.userManager.setObject("https://jia.mivara.com/apiv1/notify/list", notifyData,listType);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return notifyData;
					}

					@Override
					public void onResult(Object result) {
						loadingLayout.setVisibility(View.GONE);
						// A null result skips all list changes and only ends the loading state.
						if (result != null) {
							int total = notifyData.getTotal_nums();
							if (total > 0) {
								if (notifyData.data != null && notifyData.data.size() > 0) {
									// Load-more appends the page, while a refresh replaces the
									// list in place.
									if (loadMore)
										messageAdapter.appendItems(notifyData.data);
									else{
										messageAdapter.getItems().clear();
										messageAdapter.addItems(notifyData.data);
									}
								} else {
									// A positive total with an empty page on load-more means every
									// row is loaded. The footer switches to no-more, and the early
									// return skips the reset to normal state below.
									if (loadMore) {
										new MessageToast(MessageActivity.this, getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
										// 2: everything loaded
										messageAdapter.setLoadState(MessageAdapter.STATE_NO_MORE);
										return;
									} else {
										messageAdapter.clearItems();
									}
								}
							} else {
								// A total of zero empties the list on a refresh; on load-more the
								// rows already shown stay.
								if (!loadMore) {
									messageAdapter.clearItems();
								}
							}
						}
						messageAdapter.setLoadState(MessageAdapter.STATE_NORMAL);
						resetLoadingState();
					}
				});
	}

	/**
	 * id-当前消息ID, 不传-全部已读
	 * */
	public void markAsRead(String id, final SuccessCallback callback) {
		loadingLayout.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		if (!TextUtils.isEmpty(id)) {
			params.addBodyParameter("id", id);
		}
		params.addBodyParameter("uid", App.userManager.getUid());
		params.addBodyParameter("roleid", App.userManager.getRoleId());
		params.addBodyParameter("union_id", App.userManager.getUnionId());
		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://app.example/apiv1/notify/markasread", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// With a callback, the caller continues whatever the reply body says;
						// without one, only "[1]" reloads the list.
						if (callback != null) {
							loadingLayout.setVisibility(View.GONE);
							callback.onSuccess();
						} else {
							if ("[1]".equals(response.result)) {
								loadMessages(false);
							} else {
								loadingLayout.setVisibility(View.GONE);
							}
						}
					}

					@Override
					public void onFailure(HttpException exception, String error) {
						loadingLayout.setVisibility(View.GONE);
						// Failure also calls onSuccess, so the caller goes on whether or not the
						// mark succeeded.
						if (callback != null) {
							callback.onSuccess();
						} else {
							if (error == null || (error != null && (error.contains("java.net.UnknownHostException") || error.contains("timed out")))) {
								new MessageToast(MessageActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
							} else {
								Gson parser = new Gson();
								Type type = new TypeToken<ErrorData>() {
								}.getType();
								try {
									ErrorData errorData = parser.fromJson(exception.getResult(), type);
									new MessageToast(MessageActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
								} catch (Exception e) {
									e.printStackTrace();
									new MessageToast(MessageActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
								}
							}
						}
					}
				});
	}

	@Override
	public void onRefresh() {
		// While endReached is false, which resetLoadingState ensures, a pull reloads the first
		// page; otherwise the spinner is just stopped.
		if (!endReached) {
			isPullRefreshing = true;
			errorLayout.setVisibility(View.GONE);
			//下拉刷新
			loadMessages(false);
		} else {
			refreshLayout.setRefreshing(false);
		}

	}

	@Override
	public void finish() {
		super.finish();
		// Plays this screen's exit animation pair after finishing.
		overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Request code 10 with a cancelled result replaces any ChatMessageActivity in the
			// stack with a new one and closes this screen.
			case 10: {
				if (resultCode == RESULT_CANCELED) {
					ActivityStack.getInstance().finishActivitiesByClass(ChatMessageActivity.class);
					startActivity(new Intent(this, ChatMessageActivity.class));
					finish();
				}
			}
			break;
			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears any overlay left visible when the screen comes back to the front.
		loadingLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Refresh button: reloads the first page.
			case R.id.locate: {
				loadMessages(false);
				break;
			}
			case R.id.button_back: {
				finish();
				break;
			}
			case R.id.reading: {
				markAsRead(null, null);
				break;
			}
			case R.id.delete: {
				// The position 0 is ignored by the delete-all branch of showDeleteDialog.
				showDeleteDialog(0, false);
				break;
			}
		}
	}
}
