/*
 * Shows a form for name, phone, community, WeChat ID and possession date, prefills it from earlier
 * data, checks it and posts it as an application. On startup loadInquiries stores the chosen
 * InquiresData and then runs loadInquiryList, which shows the total count and fills the form from
 * the device record or from cached PracticalFunctionData, with InquiresData filling any blanks.
 * Each click copies the trimmed field texts into fields that the later steps read. Applying runs
 * onApplyClicked, then submitUserDeviceInfo, then submitApply, while isBusy blocks further clicks
 * until a step clears it.
 */
package com.mivara.deyijia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.InquiresData;
import com.mivara.deyijia.data.PracticalFunctionData;
import com.mivara.deyijia.data.UserDeviceInfo;
import com.mivara.deyijia.fragment.DatePickerFragment;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.util.ValidationUtils;
import com.mivara.deyijia.widget.MessageToast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.lang.reflect.Type;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 提交用户订单信息
 */
@SuppressWarnings("deprecation")
public class PublicBenefitOneActivity extends BaseActivity implements View.OnClickListener, DatePickerFragment.DatePickerListener {

    private TextView titleText;
    private ImageButton backButton;
    private DatePickerFragment datePicker;
    private EditText nameEdit, phoneNumberEdit, weixinEdit, districtEdit;
    private RelativeLayout nameLayout, timeLayout, districtLayout, weixinLayout, qqLayout;
    private View noticeText2Layout;
    private RelativeLayout phoneNumberLayout;
    private CheckBox timeTypeCheckBox;
    private Button applyNowButton;
    private View loadingView;
    private TextView timeText;
    private TextView districtText;
    private TextView weixinText;
    private TextView phoneNumberText;
    private TextView nameText;
    private TextView guaranteeText;
    private TextView tenPublicText, noticeText, presentText, noticeTop, noticeOne, noticeTwo, noticeThree, noticeFour,
            noticeFive, noticeSix,
            noticeText2;
    /**
     * Device record returned by markPushRead. It stays null until that call succeeds, so
     * onApplyClicked fetches it first when it is still null.
     */
    private UserDeviceInfo userDeviceInfo;
    /**
     * Prefill source and the payload for the success dialog. loadInquiries sets it before it calls
     * loadInquiryList, and only that method's callbacks read it.
     */
    private InquiresData inquiresData;
    /**
     * Trimmed copies of the form, refreshed by onClick on every click. Validation, the upload and
     * the POST all read these rather than the views, so text edited after the click is not sent.
     */
    private String formName;
    private String phoneNumber;
    private String weixin;
    private String community;
    private String possessionTime;
    /**
     * Click guard: onClick returns early while it is true and sets it on entry. Failures,
     * validation messages, picker dismissal, a one-second timer after the picker opens and the
     * list callbacks clear it.
     */
    boolean isBusy = false;

    private View errorView;
    private Button retryButton;

    /**
     * Prefills from the server's device record, then fills every field that is still empty from
     * InquiresData. A null argument is stored as it is, and in that case only InquiresData
     * supplies values.
     */
    private void fillUserDeviceInfo(UserDeviceInfo userDeviceInfo) {
        this.userDeviceInfo = userDeviceInfo;
        if (userDeviceInfo != null) {
            nameEdit.setText(userDeviceInfo.getFormname());
            phoneNumberEdit.setText(this.userDeviceInfo.getPhone());
            districtEdit.setText(this.userDeviceInfo.getCommunity());
            weixinEdit.setText(this.userDeviceInfo.getWeixin());
            timeTypeCheckBox.setText(this.userDeviceInfo.getSubmit_time());
        }
        if (TextUtils.isEmpty(nameEdit.getText())) {
            nameEdit.setText(inquiresData.getReal_name());
        }
        if (TextUtils.isEmpty(phoneNumberEdit.getText())) {
            phoneNumberEdit.setText(inquiresData.getMobile());
        }
        if (TextUtils.isEmpty(districtEdit.getText())) {
            districtEdit.setText(inquiresData.getCommunity());
        }
        if (TextUtils.isEmpty(weixinEdit.getText())) {
            weixinEdit.setText(inquiresData.getWechat());
        }
        if (TextUtils.isEmpty(timeTypeCheckBox.getText())) {
            timeTypeCheckBox.setText(inquiresData.getHouse_finish_date());
        }
    }

    /**
     * Fallback when the device record can't be read. It restores the PracticalFunctionData kept in
     * the user manager under PRACTICALFUNCTIONDATA_DATA, then fills the remaining blanks from
     * InquiresData with the same precedence as fillUserDeviceInfo.
     */
    private void fillDefaultFields() {
        PracticalFunctionData practicalFunctionData = (PracticalFunctionData) App.userManager.getObject("PRACTICALFUNCTIONDATA_DATA", new TypeToken<PracticalFunctionData>() {
        }.getType());

        if (practicalFunctionData != null) {
            nameEdit.setText(practicalFunctionData.getName());
            phoneNumberEdit.setText(practicalFunctionData.getPhone_number());
            districtEdit.setText(practicalFunctionData.getDistrict());
            weixinEdit.setText(practicalFunctionData.getWeixin());
            timeTypeCheckBox.setText(practicalFunctionData.getPossession_time());
        }
        if (TextUtils.isEmpty(nameEdit.getText())) {
            nameEdit.setText(inquiresData.getReal_name());
        }
        if (TextUtils.isEmpty(phoneNumberEdit.getText())) {
            phoneNumberEdit.setText(inquiresData.getMobile());
        }
        if (TextUtils.isEmpty(districtEdit.getText())) {
            districtEdit.setText(inquiresData.getCommunity());
        }
        if (TextUtils.isEmpty(weixinEdit.getText())) {
            weixinEdit.setText(inquiresData.getWechat());
        }
        if (TextUtils.isEmpty(timeTypeCheckBox.getText())) {
            timeTypeCheckBox.setText(inquiresData.getHouse_finish_date());
        }
    }

    /**
     * Copies the click-time values onto the device record and uploads it. Only after the upload
     * returns data is a PracticalFunctionHandler built with the same five values, and its callback
     * runs submitApply, so the application POST always follows the device update.
     */
    private void submitUserDeviceInfo() {
        userDeviceInfo.setFormname(this.formName);
        userDeviceInfo.setPhone(this.phoneNumber);
        userDeviceInfo.setCommunity(this.community);
        userDeviceInfo.setWeixin(this.weixin);
        userDeviceInfo.setSubmit_time(this.possessionTime);
        DeyiUtils.uploadDeviceInfo(this, userDeviceInfo, new DeyiUtils.UserDeviceCallback() {
            @Override
            public Object extractData(ResponseInfo<String> response) {
                return null;
            }

            @Override
            public void onRequestStart() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(HttpException cause, String msg) {
                // An upload failure ends the flow: the spinner is hidden, clicks are allowed
                // again, a network error is shown and submitApply is never reached.
                loadingView.setVisibility(View.GONE);
                isBusy = false;
                new MessageToast(PublicBenefitOneActivity.this, PublicBenefitOneActivity.this
                        .getResources()
                        .getString(R.string.network_error), Toast.LENGTH_SHORT);
            }

            @Override
            public void onData(Object data) {
                // The guard is cleared here, before the follow-up handler and the POST have
                // finished.
                isBusy = false;

                new DeyiUtils.PracticalFunctionHandler(PublicBenefitOneActivity.this, new DeyiUtils.VoidCallback() {
                    @Override
                    public void run() {
                        submitApply();
                    }
                }, 4, formName, phoneNumber, community, weixin, possessionTime);
            }
        }, true, false);
    }

    /**
     * 实体化view对象
     */
    private void initViews() {
        titleText = (TextView) findViewById(R.id.title);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        // The picker is created once with this activity as its listener, so onDateSelected and
        // onDismiss receive its results. showDatePickerHint reuses this instance.
        datePicker = DatePickerFragment.newInstance(this);
        nameLayout = (RelativeLayout) findViewById(R.id.name_layout);
        phoneNumberLayout = (RelativeLayout) findViewById(R.id.phone_number_layout);
        qqLayout = (RelativeLayout) findViewById(R.id.qq_layout);
        // The QQ row is hidden and the WeChat row shown, so the form collects a WeChat ID only.
        qqLayout.setVisibility(View.GONE);
        weixinLayout = (RelativeLayout) findViewById(R.id.weixin_layout);
        weixinLayout.setVisibility(View.VISIBLE);
        districtLayout = (RelativeLayout) findViewById(R.id.district_layout);
        timeLayout = (RelativeLayout) findViewById(R.id.time_layout);
        noticeText2Layout = findViewById(R.id.notice_text2_layout);
        noticeText2 = (TextView) findViewById(R.id.notice_text2);
        nameEdit = (EditText) findViewById(R.id.name_et);
        weixinEdit = (EditText) findViewById(R.id.weixin_text_et);
        districtEdit = (EditText) findViewById(R.id.district_et);
        phoneNumberEdit = (EditText) findViewById(R.id.phone_number_et);
        timeTypeCheckBox = (CheckBox) findViewById(R.id.time_type_cb);
        tenPublicText = (TextView) findViewById(R.id.ten_public_text);
        guaranteeText = (TextView) findViewById(R.id.guarantee_text);
        nameText = (TextView) findViewById(R.id.name_text);
        phoneNumberText = (TextView) findViewById(R.id.phone_number_text);
        weixinText = (TextView) findViewById(R.id.weixin_text);
        districtText = (TextView) findViewById(R.id.district_text);
        timeText = (TextView) findViewById(R.id.time_text);
        noticeText = (TextView) findViewById(R.id.notice_text);
        presentText = (TextView) findViewById(R.id.present_text);
        noticeTop = (TextView) findViewById(R.id.notice_top);
        noticeOne = (TextView) findViewById(R.id.notice_one);
        noticeTwo = (TextView) findViewById(R.id.notice_two);
        noticeThree = (TextView) findViewById(R.id.notice_three);
        noticeFour = (TextView) findViewById(R.id.notice_four);
        noticeFive = (TextView) findViewById(R.id.notice_five);
        noticeSix = (TextView) findViewById(R.id.notice_six);
        applyNowButton = (Button) findViewById(R.id.apply_now_btn);
        loadingView = findViewById(R.id.loading);
        errorView = findViewById(R.id.error);
        retryButton = (Button) findViewById(R.id.btn_retry);
        // Button, CheckBox and EditText are TextView subclasses, which lets them share one array
        // for the typeface call.
        TextView[] textViews = {titleText, applyNowButton, timeTypeCheckBox, nameEdit, phoneNumberEdit, weixinEdit, districtEdit, guaranteeText, nameText, phoneNumberText, weixinText, districtText, timeText, noticeText, presentText, noticeOne, noticeThree, noticeTop, noticeTwo, noticeFour, noticeFive, noticeSix, noticeText2};
        ViewUtils.setSecondaryTypeface(textViews);
        noticeText2Layout.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.public_benifit_one_title);
        // All four clickable views share onClick, which dispatches by view id.
        applyNowButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        timeTypeCheckBox.setOnClickListener(this);
        retryButton.setOnClickListener(this);
    }

    /**
     * 提交表单数据
     */
    private void submitApply() {
        // The body carries the logged-in uid plus the five values captured at click time.
        RequestParams view = new RequestParams();
        view.addBodyParameter("user_uid", App.userManager.getUid());
        view.addBodyParameter("realname", this.formName);
        view.addBodyParameter("weixin", this.weixin);
        view.addBodyParameter("community", this.community);
        view.addBodyParameter("mobile", this.phoneNumber);
        view.addBodyParameter("possession_time", this.possessionTime);
        //发送数据request方法
        BaseApplication.httpUtils.send(PublicBenefitOneActivity.this, HttpRequest.HttpMethod.POST, "https://portal.example/apiv1/check-house/create", view, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException cause, String msg) {
                loadingView.setVisibility(View.GONE);
                // A null message, an unknown host or a timeout counts as no connection. Any other
                // failure is expected to carry a JSON ErrorData body, and its message is shown.
                if (msg == null || msg.contains("java.net.UnknownHostException") || msg.contains("timed out")) {

                    new MessageToast(PublicBenefitOneActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
                } else {
                    Type type = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        Gson parser = new Gson();
                        ErrorData errorData = parser.fromJson(cause.getResult(), type);
                        new MessageToast(PublicBenefitOneActivity.this, errorData.error.getMessage(), Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(PublicBenefitOneActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                // The reply is read as a JSON integer array, and only its first element is used: a
                // value above zero means success. For example, a body of [15] counts as success
                // and [0] as failure.
                Type type = new TypeToken<Integer[]>() {
                }.getType();
                Integer integers[] = null;
                try {
                    integers = (Integer[]) DataUtil.fromJson(response.result, type);
                    if (integers != null) {
                        if (integers[0] > 0) {
                            // On success the submitted values are written back into inquiresData,
                            // so the dialog opened in onResult receives the new values.
                            inquiresData.setReal_name(formName);
                            inquiresData.setWechat(weixin);
                            inquiresData.setCommunity(community);
                            inquiresData.setMobile(phoneNumber);
                            inquiresData.setHouse_finish_date(possessionTime);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This is null when parsing throws, and onResult then does nothing.
                return integers;
            }

            @Override
            public void onResult(Object data) {
                if (data != null) {
                    Integer integers[] = (Integer[]) data;
                    if (integers[0] > 0) {
                        // Success path: the dialog gets the updated inquiresData, and once it
                        // reports back a success toast is shown and the activity closes.
                        DeyiUtils.showInquiryDialogWithData(PublicBenefitOneActivity.this, new DeyiUtils.InquiryCallback() {
                            @Override
                            public void onInquirySelected(InquiresData inquiresData) {
                                new MessageToast(PublicBenefitOneActivity.this, getResources().getString(R.string.apply_for_success), Toast.LENGTH_SHORT);
                                finish();
                            }
                        }, inquiresData);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        new MessageToast(PublicBenefitOneActivity.this, getResources().getString(R.string.apply_for_failed), Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    /**
     * Starts the load chain: it shows the spinner, asks showInquiryDialog for an inquiry and, in
     * the callback, stores the result before loading the list.
     */
    private void loadInquiries() {
        loadingView.setVisibility(View.VISIBLE);
        DeyiUtils.showInquiryDialog(this, new DeyiUtils.InquiryCallback() {
            @Override
            public void onInquirySelected(InquiresData inquiresData) {
                // A null result is replaced by an empty InquiresData so the fill methods can call
                // its getters.
                if (inquiresData == null)
                    inquiresData = new InquiresData();

                PublicBenefitOneActivity.this.inquiresData = inquiresData;
                loadInquiryList();
            }
        });
    }

    /**
     * Fetches the list, shows the total count, then reads the device record to prefill the form.
     * The retry button runs it again.
     */
    private void loadInquiryList() {
        loadingView.setVisibility(View.VISIBLE);
        DeyiUtils.fetchInquiries(PublicBenefitOneActivity.this,
                "https://portal.example/apiv1/check-house/list",
                new DeyiUtils.RequestCallback() {

                    @Override
                    public void onData(Object data) {
                        isBusy = false;

                        if (data != null) {
                            InquiresData inquiresData = (InquiresData) data;
                            // The count is wrapped in a colored font tag and passed as the format
                            // argument, and Html.fromHtml renders the markup. For example, a total
                            // of 37 appears as a colored 37 inside the guarantee sentence.
                            guaranteeText.setText(Html.fromHtml(getString(R.string.ten_i_decorate_content,
                                    "<font color='#ff6941'>" + inquiresData.getTotal_nums() + "</font>")));


                        }


                        // Prefill runs even when data was null. A returned device record goes to
                        // fillUserDeviceInfo, a failure falls back to fillDefaultFields, and both
                        // paths hide the spinner.
                        DeyiUtils.markPushRead(PublicBenefitOneActivity.this, new DeyiUtils.UserDeviceCallback() {


                            @Override
                            public void onRequestStart() {

                            }

                            @Override
                            public void onFailure(HttpException cause, String msg) {
                                fillDefaultFields();
                                loadingView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onData(Object data) {
                                fillUserDeviceInfo((UserDeviceInfo) data);
                                loadingView.setVisibility(View.GONE);
                            }

                            @Override
                            public Object extractData(ResponseInfo<String> response) {
                                return null;
                            }
                        });

                    }

                    @Override
                    public void onFinish() {
                        // Reveals the error view, whose retry button hides it again and calls
                        // loadInquiryList.
                        isBusy = false;
                        loadingView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNotLoggedIn() {

                    }
                });
    }

    /**
     * Validates the captured values and then submits them. If any value is empty, only the first
     * missing one is reported, checked in the order name, phone, community, date, WeChat, which is
     * not the order of the combined test above.
     */
    private void onApplyClicked() {
        loadingView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(formName) ||
                TextUtils.isEmpty(phoneNumber) ||
                TextUtils.isEmpty(community) ||
                TextUtils.isEmpty(weixin) ||
                TextUtils.isEmpty(possessionTime)) {
            loadingView.setVisibility(View.GONE);

            if (TextUtils.isEmpty(formName)) {
                isBusy = false;
                Toast.makeText(this,
                        getResources().getString(R.string.tos_name_content),
                        Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(phoneNumber)) {
                isBusy = false;
                // The empty phone text is passed to checkPhone so that its own message is shown.
                // If checkPhone returns null, nothing is shown.
                String message = ValidationUtils.checkPhone(
                        PublicBenefitOneActivity.this,
                        phoneNumberEdit.getText().toString());
                if (message != null) {
                    new MessageToast(PublicBenefitOneActivity.this, message, Toast.LENGTH_SHORT);
                    return;
                }
            } else if (TextUtils.isEmpty(community)) {
                isBusy = false;
                Toast.makeText(this,
                        getResources()
                                .getString(R.string.tos_district_content),
                        Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(possessionTime)) {
                isBusy = false;
                Toast.makeText(this,
                        getResources().getString(R.string.tos_time_content),
                        Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(weixin)) {
                isBusy = false;
                Toast.makeText(this,
                        getResources().getString(R.string.tos_weixin_content),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // With every field present, the phone format is checked on the trimmed value before
            // any network call.
            String phoneError = ValidationUtils.checkPhone(PublicBenefitOneActivity.this, phoneNumber);
            if (phoneError != null) {
                loadingView.setVisibility(View.GONE);
                isBusy = false;
                new MessageToast(PublicBenefitOneActivity.this, phoneError, Toast.LENGTH_SHORT);
                return;
            }
            // The upload needs the device record. If it isn't loaded yet it is fetched first, and
            // the upload continues from the onData callback.
            if (userDeviceInfo == null) {

                DeyiUtils.markPushRead(PublicBenefitOneActivity.this, new DeyiUtils.UserDeviceCallback() {


                    @Override
                    public void onRequestStart() {

                    }

                    @Override
                    public void onFailure(HttpException cause, String msg) {
                        loadingView.setVisibility(View.GONE);
                        isBusy = false;
                        new MessageToast(PublicBenefitOneActivity.this, PublicBenefitOneActivity.this
                                .getResources()
                                .getString(R.string.network_error), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onData(Object data) {
                        userDeviceInfo = (UserDeviceInfo) data;
                        submitUserDeviceInfo();
                    }

                    @Override
                    public Object extractData(ResponseInfo<String> response) {
                        return null;
                    }
                });
            } else {
                submitUserDeviceInfo();
            }

        }
    }


    @Override
    public void onDismiss() {
        // The picker closed without a date, so clicks are allowed again and the checkbox, used
        // only as a tappable date display, is unchecked.
        isBusy = false;
        timeTypeCheckBox.setChecked(false);
        hideKeyboard();
    }

    @Override
    public void onDateSelected(int year, int month, int day) {
        // Builds year-month-day with zero padding, so a year of 5 becomes 0005 and a month of 3
        // becomes 03. The month is used exactly as the picker delivers it.
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("%04d", year)).append("-")
                .append(String.format("%02d", month)).append("-")
                .append(String.format("%02d", day));
        // onClick reads this text as possessionTime.
        timeTypeCheckBox.setText(sb);
        timeTypeCheckBox.setChecked(false);
        hideKeyboard();
    }

    @Override
    public void finish() {
        // Every call to finish here plays the slide-out-to-right animation, including back,
        // success and a declined dialog.
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Opens the shared date picker with a centered gray title view built here from the given text.
     */
    public void showDatePickerHint(String title) {
        TextView titleText = new TextView(this);
        titleText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleText.setTextColor(getResources().getColor(R.color.gray14));
        titleText.setTextSize(15);
        titleText.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.dp_length_10), 0, getResources().getDimensionPixelOffset(R.dimen.dp_length_10));
        titleText.setGravity(Gravity.CENTER);
        titleText.setText(title);
        titleText.setTypeface(App.fallbackTypeface);
        datePicker.setCustomTitle(titleText);
        datePicker.show(getSupportFragmentManager(), "timePicker");
        setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        // Re-enable clicks shortly after the picker is shown
        new Handler().postDelayed(new Runnable() {

            // Clears the guard that onClick set, whether or not the picker has been closed by
            // then.
            @Override
            public void run() {
                isBusy = false;
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        // Clicks made while a step is still running are ignored.
        if (isBusy)
            return;
        isBusy = true;
        // Every click, back and retry included, refreshes the captured values before dispatch.
        formName = nameEdit.getText().toString().trim();
        phoneNumber = phoneNumberEdit.getText().toString().trim();
        weixin = weixinEdit.getText().toString().trim();
        community = districtEdit.getText().toString().trim();
        possessionTime = timeTypeCheckBox.getText().toString().trim();
        switch (v.getId()) {
            case R.id.time_type_cb:
                showDatePickerHint("交房时间");
                break;
            case R.id.apply_now_btn:
                onApplyClicked();
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_retry:
                errorView.setVisibility(View.GONE);
                loadInquiryList();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initViews, whose lookups need the layout. initViews must
        // come before loadInquiries, which uses loadingView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_bebefut);
        initViews();
        loadInquiries();
    }


}
