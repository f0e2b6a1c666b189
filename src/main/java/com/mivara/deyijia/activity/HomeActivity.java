package com.mivara.deyijia.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTabHost;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.Notice;
import com.mivara.deyijia.data.UserData;
import com.mivara.deyijia.data.out.DataIssue;
import com.mivara.deyijia.fragment.BuyDetailFragment;
import com.mivara.deyijia.fragment.MyHomeFragment1;
import com.mivara.deyijia.fragment.HotCaseFragment;
import com.mivara.deyijia.fragment.LiveCaseFragment;
import com.mivara.deyijia.fragment.TrendsListFragment;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.manager.AdManager;
import com.mivara.deyijia.manager.NoticeManager;
import com.mivara.deyijia.manager.WeChatLoginManager;
import com.mivara.deyijia.push.PushHelper;
import com.mivara.deyijia.util.NetworkUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.CouponPopupWindow;
import com.mivara.deyijia.widget.MessageToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

public class HomeActivity extends BaseActivity implements CouponPopupWindow.CouponListener {

    public static NetworkUtils.NetworkType networkState;
    public static String networkType = "MOBILE";
    public static int previousNetworkType = -1;
    public static int previousNetworkState = -1;
    /** Id of the topic whose detail screen was resumed last (set by TopicDetailActivity). */
    public static int currentDetailId;
    public static final String EXTRA_FORCE_RELOAD = "SQ_FORCE_RELOAD";
    public static final String ACTION_SWITCH_BANKUAI = "ACTION_BANKUAI";
    // 底部tab与fragment对应关系
    public static final int TAB_NONE = -1, TAB_HOME = 0, TAB_CASE = 1, TAB_DECORATE = 2, TAB_EASY_BUY = 3, TAB_MY_HOME = 4;
    /**
     * Besides the tab indexes, handlePendingTab accepts these as pendingTab values.
     */
    public static final int TARGET_ANSWER = 11, TARGET_ISSUE = 12, TARGET_MY_HOME_ALT = 32;
    private static HomeActivity currentInstance;
    private static boolean isForeground = false, isPaused = false;
    private static final int FLAG_NONE = 0, FLAG_ACTIVE = 1;
    private View homeMain, tabItemButton, tabItemRight;
    private FragmentTabHost tabHost;
    private View editBtnLeft, editBtnRight;
    private LayoutInflater layoutInflater;
    // tips box
    private View popupLayout;
    /**
     * Static and assigned in buildTabView for TAB_MY_HOME; each new instance that builds its tabs
     * overwrites it.
     */
    private static ImageView dotImage;
    private TextView decorateTabText;
    private boolean isFetching;
    private CouponPopupWindow tipPopup;
    private Timer idleTimer = new Timer();
    private TimerTask pendingTimerTask = null;


    private boolean isLoadingNotice = false;
    // 为 true 时跳过下一次易购 tab 的点击
    public boolean skipTabClick;
    private String isPraise = "2";
    private BroadcastReceiver networkReceiver = null;

    /**
     * tabFragments, tabIcons and tabTitles are parallel arrays indexed by the TAB_* constants.
     * Reordering one without the others pairs a fragment with the wrong icon, title and tag.
     */
    private Class<?>[] tabFragments = {LiveCaseFragment.class, HotCaseFragment.class,
            TrendsListFragment.class, BuyDetailFragment.class, MyHomeFragment1.class};
    private int[] tabIcons = {R.drawable.tab_home_btn, R.drawable.tab_case_btn,
            R.drawable.tab_decorate_btn, R.drawable.tab_easybuy_btn, R.drawable.tab_myhome_btn};
    private int[] tabTitles = {R.string.home, R.string.home_case,
            R.string.decorate, R.string.easy_buy, R.string.my_home};

    public static void markForeground() {
        isForeground = true;
    }

    private CallbackReceiver callbackReceiver;

    /**
     * Polls once per second on a background thread until a non-empty registration id appears, or
     * until activityRef is cleared. In that second case the possibly empty token is still stored
     * and bound. isRegisteringPush is reset last so a later ensurePushToken can start another
     * poll.
     */
    private Runnable pushTokenRunnable = new Runnable() {
        @Override
        public void run() {
            String deviceToken = null;
            do {
                if (TextUtils.isEmpty(deviceToken) && activityRef.get() != null) {
                    deviceToken = App.pushAgent.getRegistrationId();
                    System.out.println("umPush while,device_token="
                            + deviceToken);
                    SystemClock.sleep(1000);
                } else {
                    break;
                }
            } while (true);
            App.userManager.setDeviceToken(deviceToken);
            bindPushToken(deviceToken);
            isRegisteringPush = false;
        }
    };

    private ArrayList<Refreshable> listeners = new ArrayList<>();
    private WeakReference<Activity> activityRef;
    private WeakReference<Activity> activityRef2;
    private boolean isRegisteringPush = false;
    private String pendingJumpUrl = null;

    private void enableProcessEvent() {
        UMConfigure.setProcessEvent(true);
    }

    public static void markBackground() {
        isForeground = false;
    }

    private void registerCallbackReceiver() {
        if (callbackReceiver == null) {
            callbackReceiver = new CallbackReceiver();
            IntentFilter localFilter = new IntentFilter();
            localFilter.addAction("callback_register_action");
            localFilter.addAction("callback_unregister_action");
            registerReceiver(callbackReceiver,
                    localFilter);
        }
    }

    private Timer pollTimer;


    private ConnectivityManager connectivityManager;
    private NetworkInfo activeNetwork;

    /**
     * runningCount encodes the link: 1 for Wi-Fi, 2 for mobile, -1 for none. The notice tasks skip
     * fetching at -1.
     */
    private void updateNetworkState() {
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        activeNetwork = connectivityManager.getActiveNetworkInfo();
        if ((null != activeNetwork) && activeNetwork.isAvailable()) {
            if (activeNetwork.getTypeName().equals("WIFI")) {
                networkType = "WIFI";
                networkState = NetworkUtils.NetworkType.WIFI;
                BaseApplication.runningCount = 1;
            } else {
                networkState = NetworkUtils.NetworkType.MOBLE;
                BaseApplication.runningCount = 2;
            }
        } else {
            networkState = NetworkUtils.NetworkType.OFF;
            BaseApplication.runningCount = -1;
        }
    }

    private void unregisterCallbackReceiver() {
        if (callbackReceiver != null) {
            this.unregisterReceiver(callbackReceiver);
            callbackReceiver = null;
        }
    }

    class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                updateNetworkState();
            }

        }

    }

    /**
     * Registered in onResume and unregistered in onPause, so it only hears callbacks while in the
     * foreground. The null check prevents a double registration.
     */
    class CallbackReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("callback_register_action")) {
                String deviceToken = App.pushAgent
                        .getRegistrationId();
                if (!TextUtils.isEmpty(deviceToken)) {
                    App.userManager.setDeviceToken(deviceToken);
                }
            } else if (action.equals("callback_unregister_action")) {
                System.out.println("umPush CALLBACK_UNREGISTER_ACTION");
            }

        }

    }


    /**
     * The "start" extra chooses the path. With it, the user profile is re-read before binding;
     * without it, the stored token is bound or polled for directly.
     */
    private void resumePush() {
        // 友盟推送
        registerCallbackReceiver();
        if (App.pushAgent == null) {
            App.pushAgent = PushAgent
                    .getInstance(getApplicationContext());
        }
        if (App.pushAgent != null) {
            App.pushAgent.onAppStart();
        }
        final String deviceToken = App.userManager.getDeviceToken();
        System.out.println("umPush resume,device_token="
                + deviceToken);
        boolean wasClicked = getIntent().getBooleanExtra("start", false);
        if (wasClicked) {
            resumeWithToken(deviceToken);
        } else {
            ensurePushToken(deviceToken);

        }


    }


    /**
     * Static variant for a single msgType, which must be a valid index into Notice.urls. Results
     * go to the NoticeManager singleton, not to this activity's noticeManager. Guests and a null
     * context are ignored.
     */
    public static void fetchNoticeCount(final Context ctx, final int msgType) {
        if (ctx == null) {
            return;
        }
        if (!App.userManager.isLoggedIn()) {
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("roleid", App.userManager.getRoleId());
        params.addBodyParameter("uid", App.userManager.getUid());
        if (msgType == Notice.NOTICE_CHAT_VALUE) {
            params.addBodyParameter("ver", "3");
        }
        BaseApplication.httpUtils.send(ctx, HttpRequest.HttpMethod.POST, Notice.urls[msgType],
                params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(
                            HttpException error,
                            String s) {
                        System.out.println(error.getResult() + ",s="
                                + s);
                        deliverNotice(msgType, null);

                    }

                    @Override
                    public void onResult(Object result) {
                        deliverNotice(msgType, result);


                    }

                    @Override
                    public Object parseResponse(
                            ResponseInfo<String> response) {
                        Gson parser = new Gson();
                        System.out
                                .println("currentPosition=" + msgType
                                        + ","
                                        + response.result);
                        try {
                            // Two response shapes are accepted. A body without "total_num" is read
                            // as a string array whose first element is the count: ["5"] gives 5,
                            // ["0"] gives 0. Any other body is read as a Notice. Any parse
                            // exception returns null.
                            if (!response.result.contains("total_num")) {
                                Type type = new TypeToken<String[]>() {
                                }.getType();
                                Notice notice = new Notice();
                                String[] data = parser.fromJson(
                                        response.result, type
                                );
                                if (data != null && data.length >= 0
                                        && Integer.valueOf(data[0]) > 0) {
                                    notice.setTotal_num(parseTotalNum(data));
                                } else {
                                    notice.setTotal_num(0);
                                }
                                return notice;
                            } else {
                                Type type = new TypeToken<Notice>() {
                                }.getType();
                                Notice notice = parser.fromJson(
                                        response.result, type
                                );
                                notice.getTotal_num();
                                return notice;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }

                    }
                }
        );
    }

    /**
     * Each tab is a fifth of the screen. An edit button spans two tabs plus half of what is left
     * of the third after 57dp. Example: 1080 px wide at density 3 gives w = 216 and 57dp = 171, so
     * (216 - 171) >> 1 = 22 and the width is 454. If w is under 57dp, the shift of a negative
     * number rounds down, so -5 becomes -3.
     */
    private void adjustTabWidth() {
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        int w = App.screenWidth / 5;
        editBtnLeft.getLayoutParams().width = w + w + ((w - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 57, metrics)) >> 1);
        editBtnRight.getLayoutParams().width = w + w + ((w - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 57, metrics)) >> 1);
    }

    /**
     * isRegisteringPush keeps repeated resumes from starting parallel polling threads.
     */
    private void ensurePushToken(String deviceToken) {
        if (!TextUtils.isEmpty(deviceToken)) {
            bindPushToken(deviceToken);
        } else {
            // 后台循环获取token
            if (!isRegisteringPush) {
                isRegisteringPush = true;
                new Thread(pushTokenRunnable).start();
            }
        }
    }

    /**
     * A required rebind always binds and leaves the skip flag untouched. Otherwise a set skip flag
     * is consumed and suppresses exactly one bind.
     */
    private void bindPushToken(final String deviceToken) {
        if (App.userManager.isMustPatch()) {
            PushHelper.onPushMessage(getApplicationContext(), deviceToken);
            return;
        }
        if (App.userManager.isLoginAtMoment()) {
            App.userManager.setLoginAtMoment(false);
            return;
        }
        PushHelper.onPushMessage(getApplicationContext(), deviceToken);

    }

    public static HomeActivity getInstance() {
        return currentInstance;
    }


    /**
     * Each tab's tag is its title string, so findFragmentByTag(getString(R.string.home)) and the
     * like in this class depend on this naming. The five listeners assume exactly five tabs exist.
     */
    private void initTabs() {
        layoutInflater = LayoutInflater.from(this);
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(),
                R.id.realtabcontent);

        for (int i = 0, len = tabFragments.length; i < len; i++) {
            TabHost.TabSpec spec = tabHost.newTabSpec(getString(tabTitles[i])).setIndicator(buildTabView(i));
            tabHost.addTab(spec,
                    tabFragments[i], null);
        }

        // These listeners replace the default tab switching, so every tap goes through the select
        // methods and their pendingTab and skipTabClick checks.
        tabHost.getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectHomeTabFirst();
            }
        });
        tabHost.getTabWidget().getChildAt(1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectHomeTab();
            }
        });
        tabHost.getTabWidget().getChildAt(2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectDecorateTab();
            }
        });
        tabHost.getTabWidget().getChildAt(3).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectEasyBuyTab();
            }
        });
        tabHost.getTabWidget().getChildAt(4).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectMyHome();
            }
        });
        Intent i = getIntent();
        if (i.getBooleanExtra("gotoMyHome", false)) {
            selectMyHome();
        }
    }

    public static boolean isPaused() {
        return isPaused;
    }

    public static void setPaused(boolean isPaused) {
        HomeActivity.isPaused = isPaused;
    }



    /**
     * The link is consumed once; it is cleared even when empty so a later resume does not reopen
     * it.
     */
    private void jumpToUrl() {
        if (!TextUtils.isEmpty(pendingJumpUrl)) {
            AppUtil.handleAppScheme(this, pendingJumpUrl);
        }
        pendingJumpUrl = null;
    }

    /**
     * Non-numeric text throws NumberFormatException and an empty array throws an index exception.
     * The parsing callers catch both.
     */
    public static int parseTotalNum(String[] data) {
        if (data == null) {
            return 0;
        }
        return Integer.valueOf(data[0]);
    }


    /**
     * Only bag_status values 1 and 0 are stored; any other value leaves the stored status
     * unchanged. A bag_status of 1 also sets the pending popup flag and starts a coupon check once
     * the window is attached. After the error branch, the pending popup flag is off and the
     * status is 0, so no popup follows.
     */
    private void checkCouponStatus() {
        RequestParams params = new RequestParams();
        BaseApplication.httpUtils.send(HomeActivity.this, HttpRequest.HttpMethod.POST, "https://jia.mivara.com/apiv1/cash-coupon-bag/getStatus", params,
                new RequestCallBack<String>() {

                    @Override
                    public Object parseResponse(ResponseInfo<String> response) {
                        int status = 0;
                        try {
                            JSONObject obj = new JSONObject(response.result);

                            status = Integer.parseInt(obj.getString("bag_status"));
                            if (status == 1) {
                                App.userManager.setBagStatus(status);
                                App.userManager.setShowCouponWindow(true);
                                getWindow().getDecorView().post(() -> startCouponCheck());
                            } else if (status == 0) {
                                App.userManager.setBagStatus(status);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        return null;
                    }

                    @Override
                    public void onFailure(HttpException error, String s) {
                        App.userManager.setShowCouponWindow(false);
                        App.userManager.setBagStatus(0);
                        // A null message, an unknown host or a timeout gets the generic connection
                        // toast. Any other message is parsed as an ErrorData body.
                        if (s != null && !s.contains("java.net.UnknownHostException") && !s.contains("timed out")) {
                            Gson parser = new Gson();
                            Type type = new TypeToken<ErrorData>() {
                            }.getType();
                            try {
                                ErrorData errorData = parser.fromJson(error.getResult(), type);
                                new MessageToast(HomeActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(HomeActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                            }
                        } else {
                            new MessageToast(HomeActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);

                        }

                    }
                }
        );

    }

    private boolean sleepInFirst = false;

    private void initPushAgent() {
        if (App.pushAgent == null) {
            App.pushAgent = PushAgent.getInstance(getApplicationContext());
        }
    }

    /**
     * 更新底部未读消息红点，并刷新首页图标状态
     */
    public void refreshTabs(boolean hasNews) {
        if (hasNews) {
            if (!dotImage.isShown()) {
                dotImage.setVisibility(View.VISIBLE);
            }
        } else {
            if (dotImage.isShown()) {
                dotImage.setVisibility(View.GONE);
            }
        }
        NoticeManager nManager = NoticeManager.getInstance();
        boolean hasLogic = nManager != null ? (nManager.getNotice(Notice.NOTICE_ANNOUCE_VALUE) != null || nManager.getNotice(Notice.NOTICE_NOTIFY_VALUE) != null) : false;
        LiveCaseFragment caseF = (LiveCaseFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.home));
        if (hasLogic) {
            if (caseF != null) {
                caseF.highlightWelfareIcon();
            }
        } else {
            if (caseF != null) {
                caseF.resetWelfareIcon();
            }
        }
    }

    private NoticeManager noticeManager;


    /**
     * Coupon popup handshake, run off the UI thread. isCouponChecking becomes true here and is
     * cleared only by message 1, or when nothing is pending, so overlapping checks are dropped.
     */
    private Runnable couponRunnable = new Runnable() {
        @Override
        public void run() {
            if (isCouponChecking) {
                return;
            }
            isCouponChecking = true;
            if (App.userManager.isShowCouponWindow()) {
                uiHandler.sendEmptyMessage(0);
            } else {
                isCouponChecking = false;
            }
        }
    };

    private boolean isCouponChecking = false;

    /**
     * This handler is created during construction on the main thread, so messages run there.
     * Message 0 may show the popup, then a thread clears the pending flag and sends 1 to end the
     * check. So the popup is offered at most once per pending flag. A duplicate message 0 already
     * queued is ignored, and that later copy does the work.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (activityRef2.get() == null) {
                isCouponChecking = false;
                return true;
            }
            if (!isCouponChecking) {
                return true;
            }
            if (msg.what == 1) {
                isCouponChecking = false;
                return true;
            }
            if (uiHandler.hasMessages(0)) {
                return true;
            }
            if (tipPopup == null) {
                tipPopup = new CouponPopupWindow(HomeActivity.this, HomeActivity.this);
            }
            // The popup needs both the pending flag and a bag status of 1. The pending flag is
            // cleared either way.
            if (App.userManager.isShowCouponWindow() && App.userManager.getBagStatus() == 1) {
                tipPopup.showAtCenter(tabHost);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    App.userManager.setShowCouponWindow(false);
                    uiHandler.sendEmptyMessage(1);
                }
            }).start();
            return true;
        }
    });

    /**
     * Runs once per schedule. A guest who is not a WeChat user gets nothing, and a WeChat guest
     * starts at index 2. For logged-in users, a chain starts only at index 0, while none is in
     * flight (sleepInFirst) and while the activity is not paused. Nothing is fetched while
     * runningCount is -1, meaning offline.
     */
    class NoticeTask extends TimerTask {

        @Override
        public void run() {

            if (!App.userManager.isLoggedIn()) {
                if (!App.userManager.isThirdLogin()) {
                    return;
                }
                if (BaseApplication.runningCount != -1) {
                    noticePosition = 2;
                    fetchNotices(noticePosition, false);
                    return;
                }
            }
            if (BaseApplication.runningCount != -1) {
                try {
                    if (noticePosition == 0 && !sleepInFirst
                            && !isPaused) {
                        isFetching = true;
                        fetchNotices(noticePosition, false);
                    } else {
                        System.out
                                .println("waiting for next!--currentPosition="
                                        + noticePosition + ",sleepInFirst="
                                        + sleepInFirst + ",isPause="
                                        + isPaused);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private ChatCheckTask chatCheckTask = null;

    /**
     * Repeats every 3 s. It fetches only the index 3 count, and only when selectTab has marked the
     * activity foreground, the user is logged in, the device is online, and no sequential chain
     * holds isFetching.
     */
    class ChatCheckTask extends TimerTask {

        @Override
        public void run() {
            if (isForeground && App.userManager.isLoggedIn()) {
                if (BaseApplication.runningCount == -1) {

                } else {
                    if (!isFetching) {
                        fetchNotices(3, true);
                        System.out.println("checkNew chat");
                    }
                }
            }

        }

    }

    private WeakReference<HomeActivity> selfRef = null;

    /**
     * Called on every qualifying onResume. Each call queues another one-shot NoticeTask. The
     * repeating chat check is scheduled only once because chatCheckTask stays non-null.
     */
    private void startPolling() {
        isPaused = false;
        selfRef = new WeakReference<>(this);

        if (selfRef.get().pollTimer == null) {
            selfRef.get().pollTimer = new Timer();

        }
        selfRef.get().pollTimer.schedule(new NoticeTask(), 0); // 消息定时器
        if (chatCheckTask == null) {
            chatCheckTask = new ChatCheckTask();
            selfRef.get().pollTimer.schedule(chatCheckTask, 0, 3 * 1000); // Chat数量查询
        }

        if (!isLoadingNotice && dotImage == null) {
        }

    }

    private int noticePosition = 0;

    /**
     * activityRef must be set before initTabs, because selectTab skips setCurrentTab while it is
     * null, including for the "gotoMyHome" path.
     */
    private void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.home_activity);
        checkCouponStatus();

        activityRef = new WeakReference<Activity>(this);
        homeMain = findViewById(R.id.home_main);
        tabItemButton = findViewById(R.id.tab_item_btn);
        editBtnLeft = findViewById(R.id.edit_btn_left);
        tabItemRight = findViewById(R.id.tab_item_right);
        editBtnRight = findViewById(R.id.edit_btn_right);
        popupLayout = findViewById(R.id.rlPopup);
        noticeManager = new NoticeManager(HomeActivity.this);
        IntentFilter itFilter = new IntentFilter();
        // 网络状态
        itFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        if (networkReceiver == null) {
            networkReceiver = new ConnectivityReceiver();
        }
        registerReceiver(networkReceiver, itFilter);

        activityRef2 = new WeakReference<Activity>(HomeActivity.this);
        enableProcessEvent();
        updateNetworkState();

        initTabs();
        adjustTabWidth();
        currentInstance = this;
        initPushAgent();
        readJumpUrl(getIntent());
        AdManager.getInstance().fetchStartupAd(HomeActivity.this, null);
        if (!App.userManager.isLoggedIn()) {
            WeChatLoginManager.init(HomeActivity.this);
        }

        popupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupLayout.setVisibility(View.GONE);
            }
        });
        selectHomeTab();
    }
    public static void setInstance(HomeActivity instance) {
        currentInstance = instance;
    }

    /**
     * The popup is anchored to tabHost, which is attached by this point. startCouponCheck returns
     * early while a check is running.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        startCouponCheck();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(savedInstanceState);
    }

    /**
     * selfRef is set only by startPolling; if polling never ran, pollTimer was never created here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (selfRef != null && selfRef.get() != null) {
            if (selfRef.get().pollTimer != null) {
                selfRef.get().pollTimer.cancel();
                selfRef.get().pollTimer = null;
            }
        }
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }

    /**
     * The first back press shows a hint and opens a 3000 ms window by setting App's foreground
     * flag. A back press inside that window launches the home screen instead.
     * Each first press cancels the previous reset.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!App.getForeground()) {
                App.setForeground(true);
                new MessageToast(this, "再按一次返回桌面", Toast.LENGTH_LONG);
                if (idleTimer != null) {
                    if (pendingTimerTask != null) {
                        pendingTimerTask.cancel();
                    }
                    pendingTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            App.setForeground(false);
                        }
                    };
                    idleTimer.schedule(pendingTimerTask, 3000);
                    return true;
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The extra is read before super so the following onResume sees it in jumpToUrl.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        readJumpUrl(intent);
        super.onNewIntent(intent);
    }

    private void readJumpUrl(Intent intent) {
        pendingJumpUrl = intent.getStringExtra("jump");
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterCallbackReceiver();
        isPaused = true;
        MobclickAgent.onPause(this);
        markBackground();
    }

    /**
     * homeMain is hidden before super.onResume. A pending tab replaces polling and the jump link
     * for this resume.
     */
    @Override
    public void onResume() {
        if (homeMain != null) {
            if (homeMain.isShown()) {
                homeMain.setVisibility(View.GONE);
            }
        }
        super.onResume();

        resumePush();
        if (pendingTab >= 0) {
            handlePendingTab();
            MobclickAgent.onResume(this);
        } else {
            if (App.userManager.isLoggedIn()) {
                startPolling();
                // For logged-in users the gift link opens once, as reading the flag clears it.
                // Guests only have the flag cleared.
                if (App.userManager.consumeGotoGift()) {
                    AppUtil.handleAppScheme(HomeActivity.this, AppUtil.SCHEME_DECORATION_GIFT);
                }
            } else {
                if (App.userManager.isThirdLogin()) {
                    startPolling();
                }
                if (App.userManager.consumeGotoGift()) {
                    App.userManager.setGotoGift(false);
                }
            }

            jumpToUrl();
            MobclickAgent.onResume(this);
        }
    }



    /**
     * pendingTab is cleared before dispatching because every select method except selectMyHome
     * does nothing unless pendingTab is TAB_NONE. Reading it into target first keeps the requested
     * value.
     */
    private void handlePendingTab() {
        App.NO_VALUE = 0;
        int target = pendingTab;
        pendingTab = -1;
        switch (target) {
            case TAB_HOME:
                selectHomeTabFirst();
                break;
            case TAB_CASE:
                selectHomeTab();
                break;
            case TAB_DECORATE:
                selectDecorateTab();
                break;
            case TAB_EASY_BUY:
                selectEasyBuyTab();
                break;
            case TAB_MY_HOME:
                selectMyHome();
                break;
            case TARGET_ANSWER:
                selectCaseTab();
                break;
            case TARGET_ISSUE:
                selectCase();
                break;
            default:
                break;
        }
    }

    /**
     * While this is not TAB_NONE, tab taps other than my home are ignored until onResume
     * dispatches it.
     */
    private int pendingTab = TAB_NONE;

    public void selectCaseTab() {
        if (pendingTab == TAB_NONE) {
            App.NO_VALUE = 1;
            selectTab(TAB_DECORATE);
            hideEditButton();
        }
    }

    @Override
    public void onDetail() {
        new Thread(() -> {
            App.userManager.setShowCouponWindow(false);
        }).start();

        String url = "https://jia.mivara.com/coupon/list2?uid=" + (App.userManager.getUid() != null&&!TextUtils.isEmpty(App.userManager.getUid()) ? App.userManager.getUid() : "0");


        DeyiUtils.openWebPage(HomeActivity.this, url, "新人大礼包", true);


        overridePendingTransition(
                R.anim.slide_in_from_right, R.anim.no_ani
        );
    }

    @Override
    public void onCancel() {
        new Thread(() -> {
            App.userManager.setShowCouponWindow(false);
        }).start();
    }

    public void showAnswerTab() {
        if (pendingTab == TAB_NONE) {
            decorateTabText.setText(R.string.isay);
            tabItemButton.setVisibility(View.VISIBLE);
        }
    }

    public void selectHomeTab() {
        if (pendingTab == TAB_NONE) {
            App.NO_VALUE = 0;
            selectTab(TAB_CASE);
        }
    }

    public boolean isHomeMainShown() {
        return homeMain.isShown();
    }


    public int getCurrentTab() {
        return tabHost.getCurrentTab();
    }

    public void addListener(Refreshable listener) {
        if (listener != null) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void resetNoticePosition() {
        noticePosition = 0;
    }

    public void hideEditButton() {

        decorateTabText.setText(R.string.decorate);
        tabItemButton.setVisibility(View.GONE);

    }

    /**
     * skipTabClick is consumed by exactly one tap, even while a tab is pending.
     */
    public void selectEasyBuyTab() {
        if (skipTabClick) {
            skipTabClick = false;
            return;
        }
        if (pendingTab == TAB_NONE) {
            App.NO_VALUE = 0;
            selectTab(TAB_EASY_BUY);
        }
    }

    public void selectDecorateTab() {
        if (pendingTab == TAB_NONE) {
            App.NO_VALUE = 0;
            selectTab(TAB_DECORATE);
            showAnswerTab();
        }
    }

    public void selectHomeTabFirst() {
        if (pendingTab == TAB_NONE) {
            App.NO_VALUE = 0;
            selectTab(TAB_HOME);
        }
    }

    /**
     * Unlike the other select methods, this ignores pendingTab. Its App.NO_VALUE is read when
     * request code 28 returns.
     */
    public void selectMyHome() {
        App.NO_VALUE = TAB_MY_HOME;
        selectTab(TAB_MY_HOME);
    }

    public void selectCase() {
        if (pendingTab == TAB_NONE) {
            App.NO_VALUE = TAB_DECORATE;
            selectTab(TAB_DECORATE);
            hideEditButton();
        }
    }

    public void setPendingTab(int tab) {
        pendingTab = tab;
    }

    /**
     * 按位置依次加载各类消息数
     */
    public void fetchNotices(final int position, final boolean isOpen) {
        if (!App.userManager.isLoggedIn() && !App.userManager.isThirdLogin()) {
            isFetching = false;
            return;
        }
        int currentPosition = noticePosition;
        String[] urls = Notice.urls;
        if (currentPosition > urls.length - 1 && !isOpen) {
            noticePosition = 0;
            isFetching = false;
            return;
        }
        // sleepInFirst marks that a chain began at index 0. NoticeTask will not start a second
        // chain until onNoticeLoaded clears it.
        if (currentPosition == 0 && !isOpen) {
            sleepInFirst = true;
        }
        // 请求数据
        RequestParams params = new RequestParams();
        if (position == 4) {// 所有消息加载
            params.addBodyParameter("fromwhere", "all");
        }
        if (App.userManager.isLoggedIn() || App.userManager.isThirdLogin()) {
            params.addBodyParameter("uid", App.userManager.getUid());
        }
        if (position == 3) {
            params.addBodyParameter("ver", "3");
        }
        params.addBodyParameter("roleid", String.valueOf(1));
        params.addBodyParameter("union_id", App.userManager.getUnionId());
        BaseApplication.httpUtils.send(HomeActivity.this, HttpRequest.HttpMethod.POST, urls[position],
                params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(
                            HttpException error,
                            String s) {
                        System.out.println(error.getResult() + ",s="
                                + s);
                        onNoticeLoaded(position, null, isOpen);

                    }

                    @Override
                    public Object parseResponse(
                            ResponseInfo<String> response) {
                        Gson parser = new Gson();
                        System.out
                                .println("currentPosition=" + position
                                        + ","
                                        + response.result);
                        try {
                            if (!response.result.contains("total_num")) {
                                Type type = new TypeToken<String[]>() {
                                }.getType();
                                Notice notice = new Notice();
                                String[] data = parser.fromJson(
                                        response.result, type
                                );
                                if (data != null && data.length >= 0
                                        && Integer.valueOf(data[0]) > 0) {
                                    notice.setTotal_num(parseTotalNum(data));
                                } else {
                                    notice.setTotal_num(0);
                                }
                                return notice;
                            } else {
                                Type type = new TypeToken<Notice>() {
                                }.getType();
                                Notice notice = parser.fromJson(
                                        response.result, type
                                );
                                notice.getTotal_num();
                                return notice;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }

                    }

                    @Override
                    public void onResult(Object result) {
                        onNoticeLoaded(position, result, isOpen);
                    }
                }
        );

    }

    /**
     * belongTo is set only for positions 0 to 4; any other position keeps what the Notice already
     * had. Null results and NoticeManager exceptions are dropped.
     */
    public static void deliverNotice(int currentPosition, Object result) {
        if (result != null) {
            Notice notice = (Notice) result;
            switch (currentPosition) {
                case 0:
                    notice.setBelongTo(0);
                    break;
                case 1:
                    notice.setBelongTo(1);
                    break;
                case 2:
                    notice.setBelongTo(2);
                    break;
                case 3:
                    notice.setBelongTo(3);
                    break;
                case 4:
                    notice.setBelongTo(4);
                    break;
                default:
                    break;

            }
            try {
                NoticeManager nManager = NoticeManager.getInstance();
                if (nManager != null) {
                    nManager.updateNotice(notice);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 通知个各界面去刷新消息
     */
    public void refreshTrends(boolean hasValue) {
        isLoadingNotice = true;
        // 我的家
        final MyHomeFragment1 myHomeFragment = (MyHomeFragment1) getSupportFragmentManager()
                .findFragmentByTag(getString(R.string.my_home));
        if (myHomeFragment != null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    myHomeFragment.notifyData();
                    isLoadingNotice = false;
                }
            });
        }

        // 易购
        final BuyDetailFragment easyFragment = (BuyDetailFragment) getSupportFragmentManager()
                .findFragmentByTag(getString(R.string.easy_buy));
        if (easyFragment != null) {
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    easyFragment.updateChatBadge();
                    isLoadingNotice = false;
                }
            });
        }

        // Null entries are collected and removed after the loop so the list is not modified while
        // being indexed.
        ArrayList<Refreshable> removingList = new ArrayList<HomeActivity.Refreshable>();
        for (int i = 0; i < listeners.size(); i++) {
            Refreshable listener = listeners.get(i);
            if (listener != null) {
                listener.refresh();
            } else {
                removingList.add(listener);
            }
        }
        if (removingList.size() > 0) {
            for (int i = 0; i < removingList.size(); i++) {
                listeners.remove(removingList.get(i));

            }
        }
        refreshTabs(hasValue);

    }

    /**
     * 消息数据加载完成回调
     */
    private void onNoticeLoaded(int currentPosition, Object result, boolean isOpen) {
        if (sleepInFirst) {
            sleepInFirst = false;
        }
        if (result != null) {
            Notice notice = (Notice) result;
            switch (currentPosition) {
                case 0:
                    notice.setBelongTo(0);
                    break;
                case 1:
                    notice.setBelongTo(1);
                    break;
                case 2:
                    notice.setBelongTo(2);
                    break;
                case 3:
                    notice.setBelongTo(3);
                    break;
                case 4:
                    notice.setBelongTo(4);
                    break;
                default:
                    break;

            }
            try {
                if (noticeManager != null) {
                    noticeManager.updateNotice(notice);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Logged-in users, and guests who are not WeChat users, continue index by index. A WeChat
        // guest's chain ends after one extra isOpen request for position 4, which does not advance
        // noticePosition.
        if (App.userManager.isLoggedIn() || !App.userManager.isThirdLogin()) {
            if (!isOpen) {
                fetchNotices(++noticePosition, false);
            }
        } else {
            if (!isOpen) {
                fetchNotices(4, true);
            }
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses a running instance, which then receives onNewIntent.
     */
    public static void restartHome(Context context) {
        Intent i = new Intent(context, HomeActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra(EXTRA_FORCE_RELOAD, true);
        i.setAction(ACTION_SWITCH_BANKUAI);
        context.startActivity(i);
    }

    /**
     * Tapping easy buy again while it is current resets it to its first inner tab. Only the
     * decorate tab keeps the edit button. Case, decorate and my home count as foreground for
     * ChatCheckTask. No switch happens while the activity is finishing.
     */
    private void selectTab(int index) {
        final BuyDetailFragment f = (BuyDetailFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.easy_buy));
        if (tabHost.getCurrentTab() == index && index == TAB_EASY_BUY && f != null) {
            f.resetToFirstTab();
        }

        if (index != TAB_DECORATE) {
            hideEditButton();
        }
        if (index == TAB_CASE || index == TAB_DECORATE || index == TAB_MY_HOME) {
            markForeground();
        } else {
            markBackground();
        }
        if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
            try {
                tabHost.setCurrentTab(index);
            } catch (Exception e) {
            }
        }


    }

    public void showTabHost() {
        tabHost.setVisibility(View.VISIBLE);
    }

    public void hideTabHost() {
        tabHost.setVisibility(View.GONE);
    }

    public void showHomeMain() {
        homeMain.setVisibility(View.VISIBLE);
    }

    public void hideHomeMain() {
        homeMain.setVisibility(View.GONE);
    }

    public void showPopup() {
        popupLayout.setVisibility(View.VISIBLE);
    }



    /**
     * Besides the view, this captures the my home badge and the decorate label, which
     * showAnswerTab and hideEditButton change later.
     */
    private View buildTabView(int i) {
        View view = layoutInflater.inflate(R.layout.tab_item, null);
        TextView btn = (TextView) view.findViewById(R.id.tab_item_btn);
        ViewUtils.setSecondaryTypeface(new TextView[]{btn});
        btn.setText(tabTitles[i]);
        btn.setCompoundDrawablesWithIntrinsicBounds(0, tabIcons[i], 0, 0);
        if (i == TAB_MY_HOME) {
            dotImage = (ImageView) view.findViewById(R.id.dot);
        }
        if (i == TAB_DECORATE) {
            decorateTabText = btn;
        }
        return view;
    }

    /**
     * Guests of both kinds go to login. The ActivityStack check keeps a second editor from being
     * stacked.
     */
    public void goToAnswerEdit(View v) {
        App.NO_VALUE = 0;
        if (!App.userManager.isThirdLogin() && !App.userManager.isLoggedIn()) {
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_from_right,
                    R.anim.no_ani);
        } else {
            if (!ActivityStack.getInstance().containsActivity(
                    IWantToAnswerActivity.class)) {
                Intent i = new Intent(this, IWantToAnswerActivity.class);
                startActivityForResult(i, 52);
                overridePendingTransition(R.anim.slide_in_from_right,
                        R.anim.no_ani);
            }
        }
    }

    public void goToEdit(View v) {
        App.NO_VALUE = 0;
        if (!App.userManager.isLoggedIn() && !App.userManager.isThirdLogin()) {
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_from_right,
                    R.anim.no_ani);
        } else {
            if (!ActivityStack.getInstance().containsActivity(
                    IssueTopicActivity.class)) {
                Intent issueIntent = new Intent(this, IssueTopicActivity.class);
                issueIntent.putExtra("issue_type", DataIssue.newIssue("homerec_type", null, null));
                startActivityForResult(issueIntent, 8);
                overridePendingTransition(R.anim.slide_in_from_right,
                        R.anim.no_ani);
            }

        }

    }

    /**
     * Guests bind right away. For logged-in users, binding follows the profile request, except
     * after a null error message, an unknown host or a timeout, when no bind happens on this
     * resume.
     */
    public void resumeWithToken(final String deviceToken) {
        if (!App.userManager.isLoggedIn()) {
            ensurePushToken(deviceToken);
        } else {
            RequestParams params = new RequestParams();
            params.addBodyParameter("uid", App.userManager.getUid());
            BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                    "https://jia.mivara.com/apiv1/roleuser/read", params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(
                                HttpException error,
                                String s) {
                            if (s != null && !s.contains("java.net.UnknownHostException") && !s.contains("timed out")) {
                                ensurePushToken(deviceToken);
                                Gson parser = new Gson();
                                Type type = new TypeToken<ErrorData>() {
                                }.getType();
                                try {
                                    ErrorData errorData = parser.fromJson(error.getResult(), type);
                                    new MessageToast(HomeActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    new MessageToast(HomeActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                                }
                            } else {
                                new MessageToast(HomeActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                            }

                        }

                        @Override
                        public void onResult(Object userData) {
                            if (userData == null) {
                                new MessageToast(HomeActivity.this, getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
                            }
                            ensurePushToken(deviceToken);

                        }

                        @Override
                        public Object parseResponse(ResponseInfo<String> response) {
                            Type type = new TypeToken<UserData>() {
                            }.getType();
                            UserData userData = null;
                            try {
                                userData = (UserData) DataUtil.fromJson(response.result, type);
                                if (userData != null) {
                                    App.userManager.setUnionId(userData.getUnion_id());
                                    userData.setTimeTag(SystemClock.elapsedRealtime());
                                    String apiBase = "https://jia.mivara.com/apiv1/roleuser/read";
                                    App.userManager.setObject(apiBase, userData, type);
                                    App.userManager.setUsername(userData.getUsername());
                                    String mOrder = App.userManager.getOrderProgress();
                                    if (TextUtils.isEmpty(mOrder)
                                            && !mOrder.equals("已竣工")) {
                                        App.userManager
                                                .setOrderProgress(AppUtil.getStageName(userData
                                                        .getOrder_progress())
                                                );

                                    }
                                    String deploy_progress = App.userManager.getDeployProgress();

                                    if (TextUtils.isEmpty(deploy_progress)
                                            && !deploy_progress.equals("已竣工")) {
                                        App.userManager
                                                .setDeployProgress(userData.getDeploy_progress()
                                                );
                                    }
                                    String mDesign = userData
                                            .getDesign_progress_id();
                                    // An empty design_progress_id, or one equal to "0" or "4",
                                    // clears the stored design progress.
                                    if (!TextUtils.isEmpty(mDesign)
                                            && !mDesign.equals("0")
                                            && !mDesign.equals("4")) {
                                        App.userManager
                                                .setDesignProgress(userData.getDesign_progress()
                                                );
                                    } else {
                                        App.userManager.setDesignProgress("");
                                    }
                                    App.userManager
                                            .setUsergroupId(userData.getUsergroup_id());

                                }
                                System.out.println("mPush =="
                                        + userData.getUsername());


                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(HomeActivity.this, getResources().getString(R.string.pars_data_error), Toast.LENGTH_LONG);
                            }
                            return userData;
                        }
                    }
            );
        }
    }

    public void startCouponCheck() {
        if (isCouponChecking) {
            return;
        }
        new Thread(couponRunnable).start();

    }

    public void removeListener(Refreshable l) {
        if (l != null) {
            if (listeners.contains(l)) {
                listeners.remove(l);
            }
        }
    }

    /**
     * 8 returns from goToEdit and refreshes the decorate list unless cancelled. 28 selects my home
     * when App.NO_VALUE is TAB_MY_HOME, decorate for any other value, and tab 0 for guests. 14
     * reloads my home according to the login kind.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 8:
                if (resultCode == RESULT_CANCELED) {
                    return;
                }
                TrendsListFragment fragment = (TrendsListFragment) getSupportFragmentManager()
                        .findFragmentByTag(getString(R.string.decorate));
                fragment.refreshTrends(false);
                break;
            case 28: {
                if (App.userManager.isLoggedIn()) {
                    if (App.NO_VALUE == TAB_MY_HOME) {
                        tabHost.setCurrentTab(TAB_MY_HOME);
                    } else if (App.NO_VALUE > 1) {
                        tabHost.setCurrentTab(TAB_DECORATE);
                    } else if (App.NO_VALUE >= 0) {
                        tabHost.setCurrentTab(TAB_DECORATE);
                    } else {
                        tabHost.setCurrentTab(TAB_DECORATE);
                    }
                } else {
                    tabHost.setCurrentTab(0);
                }
            }
            break;
            case 14: {
                if (data != null) {
                    MyHomeFragment1 fg = (MyHomeFragment1) getSupportFragmentManager().findFragmentByTag(getString(R.string.my_home));
                    if (fg != null) {
                        if (App.userManager.isLoggedIn()) {
                            fg.loadData();
                        } else if (App.userManager.isThirdLogin()) {
                            fg.loadWxData();
                        }
                    }
                }
            }
            break;
            case 49: {
                if (data != null) {
                    isPraise = data.getStringExtra("isPraise");
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * refreshTrends holds listeners strongly, so callers should call removeListener when done.
     */
    public interface Refreshable {
        void refresh();
    }
}
