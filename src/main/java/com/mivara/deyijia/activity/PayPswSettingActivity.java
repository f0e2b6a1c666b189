/*
 * Runs a two-step flow for setting a wallet payment password inside a pager that cannot be swiped:
 * page 0 checks the phone by SMS code, and page 1 takes the login password and the new payment
 * password twice. The get-code button calls sendVerifyCode, and on success startCountdown begins a
 * Timer whose thread posts a message each second to countdownHandler, which updates the button on
 * the UI thread. The verify button calls checkVerifyCode, which moves to page 1. The page 1
 * confirm calls submitPayHash, and on success fetchUserAndFinish refreshes the user data in
 * App.userManager and closes the screen. Two fields carry state between these calls:
 * countdownTimer is non-null while a countdown runs, and onClick sets phoneNumber just before
 * checkVerifyCode reads it.
 */
package com.mivara.deyijia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.UserData;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.ValidationUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.LockViewPager;
import com.mivara.deyijia.widget.MessageToast;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import java.util.Timer;
import java.util.TimerTask;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Class:个人钱包--设置支付密码
 */
public class PayPswSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Locked in initViews, so pages change only through setCurrentItem calls: the verify success
     * path and the back button.
     */
    private LockViewPager viewPager;
    private PayPswPagerAdapter pagerAdapter;
    /**
     * Each page view is inflated once and kept here; the adapter hands back these same instances
     * instead of inflating new ones.
     */
    private View verifyPageView, setPswPageView;
    /**
     * Shown before each request and hidden in each callback; on submit success it stays up because
     * fetchUserAndFinish takes over.
     */
    private View loadingView;
    private TextView verifyPhoneTag, setEditTag, verifyCodeTag, verifyCodeButton, loginPswTag, setPsdTag;
    private EditText verifyPhoneEdit, verifyCodeEdit, loginPswEdit, setPsdEdit1, setPsdEdit2;
    private Button verifyConfirmButton, setPswConfirmButton;
    private ImageView verifyPhoneDel, verifyCodeDel, loginPswDel, setPswDel1, setPswDel2;
    private TextView titleView;
    private ImageButton backButton;
    /**
     * Refreshed from the phone field on both get-code and verify clicks, so checkVerifyCode sends
     * the number present at verify time.
     */
    private String phoneNumber;
    /**
     * Indexed by pager position: entry 0 titles the SMS page and entry 1 the password page.
     */
    private String[] titles = {"短信验证", "设置支付密码"};
    //获取验证码倒计时(秒)
    private static int countdownSeconds = 60;
    /**
     * Non-null exactly between startCountdown and stopCountdown; the text watchers and
     * sendVerifyCode read it to tell whether a countdown is running.
     */
    private CountdownTimer countdownTimer;
    /**
     * Built during activity construction on the main thread, so its callback runs on the UI
     * thread; the Timer's own thread only sends empty messages here and never touches views.
     */
    private Handler countdownHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // With the count starting at 60, ticks show (60) down to (0) and leave the count at
            // -1; the next tick takes this branch and stops the timer.
            if (countdownSeconds < 0) {
                stopCountdown();
            } else {
                String seconds = String.valueOf(countdownSeconds);
                verifyCodeButton.setText("(" + seconds + ")重新获取");
            }
            // Runs on every tick, including the one that stops the countdown.
            countdownSeconds--;
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both page-init calls must finish before the pager asks the adapter for pages, since
        // instantiateItem returns the verifyPageView and setPswPageView fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jump);
        initViews();
        initVerifyPage();
        initSetPswPage();
    }

    /**
     * 初始化界面上的控件
     */
    private void initViews() {
        titleView = findViewById(R.id.title);
        backButton = findViewById(R.id.back);
        loadingView = findViewById(R.id.waitingView);
        viewPager = findViewById(R.id.view_pager);
        pagerAdapter = new PayPswPagerAdapter();
        // The adapter reads the page fields only inside instantiateItem, so it can be attached
        // here before initVerifyPage and initSetPswPage have filled them.
        viewPager.setAdapter(pagerAdapter);
        //禁用滑动
        viewPager.setLocked(true);

        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        // Only onPageScrolled does work; the title follows the page as the pager settles after a
        // setCurrentItem call.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Scroll callbacks also arrive for the page on the left during an animation;
                // checking against the current item makes the title switch only for the target
                // page.
                if (arg0 == viewPager.getCurrentItem()) {
                    titleView.setText(titles[arg0]);
                }
            }

            public void onPageSelected(int arg0) {
            }

            public void onPageScrollStateChanged(int arg0) {
            }
        });

        ViewUtils.setSecondaryTypeface(new TextView[]{titleView});
        backButton.setOnClickListener(this);
    }

    /**
     * 初始化短信验证页面
     */
    private void initVerifyPage() {
        // Inflated with no parent, so the pager supplies the layout params when instantiateItem
        // adds the view.
        verifyPageView = LayoutInflater.from(this).inflate(R.layout.activity_money_verify, null);
        verifyPhoneTag = verifyPageView.findViewById(R.id.verify_phone_tag);
        setEditTag = verifyPageView.findViewById(R.id.set_edit_tag);
        verifyCodeTag = verifyPageView.findViewById(R.id.verify_code_tag);
        verifyCodeButton = verifyPageView.findViewById(R.id.verify_code_btn);
        verifyPhoneEdit = verifyPageView.findViewById(R.id.verify_phone_ed);
        verifyCodeEdit = verifyPageView.findViewById(R.id.verify_code_ed);
        verifyConfirmButton = verifyPageView.findViewById(R.id.verify_confirm_button);
        verifyPhoneDel = verifyPageView.findViewById(R.id.verify_phone_del);
        verifyCodeDel = verifyPageView.findViewById(R.id.verify_code_del);

        ViewUtils.setSecondaryTypeface(new TextView[]{verifyPhoneTag, setEditTag, verifyCodeTag, verifyCodeButton,
                verifyPhoneEdit, verifyCodeEdit, verifyConfirmButton});

        // The button starts inactive until a phone number is typed. Across this class,
        // selected=true is paired with clickable=false and selected=false with clickable=true.
        verifyCodeButton.setOnClickListener(this);
        verifyCodeButton.setClickable(false);
        verifyCodeButton.setSelected(true);
        verifyPhoneDel.setOnClickListener(this);
        verifyPhoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            // Shows the clear icon while the field has text. It toggles the get-code button only
            // when no countdown runs, so editing the number during a countdown cannot re-enable it
            // early.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    verifyPhoneDel.setVisibility(View.VISIBLE);
                    if (countdownTimer == null) {
                        verifyCodeButton.setClickable(true);
                        verifyCodeButton.setSelected(false);
                    }
                } else {
                    verifyPhoneDel.setVisibility(View.INVISIBLE);
                    if (countdownTimer == null) {
                        verifyCodeButton.setClickable(false);
                        verifyCodeButton.setSelected(true);
                    }
                }
            }

        });

        verifyConfirmButton.setOnClickListener(this);
        verifyConfirmButton.setClickable(false);
        verifyConfirmButton.setSelected(true);
        verifyCodeDel.setOnClickListener(this);
        // The verify button starts inactive and this watcher enables it only while a code is
        // entered.
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whatever the countdown state, the branch ends with the confirm button clickable
                // for a non-empty code and not clickable for an empty one.
                if (s.length() > 0) {
                    verifyCodeDel.setVisibility(View.VISIBLE);
                    if (countdownTimer == null ||
                            (countdownTimer != null && !verifyConfirmButton.isClickable())) {
                        verifyConfirmButton.setClickable(true);
                        verifyConfirmButton.setSelected(false);
                    }
                } else {
                    verifyCodeDel.setVisibility(View.INVISIBLE);
                    if (countdownTimer == null ||
                            (countdownTimer != null && verifyConfirmButton.isClickable())) {
                        verifyConfirmButton.setClickable(false);
                        verifyConfirmButton.setSelected(true);
                    }
                }
            }

        });
    }

    /**
     * 初始化设置支付密码页面
     */
    private void initSetPswPage() {
        setPswPageView = LayoutInflater.from(this).inflate(R.layout.activity_money_set_psw, null);

        loginPswTag = setPswPageView.findViewById(R.id.login_psw_tag);
        setPsdTag = setPswPageView.findViewById(R.id.set_psd_tag);
        loginPswEdit = setPswPageView.findViewById(R.id.login_psw_ed);
        setPsdEdit1 = setPswPageView.findViewById(R.id.set_psd_ed1);
        setPsdEdit2 = setPswPageView.findViewById(R.id.set_psd_ed2);
        setPswConfirmButton = setPswPageView.findViewById(R.id.set_psw_confirm);
        loginPswDel = setPswPageView.findViewById(R.id.login_psw_del);
        setPswDel1 = setPswPageView.findViewById(R.id.set_psw_del1);
        setPswDel2 = setPswPageView.findViewById(R.id.set_psw_del2);

        ViewUtils.setSecondaryTypeface(new TextView[]{loginPswTag, setPsdTag, loginPswEdit, setPsdEdit1,
                setPsdEdit2, setPswConfirmButton});

        // Limits typed keys to dialer characters on both new-password fields; the length limit is
        // applied separately in their watchers.
        setPsdEdit1.setKeyListener(DialerKeyListener.getInstance());
        setPsdEdit2.setKeyListener(DialerKeyListener.getInstance());

        setPswConfirmButton.setOnClickListener(this);
        loginPswDel.setOnClickListener(this);
        // Only toggles the clear icon; the login password has no length cap here.
        loginPswEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    loginPswDel.setVisibility(View.VISIBLE);
                } else {
                    loginPswDel.setVisibility(View.INVISIBLE);
                }
            }
        });
        setPswDel1.setOnClickListener(this);
        setPsdEdit1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    setPswDel1.setVisibility(View.VISIBLE);
                } else {
                    setPswDel1.setVisibility(View.INVISIBLE);
                }

                // Caps the field at six characters by removing the characters just before the
                // cursor, which are the ones just typed. Example: with "123456" and the cursor at
                // 3, typing 9 gives "1239456" with the cursor at 4, and delete(3,4) removes the 9.
                int selectionStart = setPsdEdit1.getSelectionStart();
                int selectionEnd = setPsdEdit1.getSelectionEnd();
                // With the cursor at 0 the delete would start at index -1, so trimming is skipped
                // in that case.
                if (selectionEnd != 0) {
                    // Detached while trimming, because each delete would otherwise fire this
                    // watcher again from inside itself.
                    setPsdEdit1.removeTextChangedListener(this);
                    while (s.toString().length() > 6) {
                        s.delete(selectionStart - 1, selectionEnd);
                        selectionStart--;
                        selectionEnd--;
                    }
                    setPsdEdit1.addTextChangedListener(this);
                }
            }
        });
        // Same behaviour as the first password field: a clear icon plus the same six-character cap
        // at the cursor.
        setPswDel2.setOnClickListener(this);
        setPsdEdit2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    setPswDel2.setVisibility(View.VISIBLE);
                } else {
                    setPswDel2.setVisibility(View.INVISIBLE);
                }

                // Trims at the cursor exactly as the first field does, so a paste longer than six
                // is cut back from the end of the inserted text.
                int selectionStart = setPsdEdit2.getSelectionStart();
                int selectionEnd = setPsdEdit2.getSelectionEnd();
                if (selectionEnd != 0) {
                    setPsdEdit2.removeTextChangedListener(this);
                    while (s.toString().length() > 6) {
                        s.delete(selectionStart - 1, selectionEnd);
                        selectionStart--;
                        selectionEnd--;
                    }
                    setPsdEdit2.addTextChangedListener(this);
                }
            }
        });
    }


    /**
     * pager适配器
     */
    class PayPswPagerAdapter extends PagerAdapter {

        /**
         * Fixed at two pages, so instantiateItem only ever gets position 0 or 1 and always finds a
         * view.
         */
        @Override
        public int getCount() {
            return 2;
        }

        /**
         * Each page's key object is the view itself, so identity is enough to match them.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view only detaches it; the field still holds it, so instantiateItem can
            // add the same instance back later.
            container.removeView((View) object);
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View view = null;
            switch (position) {
                case 0:
                    view = verifyPageView;
                    break;
                case 1:
                    view = setPswPageView;
                    break;
            }
            container.addView(view);
            return view;
        }

    }

    @Override
    public void finish() {
        // Runs stopCountdown before the activity closes, so the Timer thread stops posting to the
        // handler and the static count goes back to 60.
        phoneNumber = null;
        stopCountdown();
        super.finish();
        // Called after super.finish so the exit animation applies to this closing activity.
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View v) {
        hideKeyboard();
        switch (v.getId()) {
            case R.id.back:
                // Back on the verify page closes the screen; on the password page it returns to
                // verification instead of closing.
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        finish();
                        break;

                    default:
                        viewPager.setCurrentItem(0, true);
                        break;
                }
                break;
            case R.id.verify_phone_del:
                verifyPhoneEdit.setText("");
                break;
            case R.id.verify_code_btn:
                // The number is validated first; a non-null message from
                // ValidationUtils.checkPhone means invalid, so it is toasted and no request is
                // sent.
                phoneNumber = verifyPhoneEdit.getText().toString();
                String msg = ValidationUtils.checkPhone(this, phoneNumber);
                if (msg != null) {
                    new MessageToast(this, msg, Toast.LENGTH_SHORT);
                    return;
                }

                sendVerifyCode(phoneNumber);
                break;
            case R.id.verify_code_del:
                verifyCodeEdit.setText("");
                break;
            // An empty code returns silently. The phone is validated again because the field may
            // have changed since the code was sent.
            case R.id.verify_confirm_button:
                String verifyCode = verifyCodeEdit.getText().toString();
                phoneNumber = verifyPhoneEdit.getText().toString();
                if (verifyCode.equals("")) {
                    return;
                }

                String msgPhone = ValidationUtils.checkPhone(this, phoneNumber);
                if (msgPhone != null) {
                    new MessageToast(this, msgPhone, Toast.LENGTH_SHORT);
                    return;
                }

                // checkVerifyCode reads the phoneNumber field set just above, so this assignment
                // must come before the call.
                checkVerifyCode(verifyCode);
                break;
            case R.id.login_psw_del:
                loginPswEdit.setText("");
                break;
            case R.id.set_psw_del1:
                setPsdEdit1.setText("");
                break;
            case R.id.set_psw_del2:
                setPsdEdit2.setText("");
                break;
            // All three fields must be non-empty, and any empty one returns without a message. The
            // two new entries must match exactly before both are sent to the server.
            case R.id.set_psw_confirm:
                String loginPsw = loginPswEdit.getText().toString();
                if (loginPsw.equals("")) return;
                String psdEd1 = setPsdEdit1.getText().toString();
                if (psdEd1.equals("")) return;
                String psdEd2 = setPsdEdit2.getText().toString();
                if (psdEd2.equals("")) return;
                if (!psdEd1.equals(psdEd2)) {
                    new MessageToast(this, "两次输入的密码不一致！", Toast.LENGTH_SHORT);
                    return;
                }
                submitPayHash(loginPsw, psdEd1, psdEd2);
                break;
        }
    }

    /**
     * 发送短信验证码
     */
    private void sendVerifyCode(String phoneNum) {
        // Returns without a request while a countdown runs, so taps that bypass the disabled
        // button cannot send a second code.
        if (countdownTimer != null) return;
        // The request body carries the role id and user id from App.userManager together with the
        // entered mobile number.
        loadingView.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        String roleId = App.userManager.getRoleId();
        String userId = App.userManager.getUid();
        params.addBodyParameter("roleid", roleId);
        params.addBodyParameter("uid", userId);
        params.addBodyParameter("mobile", phoneNum);
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://home.example/apiv1/roleuser/code", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException response, String err) {
                loadingView.setVisibility(View.GONE);
                // A null error text, an unknown host or a timeout counts as a connection failure
                // and gets the generic connect message; any other error body is parsed as
                // ErrorData.
                if (err == null || err.contains("java.net.UnknownHostException") || err.contains("timed out")) {
                    new MessageToast(PayPswSettingActivity.this,
                            getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                    return;
                }
                Gson parser = new Gson();
                Type type = new TypeToken<ErrorData>() {}.getType();
                try {
                    // If the body is not valid ErrorData JSON, or errData or its error is null,
                    // the exception lands in the catch and the JSON-error toast is shown instead.
                    ErrorData errData = parser.fromJson(response.getResult(), type);
                    new MessageToast(PayPswSettingActivity.this, errData.error.getMessage(), Toast.LENGTH_LONG);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("login err--" + response.getResult());
                    new MessageToast(PayPswSettingActivity.this,
                            getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                loadingView.setVisibility(View.GONE);
                try {
                    String body = response.result;
                    // Success is judged by whether the raw body contains the text "[1]"; no JSON
                    // is parsed on this path. A null body throws here and reaches the catch.
                    if (body.contains("[1]")) {
                        //开启定时
                        startCountdown();
                    } else {
                        new MessageToast(PayPswSettingActivity.this, "获取失败", Toast.LENGTH_LONG);
                    }
                } catch (Exception e) {
                    // Repeats the hide from above so the catch path also leaves the loading view
                    // hidden.
                    loadingView.setVisibility(View.GONE);
                    e.printStackTrace();
                    System.out.println("login success--" + response.result);
                    new MessageToast(PayPswSettingActivity.this,
                            getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * 检查短信验证码接口
     */
    private void checkVerifyCode(String verifyCode) {
        loadingView.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        String userId = App.userManager.getUid();
        params.addBodyParameter("uid", userId);
        params.addBodyParameter("code", verifyCode);
        // Uses the field set in onClick, not a parameter, so this must only be called after
        // onClick has refreshed phoneNumber.
        params.addBodyParameter("mobile", phoneNumber);
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://home.example/apiv1/roleuser/validate", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException response, String err) {
                loadingView.setVisibility(View.GONE);
                if (err == null || err.contains("java.net.UnknownHostException") || err.contains("timed out")) {
                    new MessageToast(PayPswSettingActivity.this,
                            getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                    return;
                }
                Gson parser = new Gson();
                Type type = new TypeToken<ErrorData>() {}.getType();
                try {
                    ErrorData errData = parser.fromJson(response.getResult(), type);
                    new MessageToast(PayPswSettingActivity.this, errData.error.getMessage(), Toast.LENGTH_LONG);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("login err--" + response.getResult());
                    new MessageToast(PayPswSettingActivity.this,
                            getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                loadingView.setVisibility(View.GONE);
                try {
                    String body = response.result;
                    // Uses the same "[1]" substring test as sendVerifyCode; on success it is the
                    // only code path that opens the password page.
                    if (body.contains("[1]")) {
                        //设置支付密码
                        viewPager.setCurrentItem(1, true);
                    } else {
                        new MessageToast(PayPswSettingActivity.this, "验证失败", Toast.LENGTH_LONG);
                    }
                } catch (Exception e) {
                    loadingView.setVisibility(View.GONE);
                    e.printStackTrace();
                    System.out.println("login success--" + response.result);
                    new MessageToast(PayPswSettingActivity.this,
                            getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        // Cancels any running timer first, so two Timers never drive the shared count at once.
        if (countdownTimer != null) {
            stopCountdown();
        }

        // The tag is set to an empty string here and cleared in stopCountdown.
        countdownTimer = new CountdownTimer();
        countdownTimer.setTag("");
        // Marks the get-code button inactive for the whole countdown. The phone watcher leaves it
        // alone while countdownTimer is non-null.
        verifyCodeButton.setSelected(true);
        verifyCodeButton.setClickable(false);
        // A zero delay makes the first tick fire at once, so the button shows (60) straight away;
        // later ticks follow every 1000 ms.
        countdownTimer.schedule(new TimerTask() {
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
        // Safe to call with no timer running: only the count reset happens. Otherwise it cancels
        // the Timer, drops the reference and makes the button clickable with the retry text.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer.setTag(null);
            countdownTimer = null;
            verifyCodeButton.setSelected(false);
            verifyCodeButton.setClickable(true);
            verifyCodeButton.setText("重新获取");
        }
        // The count is static, so this reset is shared by all instances of this activity.
        countdownSeconds = 60;
    }

    /**
     * 定时器类(作为定时器取消的标记)
     */
    class CountdownTimer extends Timer {
        /**
         * Set to an empty string while the countdown runs and cleared to null when it stops.
         */
        private Object tag = null;

        public Object getTag() {
            return tag;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }
    }

    /**
     * 设置支付密码
     */
    private void submitPayHash(String loginPsw, String psdEd1, String psdEd2) {
        // The login password and both payment-password entries are sent as plain form fields next
        // to the role and user ids.
        loadingView.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        String userId = App.userManager.getUid();
        String roleId = App.userManager.getRoleId();
        params.addBodyParameter("roleid", roleId);
        params.addBodyParameter("uid", userId);
        params.addBodyParameter("password", loginPsw);
        params.addBodyParameter("payhash1", psdEd1);
        params.addBodyParameter("payhash2", psdEd2);
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://home.example/apiv1/roleuser/payhash", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException response, String err) {
                loadingView.setVisibility(View.GONE);
                if (err == null || err.contains("java.net.UnknownHostException") || err.contains("timed out")) {
                    new MessageToast(PayPswSettingActivity.this,
                            getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                    return;
                }
                Gson parser = new Gson();
                Type type = new TypeToken<ErrorData>() {}.getType();
                try {
                    ErrorData errData = parser.fromJson(response.getResult(), type);
                    new MessageToast(PayPswSettingActivity.this, errData.error.getMessage(), Toast.LENGTH_LONG);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("login err--" + response.getResult());
                    new MessageToast(PayPswSettingActivity.this,
                            getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                // Unlike the other requests, the loading view is not hidden on success, because
                // fetchUserAndFinish shows it again and finishes the screen.
                try {
                    String body = response.result;
                    if (body.contains("[1]")) {
                        //设置支付密码成功,拉取用户信息
                        fetchUserAndFinish();
                    } else {
                        // Only failure paths hide the loading view, so the user can correct the
                        // input and retry on the same page.
                        loadingView.setVisibility(View.GONE);
                        new MessageToast(PayPswSettingActivity.this, "操作失败,请重试", Toast.LENGTH_LONG);
                    }
                } catch (Exception e) {
                    loadingView.setVisibility(View.GONE);
                    e.printStackTrace();
                    System.out.println("login success--" + response.result);
                    new MessageToast(PayPswSettingActivity.this,
                            getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
                }
            }
        });
    }


    /**
     * 重新读取个人项目的状态接口
     */
    private void fetchUserAndFinish() {
        // Runs only after the server has accepted the new payment password. Both callbacks end by
        // finishing the screen, except on a connection failure.
        loadingView.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        String userId = App.userManager.getUid();
        params.addBodyParameter("uid", userId);
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://home.example/apiv1/roleuser/read", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException response, String err) {
                loadingView.setVisibility(View.GONE);
                // This return comes before the try, so the finally below does not run: on a
                // connection failure the screen stays open.
                if (err == null || err.contains("java.net.UnknownHostException") || err.contains("timed out")) {
                    new MessageToast(PayPswSettingActivity.this,
                            getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                    return;
                }
                Gson parser = new Gson();
                Type type = new TypeToken<ErrorData>() {}.getType();
                try {
                    ErrorData errData = parser.fromJson(response.getResult(), type);
                    new MessageToast(PayPswSettingActivity.this, errData.error.getMessage(), Toast.LENGTH_LONG);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("login err--" + response.getResult());
                    new MessageToast(PayPswSettingActivity.this,
                            getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                } finally {
                    // Runs after either branch of the try, so for any non-connection failure the
                    // screen closes with the success toast shown after the error toast.
                    finish();
                    new MessageToast(PayPswSettingActivity.this, "密码设置成功!", Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                // Parsing is done by DataUtil.fromJson with the UserData token built just below.
                loadingView.setVisibility(View.GONE);
                Type type = new TypeToken<UserData>() {}.getType();
                try {
                    UserData userData = DataUtil.fromJson(response.result, type);
                    // Returning here still runs the finally, so a null parse closes the screen
                    // without updating any stored user fields.
                    if (userData == null) {
                        return;
                    }
                    App.userManager.setUnionId(userData.getUnion_id());
                    //缓存数据
                    userData.setTimeTag(SystemClock.elapsedRealtime());
                    App.userManager.setObject("https://home.example/apiv1/roleuser/read", userData, type);
                    //用户名
                    String userName = userData.getUsername();
                    App.userManager.setUsername(userName);

                    // Derives and stores the stage name from order_progress via
                    // AppUtil.getStageName only when the stored one is empty; a value already
                    // stored is kept.
                    String orderName = App.userManager.getOrderProgress();
                    if (TextUtils.isEmpty(orderName) && !orderName.equals("已竣工")) {
                        //当前状态
                        String progressId = userData.getOrder_progress();
                        //获取当前项目进度的 orderName
                        orderName = AppUtil.getStageName(progressId);
                        App.userManager.setOrderProgress(orderName);
                    }
                    // The deploy progress is written only when the stored value is empty, in the
                    // same way as the stage name above.
                    String orderProgressid = App.userManager.getDeployProgress();
                    if (TextUtils.isEmpty(orderProgressid) && !orderProgressid.equals("已竣工")) {
                        String deploy_progress = userData.getDeploy_progress();
                        App.userManager.setDeployProgress(deploy_progress);
                    }

                    //获取当前项目进度的 值
                    String design_progress_id = userData.getDesign_progress_id();
                    // The design progress is stored only for a non-empty id other than "0" and
                    // "4"; every other id stores an empty string.
                    if (!TextUtils.isEmpty(design_progress_id) && !design_progress_id.equals("0") && !design_progress_id.equals("4")) {
                        //有设计师
                        String design_progress = userData.getDesign_progress();
                        App.userManager.setDesignProgress(design_progress);
                    } else {
                        //无设计师
                        App.userManager.setDesignProgress("");
                    }
                    // The user-group id is always overwritten with the fresh value, unlike the
                    // progress fields above.
                    String usergroupId = userData.getUsergroup_id();
                    App.userManager.setUsergroupId(usergroupId);
                } catch (Exception e) {
                    e.printStackTrace();
                    new MessageToast(PayPswSettingActivity.this,
                            getResources().getString(R.string.pars_data_error), Toast.LENGTH_LONG);
                } finally {
                    // Runs after success, parse failure or the null return alike, so the screen
                    // always closes here with the success toast.
                    finish();
                    new MessageToast(PayPswSettingActivity.this, "密码设置成功!", Toast.LENGTH_LONG);
                }
            }
        });
    }
}
