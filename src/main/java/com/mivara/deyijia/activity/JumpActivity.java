/*
 * Runs several account flows in one screen: phone registration, e-mail binding, password reset or
 * change, phone binding (plain or with union_id) and account deletion. The "data" intent extra
 * picks a mode, onCreate calls the matching setup method, and onClick then sends every click to
 * one per-mode handler chosen by the mode field. Two pre-inflated pages sit in a locked two-page
 * pager: page 0 takes the phone number and SMS code, page 1 takes nickname and password.
 * Requesting a code stores the number in mobile and, on a "[1]" reply, starts a Timer that posts
 * to countdownHandler once a second to redraw the resend button. Follow-up requests reuse mobile
 * and the entered fields, show loadingView while in flight and report results with MessageToast.
 */
package com.mivara.deyijia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.UserData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.manager.NoticeManager;
import com.mivara.deyijia.manager.WeChatLoginManager;
import com.mivara.deyijia.push.PushHelper;
import com.mivara.deyijia.util.WebPageUtils;
import com.mivara.deyijia.util.JsonUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.util.ValidationUtils;
import com.mivara.deyijia.widget.LockViewPager;
import com.mivara.deyijia.widget.MessageToast;
import com.umeng.analytics.MobclickAgent;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * One instance is the click listener for every button on both pages; which handler runs depends on
 * the mode field, not on which page or button is showing, so a button added to a layout only works
 * once the current mode's handler has a case for its id.
 */
public class JumpActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Mode codes read from the "data" intent extra and stored in the mode field. The numbers do
     * not follow flow order (5 is MODE_BIND_WEIXIN_PHONE, 6 is MODE_DELETE_ACCOUNT), and onCreate,
     * onClick and sendVerifyCode each switch on them, so a new mode needs a case in each of those
     * switches.
     */
    public static final int MODE_NONE = -1;
    public static final int MODE_REGISTER = 0;
    public static final int MODE_BIND_WEIXIN_PHONE = 5;
    public static final int MODE_BIND_EMAIL = 1;
    public static final int MODE_FIND_PASSWORD = 2;
    public static final int MODE_BIND_PHONE = 3;
    public static final int MODE_CHANGE_PASSWORD = 4;
    public static final int MODE_DELETE_ACCOUNT = 6;
    /**
     * 注册页面
     */
    private View registerPage;
    /**
     * 获取验证码页面
     */
    private View getCodePage;
    /**
     * Locked in initViews so swiping does nothing; pages change only through setCurrentItem calls
     * in the handlers, which keeps page 1 hidden until its step has been reached.
     */
    private LockViewPager viewPager;
    private RegisterPagerAdapter pagerAdapter;
    private TextView title;
    private ImageButton backButton;
    /**
     * Overlay shown while a request is in flight; each callback must hide it again on every exit
     * path, or it stays over the screen.
     */
    private View loadingView;
    /**
     * 是否已同意协议
     **/
    private boolean ruleChecked = false;

    /**
     * 0:注册 1:绑定邮箱 2:找回密码 3:绑定手机 4:修改密码 5:微信绑定手机 6:用户注销
     **/
    private int mode = -1;
    private TextView phoneTag;
    private View verifyPhoneContent;
    private View verifyNameContent;
    private View verifyCodeContent;
    /**
     * Holds the phone number in most modes, but in MODE_BIND_EMAIL setupBindEmail switches it to
     * an e-mail input type and hint.
     */
    private EditText phoneEdit;
    /**
     * The join_confirm button; its label and its action change per mode, and in MODE_REGISTER it
     * stays unclickable until the rule radio is accepted.
     */
    private Button confirmButton;
    private View ruleLayout;
    private TextView infoTag1;
    private TextView infoTag2;
    private TextView infoTag3;
    private RadioButton ruleRadio;
    private TextView ruleRight;
    private TextView ruleService;
    /**
     * 验证码
     **/
    private EditText verifyCodeEdit;
    /**
     * 获取验证码倒计时
     **/
    private JumpActivity.CountdownTimer countdownTimer;
    /**
     * 倒计时总秒数
     **/
    private int countdownSeconds = -1;
    /**
     * The get_code_btn_1 button on page 0; startCountdown disables it and stopCountdown re-enables
     * it and restores its label.
     */
    private TextView sendCodeButton;
    private ImageView clearPhoneButton;
    private ImageView headImage;
    private TextView loginInfoTag;
    private View spaceTop;
    private TextView getCodeTag;
    /**
     * The get_code_btn id on page 1; the handlers treat it as "resend to the stored mobile" and do
     * nothing when mobile is null or empty.
     */
    private TextView getCodeButton;
    private TextView getCodeName;
    private TextView getCodePassword1;
    private TextView getCodePassword2;
    /**
     * Code field on page 1; handleVerifyClick reads it on get_code_confirm, while most other paths
     * read verifyCodeEdit on page 0 instead.
     */
    private EditText getCodeEdit;
    private TextView getCodeConfirm;
    private TextView nameTips;
    private ImageView clearNameButton;
    private ImageView passwordToggle;
    /**
     * Starts false; when true the password field is switched to visible text and the "show" icon,
     * so true means the password is readable.
     */
    private boolean passwordHidden;
    /**
     * Accepts 6 to 20 ASCII letters and digits that are neither all digits nor all letters.
     * Examples: "abc123" passes, "123456" fails the first lookahead, "abcdef" fails the second,
     * "ab12" is too short, and "abc_123" fails because the underscore is outside the class.
     */
    private String passwordPattern = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$";
    /**
     * 获取验证码的手机号码，点击获取验证码有效
     **/
    private String mobile;
    /**
     * 邮箱验证步骤中的索引值
     **/
    private int emailStep = 0;
    /**
     * 倒计时的handler
     **/
    private Handler countdownHandler = new Handler(new Handler.Callback() {

        // The Handler is built during field initialisation on the thread that creates the
        // activity, so messages posted from the Timer thread are handled there and may touch
        // views.
        @Override
        public boolean handleMessage(Message message) {
            // Trace: startCountdown sets 60, and ticks show (60), (59) … (0); the tick after (0)
            // sees -1 and calls stopCountdown, which puts the default label back. The button
            // therefore stays locked for about 61 seconds.
            if (countdownSeconds < 0) {
                stopCountdown();
            } else {
                String seconds = String.valueOf(countdownSeconds);
                sendCodeButton.setText("(" + seconds + ")重新获取");
            }
            // The decrement comes after the display, so the first tick shows the full 60 before
            // counting down.
            countdownSeconds--;
            return true;
        }

    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both pages are inflated before the mode switch because every setup method writes to
        // views on both pages, and those fields are null until inflation.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jump);
        initViews();

        // 先初始化这两个页面
        inflateRegisterPage();
        inflateGetCodePage();

        Intent intent = getIntent();
        // This local shadows the field. setupRegister, setupBindEmail and setupBindPhone set
        // this.mode themselves, while the other cases assign it here first because
        // setupChangePassword reads this.mode to choose its title and phone handling.
        int mode = intent.getIntExtra("data", -1);
        switch (mode) {
            case MODE_REGISTER:
                setupRegister();
                break;
            case MODE_BIND_EMAIL:
                setupBindEmail();
                break;
            case MODE_FIND_PASSWORD:
                this.mode = MODE_FIND_PASSWORD;
                setupChangePassword();
                break;
            case MODE_BIND_PHONE:
            case MODE_BIND_WEIXIN_PHONE:
                setupBindPhone(mode);
                break;
            case MODE_CHANGE_PASSWORD:
                this.mode = MODE_CHANGE_PASSWORD;
                setupChangePassword();
                break;
            case MODE_DELETE_ACCOUNT:
                this.mode = MODE_DELETE_ACCOUNT;
                setupDeleteAccount();
                break;
            case MODE_NONE:
            default:
                // A missing extra (-1) or an unknown code leaves nothing to show, so the screen
                // closes at once and mode stays -1.
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any running Timer so it stops posting ticks to countdownHandler once the
        // activity is gone.
        stopCountdown();
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden on every click before dispatch, whatever the mode.
        hideKeyboard();
        // Dispatch is by mode only, so a mode with no case here, such as -1, ignores all clicks.
        // bindAccount can switch the mode to MODE_REGISTER part-way through a flow, after which
        // clicks go to handleRegisterClick.
        switch (this.mode) {
            case MODE_REGISTER:
                handleRegisterClick(view);
                break;
            case MODE_BIND_PHONE:
            case MODE_BIND_WEIXIN_PHONE:
            case MODE_DELETE_ACCOUNT:
                handleVerifyClick(view);
                break;
            case MODE_BIND_EMAIL:
                handleEmailClick(view);
                break;
            case MODE_FIND_PASSWORD:
            case MODE_CHANGE_PASSWORD:
                handleResetPasswordClick(view);
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Clearing mobile here and stopping the countdown again in onDestroy is harmless, because
        // stopCountdown does nothing once the timer is null.
        this.mobile = null;
        stopCountdown();
        // Replaces the default exit animation with a slide out to the right while the previous
        // screen stays still.
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies ruleChecked to the radio on return (for example from the rule web page opened
        // by rule_right or rule_seivice), so the visible check matches the flag that gates
        // confirmButton.
        if (this.mode == MODE_REGISTER && this.ruleRadio != null) {
            this.ruleRadio.setChecked(this.ruleChecked);
        }
    }

    // =============================================注册普通账号=============================================
    private void inflateRegisterPage() {
        // Inflated without a parent; RegisterPagerAdapter adds this same view to the pager as page
        // 0, so the fields found below stay valid for the whole activity.
        registerPage = LayoutInflater.from(this).inflate(R.layout.activity_register, null);
        phoneTag = (TextView) registerPage.findViewById(R.id.register_phone_tag);
        infoTag1 = (TextView) registerPage.findViewById(R.id.info_tag1);
        infoTag2 = (TextView) registerPage.findViewById(R.id.info_tag2);
        infoTag3 = (TextView) registerPage.findViewById(R.id.info_tag3);
        ruleLayout = registerPage.findViewById(R.id.rule_ll);
        ruleRight = (TextView) registerPage.findViewById(R.id.rule_right);
        ruleService = (TextView) registerPage.findViewById(R.id.rule_seivice);
        ruleRadio = (RadioButton) registerPage.findViewById(R.id.rule_left);

        phoneEdit = (EditText) registerPage.findViewById(R.id.register_phone);
        confirmButton = (Button) registerPage.findViewById(R.id.join_confirm);

        verifyPhoneContent = registerPage.findViewById(R.id.verify_phone_content);
        verifyCodeContent = registerPage.findViewById(R.id.verify_code_content);
        spaceTop = registerPage.findViewById(R.id.space_top);

        verifyCodeEdit = (EditText) registerPage.findViewById(R.id.get_code_ed_1);
        sendCodeButton = (TextView) registerPage.findViewById(R.id.get_code_btn_1);
        loginInfoTag = (TextView) registerPage.findViewById(R.id.login_info_tag);
        clearPhoneButton = (ImageView) registerPage.findViewById(R.id.verify_phone_del);
        headImage = (ImageView) registerPage.findViewById(R.id.register_head_image);

        // Applies the secondary typeface to every text-bearing view of page 0 in one call.
        ViewUtils
                .setSecondaryTypeface(new TextView[]{verifyCodeEdit, loginInfoTag, sendCodeButton, phoneTag, infoTag1,
                        infoTag2, infoTag3, phoneEdit, confirmButton, ruleRight, ruleRadio, ruleService});

    }

    private void inflateGetCodePage() {
        // Page 1 of the pager, reused both for nickname plus password in registration and for
        // password alone in reset; each flow's show method sets the matching visibilities.
        getCodePage = LayoutInflater.from(this).inflate(R.layout.activity_get_code, null);
        getCodeTag = (TextView) getCodePage.findViewById(R.id.get_code_tag);
        getCodeButton = (TextView) getCodePage.findViewById(R.id.get_code_btn);
        getCodeName = (TextView) getCodePage.findViewById(R.id.get_code_name);
        nameTips = (TextView) getCodePage.findViewById(R.id.name_tips);

        clearNameButton = (ImageView) getCodePage.findViewById(R.id.verify_name_del);
        passwordToggle = (ImageView) getCodePage.findViewById(R.id.hide_or_show);
        verifyNameContent = getCodePage.findViewById(R.id.verify_name_content);

        getCodePassword1 = (TextView) getCodePage.findViewById(R.id.get_code_psw_ed1);
        getCodePassword2 = (TextView) getCodePage.findViewById(R.id.get_code_psw_ed2);

        getCodeConfirm = (TextView) getCodePage.findViewById(R.id.get_code_confirm);

        getCodeEdit = (EditText) getCodePage.findViewById(R.id.get_code_ed);

        ViewUtils.setSecondaryTypeface(new TextView[]{nameTips, getCodeTag, getCodeButton, getCodeName,
                getCodePassword1, getCodePassword2, getCodeConfirm, getCodeEdit});

        // Unlike the page-0 buttons, which each setup method wires, the name-clear and
        // password-toggle buttons are wired once here for all modes.
        clearNameButton.setOnClickListener(this);
        getCodeName.addTextChangedListener(new JumpActivity.VisibilityTextWatcher(clearNameButton));

        passwordToggle.setOnClickListener(this);
    }

    private void initViews() {
        title = (TextView) findViewById(R.id.title);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        loadingView = findViewById(R.id.visiable_view);
        // The pager gets its adapter and lock before any setup method runs, so setCurrentItem
        // calls later always target the two fixed pages.
        viewPager = (LockViewPager) findViewById(R.id.view_pager);

        pagerAdapter = new JumpActivity.RegisterPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setLocked(true);

        title.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);

        ViewUtils.setSecondaryTypeface(new TextView[]{title});

        // The back button goes through onClick, so each mode's handler decides whether back
        // finishes or returns from page 1 to page 0.
        backButton.setOnClickListener(this);
    }

    private void setupRegister() {
        // The mode is set before any listener is attached, so the first click already routes to
        // handleRegisterClick.
        this.mode = MODE_REGISTER;
        title.setText("注册");
        headImage.setVisibility(View.VISIBLE);

        phoneEdit.setVisibility(View.VISIBLE);
        phoneEdit.setHint("请输入您的手机号");

        phoneTag.setVisibility(View.GONE);
        infoTag1.setVisibility(View.GONE);
        infoTag2.setVisibility(View.GONE);
        infoTag3.setVisibility(View.GONE);

        confirmButton.setOnClickListener(this);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText("下一步");

        // ruleChecked starts false, so the confirm button starts selected (its blocked look) and
        // unclickable; the rule_left case flips both when the rule is accepted.
        confirmButton.setSelected(!ruleChecked);
        confirmButton.setClickable(ruleChecked);

        getCodeConfirm.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        clearPhoneButton.setOnClickListener(this);
        // Adds a watcher that shows clearPhoneButton only while the phone field holds text.
        phoneEdit.addTextChangedListener(new JumpActivity.VisibilityTextWatcher(clearPhoneButton));

        ruleLayout.setVisibility(View.VISIBLE);
        ruleRadio.setOnClickListener(this);
        ruleRight.setOnClickListener(this);
        ruleService.setOnClickListener(this);
    }

    private void showPasswordStep() {
        // Reached after the server accepts the register code, and also from bindAccount when a
        // union_id phone check returns no account, after the mode has been switched to
        // MODE_REGISTER.
        viewPager.setCurrentItem(1, true);
        getCodeTag.setVisibility(View.VISIBLE);
        getCodeTag.setText(R.string.register_2_name_tip);
        getCodeName.setVisibility(View.VISIBLE);
        getCodePassword1.setVisibility(View.VISIBLE);
        nameTips.setVisibility(View.VISIBLE);
        getCodeConfirm.setVisibility(View.VISIBLE);
        // The listener is set again here because page 1 can be reached from bindAccount in a mode
        // whose setup did not wire getCodeConfirm.
        getCodeConfirm.setOnClickListener(this);
    }

    private void handleRegisterClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.back_btn:
                // Back leaves the screen only from page 0; from page 1 it returns to the phone and
                // code page and keeps the entered values.
                if (viewPager.getCurrentItem() == 0) {
                    finish();
                } else {
                    viewPager.setCurrentItem(0, true);
                }
                break;
            case R.id.get_code_btn_1:// 获取验证码
                String phone = phoneEdit.getText().toString();
                // ValidationUtils.checkPhone returns null for an accepted number and otherwise the
                // message to show, so non-null means stop.
                String message = ValidationUtils.checkPhone(this, phone);

                if (message != null) {
                    new MessageToast(this, message, Toast.LENGTH_SHORT);
                } else {
                    // The number is stored before the request, so later steps use the number the
                    // code was sent to, even if the field is edited afterwards.
                    this.mobile = phone;
                    sendVerifyCode(phone);
                }
                break;
            // Resends only to a number stored by an earlier code request; with nothing stored the
            // click has no effect.
            case R.id.get_code_btn:
                if (this.mobile != null && this.mobile.length() > 0) {
                    sendVerifyCode(this.mobile);
                }
                break;
            case R.id.rule_left:// 同意服务协议
                // Flips both the radio and the flag together. Trace from false: the radio becomes
                // checked, ruleChecked becomes true, and the confirm button becomes unselected and
                // clickable.
                this.ruleRadio.setChecked(!this.ruleChecked);
                this.ruleChecked = !ruleChecked;
                confirmButton.setSelected(!this.ruleChecked);
                confirmButton.setClickable(this.ruleChecked);
                break;
            case R.id.rule_right:
                // Returns without opening the page if a WebViewActivity is already on the activity
                // stack, so a double tap does not open two copies.
                if (ActivityStack.getInstance().containsActivity(WebViewActivity.class)) {
                    return;// 防止重复打开
                }
                WebPageUtils.openWebPage(this, "http://static.homeapp.example/app/rule.html", null, false);
                break;
            case R.id.rule_seivice:
                if (ActivityStack.getInstance().containsActivity(WebViewActivity.class)) {
                    return;// 防止重复打开
                }
                WebPageUtils.openWebPage(this, "https://www.homeapp.example/tool/service-agreement", null, false);
                break;
            case R.id.join_confirm:// 提交输入的手机号码，并验证是否正确
                phone = phoneEdit.getText().toString();
                message = ValidationUtils.checkPhone(this, phone);

                if (message != null) {
                    new MessageToast(this, message, Toast.LENGTH_SHORT);
                } else {
                    String code = verifyCodeEdit.getText().toString();
                    if (!TextUtils.isEmpty(code)) {
                        // A code typed for a number other than the one in mobile, or before any
                        // code was requested, is refused here, before any request is sent.
                        if (TextUtils.isEmpty(this.mobile) || !this.mobile.equals(phone)) {
                            new MessageToast(this, "请先获取验证码", Toast.LENGTH_SHORT);
                        } else {
                            validateVerifyCodeForRegister(phone, code);
                        }
                    } else {
                        new MessageToast(this, "请输入验证码", Toast.LENGTH_SHORT);
                    }
                }
                break;
            case R.id.verify_phone_del:
                phoneEdit.setText("");
                break;

            // Checks run in order (code, nickname, password, pattern) and only the first failing
            // one is shown.
            case R.id.get_code_confirm:// 注册按钮
                String inputCode = verifyCodeEdit.getText().toString();
                String userName = getCodeName.getText().toString();
                String password = getCodePassword1.getText().toString();

                if (TextUtils.isEmpty(inputCode)) {
                    new MessageToast(this, "请输入验证码", Toast.LENGTH_SHORT);
                } else if (TextUtils.isEmpty(userName)) {
                    new MessageToast(this, "请填写昵称", Toast.LENGTH_SHORT);
                } else if (TextUtils.isEmpty(password)) {
                    new MessageToast(this, "请输入密码", Toast.LENGTH_SHORT);
                } else if (!password.matches(this.passwordPattern)) {
                    new MessageToast(this, "密码长度不能小于六位，必须字母与数字混合", Toast.LENGTH_SHORT);
                } else if (!password.equals(password)) {
                    new MessageToast(this, getString(R.string.psw_input_different), Toast.LENGTH_SHORT);
                } else {
                    // The single password field is sent as both password and password2.
                    registerUser(inputCode, userName, password, password);
                }
                break;
            case R.id.verify_name_del:
                getCodeName.setText("");
                break;
            // Each tap flips passwordHidden and swaps the input type. The selection is then moved
            // to the end of the text so the cursor stays after the last character.
            case R.id.hide_or_show:
                this.passwordHidden = !this.passwordHidden;
                if (this.passwordHidden) {
                    passwordToggle.setImageResource(R.drawable.icon_password_show);
                    getCodePassword1.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable etext = getCodePassword1.getEditableText();
                    Selection.setSelection(etext, etext.length());
                } else {
                    passwordToggle.setImageResource(R.drawable.icon_password_hide);
                    getCodePassword1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable etext = getCodePassword1.getEditableText();
                    Selection.setSelection(etext, etext.length());
                }
                break;
        }
    }

    /**
     * 同意服务协议后才能进行下一步动作
     */
    private void updateRuleChecked(boolean checked) {
        this.ruleChecked = checked;
        this.ruleRadio.setSelected(!this.ruleChecked);
        if (!this.ruleChecked) {
            this.ruleRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_checkbox_down_bg, 0, 0, 0);
        } else {
            this.ruleRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_checkbox_nor_bg, 0, 0, 0);
        }
        this.ruleChecked = !ruleChecked;
        this.confirmButton.setSelected(!this.ruleChecked);
        this.confirmButton.setClickable(this.ruleChecked);
    }

    /**
     * 获取验证码
     */
    private void sendVerifyCode(String phone) {
        // No request is sent while a countdown is running, so taps during the lock period do
        // nothing even if the button were enabled.
        if (this.countdownTimer == null) {
            this.loadingView.setVisibility(View.VISIBLE);
            String url;
            RequestParams requestParams = new RequestParams();
            requestParams.addBodyParameter("mobile", phone);
            // The endpoint depends on the mode: reset modes use the reset-password code endpoint,
            // MODE_BIND_WEIXIN_PHONE adds union_id and uses the third-party endpoint, and every
            // other mode, including MODE_DELETE_ACCOUNT when reached through get_code_btn, uses
            // the general create endpoint.
            switch (this.mode) {
                case MODE_FIND_PASSWORD:
                case MODE_CHANGE_PASSWORD:
                    url = "https://www.homeapp.example/apiv1/verifycode/resetpassword";
                    break;
                case MODE_BIND_WEIXIN_PHONE:
                    requestParams.addBodyParameter("union_id", App.userManager.getUnionId());
                    url = "https://www.homeapp.example/apiv1/verifycode/thirdcreate";
                    break;
                default:
                    url = "https://www.homeapp.example/apiv1/verifycode/create";
                    break;
            }
            // Sent through the shared BaseApplication.httpUtils; the callback methods touch views
            // directly.
            BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {

                @Override
                public void onFailure(final HttpException response, final String errorMessage) {
                    JumpActivity.this.loadingView.setVisibility(View.GONE);
                    // Connection problems are detected by substring in the error text (unknown
                    // host or a timeout) and get the connect-failure toast; any other failure is
                    // parsed as an ErrorData body.
                    if (errorMessage.contains("java.net.UnknownHostException") || errorMessage.contains("timed out")) {
                        Resources resources = JumpActivity.this.getResources();
                        new MessageToast(JumpActivity.this, resources.getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
                        return;
                    }
                    Gson gson = new Gson();
                    Type type = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        // If the body is not ErrorData JSON, or its error part is missing, the
                        // exception is caught and the generic JSON-error toast is shown.
                        ErrorData errorData = gson.fromJson(response.getResult(), type);
                        new MessageToast(JumpActivity.this, errorData.error.getMessage(), Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("login err--" + response.getResult());
                        Resources resources = JumpActivity.this.getResources();
                        new MessageToast(JumpActivity.this, resources.getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onSuccess(final ResponseInfo<String> httpResponse) {
                    try {
                        // Any body containing "[1]" counts as sent. Only register, phone-binding
                        // and reset modes start the countdown, so in other modes a success shows
                        // nothing.
                        if (httpResponse.result.contains("[1]")) {
                            /*注册*/
                            if (JumpActivity.this.mode == MODE_REGISTER) {
                                JumpActivity.this.startCountdown();
                                /*手机相关*/
                            } else if (JumpActivity.this.mode == MODE_BIND_PHONE || JumpActivity.this.mode == MODE_BIND_WEIXIN_PHONE) {
                                JumpActivity.this.startCountdown();
                                /*密码改变*/
                            } else if (JumpActivity.this.mode == MODE_FIND_PASSWORD || JumpActivity.this.mode == MODE_CHANGE_PASSWORD) {
                                JumpActivity.this.startCountdown();
                            }


                        } else {
                            new MessageToast(JumpActivity.this, "获取失败",
                                    Toast.LENGTH_SHORT);
                        }
                        // The overlay is hidden on both the success and the "获取失败" branch, and
                        // again in the catch if parsing throws.
                        JumpActivity.this.loadingView.setVisibility(View.GONE);
                    } catch (Exception exception) {
                        JumpActivity.this.loadingView.setVisibility(View.GONE);
                        exception.printStackTrace();
                        Resources resources = JumpActivity.this.getResources();
                        new MessageToast(JumpActivity.this, resources.getString(R.string.success_service_json_error), Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    /**
     * 开始验证码倒计时
     */
    private void startCountdown() {
        // 启动倒计时
        if (this.countdownTimer != null) {
            // Cancels the old timer first so two timers cannot both feed countdownHandler and make
            // the counter drop two steps a second.
            stopCountdown();
        }
        this.countdownTimer = new JumpActivity.CountdownTimer();
        // Records the mode the countdown started in on the timer.
        this.countdownTimer.setMode(this.mode);
        this.sendCodeButton.setEnabled(false);
        // The label is drawn white while locked; stopCountdown restores the gray16 color.
        this.sendCodeButton.setTextColor(0xFFFFFFFF);
        this.countdownSeconds = 60;
        // Delay 0 and period 1000 ms give one tick at once and then one a second. The TimerTask
        // runs on the Timer's own thread, so it only posts an empty message and leaves the view
        // updates to the handler.
        this.countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                countdownHandler.sendEmptyMessage(0);
            }
        }, 0, 1000);
    }

    /**
     * 停止倒计时
     */
    private void stopCountdown() {
        // The null check makes repeated calls from finish, onDestroy and the handler do nothing
        // after the first.
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
            this.countdownTimer = null;
            this.sendCodeButton.setEnabled(true);
            this.sendCodeButton.setTextColor(this.getResources().getColor(R.color.gray16));
            this.sendCodeButton.setText("获取验证码");
        }
    }

    /**
     * 注册第一步验证验证码是否正确
     */
    private void validateVerifyCodeForRegister(String phone, String code) {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("mobile", phone);
        requestParams.addBodyParameter("code", code);
        // Unlike sendVerifyCode, success here needs the body to equal "[1]" exactly; any other
        // body is read as JSON with error.message shown as a toast.
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://www.homeapp.example/apiv1/roleuser/validateverifycode", requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> httpResponse) {
                super.onSuccess(httpResponse);
                if ("[1]".equals(httpResponse.result)) {
                    // Moves to page 1 for nickname and password; the code is sent again with the
                    // final register request.
                    showPasswordStep();
                } else {
                    try {
                        String message = new JSONObject(httpResponse.result).getJSONObject("error").getString("message");
                        new MessageToast(JumpActivity.this, message, Toast.LENGTH_SHORT);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(final HttpException response, final String errorMessage) {
                // A null error text is treated like a connection problem, so the connect-failure
                // toast appears instead of a parse attempt.
                if (errorMessage == null || errorMessage.contains("java.net.UnknownHostException") || errorMessage.contains("timed out")) {
                    Resources resources = JumpActivity.this.getResources();
                    new MessageToast(JumpActivity.this, resources.getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
                    JumpActivity.this.loadingView.setVisibility(View.GONE);
                    return;
                }
                Gson gson = new Gson();
                Type type = new TypeToken<ErrorData>() {
                }.getType();
                try {
                    ErrorData errorData = gson.fromJson(response.getResult(), type);
                    new MessageToast(JumpActivity.this, errorData.error.getMessage(), Toast.LENGTH_SHORT);
                } catch (Exception e) {
                    e.printStackTrace();
                    Resources resources = JumpActivity.this.getResources();
                    new MessageToast(JumpActivity.this, resources.getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * 注册第三步完成注册环节
     */
    private void registerUser(String verifyCode, final String userName, String password, String password2) {
        this.loadingView.setVisibility(View.VISIBLE);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("verifycode", verifyCode);
        requestParams.addBodyParameter("username", userName);
        requestParams.addBodyParameter("password", password);
        requestParams.addBodyParameter("password2", password2);
        // The number comes from mobile, the number the code was requested for, not from the
        // current text of phoneEdit.
        requestParams.addBodyParameter("mobile", this.mobile);

        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://www.homeapp.example/apiv1/roleuser/create", requestParams, new RequestCallBack<String>() {
            @Override
            public Object parseResponse(final ResponseInfo<String> httpResponse) {
                try {
                    JSONObject json = new JSONObject(httpResponse.result);
                    String uid = JsonUtils.getStringOrEmpty(json, "uid");
                    if (uid != null && !uid.equals("") && Integer.valueOf(uid) > 0) {
                        // 往userManager里写东西
                        App.userManager.setUid(uid);
                        // Role id 1 is written together with uid and the login flag.
                        App.userManager.setRoleId(String.valueOf(1));
                        App.userManager.setLogin(true);
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onResult(Object object) {
                // The overlay is hidden first; null (unparsable body) gives the JSON-error toast
                // and false gives the register-failed toast.
                JumpActivity.this.loadingView.setVisibility(View.GONE);
                if (object != null) {
                    boolean success = (Boolean) object;
                    if (success) {
                        new MessageToast(JumpActivity.this, "注册成功!",
                                Toast.LENGTH_SHORT);
                        // RESULT_OK lets the calling screen know an account was created before
                        // this one closes.
                        JumpActivity.this.setResult(Activity.RESULT_OK);
                        JumpActivity.this.finish();
                    } else {
                        new MessageToast(JumpActivity.this, "注册失败",
                                Toast.LENGTH_SHORT);
                    }
                } else {
                    Resources resources = JumpActivity.this.getResources();
                    new MessageToast(JumpActivity.this, resources.getString(R.string.success_service_json_error), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(final HttpException response, String errorMessage) {
                JumpActivity.this.loadingView.setVisibility(View.GONE);
                if (errorMessage.contains("java.net.UnknownHostException") || errorMessage.contains("timed out")) {
                    Resources resources = JumpActivity.this.getResources();
                    new MessageToast(JumpActivity.this, resources.getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
                    return;
                }
                Gson gson = new Gson();
                Type type = new TypeToken<ErrorData>() {
                }.getType();
                try {
                    ErrorData errorData = gson.fromJson(response.getResult(), type);
                    // A server message containing the duplicate-username phrase is replaced with a
                    // friendlier prompt to pick another nickname; other messages are shown as
                    // sent.
                    if (errorData.error.getMessage().contains("用户名已经")) { // 名称重复处理
                        new MessageToast(JumpActivity.this, "该昵称已经被注册了，换一个吧~",
                                Toast.LENGTH_SHORT);
                    } else {
                        new MessageToast(JumpActivity.this, errorData.error.getMessage(),
                                Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("login err--" + response.getResult());
                    Resources resources = JumpActivity.this.getResources();
                    new MessageToast(JumpActivity.this, resources.getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    // =============================================注册普通账号=============================================

    // =============================================修改密码=================================================    
    private void setupChangePassword() {
        // Find-password shows the phone tag and leaves the field editable. Change-password hides
        // the tag and prefills the number from the cached user data stored under the roleuser read
        // URL, locking the field when a number is found.
        if (this.mode == MODE_FIND_PASSWORD) {
            title.setText("找回密码");
            phoneTag.setVisibility(View.VISIBLE);
        } else {
            title.setText("修改密码");
            phoneTag.setVisibility(View.GONE);

            Type type = new TypeToken<UserData>() {
            }.getType();
            UserData obj = (UserData) App.userManager.getObject("https://www.homeapp.example/apiv1/roleuser/read", type);
            if (obj != null && !TextUtils.isEmpty(obj.getMobile())) {
                // Disabled before the text is set, so a prefilled number cannot be edited, while
                // the watcher still shows the clear button for it.
                phoneEdit.setEnabled(false);
                phoneEdit.setText(obj.getMobile());
            }
        }

        verifyPhoneContent.setVisibility(View.VISIBLE);
        headImage.setVisibility(View.GONE);
        spaceTop.setVisibility(View.VISIBLE);
        ruleLayout.setVisibility(View.GONE);

        phoneEdit.setVisibility(View.VISIBLE);
        infoTag1.setVisibility(View.GONE);
        infoTag2.setVisibility(View.GONE);
        infoTag3.setVisibility(View.GONE);

        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText("下一步");

        // The same phone-page listeners as registration, but without the rule controls, which are
        // hidden.
        sendCodeButton.setOnClickListener(this);
        clearPhoneButton.setOnClickListener(this);
        phoneEdit.addTextChangedListener(new JumpActivity.VisibilityTextWatcher(clearPhoneButton));
        confirmButton.setOnClickListener(this);
    }

    private void handleResetPasswordClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                if (this.viewPager.getCurrentItem() == 0) {
                    finish();
                } else {
                    this.viewPager.setCurrentItem(0, true);
                }
                break;
            case R.id.get_code_btn_1:// 获取验证码
                String phone = phoneEdit.getText().toString();
                String message = ValidationUtils.checkPhone(this, phone);

                if (message != null) {
                    new MessageToast(this, message, Toast.LENGTH_SHORT);
                    return;
                } else {
                    this.mobile = phone;
                    sendVerifyCode(phone);
                }
                break;
            case R.id.get_code_btn:
                if (this.mobile != null && this.mobile.length() > 0) {
                    sendVerifyCode(this.mobile);
                }
                break;
            case R.id.join_confirm:// 下一步
                // Next does not call the server: it only checks the number format, a non-empty
                // code and that the code was requested for this number, then opens the
                // new-password page. The code itself is checked by the reset request.
                message = ValidationUtils.checkPhone(this, phoneEdit.getText().toString());
                if (message != null) {
                    new MessageToast(this, message, Toast.LENGTH_SHORT);
                } else if (!TextUtils.isEmpty(verifyCodeEdit.getText().toString())) {
                    if (TextUtils.isEmpty(this.mobile) || !this.mobile.equals(phoneEdit.getText().toString())) {
                        new MessageToast(this, "请先获取验证码", Toast.LENGTH_SHORT);
                        return;
                    } else {

                        showNewPasswordStep();
                    }
                } else {
                    new MessageToast(this, "请输入验证码", Toast.LENGTH_SHORT);
                    return;
                }
                break;
            case R.id.verify_phone_del:
                phoneEdit.setText("");
                break;
            case R.id.get_code_confirm:
                String inputCode;
                // Picks the code field by mode; in the find and change modes that route here it
                // reads verifyCodeEdit from page 0.
                if (this.mode == MODE_REGISTER) {
                    inputCode = getCodeEdit.getText().toString();
                } else {
                    inputCode = verifyCodeEdit.getText().toString();
                }
                String password = getCodePassword1.getText().toString();

                if (TextUtils.isEmpty(inputCode)) {
                    new MessageToast(this, "请输入验证码", Toast.LENGTH_SHORT);
                } else if (TextUtils.isEmpty(password)) {
                    new MessageToast(this, "请输入密码", Toast.LENGTH_SHORT);
                } else if (!password.matches(this.passwordPattern)) {
                    new MessageToast(this, "密码长度不能小于六位，必须字母与数字混合", Toast.LENGTH_SHORT);
                } else if (!password.equals(password)) {
                    new MessageToast(this, getString(R.string.psw_input_different), Toast.LENGTH_SHORT);
                } else {
                    // The code and password are sent with mobile, the number the code was
                    // requested for.
                    resetPassword(inputCode, password);
                }
                break;
            case R.id.hide_or_show:
                this.passwordHidden = !this.passwordHidden;
                if (this.passwordHidden) {
                    passwordToggle.setImageResource(R.drawable.icon_password_show);
                    getCodePassword1.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable etext = getCodePassword1.getEditableText();
                    Selection.setSelection(etext, etext.length());
                } else {
                    passwordToggle.setImageResource(R.drawable.icon_password_hide);
                    getCodePassword1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable etext = getCodePassword1.getEditableText();
                    Selection.setSelection(etext, etext.length());
                }
                break;
        }
    }

    private void showNewPasswordStep() {
        viewPager.setCurrentItem(1, true);
        // Hides the nickname row so page 1 shows only the new password.
        verifyNameContent.setVisibility(View.GONE);
        getCodeTag.setVisibility(View.VISIBLE);
        getCodeTag.setText("请输入您的新密码");
        getCodeName.setVisibility(View.GONE);
        getCodePassword1.setVisibility(View.VISIBLE);
        getCodeConfirm.setVisibility(View.VISIBLE);
        getCodeConfirm.setOnClickListener(this);
    }

    private void resetPassword(String verifyCode, String password) {
        this.loadingView.setVisibility(View.VISIBLE);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("verifycode", verifyCode);
        requestParams.addBodyParameter("password", password);
        requestParams.addBodyParameter("mobile", this.mobile);

        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://www.homeapp.example/apiv1/roleuser/resetforgotpassword", requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(final ResponseInfo<String> httpResponse) {
                try {
                    // The body is stripped of brackets and read as an integer. "[1]" gives 1 and
                    // succeeds, "[0]" or "[]" fails with the retry toast, and a non-numeric body
                    // throws and gets the JSON-error toast.
                    String body = httpResponse.result.replace("[", "").replace("]", "");
                    if (body == null || body.equals("") || Integer.valueOf(body) <= 0) {
                        new MessageToast(JumpActivity.this, "操作失败,请重试",
                                Toast.LENGTH_SHORT);
                    } else {
                        // Only the toast depends on the mode; both reset modes then close the
                        // screen without setting a result.
                        if (JumpActivity.this.mode == MODE_FIND_PASSWORD) {
                            new MessageToast(JumpActivity.this, "密码重置成功,请返回登陆",
                                    Toast.LENGTH_SHORT);
                        } else {
                            new MessageToast(JumpActivity.this, "密码修改成功!",
                                    Toast.LENGTH_SHORT);
                        }
                        JumpActivity.this.finish();
                    }
                    JumpActivity.this.loadingView.setVisibility(View.GONE);
                } catch (Exception e) {
                    JumpActivity.this.loadingView.setVisibility(View.GONE);
                    e.printStackTrace();
                    System.out.println("login success--" + httpResponse.result);
                    Resources resources = JumpActivity.this.getResources();
                    new MessageToast(JumpActivity.this, resources.getString(R.string.success_service_json_error), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(final HttpException response, final String errorMessage) {
                JumpActivity.this.loadingView.setVisibility(View.GONE);
                // Connection problems show the connect-failure toast; any other failure body is
                // parsed as ErrorData.
                if (errorMessage.contains("java.net.UnknownHostException") || errorMessage.contains("timed out")) {
                    Resources resources = JumpActivity.this.getResources();
                    new MessageToast(JumpActivity.this, resources.getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
                } else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData errorData = gson.fromJson(response.getResult(), type);
                        new MessageToast(JumpActivity.this, errorData.error.getMessage(), Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("login err--" + response.getResult());
                        Resources resources = JumpActivity.this.getResources();
                        new MessageToast(JumpActivity.this, resources.getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                    }
                }
            }

        });
    }

    // =============================================修改密码=================================================

    // =============================================绑手机/修改手机==============================================

    private void setupBindPhone(int mode) {
        this.mode = mode;
        title.setText("绑定手机");
        phoneTag.setVisibility(View.VISIBLE);
        phoneTag.setText("为了您的帐号安全，请绑定手机号");
        phoneEdit.setVisibility(View.VISIBLE);
        phoneEdit.setHint("请输入您的手机号");
        infoTag1.setVisibility(View.GONE);
        infoTag2.setVisibility(View.GONE);
        infoTag3.setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);

        // Plain binding finishes in one step, so its button reads "完成"; MODE_BIND_WEIXIN_PHONE may
        // go on to the password page, so it reads "下一步".
        if (this.mode == MODE_BIND_PHONE) {
            confirmButton.setText("完成");
        } else {
            confirmButton.setText("下一步");
        }

        confirmButton.setOnClickListener(this);

        sendCodeButton.setOnClickListener(this);
        clearPhoneButton.setOnClickListener(this);
        phoneEdit.addTextChangedListener(new JumpActivity.VisibilityTextWatcher(clearPhoneButton));
        ruleLayout.setVisibility(View.GONE);

        // Makes the code row visible for the binding modes.
        verifyCodeContent.setVisibility(View.VISIBLE);
    }

    private void bindAccount(String verifyCode) {
        this.loadingView.setVisibility(View.VISIBLE);

        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("verifycode", verifyCode);
        String requestPath;
        // MODE_BIND_WEIXIN_PHONE sends union_id to the third-party check endpoint; plain binding
        // sends the stored uid to the bind endpoint.
        if (MODE_BIND_WEIXIN_PHONE == this.mode) {
            requestParams.addBodyParameter("union_id", App.userManager.getUnionId());
            requestPath = "https://www.homeapp.example/apiv1/verifycode/thirdcheck";
        } else {
            requestParams.addBodyParameter("uid", App.userManager.getUid());
            requestPath = "https://www.homeapp.example/apiv1/roleuser/bind";
        }
        // The number sent is the one stored when the code was requested, not the current field
        // text.
        requestParams.addBodyParameter("mobile", this.mobile);

        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, requestPath, requestParams, new RequestCallBack<String>() {

            @Override
            public void onResult(Object obj) {
                if (obj != null) {
                    // In MODE_BIND_WEIXIN_PHONE a positive uid means an account already uses this
                    // number, so bindWeixin links it and keeps the overlay until that call ends.
                    // Otherwise the mode becomes MODE_REGISTER and page 1 asks for nickname and
                    // password, so later clicks go to handleRegisterClick.
                    if (JumpActivity.this.mode == MODE_BIND_WEIXIN_PHONE) {
                        String uid = (String) obj;
                        if (!TextUtils.isEmpty(uid) && Integer.valueOf(uid) > 0) {
                            bindWeixin(uid);
                        } else {
                            JumpActivity.this.loadingView.setVisibility(View.GONE);
                            JumpActivity.this.mode = MODE_REGISTER;
                            showPasswordStep();
                        }
                    } else {
                        // Plain binding receives the Boolean from parseResponse: true closes with
                        // RESULT_OK, false shows the bind-failed toast.
                        JumpActivity.this.loadingView.setVisibility(View.GONE);
                        boolean success = (Boolean) obj;
                        if (success) {
                            new MessageToast(JumpActivity.this, "绑定成功",
                                    Toast.LENGTH_SHORT);
                            JumpActivity.this.setResult(Activity.RESULT_OK);
                            JumpActivity.this.finish();
                        } else {
                            new MessageToast(JumpActivity.this, "绑定失败",
                                    Toast.LENGTH_SHORT);
                        }
                    }
                } else {
                    JumpActivity.this.loadingView.setVisibility(View.GONE);
                    Resources resources = JumpActivity.this.getResources();
                    new MessageToast(JumpActivity.this, resources.getString(R.string.success_service_json_error), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(final HttpException response, String errorMessage) {
                JumpActivity.this.loadingView.setVisibility(View.GONE);
                // Connection problems show the connect-failure toast and return; other failures
                // are parsed as ErrorData.
                if (errorMessage.contains("java.net.UnknownHostException") || errorMessage.contains("timed out")) {
                    Resources resources = JumpActivity.this.getResources();
                    new MessageToast(JumpActivity.this, resources.getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
                    return;
                }
                Gson gson = new Gson();
                Type type = new TypeToken<ErrorData>() {
                }.getType();
                try {
                    ErrorData errorData = gson.fromJson(response.getResult(), type);
                    new MessageToast(JumpActivity.this, errorData.error.getMessage(), Toast.LENGTH_SHORT);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("login err--" + response.getResult());
                    Resources resources = JumpActivity.this.getResources();
                    new MessageToast(JumpActivity.this, resources.getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public Object parseResponse(final ResponseInfo<String> httpResponse) {
                // For MODE_BIND_WEIXIN_PHONE the result is the "uid" member as a String, e.g.
                // {"uid":"57"} gives "57". If the body is not a JSON object the Throwable catch
                // returns "0", which leads to the password step; a missing uid member gives null,
                // which leads to the JSON-error toast.
                if (JumpActivity.this.mode == MODE_BIND_WEIXIN_PHONE) {
                    try {
                        Type type = new TypeToken<String>() {
                        }.getType();
                        JsonElement jsonElement = new JsonParser().parse(httpResponse.result).getAsJsonObject().get("uid");
                        return new Gson().fromJson(jsonElement, type);
                    } catch (Throwable th) {
                        return "0";
                    }
                } else {
                    // Plain binding strips brackets and needs a positive integer. On success the
                    // user fields come from the launching intent's extras (uid, usergroup_id and
                    // the three progress values), not from the response.
                    String body = httpResponse.result.replace("[", "").replace("]", "");
                    try {
                        if (body == null || body.equals("") || Integer.valueOf(body) <= 0) {
                            return false;
                        } else {
                            App.userManager.setUid(JumpActivity.this.getIntent().getStringExtra("uid"));
                            App.userManager.setRoleId(String.valueOf(1));
                            App.userManager.setUsergroupId(JumpActivity.this.getIntent().getStringExtra("usergroup_id"));
                            App.userManager.setDesignProgress(JumpActivity.this.getIntent().getStringExtra("design_progress"));
                            App.userManager.setDeployProgress(JumpActivity.this.getIntent().getStringExtra("deploy_progress"));
                            App.userManager.setOrderProgress(JumpActivity.this.getIntent().getStringExtra("order_progress"));
                            App.userManager.setLogin(true);
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("login success--" + httpResponse.result);
                        return null;
                    }
                }
            }
        });
    }

    /**
     * 当用户根据微信,注册的帐号没在注册码输入页面注册,绑定微信号
     */

    private void bindWeixin(final String uid) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("union_id", App.userManager.getUnionId());

        // Links the found uid to the stored union_id.
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://www.homeapp.example/apiv1/roleuser-weixin/bingweixin", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(final HttpException response, final String errorMessage) {
                // Only a non-null error text without connection keywords is parsed as ErrorData;
                // everything else gets the connect-failure toast. Both branches hide the overlay
                // left on by bindAccount.
                if (errorMessage != null && !errorMessage.contains("java.net.UnknownHostException") && !errorMessage.contains("timed out")) {
                    JumpActivity.this.loadingView.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    Type type = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData errorData = gson.fromJson(response.getResult(), type);
                        new MessageToast(JumpActivity.this, errorData.error.getMessage(), Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Resources resources = JumpActivity.this.getResources();
                        new MessageToast(JumpActivity.this, resources.getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                    }
                } else {
                    Resources resources = JumpActivity.this.getResources();
                    new MessageToast(JumpActivity.this, resources.getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
                    JumpActivity.this.loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResult(Object obj) {
                // obj is the boxed int from parseResponse; a positive value closes the screen with
                // RESULT_OK and marks the user logged in.
                JumpActivity.this.loadingView.setVisibility(View.GONE);
                int code = (Integer) obj;
                if (code > 0) {
                    new MessageToast(JumpActivity.this, "绑定成功", Toast.LENGTH_SHORT);
                    JumpActivity.this.setResult(Activity.RESULT_OK);
                    JumpActivity.this.finish();
                    App.userManager.setLogin(true);
                } else {
                    new MessageToast(JumpActivity.this, "绑定失败", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public Object parseResponse(final ResponseInfo<String> resp) {
                // Brackets are stripped and the rest read as an integer; an empty body gives 0. A
                // positive value passes the uid argument, not the parsed number, to
                // WeChatLoginManager.finishLogin before onResult runs.
                String uidStr = resp.result.replace("[", "").replace("]", "");
                if (TextUtils.isEmpty(uidStr)) {
                    return 0;
                }
                int code = Integer.valueOf(uidStr);
                if (code > 0) {
                    WeChatLoginManager.finishLogin(uid);
                }
                return code;
            }
        });
    }

    // =============================================绑手机/修改手机==============================================

    // =============================================绑邮箱==============================================

    private void setupBindEmail() {
        this.mode = MODE_BIND_EMAIL;
        title.setText("绑定邮箱");
        phoneTag.setVisibility(View.GONE);
        phoneEdit.setVisibility(View.VISIBLE);
        phoneEdit.setHint("请输入您的邮箱地址");
        // Turns the shared phone field into an e-mail field; the other modes do not reset this
        // input type.
        phoneEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        infoTag1.setVisibility(View.VISIBLE);
        infoTag2.setVisibility(View.VISIBLE);
        infoTag3.setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText("下一步");
        confirmButton.setOnClickListener(this);
        ruleLayout.setVisibility(View.GONE);
    }

    private void handleEmailClick(final View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                // Back finishes only from the address form; from the verify state it rebuilds the
                // form with setupBindEmail and resets emailStep to 0.
                if (emailStep == 0) {
                    this.finish();
                } else {
                    setupBindEmail();
                    emailStep = 0;
                }
                break;
            case R.id.join_confirm:
                // Next moves to the verify state; the confirm button then shows the resend label
                // and, with emailStep 1, taps run showEmailVerify again.
                showEmailVerify();
                break;
        }
    }

    private void showEmailVerify() {
        // Set first so a later back press knows to return to the address form.
        emailStep = 1;
        phoneTag.setVisibility(View.VISIBLE);
        phoneTag.setText(R.string.input_email_to_verify);
        phoneEdit.setVisibility(View.GONE);
        infoTag1.setVisibility(View.GONE);
        infoTag2.setVisibility(View.GONE);
        infoTag3.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText("未收到，再次发送验证邮件");
        confirmButton.setOnClickListener(this);
        ruleLayout.setVisibility(View.GONE);
    }

    // =============================================绑邮箱==============================================
    // =============================================删除用户==============================================

    private void handleVerifyClick(final View view) {
        // Shared by MODE_BIND_PHONE, MODE_BIND_WEIXIN_PHONE and MODE_DELETE_ACCOUNT; deletion goes
        // to sendCodeOrDeleteAccount and the two bind modes to bindAccount or sendVerifyCode.
        switch (view.getId()) {
            case R.id.back_btn:
                if (this.viewPager.getCurrentItem() == 0) {
                    finish();
                } else {
                    this.viewPager.setCurrentItem(0, true);
                }
                break;
            case R.id.join_confirm:
                // The number in the field is checked first, then the code; deletion sends this
                // field's number, while bindAccount sends the stored mobile.
                String mobile = phoneEdit.getText().toString();
                String message = ValidationUtils.checkPhone(this, mobile);

                if (message != null) {
                    new MessageToast(this, message, Toast.LENGTH_SHORT);
                    return;
                }
                String verifyCode = verifyCodeEdit.getText().toString();
                if (!TextUtils.isEmpty(verifyCode)) {

                    if (this.mode == MODE_DELETE_ACCOUNT) {
                        sendCodeOrDeleteAccount(false, mobile, verifyCode);
                    } else {
                        bindAccount(verifyCode);
                    }
                } else {
                    new MessageToast(this, "请输入验证码",
                            Toast.LENGTH_SHORT);
                }
                break;
            case R.id.get_code_btn:
                // Resends to the stored number through sendVerifyCode, whatever the mode.
                if (this.mobile != null && this.mobile.length() > 0) {
                    sendVerifyCode(this.mobile);
                    return;
                }
                break;
            case R.id.get_code_btn_1:
                mobile = phoneEdit.getText().toString();
                message = ValidationUtils.checkPhone(this, mobile);

                if (message != null) {
                    new MessageToast(this, message,
                            Toast.LENGTH_SHORT);
                } else {
                    // The number is stored before either request, so bindAccount later sends the
                    // number the code went to.
                    this.mobile = mobile;
                    if (this.mode == MODE_DELETE_ACCOUNT) {
                        Log.e("test", "111");
                        sendCodeOrDeleteAccount(true, mobile, "");
                    } else {
                        sendVerifyCode(mobile);
                    }
                }
                break;
            case R.id.get_code_confirm:
                // Reads the code from page 1 and binds with it; an empty field shows the
                // pls_input_right prompt.
                String verifyCoder = getCodeEdit.getText().toString();
                if (!TextUtils.isEmpty(verifyCoder)) {
                    bindAccount(verifyCoder);
                } else {
                    new MessageToast(this, getString(R.string.pls_input_right),
                            Toast.LENGTH_SHORT);
                }
                break;
            case R.id.verify_phone_del:
                phoneEdit.setText("");
                break;
        }
    }

    private void setupDeleteAccount() {
        title.setText("用户注销");
        phoneTag.setVisibility(View.GONE);

        // The number is prefilled from the cached user data and locked, as in change-password,
        // when the cache has one.
        Type type = new TypeToken<UserData>() {
        }.getType();
        UserData obj = (UserData) App.userManager.getObject("https://www.homeapp.example/apiv1/roleuser/read", type);
        if (obj != null && !TextUtils.isEmpty(obj.getMobile())) {
            phoneEdit.setEnabled(false);
            phoneEdit.setText(obj.getMobile());
        }

        verifyPhoneContent.setVisibility(View.VISIBLE);
        headImage.setVisibility(View.GONE);
        spaceTop.setVisibility(View.VISIBLE);
        ruleLayout.setVisibility(View.GONE);

        phoneEdit.setVisibility(View.VISIBLE);
        infoTag1.setVisibility(View.GONE);
        infoTag2.setVisibility(View.GONE);
        infoTag3.setVisibility(View.GONE);

        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText("下一步");

        // The phone-page buttons are wired; the rule controls and head image stay hidden.
        sendCodeButton.setOnClickListener(this);
        clearPhoneButton.setOnClickListener(this);
        phoneEdit.addTextChangedListener(new JumpActivity.VisibilityTextWatcher(clearPhoneButton));
        confirmButton.setOnClickListener(this);
    }

    private void sendCodeOrDeleteAccount(boolean sendCode, String phone, String verifyCode) {
        // Does nothing while a countdown timer is active; neither branch starts one, and a
        // successful code request only shows a toast.
        if (this.countdownTimer == null) {
            this.loadingView.setVisibility(View.VISIBLE);
            String url;
            RequestParams requestParams = new RequestParams();
            requestParams.addBodyParameter("mobile", phone);
            // sendCode true posts only the number to the code endpoint; false posts number, code
            // and the stored uid to the delete endpoint.
            if (sendCode) {
                url = "https://www.homeapp.example/apiv1/new-search/oneFyCode";
            } else {
                url = "https://www.homeapp.example/apiv1/new-search/userDel";
                requestParams.addBodyParameter("verifycode", verifyCode);
                requestParams.addBodyParameter("uid", App.userManager.getUid());
            }
            BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
                //成功，code==200
                @Override
                public Object parseResponse(final ResponseInfo<String> httpResponse) {
                    final String body = httpResponse.result;
                    try {
                        JSONObject json = new JSONObject(body);
                        String code = JsonUtils.getStringOrEmpty(json, "code");
                        if ("200".equals(code)) {
                            return code;
                        } else {

                            return JsonUtils.getStringOrEmpty(json, "msg");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                @Override
                public void onResult(Object obj) {
                    JumpActivity.this.loadingView.setVisibility(View.GONE);
                    if (obj != null) {
                        String code = (String) obj;
                        // "200" means success; any other string is the server message and is shown
                        // as a toast.
                        if ("200".equals(code)) {
                            if (sendCode) {
                                new MessageToast(JumpActivity.this, "发送成功", Toast.LENGTH_SHORT);
                            } else {
                                // After deletion the local session is cleared: chat notifications,
                                // group id, uid set to "0", login flag, the login-manager session
                                // and stored notices, before the home screen is restarted.
                                PushHelper.cancelChatNotifications(JumpActivity.this);
                                App.userManager.setUsergroupId(null);
                                App.userManager.setUid("0");
                                App.userManager.setLogin(false);
                                WeChatLoginManager.resetUserSession();

                                NoticeManager noticeManager = NoticeManager.getInstance();
                                if (noticeManager != null) {
                                    noticeManager.clearNotices();
                                }

                                HomeActivity.restartHome(JumpActivity.this);
                                // Tells the analytics agent the process is ending, then closes
                                // this screen.
                                MobclickAgent.onKillProcess(JumpActivity.this);
                                JumpActivity.this.finish();
                            }
                        } else {
                            new MessageToast(JumpActivity.this, code, Toast.LENGTH_SHORT);
                        }
                    }
                }


                @Override
                public void onFailure(final HttpException response, final String errorMessage) {
                    // Every failure, including connection problems, gets the same JSON-error toast
                    // here.
                    JumpActivity.this.loadingView.setVisibility(View.GONE);
                    Resources resources = JumpActivity.this.getResources();
                    new MessageToast(JumpActivity.this, resources.getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                }
            });
        }
    }

    // =============== 计时器=============================

    /**
     * 验证码计时器
     */
    class CountdownTimer extends Timer {
        /**
         * Timer subclass that also carries the mode it was started for; startCountdown sets it.
         */
        private int mode = -1;

        public int getMode() {
            return this.mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }
    }

    /**
     * 输入框有内容时显示清除按钮
     */
    class VisibilityTextWatcher implements TextWatcher {
        /**
         * The view whose visibility follows the watched field; null makes the watcher do nothing.
         */
        private View targetView;

        public VisibilityTextWatcher(View view) {
            this.targetView = view;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Empty or cleared text hides the target and any text shows it, so the clear buttons
            // appear only while there is something to clear.
            if (targetView == null) {
                return;
            }
            if (TextUtils.isEmpty(editable)) {
                this.targetView.setVisibility(View.GONE);
            } else {
                this.targetView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }
    }

    /**
     * 获取验证码的Adapter
     */
    class RegisterPagerAdapter extends PagerAdapter {

        /**
         * Pages are their own keys: instantiateItem returns the view itself, so identity
         * comparison is enough.
         */
        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public int getCount() {
            // Fixed at two pages: 0 is the phone and code page, 1 is the name and password page.
            return 2;
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            // Only detaches the view from the pager; the page object stays in its field and is
            // attached again by instantiateItem.
            viewGroup.removeView((View) obj);
        }

        @Override
        public View instantiateItem(ViewGroup viewGroup, int i) {
            View view = null;
            switch (i) {
                case 0:
                    view = registerPage;
                    break;
                case 1:
                    view = getCodePage;
                    break;
            }
            viewGroup.addView(view);
            return view;
        }
    }
}
