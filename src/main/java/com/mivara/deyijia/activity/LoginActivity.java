/*
 * Signs a user in with a username and password posted to the login endpoint, or through WeChat
 * authorization via the UMeng share API, whose profile result is handed to WeChatLoginManager. A
 * password login stores the uid, role, group and progress fields in App.userManager. Accounts with
 * a positive mobile number go on to requestUserRole; the others are sent to JumpActivity under
 * request 32. requestUserRole fetches and caches the role record and ends in onLoginSuccess on
 * both success and failure. onActivityResult finishes this screen on a cancel and continues to
 * requestUserRole once the account is bound.
 */
package com.mivara.deyijia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.UserData;
import com.mivara.deyijia.data.WXUserData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.manager.WeChatLoginManager;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.ConfirmDialog;
import com.mivara.deyijia.widget.MessageToast;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import java.util.Map;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private View weixinBtn, loadingView;
    private TextView forgetTag, noNumberText, registerBtn, weixinText;
    private Button loginBtn;
    private EditText passwordEdit;
    private AutoCompleteTextView nameEdit;
    private ImageView headImage;
    /**
     * Created in onCreate with a config that requires authorization before fetching user info;
     * startWeixinAuth uses it to check that WeChat is installed and to request the profile.
     */
    private UMShareAPI shareApi = null;
    private boolean weixinPending = false;

    /**
     * Both fields must be non-blank after trimming. Otherwise a long toast asks for correct input
     * and returns false, so login is never called.
     */
    private boolean validateInput() {
        boolean validate = false;
        if (!nameEdit.getText().toString().trim().equals("") && !passwordEdit.getText().toString().trim().equals("")) {
            validate = true;
        }
        if (!validate) {
            new MessageToast(this, getResources().getString(R.string.pls_input_right), Toast.LENGTH_LONG);
        }
        return validate;
    }

    /**
     * Sets both login flags in userManager before any navigation, then reports RESULT_OK to the
     * caller and closes through the overridden finish.
     */
    private void onLoginSuccess() {
        App.userManager.setLogin(true);
        App.userManager.setLoginAtMoment(true);
        // HomeActivity is started only when it is not already in ActivityStack and the caller did
        // not pass needBack; in both cases the result is RESULT_OK.
        if (!ActivityStack.getInstance().containsActivity(HomeActivity.class) && !getIntent().getBooleanExtra("needBack", false)) {
            startActivity(new Intent(this, HomeActivity.class));
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Prefills the name field with the stored username and places the cursor at its end. The
     * stored value is then cleared, so it is used once.
     */
    private void restoreUsername() {
        String lastUser = App.userManager.getLoginUsername();
        if (lastUser != null) {
            nameEdit.setText(lastUser);
            if (lastUser.length() > 0)
                nameEdit.setSelection(lastUser.length());
            App.userManager.clearLoginUsername();
            nameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        // The third-party login dialog appears when userManager reports a third login and the
        // intent did not carry WeChatLoginManager.thirdLoginAction.
        if (!getIntent().getBooleanExtra(WeChatLoginManager.thirdLoginAction, false) && App.userManager.isThirdLogin())
            showThirdLoginDialog();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        loginBtn = (Button) findViewById(R.id.login_btn);
        weixinBtn = findViewById(R.id.login_weixin_btn);
        weixinText = (TextView) findViewById(R.id.login_weixin_text);
        noNumberText = (TextView) findViewById(R.id.no_number_text);
        registerBtn = (TextView) findViewById(R.id.login_register_btn);
        nameEdit = (AutoCompleteTextView) findViewById(R.id.login_name);
        passwordEdit = (EditText) findViewById(R.id.login_psw);
        loadingView = findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);
        headImage = (ImageView) findViewById(R.id.login_head_image);
        forgetTag = (TextView) findViewById(R.id.login_forget_tag);

        ViewUtils.setSecondaryTypeface(new TextView[]{titleView, loginBtn, nameEdit, registerBtn, noNumberText, passwordEdit, weixinText, forgetTag});
        titleView.setText(R.string.login_str);
        titleView.setVisibility(View.VISIBLE);
        // The back button is shown and wired only when the caller passed needBack.
        if (getIntent().getBooleanExtra("needBack", false)) {
            View backBtn = findViewById(R.id.back_btn);
            backBtn.setVisibility(View.VISIBLE);
            backBtn.setOnClickListener(this);
        }
        noNumberText.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        weixinBtn.setOnClickListener(this);
        forgetTag.setOnClickListener(this);
    }

    private void login(final String name, String psw) {
        loadingView.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("username", name);
        params.addBodyParameter("password", psw);
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://home.example/apiv1/userlogin/login"
                ,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException response, String error) {
                        loadingView.setVisibility(View.GONE);
                        // A null error, or one mentioning UnknownHostException or "timed out",
                        // shows the connection-failure toast. Other errors parse the body as
                        // ErrorData and show its message; if that parse throws, the JSON-error
                        // toast is shown.
                        if (error != null && !error.contains("java.net.UnknownHostException") && !error.contains("timed out")) {
                            Gson jsonParser = new Gson();
                            Type errorType = new com.google.gson.reflect.TypeToken<ErrorData>() {
                            }.getType();
                            try {
                                ErrorData errorData = jsonParser.fromJson(response.getResult(), errorType);
                                new MessageToast(LoginActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
                            } catch (Exception e) {
                                e.printStackTrace();
                                System.out.println("login err--" + response.getResult());
                                new MessageToast(LoginActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                            }
                        } else {
                            new MessageToast(LoginActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> response) {
                        Type type = new com.google.gson.reflect.TypeToken<UserData>() {
                        }.getType();
                        try {
                            UserData user = DataUtil.fromJson(response.result, type);
                            return user;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    public void onResult(Object object) {
                        loadingView.setVisibility(View.GONE);
                        if (object != null) {
                            UserData user = (UserData) object;
                            App.userManager.setUid(user.getUid());
                            App.userManager.setRoleId(user.getRoleid());
                            App.userManager.setUsergroupId(user.getUsergroup_id());
                            String stage = App.userManager.getOrderProgress();
                            if (TextUtils.isEmpty(stage) && !stage.equals("已竣工")) {
                                App.userManager.setOrderProgress(AppUtil.getStageName(user.getOrder_progress()));
                            }
                            String deploy_progress = App.userManager.getDeployProgress();
                            if (TextUtils.isEmpty(deploy_progress) && !deploy_progress.equals("已竣工")) {
                                App.userManager.setDeployProgress(user.getDeploy_progress());
                            }
                            String designProgressId = user.getDesign_progress_id();
                            // Design progress is cleared when the id is empty, "0" or "4". Any
                            // other id, for example "2", stores the user's design progress text.
                            if (TextUtils.isEmpty(designProgressId) || designProgressId.equals("0") || designProgressId.equals("4")) {
                                App.userManager.setDesignProgress("");
                            } else {
                                App.userManager.setDesignProgress(user.getDesign_progress());
                            }
                            // The mobile number must parse to a positive long. For example "0"
                            // counts as unbound and leads to JumpActivity, while a positive number
                            // marks the account bound and fetches the role.
                            if (user.getMobile() != null && !user.getMobile().equals("") && Long.valueOf(user.getMobile()) > 0) {

                                App.userManager.markBound();
                                requestUserRole();

                            } else {
                                // JumpActivity with data 3 receives the uid, group and progress
                                // values. Request code 32 routes its result to onActivityResult.
                                Intent i = new Intent(LoginActivity.this, JumpActivity.class);
                                i.putExtra("uid", user.getUid());
                                i.putExtra("usergroup_id", user.getUsergroup_id());
                                i.putExtra("deploy_progress", deploy_progress);
                                i.putExtra("design_progress", designProgressId);
                                i.putExtra("order_progress", stage);
                                i.putExtra("data", 3);
                                startActivityForResult(i, 32);
                                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                                loadingView.setVisibility(View.GONE);
                            }
                        } else {

                            new MessageToast(LoginActivity.this, getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
                        }
                    }
                });
    }

    /**
     * Shows a dialog that cannot be dismissed by back or outside touch. Confirm opens JumpActivity
     * with data 5 under request 33 unless one is already stacked; cancel closes this screen. It
     * also resets weixinPending, so a new WeChat tap is accepted.
     */
    private void showThirdLoginDialog() {
        Dialog dialog = new ConfirmDialog(this, R.style.Dialog, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(Object object) {
                if (!ActivityStack.getInstance().containsActivity(JumpActivity.class)) {
                    Intent intent = new Intent(LoginActivity.this, JumpActivity.class);
                    intent.putExtra("data", 5);
                    startActivityForResult(intent, 33);
                }
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
            }

            @Override
            public void onCancel() {
                finish();
            }
        }, getString(R.string.third_login_info));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        weixinPending = false;
    }


    /**
     * Every exit path, including back, cancel results, dialog cancel and onLoginSuccess, runs
     * through here. It releases WeChatLoginManager and plays the slide-out animation.
     */
    @Override
    public void finish() {
        WeChatLoginManager.release();
        super.finish();
        this.overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result from any launched activity closes login. Codes 32 and 33 continue to
        // requestUserRole only when userManager marks the account bound; otherwise the screen
        // stays.
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else if (requestCode == 32 || requestCode == 33) {
            if (App.userManager.isBound())
                requestUserRole();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                this.finish();
                break;
            case R.id.login_btn:
                if (validateInput()) {
                    // The untrimmed text is sent; validateInput only trims for its blank check.
                    login(nameEdit.getText().toString(), passwordEdit.getText().toString());
                }
                break;
            case R.id.login_register_btn:
            case R.id.no_number_text:
                // The register and no-number buttons both open JumpActivity with data 0 under
                // request 33. The ActivityStack check keeps a second JumpActivity from being
                // stacked.
                if (!ActivityStack.getInstance().containsActivity(JumpActivity.class)) {
                    Intent intent = new Intent(this, JumpActivity.class);
                    intent.putExtra("data", 0);
                    startActivityForResult(intent, 33);
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                }
                break;
            case R.id.login_weixin_btn:
                // Guards against a double tap starting two authorizations. The flag is cleared in
                // showThirdLoginDialog and when the authorization fails or is cancelled.
                if (weixinPending) return;
                weixinPending = true;
                loadingView.setVisibility(View.VISIBLE);
                startWeixinAuth();
                break;
            case R.id.login_forget_tag:
                if (!ActivityStack.getInstance().containsActivity(JumpActivity.class)) {
                    Intent intent = new Intent(this, JumpActivity.class);
                    // Forgot-password uses data 2 and startActivity, so it returns no result here.
                    intent.putExtra("data", 2);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_login);
        // The share config must be in place before initViews wires the WeChat button that triggers
        // getPlatformInfo.
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        shareApi = UMShareAPI.get(this);
        shareApi.setShareConfig(config);
        initViews();
        restoreUsername();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The loading view is hidden and the keyboard dismissed on resume only when the account is
        // neither third-party nor bound, so a pending continuation keeps its indicator.
        if (!(App.userManager.isThirdLogin() || App.userManager.isBound())) {
            loadingView.setVisibility(View.GONE);
            hideKeyboard();
        }
    }

    /**
     * Platform of the current authorization, set to WeChat on each attempt.
     */
    SHARE_MEDIA shareMedia;

    public void startWeixinAuth() {
        shareMedia = SHARE_MEDIA.WEIXIN;
        // If WeChat is not installed, a toast is shown and the method returns without starting
        // authorization.
        if (!shareApi.isInstall(this, shareMedia)) {
            new MessageToast(this, "请先安装微信", Toast.LENGTH_SHORT);
            return;
        }
        shareApi.getPlatformInfo(this, shareMedia, authListener);
    }

    /**
     * Called after a password login with a bound mobile and from onActivityResult. It shows the
     * loading view until its callback hides it.
     */
    public void requestUserRole() {
        loadingView.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", App.userManager.getUid());
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://home.example/apiv1/roleuser/read",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException response, String error) {
                        // A failed role request still completes the login through onLoginSuccess,
                        // without the role data.
                        loadingView.setVisibility(View.GONE);
                        onLoginSuccess();
                        LogUtils.e(response.getResult());
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> response) {
                        Type type = new com.google.gson.reflect.TypeToken<UserData>() {
                        }.getType();
                        try {
                            UserData user = DataUtil.fromJson(response.result, type);
                            // A null parse result stores nothing but still returns true, so no
                            // error toast follows.
                            if (user != null) {
                                App.userManager.setUnionId(user.getUnion_id());
                                App.userManager.setUsername(user.getUsername());
                                App.userManager.setUsergroupId(user.getUsergroup_id());
                                String stage = App.userManager.getOrderProgress();
                                if (TextUtils.isEmpty(stage) && !stage.equals("已竣工")) {
                                    stage = AppUtil.getStageName(user.getOrder_progress());
                                    App.userManager.setOrderProgress(stage);
                                }
                                stage = App.userManager.getDeployProgress();
                                if (TextUtils.isEmpty(stage) && !stage.equals("已竣工")) {
                                    stage = user.getDeploy_progress();
                                    App.userManager.setDeployProgress(stage);
                                }
                                stage = user.getDesign_progress_id();
                                if (TextUtils.isEmpty(stage) || stage.equals("0") || stage.equals("4")) {
                                    stage = "";
                                    App.userManager.setDesignProgress(stage);
                                } else {
                                    stage = user.getDesign_progress();
                                    App.userManager.setDesignProgress(stage);
                                }
                                // Stamps the record with elapsedRealtime and caches it in
                                // userManager, keyed by the endpoint URL together with its type.
                                user.setTimeTag(SystemClock.elapsedRealtime());
                                App.userManager.setObject("https://home.example/apiv1/roleuser/read", user, type);
                            }
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                    }

                    @Override
                    public void onResult(Object object) {
                        loadingView.setVisibility(View.GONE);
                        // False comes only from a parse exception and triggers a short toast;
                        // onLoginSuccess runs in both cases.
                        if (!(Boolean) object) {
                            new MessageToast(LoginActivity.this, getResources().getString(R.string.pars_data_error), Toast.LENGTH_SHORT);
                        }
                        onLoginSuccess();
                    }

                });
    }

    /**
     * Receives the result of getPlatformInfo started in startWeixinAuth.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            WXUserData userData = new WXUserData();
            userData.unionid = data.get("unionid");
            userData.openid = data.get("openid");
            userData.nickname = data.get("screen_name");
            userData.sex = data.get("gender");
            userData.headimgurl = data.get("profile_image_url");
            userData.city = data.get("city");
            userData.province = data.get("province");
            userData.country = data.get("country");
            WeChatLoginManager.registerWeChatUser(userData);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Clearing the flag allows another WeChat tap, and the loading view is hidden before
            // the failure toast.
            weixinPending = false;
            loadingView.setVisibility(View.GONE);
            new MessageToast(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            weixinPending = false;
            loadingView.setVisibility(View.GONE);
            new MessageToast(LoginActivity.this, "取消授权", Toast.LENGTH_SHORT);
        }
    };
}
