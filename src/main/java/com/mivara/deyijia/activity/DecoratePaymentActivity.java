/*
 * Collects a decoration-loan application (name, mobile, community, decoration status and loan
 * amount) and posts it to the loan-intention create endpoint. Creation binds and styles the views,
 * builds the two status options and fetches the applicant count, after which the form is refilled
 * from the server's saved device info or, when that request fails, from a locally cached object.
 * Pressing apply validates the fields, uploads them as device info and hands them to
 * DeyiUtils.PracticalFunctionHandler together with a callback that calls submitLoanIntention. The
 * chosen status id travels through the shared statusChoice holder, and the form-value fields are
 * refreshed on every click before submitLoanIntention reads them.
 */
package com.mivara.deyijia.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.DefData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.InquiresData;
import com.mivara.deyijia.data.PracticalFunctionData;
import com.mivara.deyijia.data.UserDeviceInfo;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.util.ValidationUtils;
import com.mivara.deyijia.widget.DropDownPopupWindow;
import com.mivara.deyijia.widget.MessageToast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * The activity itself is the click listener for the apply button, back button, status checkbox and
 * retry button, and onClick dispatches on the clicked view's id.
 */
public class DecoratePaymentActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private ImageButton backButton;
    private RelativeLayout nameLayout, phoneLayout, qqLayout, districtLayout,
            timeLayout, bottomLayout,priceLayout;
    private LinearLayout presentLayout;
    private EditText nameEdit, qqEdit, districtEdit,
            phoneEdit,priceEdit;
    private CheckBox timeTypeCheckBox;
    private TextView tenPublicText, guaranteeText, nameText, phoneText,
            qqText, districtText, timeText, noticeText, presentText,
            noticeTop, noticeOne, noticeTwo, noticeThree,
            priceText,priceRightText;
    private Button applyNowButton, retryButton;
    private View loadingView, errorView;
    /**
     * Title/id pairs offered in the status drop-down; the title is what the checkbox shows and the
     * id is what gets submitted.
     */
    private ArrayList<DefData> statusOptions = new ArrayList<>();
    /**
     * Holds the id of the selected status, which submitLoanIntention sends as decoration_begin; it
     * stays null until the user picks a status or the form is refilled.
     */
    private Selection2 statusChoice;
    private DropDownPopupWindow statusPopup;
    /**
     * Set by fillForm from the server response (possibly null) and created on the first submit if
     * still null, so later submits reuse and overwrite the same object.
     */
    private UserDeviceInfo userInfo;
    /**
     * Written at the start of every onClick from the trimmed inputs, so submitLoanIntention, which
     * runs later from a callback, sends the values of the most recent click.
     */
    private String formName, phoneNumber, district, decorateStatus, placeholderText,loanMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_bebefut);
        // Views must be bound before initData, because loadLoanIntention immediately shows
        // loadingView and its callbacks write into the edit texts.
        initViews();
        initData();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.title);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        nameLayout = (RelativeLayout) findViewById(R.id.name_layout);
        phoneLayout = (RelativeLayout) findViewById(R.id.phone_number_layout);
        qqLayout = (RelativeLayout) findViewById(R.id.qq_layout);
        districtLayout = (RelativeLayout) findViewById(R.id.district_layout);
        timeLayout = (RelativeLayout) findViewById(R.id.time_layout);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        priceLayout = (RelativeLayout) findViewById(R.id.price_layout);
        presentLayout = (LinearLayout) findViewById(R.id.present_layout);
        nameEdit = (EditText) findViewById(R.id.name_et);
        qqEdit = (EditText) findViewById(R.id.qq_et);
        districtEdit = (EditText) findViewById(R.id.district_et);
        phoneEdit = (EditText) findViewById(R.id.phone_number_et);
        priceEdit = (EditText) findViewById(R.id.price_et);
        timeTypeCheckBox = (CheckBox) findViewById(R.id.time_type_cb);
        tenPublicText = (TextView) findViewById(R.id.ten_public_text);
        guaranteeText = (TextView) findViewById(R.id.guarantee_text);
        nameText = (TextView) findViewById(R.id.name_text);
        phoneText = (TextView) findViewById(R.id.phone_number_text);
        qqText = (TextView) findViewById(R.id.qq_text);
        districtText = (TextView) findViewById(R.id.district_text);
        timeText = (TextView) findViewById(R.id.time_text);
        noticeText = (TextView) findViewById(R.id.notice_text);
        presentText = (TextView) findViewById(R.id.present_text);
        noticeTop = (TextView) findViewById(R.id.notice_top);
        noticeOne = (TextView) findViewById(R.id.notice_one);
        noticeTwo = (TextView) findViewById(R.id.notice_two);
        noticeThree = (TextView) findViewById(R.id.notice_three);
        priceText = (TextView) findViewById(R.id.price_text);
        priceRightText = (TextView) findViewById(R.id.price_right_text);
        applyNowButton = (Button) findViewById(R.id.apply_now_btn);
        retryButton = (Button) findViewById(R.id.retry_btn);
        loadingView = findViewById(R.id.loading_view);
        errorView = findViewById(R.id.error);

        // Applies the app's secondary typeface to every text-bearing view of the form in one call.
        ViewUtils.setSecondaryTypeface(new TextView[]{titleText, applyNowButton, timeTypeCheckBox,
                nameEdit, phoneEdit, qqEdit, districtEdit, guaranteeText, nameText,
                priceText,phoneText, qqText, districtText, timeText, noticeText, presentText,
                noticeOne, noticeThree, noticeTop, noticeTwo, priceRightText,priceEdit});

        // The shared layout is reused for this loan form: the QQ row and bottom area are removed,
        // the price row is shown, and the present row is hidden with INVISIBLE so it still takes
        // up its space.
        qqLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        priceLayout.setVisibility(View.VISIBLE);
        presentLayout.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("申请装修贷款");
        timeText.setText("装修状态");

        tenPublicText.setText(R.string.ten_payment_content);
        tenPublicText.setTextColor(getResources().getColor(R.color.purple));

        applyNowButton.setBackgroundResource(R.drawable.apply_now_payment_btn_bg);
        applyNowButton.setText("立即申请装修贷款");

        applyNowButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        timeTypeCheckBox.setOnClickListener(this);
        retryButton.setOnClickListener(this);

    }

    private void initData() {
        // These options must exist before loadLoanIntention runs, since both refill paths look up
        // the saved status title in this list.
        statusOptions.add(new DefData("未开始", "0"));
        statusOptions.add(new DefData("已开始", "1"));

        // Created before the load for the same reason: the refill callbacks assign
        // statusChoice.value and would hit a null holder otherwise.
        statusChoice = new Selection2();

        loadLoanIntention();
    }

    /**
     * 提交装修贷款申请
     */
    private void submitLoanIntention() {
        // Body parameters come from the fields set in onClick, except decoration_begin, which is
        // the status id from statusChoice rather than the text shown on the checkbox.
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_uid", App.userManager.getUid());
        params.addBodyParameter("realname", formName);
        params.addBodyParameter("mobile", phoneNumber);
        params.addBodyParameter("community",district);
        params.addBodyParameter("decoration_begin",statusChoice.value);
        params.addBodyParameter("loan_money",loanMoney);

        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                "https://api.example/apiv1/loan-intention/create", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onResult(Object data) {
                        loadingView.setVisibility(View.GONE);
                        if (data != null) {
                            // A first element of "1" counts as success and closes the screen; any
                            // other first element shows the failure message and keeps the form
                            // open.
                            if (((String[]) data)[0].equals("1")) {
                                new MessageToast(DecoratePaymentActivity.this, getResources().getString(R.string.apply_for_success), Toast.LENGTH_LONG);
                                finish();
                            } else {
                                new MessageToast(DecoratePaymentActivity.this, getResources().getString(R.string.apply_for_failed), Toast.LENGTH_LONG);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException response, String msg) {
                        loadingView.setVisibility(View.GONE);
                        // A null message, an unknown host or a timeout is reported as a connection
                        // failure; any other failure is assumed to carry a JSON error body.
                        if (msg != null && !msg.contains("java.net.UnknownHostException") && !msg.contains("timed out")) {
                            Gson parser = new Gson();
                            Type type = new TypeToken<ErrorData>() {
                            }.getType();
                            try {
                                // If the body does not parse as ErrorData, or its error part is
                                // missing, the resulting exception falls through to the generic
                                // JSON-error message.
                                ErrorData errorData = parser.fromJson(response.getResult(), type);
                                new MessageToast(DecoratePaymentActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(DecoratePaymentActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                            }
                        } else {
                            new MessageToast(DecoratePaymentActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> responseInfo) {
                        // Parses the body as a JSON string array; an empty array or a parse
                        // exception both yield null, so onResult never has to index into an empty
                        // array.
                        Type type = new TypeToken<String[]>() {
                        }.getType();
                        try {
                            String[] o = DataUtil.fromJson(responseInfo.result, type);
                            if (o != null && o.length > 0) {
                                return o;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
    }

    /**
     * Stores the server copy, even when null, so the apply click can decide whether to create a
     * new UserDeviceInfo; with a non-null copy every form field is refilled.
     */
    private void fillForm(UserDeviceInfo userInfo) {
        this.userInfo = userInfo;
        if (userInfo != null) {
            nameEdit.setText(userInfo.getFormname());
            phoneEdit.setText(this.userInfo.getPhone());
            districtEdit.setText(this.userInfo.getCommunity());
            timeTypeCheckBox.setText(this.userInfo.getDecorate_status());
            priceEdit.setText(this.userInfo.getLoan_money());
            // The checkbox only shows the status title, so the matching id is looked up in
            // statusOptions to keep statusChoice consistent with what is displayed.
            statusChoice.value = AppUtil.findIdByTitle(statusOptions,
                    this.userInfo.getDecorate_status());
        }
    }

    /**
     * Fallback used when fetching the saved device info fails: refills the same five fields from
     * the object cached by userManager under this key, doing nothing when no object is cached.
     */
    private void fillFormFromCache() {
        PracticalFunctionData practicalFunctionData = (PracticalFunctionData) App.userManager.getObject("PRACTICALFUNCTIONDATA_DATA", new TypeToken<PracticalFunctionData>() {
        }.getType());
        if (practicalFunctionData != null) {
            nameEdit.setText(practicalFunctionData.getName());
            phoneEdit.setText(practicalFunctionData.getPhone_number());
            districtEdit.setText(practicalFunctionData.getDistrict());
            timeTypeCheckBox.setText(practicalFunctionData.getStatus());
            priceEdit.setText(practicalFunctionData.getPrice());
            statusChoice.value = AppUtil.findIdByTitle(statusOptions,
                    practicalFunctionData.getStatus());
        }
    }

    /**
     * Shows the loading view and fetches the applicant count; the refill request is only started
     * from inside the count's data callback, so the two requests run one after the other.
     */
    private void loadLoanIntention() {
        // 加载申请人数，并回填用户已保存的表单信息
        loadingView.setVisibility(View.VISIBLE);

        DeyiUtils.fetchInquiries(this,
                "https://api.example/apiv1/loan-intention/list",
                new DeyiUtils.RequestCallback() {
                    @Override
                    public void onFinish() {
                        // This callback shows the error view with its retry button; the retry
                        // click hides that view again and repeats this load.
                        loadingView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onData(Object result) {
                        // The refill runs regardless of whether the count result is null, and its
                        // success and failure paths both hide the loading view.
                        DeyiUtils.markPushRead(DecoratePaymentActivity.this, new DeyiUtils.UserDeviceCallback() {
                            @Override
                            public void onRequestStart() {

                            }

                            @Override
                            public Object extractData(ResponseInfo<String> responseInfo) {
                                return null;
                            }

                            @Override
                            public void onData(Object result) {
                                fillForm((UserDeviceInfo) result);
                                loadingView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onFailure(HttpException response, String msg) {
                                // On failure the form is refilled from the local cache instead, so
                                // previously entered values still appear offline.
                                fillFormFromCache();
                                loadingView.setVisibility(View.GONE);
                            }
                        });

                        if (result != null) {
                            InquiresData inquiresData = (InquiresData) result;
                            // The count is wrapped in a font tag and formatted into the string
                            // resource, and Html.fromHtml turns that markup into styled text, so
                            // the number is shown in colour.
                            guaranteeText.setText(Html.fromHtml(getString(
                                    R.string.ten_i_decorate_content,
                                    "<font color='#ff6941'>" + inquiresData.getTotal_nums() + "</font>")
                            ));
                        }
                    }

                    @Override
                    public void onNotLoggedIn() {

                    }
                });
    }

    /**
     * Builds the drop-down when the given popup is null and anchors it under the checkbox.
     * Choosing an item writes its title onto the checkbox and its id into the holder; dismissing
     * the popup unchecks the checkbox.
     */
    private void showStatusPopup(DropDownPopupWindow popup,
                                 final CheckBox checkBox, List<DefData> list,
                                 final Selection2 choice) {
        if (popup == null) {
            popup = new DropDownPopupWindow(this, checkBox, list);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The checkbox's checked state tracks whether the drop-down is open, so it is
                    // cleared whenever the popup closes for any reason.
                    checkBox.setChecked(false);
                }
            });

            popup.setListener(new DropDownPopupWindow.ItemSelectListener() {
                @Override
                public void onItemSelected(DefData result) {
                    checkBox.setText(result.getTitle());
                    // The holder is written rather than a local variable because the anonymous
                    // listener can only capture final references.
                    choice.value = result.getId();
                }
            });
        }

        popup.showDropDown(checkBox);
    }

    @Override
    public void hideKeyboard() {
        // getCurrentFocus returns null when no view has focus, and there is then no window token
        // to close the keyboard with.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void finish() {
        // The slide-out animation applies to every close: the back button, a successful
        // application and any other finish call.
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View v) {
        // All five inputs are captured before the switch, including for back and retry clicks,
        // which is what keeps the fields current for the asynchronous submit.
        formName = nameEdit.getText().toString().trim();
        phoneNumber = phoneEdit.getText().toString().trim();
        district = districtEdit.getText().toString().trim();
        decorateStatus = timeTypeCheckBox.getText().toString().trim();
        loanMoney = priceEdit.getText().toString().trim();

        switch (v.getId()) {
            case R.id.apply_now_btn:
                // When any field is empty, only the first empty one in form order is reported:
                // name, phone, district, status, then amount. Nothing is sent.
                if (TextUtils.isEmpty(formName) ||
                        TextUtils.isEmpty(phoneNumber) ||
                        TextUtils.isEmpty(district) ||
                        TextUtils.isEmpty(decorateStatus) || TextUtils.isEmpty(loanMoney)) {
                    // 提示第一个为空的输入项
                    if (TextUtils.isEmpty(formName)) {
                        Toast.makeText(DecoratePaymentActivity.this, getResources().getString(R.string.tos_name_content), Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(phoneNumber)) {
                        // For an empty phone the raw text is passed to the validator, and its
                        // message is shown only if it returns one.
                        String error = ValidationUtils
                                .checkPhone(DecoratePaymentActivity.this, phoneEdit.getText()
                                        .toString());
                        if (error != null) {
                            new MessageToast(DecoratePaymentActivity.this, error, Toast.LENGTH_SHORT);
                            return;
                        }
                    } else if (TextUtils.isEmpty(district)) {
                        Toast.makeText(DecoratePaymentActivity.this, getResources().getString(R.string.tos_district_content), Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(decorateStatus)) {
                        Toast.makeText(DecoratePaymentActivity.this, getResources().getString(R.string.tos_status_content), Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(loanMoney)) {
                        Toast.makeText(DecoratePaymentActivity.this, getResources().getString(R.string.tos_price_content), Toast.LENGTH_SHORT).show();
                    }
                } else {

                    // All fields are present, so the phone format is checked next, and an invalid
                    // number stops the submit before anything is uploaded.
                    String phoneError = ValidationUtils
                            .checkPhone(DecoratePaymentActivity.this, phoneNumber);
                    if (phoneError != null) {
                        new MessageToast(DecoratePaymentActivity.this, phoneError, Toast.LENGTH_SHORT);
                        return;
                    }

                    // Reuses the server copy when the refill supplied one, so other properties it
                    // holds are kept while the five form values are overwritten.
                    if(userInfo==null){
                        userInfo = new UserDeviceInfo();
                    }

                    userInfo.setFormname(formName);
                    userInfo.setPhone(phoneNumber);
                    userInfo.setCommunity(district);
                    userInfo.setDecorate_status(decorateStatus);
                    userInfo.setLoan_money(loanMoney);

                    // Uploading the device info comes first; only its success path goes on to the
                    // handler that carries the submit callback, and its failure path just hides
                    // the loading view.
                    DeyiUtils.uploadDeviceInfo(DecoratePaymentActivity.this, userInfo, new DeyiUtils.UserDeviceCallback() {
                        @Override
                        public void onRequestStart() {
                            loadingView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public Object extractData(ResponseInfo<String> responseInfo) {
                            return null;
                        }

                        @Override
                        public void onData(Object result) {
                            // The handler receives the same five values and a callback whose run
                            // method starts the loan-intention POST, which hides the loading view
                            // when it completes.
                            new DeyiUtils.PracticalFunctionHandler(DecoratePaymentActivity.this, new DeyiUtils.VoidCallback() {
                                @Override
                                public void run() {
                                    submitLoanIntention();
                                }
                            }, 2, formName, phoneNumber, district, decorateStatus,loanMoney);

                        }

                        @Override
                        public void onFailure(HttpException response, String msg) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }, true, false);

                }
                break;

            case R.id.time_type_cb:
                // Opens the status drop-down; statusChoice is updated only through the popup's
                // selection listener.
                showStatusPopup(statusPopup, timeTypeCheckBox, statusOptions,
                        statusChoice);
                break;

            case R.id.back_btn:
                finish();
                break;

            case R.id.retry_btn:
                // Hides the error view before reloading so the loading view is visible again
                // during the new attempt.
                errorView.setVisibility(View.GONE);
                loadLoanIntention();
                break;
        }
    }

    /**
     * Mutable holder for the selected status id, shared between the popup listener that writes it,
     * the refill methods and submitLoanIntention, which reads it.
     */
    private class Selection2 {
        public String value;
    }
}
