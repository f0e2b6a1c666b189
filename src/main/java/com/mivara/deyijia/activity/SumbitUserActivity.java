/*
 * Collects a consultation request for one case and posts it to the server. onCreate reads type,
 * uid, roleid, caseId and position from the extras written by newIntent, binds the shared form
 * fields and then calls initTypeLayout. initTypeLayout inflates one of four item layouts, chosen
 * by type and position, and places it at the top of ll_add. Which optional views end up non-null
 * depends on that layout, and submitForm uses those same null checks to decide what to validate
 * and send. Picker dialogs and toggle buttons write into String fields that submitForm reads
 * later, and an Rx countdown keeps the SMS button disabled for 60 seconds after each code request.
 */
package com.mivara.deyijia.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.dialog.HouseTypeDialog;
import com.mivara.deyijia.dialog.SubmitDialog;
import com.mivara.deyijia.dialog.WorkOpenDialog;
import com.mivara.deyijia.util.JsonUtils;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.ShapeTextView;

import com.lidroid.xutils.http.callback.RequestCallBack;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

@SuppressLint({"InflateParams", "SetTextI18n"})
public class SumbitUserActivity extends BaseActivity implements View.OnClickListener, HouseTypeDialog.OnTypesSelectedListener, WorkOpenDialog.OnWorkOpenSelectedListener {
    // Created lazily the first time initTypeLayout runs.
    private LayoutInflater inflater;
    // itemLayout is the per-type section that initTypeLayout inflates; addContainer is ll_add from
    // the main layout and receives that section.
    private LinearLayout itemLayout, addContainer;
    private ImageButton backButton;
    private TextView titleView;

    //公共部分UI
    private EditText placeEditText, nameEditText, phoneEditText, smsEditText;
    private TextView sendSmsButton, serviceView;
    // loadingView is shown while a submission is in flight and hidden in both submission
    // callbacks.
    private View submitButton, priceRow, sizeValueView, priceValueView, loadingView;

    // 根据类型创建不同布局的共有部分UI所有未初始化的View表示若布局不同，UI会有所差别，获取的控件时需注意
    private View sizeRow, workTimeRow, yearRow, yearLabelView;

    // Non-null only with the fragment_collect_user_item2 layout, which is used for type "0" with
    // position 0 or 1. Its selected state flips on each ll_choose_one click and is sent as
    // is_customize.
    private ImageView chooseOneImage;
    // houseTypeView is bound in every layout except item4, and workTimeView only in item2 and
    // item4. submitForm relies on the null value to skip the matching checks and parameters.
    private TextView houseTypeView, workTimeView;

    //item 输入框
    private EditText sizeEditText, priceEditText, wechatEditText, designEditText, yearEditText;

    //item 开工时间
    private WorkOpenDialog workTimePicker;
    // Both pickers are created on the first click and then reused, with this activity as their
    // listener.
    private HouseTypeDialog houseTypePicker; //户型选择器

    //item包工包料or半包半料
    private ShapeTextView partDemandButton, allDemandButton, partWorkButton, allWorkButton;

    // Replaced on each code request and disposed in onDestroy, so the countdown stops writing to
    // the button once the activity is gone.
    private Disposable countdownSubscription; // 倒计时订阅
    // The four counts stay null until onTypesSelected runs. workTimeIndex holds "1" to "3" and is
    // set only by onSelected.
    private String shiCount, tingCount, chuCount, weiCount, workTimeIndex; //户型选择个数 & 开工时间
    // Starts at "0", the same value shape_part sets; shape_all sets "1". It is sent as demands
    // only when partDemandButton exists.
    private String demandsFlag = "0"; //包工包料or半包半料标志
    // Starts at "1", the same value shape_part_work sets; shape_all_work sets "2". It is sent as
    // build_type only when partWorkButton exists.
    private String buildTypeFlag = "1"; //自带主材还是我们供应标签
    // Copied from the intent in onCreate. uid and roleid are sent as focus_company_uid and
    // focus_company_roleid, caseId as f_picture_id, and type chooses both the layout and
    // ad_inq_type.
    private String type, uid, roleid, caseId;

    //0: 自建房屋 1: 二手房屋翻新 2: 旧房翻新
    private int position;

    // 提供静态创建Intent的方法
    public static Intent newIntent(Context context, String type,
                                    String uid, String roleid,
                                    String caseId, int position) {
        // These keys must match the ones onCreate reads; if the position extra is absent, onCreate
        // falls back to 0.
        Intent intent = new Intent(context, SumbitUserActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("uid", uid);
        intent.putExtra("roleid", roleid);
        intent.putExtra("caseId", caseId);
        intent.putExtra("position", position);
        return intent;
    }

    // 更新倒计时显示
    private void updateCountdown(Long second) throws Exception {
        // intervalRange emits 0 through 59, one value per second, so the label counts 60s, 59s,
        // down to 1s. For example, second 15 shows "45s".
        sendSmsButton.setText((60L - second) + "s");
    }

    // 重置发送按钮状态
    private void resetSmsButton() throws Exception {
        // Runs when the 60-tick countdown completes, and this is the only place the button is
        // enabled again.
        sendSmsButton.setEnabled(true);
        sendSmsButton.setText("发送验证码");
    }

    /**
     * 设置EditText获得焦点并弹出键盘
     */
    private void focusAndShowKeyboard(EditText focusView) {
        // 设置可获得焦点
        focusView.setFocusable(true);
        focusView.setFocusableInTouchMode(true);
        // 请求获得焦点
        focusView.requestFocus();
        // 将光标移动到文本末尾
        focusView.setSelection(focusView.getText().toString().length());
        // 弹出键盘
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .showSoftInput(focusView, InputMethodManager.SHOW_IMPLICIT);
    }

    // Validates the phone number, locks the send button behind the countdown, and posts the number
    // to ask the server to send a verification code.
    private void requestSmsCode() {
        String phone = phoneEditText.getText().toString();
        // Only the length of 11 and the leading "1" are checked; submitForm applies the same rule
        // before submitting.
        if (TextUtils.isEmpty(phone) || phone.length() != 11 || !phone.startsWith("1")) {
            new MessageToast(this, "请填写有效的手机号码", Toast.LENGTH_SHORT);
            return;
        }
        // 禁用按钮
        sendSmsButton.setEnabled(false);
        // 启动倒计时
        countdownSubscription = Observable
                .intervalRange(0L, 60L, 0L, 1L, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(this::updateCountdown)
                .doOnComplete(() -> resetSmsButton())
                .subscribe();
        // The request is sent only after the countdown has started. A failure or an error reply
        // shows a toast but does not end the countdown early, so the button stays disabled for the
        // full 60 seconds.
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("mobile", phone);
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://shop.example/apiv1/new-search/oneFyCode", requestParams, new RequestCallBack<String>() {
            // Transport or HTTP failures show the generic service error string.
            @Override
            public void onFailure(HttpException exception, String msg) {
                //失败
                new MessageToast(SumbitUserActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
            }

            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                // Returns "200" on success, the server's msg otherwise, and null when the body is
                // not JSON. onResult() shows nothing for null.
                String json = response.result;
                try {
                    JSONObject object = new JSONObject(json);
                    String code = JsonUtils.getStringOrEmpty(object, "code");
                    if ("200".equals(code)) {
                        return code;
                    }
                    return JsonUtils.getStringOrEmpty(object, "msg");
                } catch (
                        JSONException e) {
                    // A body that is not JSON ends up here and leads to the null return below.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onResult(Object result) {
                // parseResponse returns "200" only on success, so any other string is the server's
                // message and is shown to the user as it is.
                if (result != null) {
                    String reply = (String) result;
                    if ("200".equals(reply)) {
                        new MessageToast(SumbitUserActivity.this, "发送成功", Toast.LENGTH_SHORT);
                    } else
                        new MessageToast(SumbitUserActivity.this, reply, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    // Checks the fields in a fixed order and returns at the first failure with a single toast.
    // Fields belonging to the inflated layout are checked and sent only when their view is
    // non-null.
    private void submitForm() {
        // The keyboard is hidden before any check, so it closes even when validation fails.
        hideKeyboard();

        // Parameters build up while validation runs; an early return discards them and sends no
        // request.
        RequestParams requestParams = new RequestParams();
        String info = placeEditText.getText().toString();
        if (TextUtils.isEmpty(info)) {
            new MessageToast(SumbitUserActivity.this, "请填写小区名", Toast.LENGTH_SHORT);
            return;
        }
        // info is used here only for the empty check. The community and name values are read again
        // when the parameters are added below.
        info = nameEditText.getText().toString();
        if (TextUtils.isEmpty(info)) {
            new MessageToast(SumbitUserActivity.this, "请填写您的称呼", Toast.LENGTH_SHORT);
            return;
        }
        String phone = phoneEditText.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            new MessageToast(SumbitUserActivity.this, "请填写您的联系方式", Toast.LENGTH_SHORT);
            return;
        }
        String smsCode = smsEditText.getText().toString();
        if (TextUtils.isEmpty(smsCode)) {
            new MessageToast(SumbitUserActivity.this, "请填写验证码", Toast.LENGTH_SHORT);
            return;
        }
        // The format check comes after all four empty checks. An empty phone therefore gets the
        // contact-details message, and "12345" gets the invalid-number message.
        if (phone.length() != 11 || !phone.startsWith("1")) {
            new MessageToast(SumbitUserActivity.this, "请填写有效的手机号码", Toast.LENGTH_SHORT);
            return;
        }
        // Only shiCount is checked. onTypesSelected sets all four counts together, so once
        // shiCount is set the other three are as well.
        if (houseTypeView != null) {
            if (TextUtils.isEmpty(shiCount)) {
                new MessageToast(SumbitUserActivity.this, "请填写房屋户型", Toast.LENGTH_SHORT);
                return;
            }
            requestParams.addBodyParameter("shi", shiCount);
            requestParams.addBodyParameter("ting", tingCount);
            requestParams.addBodyParameter("chu", chuCount);
            requestParams.addBodyParameter("wei", weiCount);
        }
        if (sizeEditText != null) {
            String size = sizeEditText.getText().toString();
            // Rejects empty text and the exact string "0"; any other text is sent exactly as
            // typed.
            if (TextUtils.isEmpty(size) || "0".equals(size)) {
                new MessageToast(SumbitUserActivity.this, "请填写面积", Toast.LENGTH_SHORT);
                return;
            }
            requestParams.addBodyParameter("house_area", size);
        }
        if (priceEditText != null) {
            String price = priceEditText.getText().toString();
            if (TextUtils.isEmpty(price) || "0".equals(price)) {
                new MessageToast(SumbitUserActivity.this, "请填写预算", Toast.LENGTH_SHORT);
                return;
            }
            requestParams.addBodyParameter("inquires_budget", price);
        }
        // workTimeIndex is written only by onSelected, so the user must open the picker before
        // submitting.
        if (workTimeView != null) {
            if (TextUtils.isEmpty(workTimeIndex)) {
                new MessageToast(SumbitUserActivity.this, "请填写开工时间", Toast.LENGTH_SHORT);
                return;
            }
            requestParams.addBodyParameter("build_time", workTimeIndex);
        }

        // Identifies the target merchant and case, using the values passed in through the intent.
        requestParams.addBodyParameter("focus_company_roleid", roleid);
        requestParams.addBodyParameter("focus_company_uid", uid);
        requestParams.addBodyParameter("f_picture_id", caseId);

        // Falls back to "0" when the user manager reports an empty role id or uid, so both fields
        // are always sent.
        requestParams.addBodyParameter("user_roleid", TextUtils.isEmpty(App.userManager.getRoleId()) ? "0" : App.userManager.getRoleId());
        requestParams.addBodyParameter("user_uid", TextUtils.isEmpty(App.userManager.getUid()) ? "0" : App.userManager.getUid());

        // Example: position 1 with type "0" gives inq_type "3" and ad_inq_type "4". Any position
        // outside 0 to 2 gives inq_type "2", and any type other than "0" or "1" gives ad_inq_type
        // "5".
        String ad_inq_type;
        String inq_type;

        //房屋状况 0: 自建房屋 1: 二手房屋翻新 2: 旧房翻新
        inq_type = position == 0 ? "1" : position == 1 ? "3" : position == 2 ? "5" : "2";
        //视频案例 二手装修 旧房翻新后
        if ("0".equals(type)) {
            ad_inq_type = "4";
        } else if ("1".equals(type)) {
            ad_inq_type = "6";
        } else {
            ad_inq_type = "5";
        }
        requestParams.addBodyParameter("inq_type", inq_type);//房屋状况
        requestParams.addBodyParameter("ad_inq_type", ad_inq_type);//案例类型

        // These four values are read again from the fields after they have passed validation.
        requestParams.addBodyParameter("community", placeEditText.getText().toString());//小区地址
        requestParams.addBodyParameter("real_name", nameEditText.getText().toString());//真实姓名
        requestParams.addBodyParameter("mobile", phoneEditText.getText().toString());//手机号码
        requestParams.addBodyParameter("verifycode", smsEditText.getText().toString());//验证码
        // Only the item1 layout has a year field. An empty year is sent as "0" rather than
        // rejected.
        if (yearEditText != null) {
            String year = yearEditText.getText().toString();
            requestParams.addBodyParameter("house_years", TextUtils.isEmpty(year) ? "0" : yearEditText.getText().toString());
        }
        // partDemandButton exists only in the item1 layout, so demands is sent only with that
        // layout.
        if (partDemandButton != null) {
            requestParams.addBodyParameter("demands", demandsFlag);
        }
        // Only the item2 layout binds chooseOneImage and wechatEditText. wechat is left out
        // entirely when it is empty.
        if (chooseOneImage != null) {
            requestParams.addBodyParameter("is_customize", chooseOneImage.isSelected() ? "1" : "0");
            if (wechatEditText != null) {
                String wx = wechatEditText.getText().toString();
                if (!TextUtils.isEmpty(wx))
                    requestParams.addBodyParameter("wechat", wx);
            }
        }
        // Only the item3 layout has the design field, and demand_desc is left out when it is
        // empty.
        if (designEditText != null) {
            String design = designEditText.getText().toString();
            if (!TextUtils.isEmpty(design))
                requestParams.addBodyParameter("demand_desc", design);
        }
        // Only the item4 layout has the part and all work buttons.
        if (partWorkButton != null) {
            requestParams.addBodyParameter("build_type", buildTypeFlag);
        }
        // The loading view is hidden again in both onFailure() and onResult(). When parseResponse() returns null, it is
        // hidden with no toast.
        loadingView.setVisibility(View.VISIBLE);
        // Posts the assembled form; the callbacks run in the order failure, or parse and then
        // result.
        BaseApplication.httpUtils.send(SumbitUserActivity.this, HttpRequest.HttpMethod.POST, "https://shop.example/apiv1/new-search/caseJk", requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                //失败
                loadingView.setVisibility(View.GONE);
                new MessageToast(SumbitUserActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
            }

            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                String json = response.result;
                try {
                    JSONObject object = new JSONObject(json);
                    String code = JsonUtils.getStringOrEmpty(object, "code");
                    if ("200".equals(code)) {
                        return code;
                    }
                    return JsonUtils.getStringOrEmpty(object, "msg");
                } catch (
                        JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onResult(Object result) {
                loadingView.setVisibility(View.GONE);
                if (result != null) {
                    String reply = (String) result;
                    if ("200".equals(reply)) {
                        // On success the activity stays open until the dialog is dismissed. Only
                        // at that point is RESULT_OK set and the screen closed.
                        SubmitDialog dialog = new SubmitDialog(SumbitUserActivity.this);
                        dialog.setListener(new SubmitDialog.OnDismissListener() {
                            @Override
                            public void onDismissed() {
                                // 设置结果并关闭
                                setResult(RESULT_OK);
                                // setResult has already run, so the caller receives RESULT_OK. The
                                // override then swaps in the slide-out animation for this finish.
                                SumbitUserActivity.this.finish();
                                SumbitUserActivity.this.overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
                            }
                        });
                        dialog.show();
                    } else
                        new MessageToast(SumbitUserActivity.this, reply, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    // which is 0-based and is stored 1-based. For example, which 1 gives workTimeIndex "2" and the
    // second label. Any which above 1 shows the third label.
    @Override
    public void onSelected(int which) {
        //开工时间 1: 马上开工; 2: 三个月内; 3: 三个月后;
        workTimeIndex = which + 1 + "";
        workTimeView.setText(which == 0 ? "马上开工" : which == 1 ? "三个月内" : "三个月后");
    }

    // peekDecorView returns null if the window's decor has not been created yet; in that case
    // nothing is hidden.
    protected void hideKeyboard() {
        InputMethodManager imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        View view = getWindow().peekDecorView();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backImg:
                // No result is set on this path, so the caller sees RESULT_CANCELED.
                finish();
                break;
            case R.id.tv_type_house:
                //户型选择
                if (houseTypePicker == null) {
                    houseTypePicker = new HouseTypeDialog(SumbitUserActivity.this);
                    houseTypePicker.setListener(this);
                }
                houseTypePicker.show();
                break;
            case R.id.ll_choose_one:
                //是否为个性化定制
                chooseOneImage.setSelected(!chooseOneImage.isSelected());
                break;
            // Falls through to ll_work_time, so the arrow and the row open the same picker.
            case R.id.img_work_time_up:
                //时间选择
            case R.id.ll_work_time:
                if (workTimePicker == null) {
                    workTimePicker = new WorkOpenDialog(SumbitUserActivity.this);
                    workTimePicker.setListener(SumbitUserActivity.this);
                }
                workTimePicker.show();
                break;
            // The two buttons act as a pair: the chosen one is painted dark with white text, the
            // other light, and demandsFlag records "0" for part or "1" for all.
            case R.id.shape_part:
                //半包半料 点击切换到选中状态 样式更改
                partDemandButton.setSolidColor(getResources().getColor(R.color.ff090c0c));
                partDemandButton.setTextColor(getResources().getColor(R.color.white));
                allDemandButton.setSolidColor(getResources().getColor(R.color.fff5f7f8));
                allDemandButton.setTextColor(getResources().getColor(R.color.ff060606));
                demandsFlag = "0";
                break;
            case R.id.shape_all:
                //包工包料
                partDemandButton.setSolidColor(getResources().getColor(R.color.fff5f7f8));
                partDemandButton.setTextColor(getResources().getColor(R.color.ff060606));
                allDemandButton.setSolidColor(getResources().getColor(R.color.ff090c0c));
                allDemandButton.setTextColor(getResources().getColor(R.color.white));
                demandsFlag = "1";
                break;
            // Every layout binds the price and size rows, so these fields are always set when the
            // clicks arrive.
            case R.id.tv_price:
            case R.id.ll_price:
                focusAndShowKeyboard(priceEditText);
                break;
            case R.id.tv_size:
            case R.id.ll_size:
                focusAndShowKeyboard(sizeEditText);
                break;
            // tv_year and ll_year get listeners only in the item1 layout, which is also the only
            // layout that binds yearEditText, so this case never receives a null field.
            case R.id.tv_year:
            case R.id.ll_year:
                focusAndShowKeyboard(yearEditText);
                break;
            // Follows the same paired pattern as shape_part and shape_all, but records "1" or "2"
            // in buildTypeFlag.
            case R.id.shape_part_work:
                partWorkButton.setSolidColor(getResources().getColor(R.color.ff090c0c));
                partWorkButton.setTextColor(getResources().getColor(R.color.white));
                allWorkButton.setSolidColor(getResources().getColor(R.color.fff5f7f8));
                allWorkButton.setTextColor(getResources().getColor(R.color.ff060606));
                buildTypeFlag = "1";
                break;
            case R.id.shape_all_work:
                partWorkButton.setSolidColor(getResources().getColor(R.color.fff5f7f8));
                partWorkButton.setTextColor(getResources().getColor(R.color.ff060606));
                allWorkButton.setSolidColor(getResources().getColor(R.color.ff090c0c));
                allWorkButton.setTextColor(getResources().getColor(R.color.white));
                buildTypeFlag = "2";
                break;
            // The button is disabled during the countdown, so repeated taps do not start a second
            // countdown.
            case R.id.tv_send_sms:
                requestSmsCode();
                break;
            case R.id.sumbit:
                submitForm();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before the findViewById calls below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sumbit_user);

        // 获取传递的数据
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        uid = intent.getStringExtra("uid");
        roleid = intent.getStringExtra("roleid");
        caseId = intent.getStringExtra("caseId");
        // Defaults to 0, the first house-status case, when the extra is missing.
        position = intent.getIntExtra("position", 0);

        // 初始化所有控件
        backButton = findViewById(R.id.backImg);
        titleView = findViewById(R.id.title);
        titleView.setText("咨询商家");
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(SumbitUserActivity.this);
        addContainer = findViewById(R.id.ll_add);
        placeEditText = findViewById(R.id.et_place);
        nameEditText = findViewById(R.id.et_name);
        phoneEditText = findViewById(R.id.et_phone);
        smsEditText = findViewById(R.id.et_sms);
        sendSmsButton = findViewById(R.id.tv_send_sms);
        submitButton = findViewById(R.id.sumbit);
        serviceView = findViewById(R.id.tv_kf);
        loadingView = findViewById(R.id.loadingView);

        // 设置监听
        submitButton.setOnClickListener(this);
        sendSmsButton.setOnClickListener(this);

        // Flag 18 is Spanned.SPAN_INCLUSIVE_INCLUSIVE. Characters 5 through 9 of the phone string
        // get the accent colour, so that string must be at least 10 characters long or setSpan
        // throws.
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.phone));
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ffc98258)), 5, 10, 18);
        serviceView.setText(spannableString);

        // Runs last because it branches on type and position and adds its section to addContainer,
        // all of which are set above.
        initTypeLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 取消倒计时订阅
        if (countdownSubscription != null) {
            // Stops further ticks so that neither updateCountdown nor resetSmsButton touches the
            // button after the activity is destroyed.
            countdownSubscription.dispose();
        }
    }


    // Called by HouseTypeDialog. It stores the four counts for submitForm and shows them in the
    // house-type row.
    @Override
    public void onTypesSelected(String shiCount, String tingCount, String chuCount, String weiCount) {
        this.shiCount = shiCount;
        this.tingCount = tingCount;
        this.chuCount = chuCount;
        this.weiCount = weiCount;
        // collect_type_num is formatted with the four counts in shi, ting, chu, wei order.
        String collectType = getString(R.string.collect_type_num, shiCount, tingCount, chuCount, weiCount);
        houseTypeView.setText(collectType);
    }


    // Picks one of four item layouts, binds the views that layout provides and registers this
    // activity on them. It then binds the common size and price rows and inserts the section at
    // index 0 of addContainer, ahead of anything it already holds. Calling it again would add a
    // second section.
    public void initTypeLayout() {
        if (inflater == null)
            inflater = LayoutInflater.from(this);
        // type "0" uses item2 for position 0 or 1 and item1 for any other position. type "1" uses
        // item3, and any other type, including null, uses item4.
        if ("0".equals(type)) {
            //视频案例
            if (position == 0 || position == 1) {
                //自建房屋or二手房翻新
                itemLayout = (LinearLayout) inflater.inflate(R.layout.fragment_collect_user_item2, null);
                // item2 provides the house-type, work-time and customisation views; it has no year
                // or demand buttons, so those fields stay null.
                houseTypeView = itemLayout.findViewById(R.id.tv_type_house);//户型选择
                workTimeRow = itemLayout.findViewById(R.id.ll_work_time);//预计开工
                workTimeView = itemLayout.findViewById(R.id.tv_work);
                itemLayout.findViewById(R.id.img_work_time_up).setOnClickListener(SumbitUserActivity.this);
                itemLayout.findViewById(R.id.ll_choose_one).setOnClickListener(this);//个性化定制
                chooseOneImage = itemLayout.findViewById(R.id.img_choose_one);//个性化定制
                wechatEditText = itemLayout.findViewById(R.id.et_wx);
                houseTypeView.setOnClickListener(SumbitUserActivity.this);
                workTimeRow.setOnClickListener(SumbitUserActivity.this);
            } else {
                // item1 provides the year row and the part and all demand buttons in addition to
                // the house-type view.
                itemLayout = (LinearLayout) inflater.inflate(R.layout.fragment_collect_user_item1, null);
                yearRow = itemLayout.findViewById(R.id.ll_year);
                yearEditText = itemLayout.findViewById(R.id.et_year);
                yearLabelView = itemLayout.findViewById(R.id.tv_year);
                partDemandButton = itemLayout.findViewById(R.id.shape_part);//半包半料
                allDemandButton = itemLayout.findViewById(R.id.shape_all);//包工包料
                houseTypeView = itemLayout.findViewById(R.id.tv_type_house);//户型选择

                yearLabelView.setOnClickListener(SumbitUserActivity.this);
                yearRow.setOnClickListener(SumbitUserActivity.this);
                partDemandButton.setOnClickListener(SumbitUserActivity.this);
                allDemandButton.setOnClickListener(SumbitUserActivity.this);
                yearRow.setOnClickListener(SumbitUserActivity.this);
                houseTypeView.setOnClickListener(SumbitUserActivity.this);
            }
        } else if ("1".equals(type)) {
            //二次转化
            itemLayout = (LinearLayout) inflater.inflate(R.layout.fragment_collect_user_item3, null);
            // item3 adds only the house-type view and the design field to the common rows.
            houseTypeView = itemLayout.findViewById(R.id.tv_type_house);//户型选择
            designEditText = itemLayout.findViewById(R.id.et_design);//对设计的要求

            houseTypeView.setOnClickListener(SumbitUserActivity.this);
        } else {
            // item4 has no house-type view, so houseTypeView stays null and submitForm sends no
            // shi, ting, chu or wei.
            itemLayout = (LinearLayout) inflater.inflate(R.layout.fragment_collect_user_item4, null);

            partWorkButton = itemLayout.findViewById(R.id.shape_part_work);//半包半料
            allWorkButton = itemLayout.findViewById(R.id.shape_all_work);//包工包料
            workTimeRow = itemLayout.findViewById(R.id.ll_work_time);//预计开工
            workTimeView = itemLayout.findViewById(R.id.tv_work);

            itemLayout.findViewById(R.id.img_work_time_up).setOnClickListener(SumbitUserActivity.this);
            partWorkButton.setOnClickListener(SumbitUserActivity.this);
            allWorkButton.setOnClickListener(SumbitUserActivity.this);
            workTimeRow.setOnClickListener(SumbitUserActivity.this);
        }
        // The common rows are looked up after the branch, so each of the four layouts must contain
        // these ids. The setOnClickListener calls below would throw a NullPointerException if any
        // were missing.
        sizeRow = itemLayout.findViewById(R.id.ll_size);//面积
        priceRow = itemLayout.findViewById(R.id.ll_price);
        sizeEditText = itemLayout.findViewById(R.id.et_size);
        sizeValueView = itemLayout.findViewById(R.id.tv_size);
        priceEditText = itemLayout.findViewById(R.id.et_price);
        priceValueView = itemLayout.findViewById(R.id.tv_price);

        sizeValueView.setOnClickListener(SumbitUserActivity.this);
        priceValueView.setOnClickListener(SumbitUserActivity.this);
        sizeRow.setOnClickListener(SumbitUserActivity.this);
        priceRow.setOnClickListener(SumbitUserActivity.this);
        //添加布局到父容器
        addContainer.addView(itemLayout, 0);
    }
}
