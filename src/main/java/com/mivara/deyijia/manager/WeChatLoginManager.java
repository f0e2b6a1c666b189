/*
 * Drives WeChat sign-in: login sends an authorization request through the WeChat SDK, and the code
 * that comes back goes to fetchAccessToken, which chains to fetchWeChatUserInfo, then
 * registerWeChatUser, then fetchRoleUser, ending in navigateAfterLogin. Each network step parses
 * and persists its data through App.userManager in parseResponse, and onResult treats that
 * returned value as the signal to start the next step or to report failure and call release. All
 * state is static and shared: the single instance holds the listener, token and user data, while
 * context, fromHome, loggingIn, handler and thread steer and guard the flow. init reloads a saved
 * token on a background thread and checks whether it needs refreshing. release clears the
 * per-attempt state so a new login can start.
 */
package com.mivara.deyijia.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.CrowdFundingActivity;
import com.mivara.deyijia.activity.GoodsCategoryListActivity;
import com.mivara.deyijia.activity.GoodsDetailsActivity;
import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.activity.JumpActivity;
import com.mivara.deyijia.activity.LoginActivity;
import com.mivara.deyijia.activity.MerchantDetailActivity;
import com.mivara.deyijia.activity.OrderDetailActivity;
import com.mivara.deyijia.activity.ProcurementBillActivity;
import com.mivara.deyijia.activity.SceneBillActivity;
import com.mivara.deyijia.activity.ShoppingCartActivity;
import com.mivara.deyijia.activity.StrategyWebViewActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.UserData;
import com.mivara.deyijia.data.WXTokenData;
import com.mivara.deyijia.data.WXUserData;
import com.mivara.deyijia.share.SharePopupWindow;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.MessageToast;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

/**
 * WeChat login manager.
 */
public class WeChatLoginManager{
    /**
     * Persistence key for the saved token, also sent as the state value of the authorization
     * request in login.
     */
    public static String tokenKey = "wechat_sdk_login";
    /**
     * Key under which the WeChat user data is saved after a user-info fetch and read back in init.
     */
    public static String userKey = "wechat_sdk_login";
    public static String thirdLoginAction = "toLoginByThird";
    /**
     * Gson type used to parse the token JSON and to store and reload the token object.
     */
    private static Type tokenType = new TypeToken<WXTokenData>() {
    }.getType();
    private static Type userType = new TypeToken<WXUserData>() {
    }.getType();
    /**
     * Shared holder for the listener and the token and user data. It is created lazily by init or
     * login, and release never clears it.
     */
    private static WeChatLoginManager instance;
    /**
     * Screen the login flow returns to. It is set to the top activity while user data is parsed,
     * read by navigateAfterLogin, and nulled by release.
     */
    private static Context context;
    /**
     * Handler created in init. Its callback runs the token refresh once, then clears this field,
     * so the next init builds a new one.
     */
    private static Handler handler;
    /**
     * Background thread that loads the saved token and user data. release and init interrupt it
     * before dropping the reference.
     */
    private static Thread thread;
    /**
     * Context held weakly from the first init call; the handler skips the refresh once it has been
     * collected.
     */
    private static WeakReference<Context> contextRef;
    /**
     * Guards fetchAccessToken against a second concurrent exchange. Only release and the
     * empty-code path reset it.
     */
    private static boolean loggingIn;
    /**
     * Chooses the home-tab branch of navigateAfterLogin; release resets it to false.
     */
    private static boolean fromHome;

    /**
     * Callbacks for the caller of login. onLoginStart can fire twice per attempt, once in login
     * and again in fetchAccessToken.
     */
    public interface LoginListener {
        /**
         * Called before login.
         */
        void onLoginStart();

        /**
         * Called on login fail.
         */
        void onLoginFailed();

        /**
         * Called with the WeChat user information.
         *
         * @param userData the wechat user information data
         */
        void onUserInfo(WXUserData userData);
    }

    /**
     * Set only by login when it is given a listener; release drops it, so later failures in the
     * chain notify nobody.
     */
    private LoginListener listener;
    /**
     * Token from the code exchange or a refresh, stamped with its access time in seconds and
     * persisted under tokenKey.
     */
    private WXTokenData tokenData;
    /**
     * WeChat profile from the user-info call or restored in init; saveWeChatUser copies its fields
     * into the user manager.
     */
    private WXUserData userData;

    /**
     * Fetch the user role.
     *
     * @param userData the WeChat user information data
     */
    public static void fetchRoleUser(final WXUserData userData) {
        // Sends only the uid stored by finishLogin, so this runs after registration has produced a
        // uid.
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", App.userManager.getUid());
        // Both onFailure and onResult call navigateAfterLogin, so navigation proceeds whether or
        // not the role lookup succeeds.
        BaseApplication.httpUtils.send(context, HttpRequest.HttpMethod.POST, "https://api.homeapp.example/apiv1/roleuser/read", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        navigateAfterLogin(userData);
                        LogUtils.e(String.valueOf(error.getExceptionCode()));
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> response) {
                        // This local UserData shadows the WXUserData parameter; the callbacks
                        // below still pass the parameter on.
                        Type type = new TypeToken<UserData>() {
                        }.getType();
                        try {
                            UserData userData = DataUtil.fromJson(response.result, type);
                            // A null parse still returns true; only an exception makes the result
                            // false, and onResult ignores the value either way.
                            if (userData != null) {
                                App.userManager.setUnionId(userData.getUnion_id());
                                App.userManager.setUsername(userData.getUsername());
                                App.userManager.setUsergroupId(userData.getUsergroup_id());
                                //订单进度
                                String orderProgress = App.userManager.getOrderProgress();
                                // Progress is written only when the stored value is empty, so a
                                // progress that is already saved is not overwritten here.
                                if (TextUtils.isEmpty(orderProgress)) {
                                    if (!orderProgress.equals("已竣工")) {
                                        App.userManager.setOrderProgress(AppUtil.getStageName(userData.getOrder_progress()));
                                    }
                                }
                                //施工
                                String deployProgress = App.userManager.getDeployProgress();
                                if (TextUtils.isEmpty(deployProgress)) {
                                    if (!deployProgress.equals("已竣工")) {
                                        App.userManager.setDeployProgress(userData.getDeploy_progress());
                                    }
                                }
                                //设计
                                String design_progress_id = userData.getDesign_progress_id();
                                // An empty design progress id, "0" or "4" stores an empty design
                                // progress; any other id stores the server's text.
                                if (TextUtils.isEmpty(design_progress_id) ||
                                        design_progress_id.equals("0") ||
                                        design_progress_id.equals("4")) {
                                    App.userManager.setDesignProgress("");
                                } else {
                                    App.userManager.setDesignProgress(userData.getDesign_progress());
                                }

                                // elapsedRealtime counts from boot, so this tag is only comparable
                                // with other readings taken before a reboot.
                                userData.setTimeTag(SystemClock.elapsedRealtime());
                                // Caches the whole record under the request path, so readers look
                                // it up by that same string.
                                App.userManager.setObject("https://api.homeapp.example/apiv1/roleuser/read", userData, type);
                            }
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                    }

                    @Override
                    public void onResult(Object result) {
                        // Passes the outer WeChat user, not the role record parsed above.
                        navigateAfterLogin(userData);
                    }
                });
    }

    /**
     * Must be set before the chain reaches navigateAfterLogin; release resets it to false after
     * every attempt.
     */
    public static void setFromHome(boolean fromHome) {
        WeChatLoginManager.fromHome = fromHome;
    }

    /**
     * Save the WeChat user information.
     */
    public static void saveWeChatUser() {
        // Runs the writes off the calling thread. Callers do not wait for it, so navigation may
        // read the manager before these writes finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                App.userManager.setThirdLogin(true);
                // The third-login flag is set even when no WeChat user is held; profile fields are
                // copied only when one exists.
                if (instance != null && instance.userData != null) {
                    App.userManager.setHead(instance.userData.getHeadimgurl());
                    App.userManager.setUnionId(instance.userData.getUnionid());
                    App.userManager.setRoleId(String.valueOf(1));
                    App.userManager.setUsername(instance.userData.getNickname());
                }
            }
        }).start();
    }

    /**
     * Register the WeChat user.
     *
     * @param userData the WeChat user information data
     */
    public static void registerWeChatUser(final WXUserData userData) {
        // Posts the WeChat profile to the server, which answers with a uid wrapped in brackets.
        RequestParams params = new RequestParams();
        params.addBodyParameter("union_id", userData.getUnionid());
        params.addBodyParameter("open_id", userData.getOpenid());
        params.addBodyParameter("nickname", userData.getNickname());
        params.addBodyParameter("sex", userData.getSex());
        params.addBodyParameter("language", userData.getCountry());
        params.addBodyParameter("city", userData.getCity());
        params.addBodyParameter("province", userData.getProvince());
        params.addBodyParameter("country", userData.getCountry());
        params.addBodyParameter("headimgurl", userData.getHeadimgurl());

        System.out.println("union_id=" + userData.getUnionid() + ",open_id=" + userData.getOpenid() + ",nickname=" + userData.getNickname() +
                ",sex=" + userData.getSex() + ",language=" + userData.getCountry() + ",city=" + userData.getCity() + ",province=" + userData.getProvince() +
                ",country=" + userData.getCountry() + ",headimgurl=" + userData.getHeadimgurl() + ",union_id=" + userData.getUnionid());
        BaseApplication.httpUtils.send(context, HttpRequest.HttpMethod.POST, "https://api.homeapp.example/apiv1/roleuser-weixin/create", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed registration still navigates, keeping the user as a WeChat-only login.
                navigateAfterLogin(userData);
                if (msg != null && !msg.contains("java.net.UnknownHostException") && msg.contains("timed out")) {
                }
            }

            @Override
            public Object parseResponse(ResponseInfo<String> response) {

                // With no instance the method returns false, so onResult falls back to
                // navigateAfterLogin.
                if (instance != null) {
                    instance.userData = userData;
                    if (instance.userData != null) {
                        App.userManager.setObject(userKey, instance.userData, userType);
                    }
                    // Refreshes context to the current top activity, which decides the branch
                    // taken in navigateAfterLogin.
                    context = ActivityStack.getInstance().getTopActivity();
                    String uid = response.result;
                    // Strips the brackets: "[42]" becomes "42", parses to 42 and completes the
                    // login; "[]" becomes empty and yields false.
                    uid = uid.replace("[", "");
                    uid = uid.replace("]", "");
                    if (!TextUtils.isEmpty(uid)) {
                        int id = Integer.valueOf(uid);
                        // Accepts any id of 1 or more; 0 or a negative id falls through to false.
                        if (id > 1 || id == 1) {
                            finishLogin(uid);
                            return true;
                        }
                    }
                }

                return false;
            }

            @Override
            public void onResult(Object result) {
                // The value comes from parseResponse above, which returns only true or false.
                boolean bindSuccess = (boolean) result;
                if (bindSuccess) {
                    fetchRoleUser(userData);
                } else {
                    navigateAfterLogin(userData);
                }
            }
        });
    }

    /**
     * Finish the WeChat login.
     *
     * @param uid the server's answer: the user's uid
     */
    public static void finishLogin(String uid) {
        // Resets the home notice position first, so HomeActivity must already have an instance.
        HomeActivity.getInstance().resetNoticePosition();
        // Clears the WeChat-only markers because the account now has a server uid; a role id of 1
        // is set as in the other login paths.
        App.userManager.setThirdLogin(false);
        App.userManager.setHead(null);
        App.userManager.setUid(uid);
        App.userManager.setRoleId(String.valueOf(1));
        App.userManager.setLogin(true);
    }

    /**
     * Asks the package manager for the WeChat package; a lookup failure leaves packageInfo null
     * and yields false.
     */
    private static boolean isWeChatInstalled(Context context) {
        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Undoes the WeChat-only session fields on a background thread. The uid and login flag are
     * left as they are.
     */
    public static void resetUserSession() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HomeActivity.getInstance().resetNoticePosition();
                App.userManager.setThirdLogin(false);
                App.userManager.setUnionId(null);
                App.userManager.setHead(null);
                App.userManager.setRoleId(String.valueOf(1));
            }
        }).start();
    }

    /**
     * Ends an attempt: drops the context, listener, weak context and handler, interrupts any
     * loader thread and clears loggingIn. The instance and its token and user data are kept.
     */
    public static void release() {
        context = null;
        fromHome = false;
        if (instance != null) {
            instance.listener = null;
        }
        if (contextRef != null) {
            contextRef.clear();
        }
        handler = null;
        // The finally block clears the field even if interrupt throws.
        if (thread != null) {
            try {
                thread.interrupt();
            } finally {
                thread = null;
            }
        }
        loggingIn = false;
    }

    /**
     * Fetch the access token by code.
     * <p/>
     * Fetch the wechat token data and wechat user information data after got the access token.
     * </p>
     *
     * @param code the WeChat authorization callback code
     */
    public static void fetchAccessToken(String code) {
        // A call while an exchange is running returns at once, so duplicate codes are ignored
        // until release.
        if (loggingIn) {
            return;
        } else {
            loggingIn = true;
        }

        if (instance != null && instance.listener != null) {
            instance.listener.onLoginStart();
        }

        // An empty code fails at once. release runs only when a listener exists, but loggingIn is
        // cleared either way.
        if (TextUtils.isEmpty(code)) {
            if (instance != null && instance.listener != null) {
                instance.listener.onLoginFailed();
                release();
            }
            loggingIn = false;
            return;
        }

        // Builds the authorization-code exchange request from the app id and secret held by
        // SharePopupWindow.
        StringBuffer sb = new StringBuffer("https://api.weixin.qq.com/sns/oauth2/access_token?");
        sb.append("appid=");
        sb.append(SharePopupWindow.wxAppId);
        sb.append("&secret=");
        sb.append(SharePopupWindow.wxAppSecret);
        sb.append("&code=");
        sb.append(code);
        sb.append("&grant_type=authorization_code");
        // The URL carries the app secret and the auth code, so it is not printed
        System.out.println("getWxAcceccToken");

        BaseApplication.httpUtils.send(HttpRequest.HttpMethod.GET, sb.toString(), new RequestCallBack<String>() {
            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                //解析数据
                Log.e("test",response.toString()+"====");
                try {
                    // A parse exception leaves tokenData null, which onResult treats as a failed
                    // login.
                    instance.tokenData = (WXTokenData) DataUtil.fromJson(response.result, tokenType);
                } catch (Exception e) {
                    e.printStackTrace();
                    instance.tokenData = null;
                }

                if (instance.tokenData != null) {
                    // Stamps the time the token was obtained, in seconds, which refreshAccessToken
                    // later compares with expires_in.
                    instance.tokenData.setAccessTime(System.currentTimeMillis() / 1000);
                    App.userManager.setObject(tokenKey, instance.tokenData, tokenType);
                }

                // Returns the token object, or null on failure, for onResult to branch on.
                return instance.tokenData;
            }


            @Override
            public void onFailure(HttpException error, String msg) {
            }

            @Override
            public void onResult(Object result) {
                // A token moves on to the profile request; null reports failure and ends the
                // attempt.
                if (result != null) {
                    fetchWeChatUserInfo();
                } else {
                    if (instance.listener != null) {
                        instance.listener.onLoginFailed();
                    }
                    release();
                }
            }

        });
    }

    /**
     * Request to get the WeChat user api.
     */
    private static void fetchWeChatUserInfo() {
        // With no instance the chain stops silently, without reporting failure or calling release.
        if (instance == null) {
            return;
        }
        // Needs the token from fetchAccessToken or a refresh; an empty access token ends the
        // attempt as a failure.
        if (TextUtils.isEmpty(instance.tokenData.getAccess_token())) {
            if (instance.listener != null) {
                instance.listener.onLoginFailed();
            }
            release();
            return;
        }

        // Requests the profile with the access token and openid from the saved token.
        StringBuffer sb = new StringBuffer("https://api.weixin.qq.com/sns/userinfo?access_token=");
        sb.append(instance.tokenData.getAccess_token());
        sb.append("&openid=");
        sb.append(instance.tokenData.getOpenid());
        // The URL carries the access token, so it is not printed
        System.out.println("getWxUserInfo");
        BaseApplication.httpUtils.send(HttpRequest.HttpMethod.GET, sb.toString(), new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed profile request reports failure and ends the attempt.
                if (instance != null && instance.listener != null) {
                    instance.listener.onLoginFailed();
                }
                release();

            }

            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                // A parse exception leaves the previous userData in place, and that value is still
                // returned.
                if (instance != null) {
                    try {
                        instance.userData = (WXUserData) DataUtil.fromJson(response.result, userType);
                        if (instance.userData != null) {
                            App.userManager.setObject(userKey, instance.userData, userType);
                        }
                        // Captures the screen to return to while the profile is parsed, before
                        // registration begins.
                        context = ActivityStack.getInstance().getTopActivity();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return instance.userData;
                }
                return null;
            }

            @Override
            public void onResult(Object result) {
                // A profile leads to server registration; null reports failure and ends the
                // attempt.
                if (result != null) {
                    registerWeChatUser((WXUserData) result);
                } else {
                    if (instance != null && instance.listener != null) {
                        instance.listener.onLoginFailed();
                    }
                    release();
                }
            }
        });
    }

    /**
     * Final step of every login path. It stores the WeChat-only session if no server login
     * happened, closes or redirects the login screen, then calls release.
     */
    private static void navigateAfterLogin(WXUserData userData) {
        // If finishLogin has not run, the profile is kept as a third-party session.
        if (!App.userManager.isLoggedIn()) {
            saveWeChatUser();
        }

        // Prefers the current activity if it is the login screen, otherwise searches the stack for
        // one, which may be absent.
        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        LoginActivity loginActivity;
        if (activity instanceof LoginActivity) {
            loginActivity = (LoginActivity) activity;
        } else {
            loginActivity = (LoginActivity) ActivityStack.getInstance().getActivity(LoginActivity.class);
        }
        // When the login came from home, the current tab picks the next screen: tab 3 opens the
        // shopping cart for request code 39, tab 4 opens the procurement bill without crowd
        // funding, and other tabs just close the login screen.
        if (fromHome) {
            int index = HomeActivity.getInstance().getCurrentTab();
            if (index == 3) {
                Intent intent = new Intent(context, ShoppingCartActivity.class);
                ((HomeActivity) context).startActivityForResult(intent, 39);
                ((HomeActivity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
            } else if (index == 4) {
                Intent intent = new Intent(context, ProcurementBillActivity.class);
                intent.putExtra(ProcurementBillActivity.crowdExtraKey, false);
                context.startActivity(intent);
                ((HomeActivity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
            }
            // The login screen is closed after the tab screen is launched, so home stays under the
            // new screen.
            if (loginActivity != null) {
                loginActivity.finish();
            }


        } else {
            // For these return targets the login screen finishes with RESULT_OK, so the caller can
            // reload in onActivityResult.
            if (context instanceof GoodsCategoryListActivity) {
                if (loginActivity != null) {
                    loginActivity.setResult(Activity.RESULT_OK);
                    loginActivity.finish();
                }
            } else if (context instanceof OrderDetailActivity) {
                if (loginActivity != null) {
                    loginActivity.setResult(Activity.RESULT_OK);
                    loginActivity.finish();
                }
            } else if (context instanceof MerchantDetailActivity) {
                // The merchant screen gets a flag to open the cart on resume instead of a result
                // code.
                MerchantDetailActivity.setOpenCartOnResume(true);
                if (loginActivity != null) {
                    loginActivity.finish();
                }
            } else if (context instanceof SceneBillActivity) {
                if (loginActivity != null) {
                    loginActivity.setResult(Activity.RESULT_OK);
                    loginActivity.finish();
                }
            } else if (context instanceof GoodsDetailsActivity) {
                if (loginActivity != null) {
                    loginActivity.setResult(Activity.RESULT_OK);
                    loginActivity.finish();
                }
            } else if (context instanceof StrategyWebViewActivity) {
                if (loginActivity != null) {
                    loginActivity.setResult(Activity.RESULT_OK);
                    loginActivity.finish();
                }
            } else if (context instanceof CrowdFundingActivity) {
                if (loginActivity != null) {
                    loginActivity.setResult(Activity.RESULT_OK);
                    loginActivity.finish();
                }
            } else {
                // For any other screen, a WeChat-only user is sent on to JumpActivity with data 5,
                // request code 33, unless one is already on the stack; a logged-in user just
                // closes the login screen.
                if (loginActivity != null) {
                    if (!App.userManager.isLoggedIn()) {
                        if (!ActivityStack.getInstance().containsActivity(JumpActivity.class)) {
                            Intent intent = new Intent(loginActivity, JumpActivity.class);
                            intent.putExtra("data", 5);
                            loginActivity.startActivityForResult(intent, 33);
                            loginActivity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                        }
                    } else {
                        loginActivity.finish();
                    }
                }
            }
        }
        // Runs on every branch, so fromHome, loggingIn and context are reset once navigation is
        // done.
        release();
    }

    /**
     * Each part is created only when missing, so repeat calls keep the first context and handler.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new WeChatLoginManager();
        }
        // Holds the context weakly, so the shared state does not keep an activity alive.
        if (contextRef == null) {
            contextRef = new WeakReference<>(context);
        }
        if (handler == null) {
            // Uses the Looper of the calling thread, so init must be called from a thread that has
            // one, such as the main thread.
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Runs the refresh only while the context from init is still alive, then drops
                    // the handler either way.
                    if (contextRef.get() != null) {
                        refreshAccessToken();
                    }
                    handler = null;
                    return true;
                }
            });

            // The saved token is reloaded only when the stored session is a WeChat-only one.
            if (App.userManager.isThirdLogin()) {
                if (thread != null) {
                    try {
                        thread.interrupt();
                    } finally {
                        thread = null;
                    }
                }
                // Loads the saved token and profile off the calling thread, then posts to the
                // handler so the refresh check runs on the handler's thread.
                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        instance.tokenData = (WXTokenData) App.userManager.getObject(tokenKey, tokenType);
                        instance.userData = (WXUserData) App.userManager.getObject(userKey, userType);
                        handler.sendEmptyMessage(0);
                    }
                });
                thread.start();
            }
        }
    }

    /**
     * Checks if is already called login interfaces in WeChatManager.
     *
     * @return true, if is already called login interfaces in WeChatManager
     */
    public static boolean hasListener() {
        // Reads instance directly, so init or login must have created it first.
        return instance.listener != null;
    }

    /**
     * Starts a WeChat authorization request; the resulting code is expected to arrive through
     * fetchAccessToken.
     */
    public static void login(Context context, LoginListener listener) {
        // The instance and listener are set only when a listener is given, and onLoginStart fires
        // before the install check.
        if (listener != null) {
            if (instance == null) {
                instance = new WeChatLoginManager();
            }
            instance.listener = listener;
            listener.onLoginStart();
        }

        // Without WeChat installed, the listener hears a failure and a toast is shown; no request
        // is sent.
        if (!isWeChatInstalled(context)) {
            if (listener != null) {
                listener.onLoginFailed();
            }
            new MessageToast(context, "您没有安装微信", Toast.LENGTH_SHORT);
        } else {
            // Registers the app id with the SDK before sending the request.
            IWXAPI api = WXAPIFactory.createWXAPI(context, SharePopupWindow.wxAppId, true);
            api.registerApp(SharePopupWindow.wxAppId);
            SendAuth.Req req = new SendAuth.Req();
            // The snsapi_userinfo scope is needed for the later profile call in
            // fetchWeChatUserInfo.
            req.scope = "snsapi_userinfo";
            req.state = tokenKey;
            api.sendReq(req);
        }
    }


    /**
     * Refresh the saved WeChat access token when it has expired.
     */
    private static void refreshAccessToken() {
        // With no saved token or access token there is nothing to refresh.
        if (instance == null || instance.tokenData == null || TextUtils.isEmpty(instance.tokenData.getAccess_token())) {
            return;

        }


        long expiresIn = instance.tokenData.getExpires_in();
        long accessTime = instance.tokenData.getAccessTime();
        long nowTime = System.currentTimeMillis() / 1000;

        // All values are in seconds. For example, accessTime 1000, expires_in 7200 and now 8200
        // give 7200 ≥ 7200, so the token counts as expired.
        if (nowTime - accessTime >= expiresIn) {
            final long refreshTime = instance.tokenData.getRefreshTime();
            final long timeValue = refreshTime - nowTime;//秒单位
            // 60*60*24*29 is 2,505,600 seconds (29 days). With refreshTime 10 days ahead, 864,000
            // ≤ 2,505,600, so a refresh is sent; a larger gap resets the session instead.
            if (timeValue <= 60 * 60 * 24 * 29) {
                StringBuffer sb = new StringBuffer("https://api.weixin.qq.com/sns/oauth2/refresh_token?");
                sb.append("appid=");
                sb.append(SharePopupWindow.wxAppId);
                sb.append("&grant_type=refresh_token");
                sb.append("&refresh_token=");
                sb.append(instance.tokenData.getRefresh_token());

                // The refresh call needs no app secret, only the app id and the saved refresh
                // token.
                BaseApplication.httpUtils.send(HttpRequest.HttpMethod.GET, sb.toString(), new RequestCallBack<WXTokenData>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {

                        // Resets the session only when the error mentions neither an unknown host
                        // nor a timeout, so network trouble keeps the saved session.
                        release();
                        if (msg != null && !msg.contains("java.net.UnknownHostException") && !msg.contains("timed out")) {
                            resetUserSession();
                        }
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<WXTokenData> response) {
                        if (instance != null) {

                            // The response arrives already typed as WXTokenData and replaces the
                            // held token, even when it is null.
                            instance.tokenData = response.result;
                            if (instance.tokenData != null) {
                                // Re-stamps the access time so the next expiry check starts from
                                // this refresh.
                                instance.tokenData.setAccessTime(System.currentTimeMillis() / 1000);

                                App.userManager.setObject(tokenKey, instance.tokenData, tokenType);
                            }

                            return instance.tokenData;
                        }

                        return null;
                    }

                    @Override
                    public void onResult(Object result) {
                        if (result != null) {
                            // Profile data is fetched again only when refreshTime is more than
                            // 604,800 seconds (7 days) past the time this check ran; with 10 days
                            // left it runs, with 5 it does not.
                            if (timeValue > 60 * 60 * 24 * 7) {
                                fetchWeChatUserInfo();
                            }
                        } else {
                            if (instance != null && instance.listener != null) {
                                instance.listener.onLoginFailed();

                            }
                            release();
                        }
                    }
                });
            } else {
                // refreshTime lies more than 29 days ahead, so the WeChat-only session is reset
                // without a refresh.
                resetUserSession();
            }
        }
    }

}
