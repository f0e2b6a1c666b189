/*
 * Fetches the user's notices from notify/listv2 page by page and keeps the answer and invite ones
 * in one list, which reaches AnswerRemindAdapter only after the last page is in. Three entry
 * points start a load, each from page 1 with an empty list: onCreate with the swipe spinner on, a
 * swipe pull (onRefresh), and the error view's retry button with the loading view shown.
 * finishLoading is the shared exit of a finished chain and of a failure. markRead is separate: it
 * runs its caller's callback once the request ends, on success or failure.
 */
package com.mivara.deyijia.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.AnswerRemindAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.NotifyData;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.MessageToast;

import java.util.ArrayList;

/**
 * 问答提醒: the user's "answer" and "invite" notices, opened from the message list. Pull-down
 * reloads them; tapping one marks it read and opens the question (AnswerRemindAdapter).
 */
public class AnswerRemindActivity extends BaseActivity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Run by markRead once its request ends, on success and on failure alike.
	 */
	public interface AnswerRemindCallback {
		void onSuccess();
	}

	private SwipeRefreshLayout refreshLayout;
	/**
	 * Made visible by the retry button; finishLoading hides it again.
	 */
	private LinearLayout loadingLayout;
	/**
	 * Shown only when a load fails while the adapter holds no items.
	 */
	private LinearLayout errorLayout;
	private AnswerRemindAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		ImageView backButton = (ImageView) findViewById(R.id.button_back);
		TextView titleView = (TextView) findViewById(R.id.title);
		// In this layout, R.id.locate serves as the error view's retry button.
		Button retryButton = (Button) findViewById(R.id.locate);
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
		loadingLayout = (LinearLayout) findViewById(R.id.loading);
		errorLayout = (LinearLayout) findViewById(R.id.error);

		titleView.setText("问答提醒");
		titleView.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new AnswerRemindAdapter(this);
		recyclerView.setAdapter(adapter);
		refreshLayout.setOnRefreshListener(this);
		backButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);

		// Setting the spinner from code does not fire onRefresh, so the first load is started by
		// hand on the next line.
		refreshLayout.setRefreshing(true);
		loadReminders();
	}

	/**
	 * Loads the user's notices and keeps those of type "answer" and "invite".
	 */
	private void loadReminders() {
		loadReminders(1, new ArrayList<NotifyData>());
	}

	/**
	 * Fetches one page and calls itself for the next until a short page arrives. reminders carries
	 * the kept notices across the chain of requests, so nothing reaches the adapter until the end.
	 */
	private void loadReminders(final int page, final ArrayList<NotifyData> reminders) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("to_union_id", App.userManager.getUnionId());
		params.addBodyParameter("to_roleid", App.userManager.getRoleId());
		params.addBodyParameter("to_uid", App.userManager.getUid());
		params.addBodyParameter("fromwhere", "all");
		params.addBodyParameter("is_deleted", "0");
		params.addBodyParameter("page", String.valueOf(page));
		params.addBodyParameter("rpp", String.valueOf(App.pageSize));
		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://app.example/apiv1/notify/listv2", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// count is the page's raw size before filtering, so a page made up only of
						// other message types still leads on to the next page.
						int count = 0;
						try {
							NotifyData answer = DataUtil.fromJson(responseInfo.result, new TypeToken<NotifyData>() {
							}.getType());
							if (answer != null && answer.getData() != null) {
								count = answer.getData().size();
								for (NotifyData notice : answer.getData()) {
									if ("answer".equals(notice.getMsgtype()) || "invite".equals(notice.getMsgtype())) {
										reminders.add(notice);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A full page means more may follow. With pageSize 10, page 1 with 10 rows
						// asks for page 2; if page 2 brings 4 rows, the chain ends and shows the
						// kept notices of all 14. A parse failure leaves count at 0 and also ends
						// the chain with what was gathered.
						if (count > 0 && count >= App.pageSize) {
							loadReminders(page + 1, reminders);
							return;
						}
						finishLoading();
						// Clearing and refilling in one step makes a pull-down replace the list
						// instead of appending to it.
						adapter.clearItems();
						adapter.addItems(reminders);
						// 2: everything is loaded
						adapter.setLoadState(AnswerRemindAdapter.STATE_NO_MORE);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						finishLoading();
						// A failure on any page drops the notices gathered so far in this chain.
						// Rows already in the adapter from an earlier load stay, and the error
						// view appears only when there are none.
						if (adapter.getItems().size() == 0) {
							errorLayout.setVisibility(View.VISIBLE);
						}
						new MessageToast(AnswerRemindActivity.this, getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
					}
				});
	}

	/**
	 * Stops the swipe spinner and hides both the loading and the error view.
	 */
	private void finishLoading() {
		refreshLayout.setRefreshing(false);
		loadingLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
	}

	/**
	 * Marks one notice read. The callback runs whether or not the server took it, so the question
	 * still opens offline.
	 */
	public void markRead(String id, final AnswerRemindCallback callback) {
		RequestParams params = new RequestParams();
		// With a null or empty id, no id parameter is sent; only the user's uid, role and union id
		// go.
		if (!TextUtils.isEmpty(id)) {
			params.addBodyParameter("id", id);
		}
		params.addBodyParameter("uid", App.userManager.getUid());
		params.addBodyParameter("roleid", App.userManager.getRoleId());
		params.addBodyParameter("union_id", App.userManager.getUnionId());
		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://app.example/apiv1/notify/markasread", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						callback.onSuccess();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						callback.onSuccess();
					}
				});
	}

	@Override
	public void onRefresh() {
		// Hidden before reloading; a failing load shows it again if the list is still empty.
		errorLayout.setVisibility(View.GONE);
		loadReminders();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_back:
				finish();
				break;
			case R.id.locate:
				errorLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
				loadReminders();
				break;
			default:
				break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The screen leaves with the slide_out_to_right animation.
		overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
	}
}
