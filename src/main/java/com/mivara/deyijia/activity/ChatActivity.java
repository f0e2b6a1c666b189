/*
 * Shows the user's chat conversations, loaded by POST from the chat list endpoint, with
 * pull-to-refresh at both ends and an automatic bottom load when the last row becomes visible.
 * loadChatList builds the request from page and pageSize, then either replaces the adapter rows
 * (refresh from the start) or appends them (load from the end) and advances page. A weakly held
 * handler asks for a refresh every five seconds unless paused is set; onPause sets it and a
 * completed load with isStop clears it. On failure the cached list is shown instead, and
 * onDataChanged writes the adapter rows back to that cache when there are 30 or fewer.
 */
package com.mivara.deyijia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.ChatAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.base.BaseListAdapter;
import com.mivara.deyijia.data.ChatData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.push.PushHelper;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.LoadDataView;
import com.mivara.deyijia.widget.MessageToast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 聊天界面
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, BaseListAdapter.ChangeListener {

  /**
   * Holds the conversation rows; its change listener is this activity, so changes can reach
   * onDataChanged and be cached.
   */
  private  ChatAdapter adapter;

  private  PullToRefreshListView listView;

  private  ImageView backButton;

  private  TextView titleView;

  private  TextView talkView;

  /**
   * Next page to request when loading from the end: set to 2 after a refresh from the start,
   * incremented after each append, and left alone when keepPage is true.
   */
  private  int  page = 1;

  /**
   * Sent as "rpp". reloadList multiplies it by the number of loaded pages (page - 1) so that a
   * single request from page 1 covers
   * the pages already loaded, and the larger value is kept for later requests.
   */
  private  int pageSize = App.pageSize;

  private  LinearLayout loadingLayout;

  private  LinearLayout errorLayout;

  private  Button reloadButton;

  private  int unusedCount;

  /**
   * Gson type used to parse responses and to read and write the cached list under the endpoint URL
   * key.
   */
  private  Type chatListType = new TypeToken<ChatData>() {
  }.getType();

  private  LoadDataView noDataView;

  /**
   * 是否处于暂停状态
   */
  private boolean paused = false;
  /**
   * Started in onCreate and emptied in finish.
   */
  private RefreshHandler refreshHandler = new RefreshHandler(this);

  /**
   * Keeps the activity only through a WeakReference, so queued messages do not hold a finished
   * activity in memory.
   */
  private static class RefreshHandler extends Handler {
    private WeakReference<ChatActivity> activityRef;

    public RefreshHandler(ChatActivity activity) {
      this.activityRef = new WeakReference<ChatActivity>(activity);
    }

    @SuppressLint("NewApi")
    @Override
    public void handleMessage(Message msg) {
      ChatActivity activity = activityRef.get();
      if (activity != null) {
        // 未暂停时定时刷新
        if (BaseApplication.runningCount != -1
            && !activity.paused) {
          // keepPage is true, so a poll neither merges pages into pageSize nor moves page forward.
          activity.refresh(false, true);
        }
        // Re-queued even when the refresh was skipped, so polling picks up again once paused
        // clears, with no restart needed.
        sendEmptyMessageDelayed(0, 5 * 1000);
      }
    }
  }

  /**
   * 初始化View，并绑定监听事件
   */
  private void initViews() {
    listView = (PullToRefreshListView) findViewById(R.id.listview);
    backButton = (ImageView) findViewById(R.id.back);
    titleView = (TextView) findViewById(R.id.title);
    talkView = (TextView) findViewById(R.id.talk);
    loadingLayout = (LinearLayout) findViewById(R.id.loading);
    errorLayout = (LinearLayout) findViewById(R.id.error);
    noDataView = (LoadDataView) findViewById(R.id.nodata_chat_tv);
    reloadButton = (Button) findViewById(R.id.reload);

    adapter = new ChatAdapter(this);
    adapter.setChangeListener(this);

    ViewUtils.setSecondaryTypeface(new TextView[] {titleView, talkView, reloadButton});

    titleView.setText(R.string.my_chat);
    titleView.setVisibility(View.VISIBLE);
    backButton.setVisibility(View.VISIBLE);
    talkView.setVisibility(View.VISIBLE);
    listView.setMode(PullToRefreshBase.Mode.BOTH);
    listView.getLoadingLayoutProxy().setTextTypeface(App.fallbackTypeface);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The pull-to-refresh list adds header views, so the listener's position is offset by the
        // header count before indexing the adapter.
        int realPosition =
            position - listView.getListView().getHeaderViewsCount();
        Intent intent = new Intent(ChatActivity.this, ChatMessageActivity.class);
        // A "1" flag is set to "0" in memory and the list redrawn before opening the conversation.
        if(adapter.getItem(realPosition).getNewchatmsg().equals("1")){
          adapter.getItem(realPosition).setNewchatmsg("0");
          adapter.notifyDataSetChanged();
        }
        // The conversation screen is opened by the sender's roleid and uid.
        intent.putExtra("roleid", adapter.getItem(realPosition).getSender_roleid());
        intent.putExtra("uid", adapter.getItem(realPosition).getSender_uid());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
      }
    });
    listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
      @Override
      public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Both pull directions end here; loadChatList reads the current mode to choose page 1 or
        // the stored page.
        loadChatList(false, false);
      }
    });
    listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
      @Override
      public void onLastItemVisible() {

        // Starts a bottom load from code: with the mode at PULL_FROM_END, loadChatList sends the
        // stored page and onResult appends the result.
        listView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setAutoRefreshBottom(true);
        listView.setRefreshing(true);
        listView.setAutoRefreshBottom(false);
      }
    });

    talkView.setOnClickListener(this);
    backButton.setOnClickListener(this);
    reloadButton.setOnClickListener(this);
  }

  /**
   * 加载数据
   *  @param isStop 加载结束后是否清除暂停状态
   *  @param keepPage 是否保持当前页码
   * */
  private void loadChatList(final boolean isStop, final boolean keepPage) {
    // Hidden while loading; onResult decides again whether it shows.
    noDataView.setVisibility(View.GONE);
    RequestParams params = new RequestParams();
    params.addBodyParameter("rpp", "" + pageSize);
    // A pull from the start always asks for page 1, because its result replaces the whole list.
    if(listView.getCurrentMode()==PullToRefreshBase.Mode.PULL_FROM_START){

      params.addBodyParameter("page", ""+1);
    }else{

      params.addBodyParameter("page", ""+page);
    }
    params.addBodyParameter("roleid", App.userManager.getRoleId());
    params.addBodyParameter("uid", App.userManager.getUid());
    params.addBodyParameter("ver", "2");

    final RequestCallBack<String> CallBack = new RequestCallBack<String>() {

      @Override
      public void onFailure(HttpException error,
                    String msg) {
        // loadCachedChats returns 2 only when nothing is cached, so the error layout appears only
        // when there is nothing at all to show.
        if (loadCachedChats() == 2) {
          errorLayout.setVisibility(View.VISIBLE);
        }else{
          errorLayout.setVisibility(View.GONE);
        }
        // Hidden here as well, because loadCachedChats leaves the loading layout visible when it
        // returns 0 or 2.
        loadingLayout.setVisibility(View.GONE);
        listView.onRefreshComplete();
        // Clearing paused here is what lets the five-second poll run again after onResume.
        if (isStop) {
          paused = false;
        }
        // A null message, an unknown host or a timeout is shown as a connection failure; any other
        // error body is parsed as ErrorData, and if that parsing throws, a JSON error message is
        // shown instead.
        if (msg == null || msg.contains("java.net.UnknownHostException") || msg.contains("timed out")) {
          new MessageToast(ChatActivity.this,
              ChatActivity.this.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
        }else{
          Gson jsonParser = new Gson();
          Type type = new TypeToken<ErrorData>() {
          }.getType();
          ErrorData data;
          try {
            data = (ErrorData) jsonParser.fromJson(error.getResult(), type);
            new MessageToast(ChatActivity.this,
                data.error.getMessage(), Toast.LENGTH_LONG);
          } catch (Exception e) {
            e.printStackTrace();
            new MessageToast(ChatActivity.this,
                ChatActivity.this.getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
          }
        }

      }

      @Override
      public void onResult(Object result) {
        loadingLayout.setVisibility(View.GONE);
        try {
          @SuppressWarnings("unchecked")
          ArrayList<ChatData> list = (ArrayList<ChatData>) result;
          // parseResponse yields null when total_nums is 0 or parsing fails; then the rows and
          // page stay as they were.
          if (list != null) {
            System.out.println("list="+list.size());
            if (list.size() <= 0) {
              new MessageToast(ChatActivity.this,
                  ChatActivity.this.getResources()
                      .getString(R.string.load_all), Toast.LENGTH_SHORT);
            } else {
              // Loading from the end appends rows and moves forward, e.g. page 2 becomes 3 once
              // its rows arrive.
              if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                if(list.size()!=0){
                  adapter.appendItems(list);
                  if (!keepPage) {
                    page++;
                  }
                }
              } else {
                // Any other mode replaces the rows, and page becomes 2 because page 1 is now
                // loaded; the non-empty branch also restores the two-way pull mode.
                if (adapter.getItems().size() == 0) {
                  adapter.addItems(list);
                  if (!keepPage) {
                    page = 2;
                  }
                } else {
                  adapter.getItems().clear();
                  adapter.addItems(list);
                  listView.setMode(PullToRefreshBase.Mode.BOTH);
                  if (!keepPage) {
                    page = 2;
                  }
                }
              }
            }
          }
          // 设置更新时间
          listView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间：" + DateUtils.currentMinuteString());
        } catch (Exception e) {
          // A bad cast or an adapter error shows a parse error, but the refresh is still completed
          // below.
          e.printStackTrace();
          new MessageToast(ChatActivity.this,
              ChatActivity.this.getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
        }
        listView.onRefreshComplete();
        if (isStop) {
          paused = false;
        }
        // The empty view depends on what the adapter holds after this response, not on the size of
        // the response.
        if (adapter == null || adapter.getItems().size() <= 0) {
          noDataView.setVisibility(View.VISIBLE);
        } else {
          noDataView.setVisibility(View.GONE);
        }
      }

      @Override
      public ArrayList<ChatData> parseResponse(ResponseInfo<String> response) {
        // Runs before onResult and supplies its result: the inner data list only when total_nums
        // is above 0, otherwise null, including on any parse exception.
        ChatData data = null;
        ArrayList<ChatData> list = null;

        try {
          data = (ChatData) DataUtil.fromJson(response.result, chatListType);
          if (data != null && data.getTotal_nums() > 0) {
            list = data.getData();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }


        return list;
      }

    };

    // The same URL string also serves as the cache key in loadCachedChats and onDataChanged.
    BaseApplication.httpUtils.send(ChatActivity.this,
        HttpRequest.HttpMethod.POST, "https://api.example/apiv1/chat/list", params, CallBack);
  }

  /**
   * Returns 2 when no cached rows exist (loading layout left shown), 0 when cached rows were
   * loaded but their timeTag is older than 12 hours (loading layout left shown), and 1 when fresh
   * rows were loaded and both overlays were hidden.
   */
  private int loadCachedChats() {
    loadingLayout.setVisibility(View.VISIBLE);

    boolean hasCached = false;

    ChatData data = (ChatData) App.userManager.getObject(
        "https://api.example/apiv1/chat/list", chatListType);
    if(data != null && data.getData() != null && data.getData().size() >0){
      hasCached = true;
    }

    if (hasCached) {

      ArrayList<ChatData> list = data.getData();
      adapter.setNotifyEnabled(false);
      adapter.getItems().clear();
      adapter.setNotifyEnabled(false);
      adapter.addItems(list);

      // 缓存超过12小时
      if (DateUtils.isOlderThanHours(data.getTimeTag(), 12)) {
        return 0;
      }
    } else {
      // 没有缓存
      return 2;
    }

    loadingLayout.setVisibility(View.GONE);
    errorLayout.setVisibility(View.GONE);
    return 1;
  }

  /**
   * Full reload that shows the loading layout, does not touch paused, and folds the loaded pages
   * into one request.
   */
  private void refreshList() {
    reloadList(true, false, false);
  }

  @Override
  public void finish() {
    // Drops pending poll messages, so no refresh fires after the screen closes.
    refreshHandler.removeCallbacksAndMessages(null);
    super.finish();
    overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.reload:
        refreshList();
        break;
      case R.id.back:
        finish();
        break;
      case R.id.talk:
        // Does nothing if a contact list is already in the activity stack, so a second one is
        // never stacked on top.
        if (ActivityStack.getInstance().containsActivity(ContactListActivity.class)) {
          return;
        }
        Intent i = new Intent(this, ContactListActivity.class);
        i.putExtra("select_type", "0");
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_chat);

    initViews();
    // First load with the loading layout shown; the five-second poll is started only afterwards.
    refreshList();

    PushHelper.cancelChatNotifications(this);
    refreshHandler.sendEmptyMessageDelayed(0, 5 * 1000);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Stops the poll from refreshing; onResume's load clears it again when logged in, and onResume
    // clears it directly when logged out.
    paused = true;
  }

  @Override
  public void onResume() {
    super.onResume();
    if (App.userManager.isLoggedIn()) {
      // 已登录时刷新列表
      refresh(true, false);
    } else {
      // 未登录时清除暂停状态
      if (paused) {
        paused = false;
      }
    }
  }

  @Override
  public void onDataChanged(boolean save) {
    // Only changes flagged for saving are cached, and only when there are at most 30 rows, each
    // batch stamped with elapsedRealtime for the 12-hour check.
    if (save) {
      ArrayList<ChatData> list = adapter.getItems();
      if (list.size() > 30) { // 多于30条时不缓存
        return;
      }

      ChatData data = new ChatData();
      data.setData(list);
      data.setTimeTag(SystemClock.elapsedRealtime());

      App.userManager.setObject("https://api.example/apiv1/chat/list", data,
          chatListType);
    }
  }

  /**
   * 刷新列表，不显示加载布局
   *
   * @param isStop 加载结束后是否清除暂停状态
   * @param keepPage 是否保持当前页码
   */
  public void refresh(boolean isStop, boolean keepPage) {
    // Same as reloadList without the loading layout; the poll and onResume use this.
    reloadList(false, isStop, keepPage);
  }

  /**
   * 刷新列表
   *
   * @param showLoading 是否显示加载布局
   * @param isStop 加载结束后是否清除暂停状态
   * @param keepPage 是否保持当前页码
   */
  protected void reloadList(boolean showLoading, final boolean isStop, final boolean keepPage) {
    if (showLoading) {
      loadingLayout.setVisibility(View.VISIBLE);
    }
    // A new attempt hides any earlier error; the failure callback may show it again.
    errorLayout.setVisibility(View.GONE);

    // 一次取回已加载的所有页
    if (!keepPage && page > 1) {
      // With page 3 and pageSize 20, pageSize becomes 40 and one request fetches 40 rows starting
      // from page 1.
      pageSize = (page - 1) * pageSize;
      // Reset so that requests made outside the start mode also begin from page 1.
      page = 1;
    }
    loadChatList(isStop, keepPage);
  }
}
