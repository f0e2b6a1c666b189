/*
 * Collects a complaint about one coupon (supplier name, salesperson, content) and posts it with
 * the coupon id taken from the launching intent. onClick copies the trimmed inputs into fields,
 * requires supplier name and content, then calls submitComplaint, which sends those fields. A
 * response body of exactly "[1]" opens a non-cancelable ReportDialog whose confirm finishes the
 * activity. Any other body gives a failure toast, and transport failures give the connect message
 * or the server's ErrorData message.
 */
package com.mivara.deyijia.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.CouponData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.StateButton;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.ReportDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;

import java.lang.reflect.Type;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 我的投诉
 */

public class MyReportActivity extends BaseActivity implements View.OnClickListener {


    private TextView titleView,reportLabel,contentLabel;
    private EditText nameInput,salesmanInput,contentInput;
    private TextView salesmanLabel;
    private StateButton submitButton;
    private ImageButton backButton;
    /**
     * These three fields are filled by onClick just before submitComplaint reads them, so they
     * must be set before each submit.
     */
    private String supplierName;
    private String salesPerson;
    private String content;
    private String couponId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // The coupon id comes from the CouponData.COUPON_ID extra; it is null when the extra is
        // absent.
        couponId=getIntent().getStringExtra(CouponData.COUPON_ID);
        initViews();
    }

    private void initViews(){
        titleView = (TextView) findViewById(R.id.title);
        backButton= (ImageButton) findViewById(R.id.btn_header_left);
        reportLabel = (TextView) findViewById(R.id.tv_report);
        nameInput = (EditText) findViewById(R.id.et_report_name);
        salesmanLabel = (TextView) findViewById(R.id.tv_report_salesman);
        salesmanInput = (EditText) findViewById(R.id.et_report_salesman);
        contentLabel = (TextView) findViewById(R.id.tv_report_content);
        contentInput = (EditText) findViewById(R.id.et_report_content);
        submitButton = (StateButton) findViewById(R.id.st_btn_submit);
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("我要举报");
        ViewUtils.setSecondaryTypeface(new TextView[]{titleView,reportLabel,contentLabel});
        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

    }

    private void submitComplaint(){
        RequestParams params = new RequestParams();
        // user_uid is sent only for a logged-in user; the other four parameters are always added.
        if (App.userManager.isLoggedIn()) {
            params.addBodyParameter("user_uid", App.userManager.getUid());
        }
        params.addBodyParameter("coupon_id",couponId);
        params.addBodyParameter("supplier_name", supplierName);
        params.addBodyParameter("sales_person", salesPerson);
        params.addBodyParameter("content", content);
        BaseApplication.httpUtils.send(MyReportActivity.this, HttpRequest.HttpMethod.POST, "https://jia.mivara.com/apiv1/cash-coupon-complaint/create", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> c) {

                // Only the exact body "[1]" counts as success; any other text, including a valid
                // JSON error, takes the failure branch.
                if(c.result.equals("[1]")) {
                    ReportDialog mReportDialog =new ReportDialog(MyReportActivity.this,"");
                    mReportDialog.setListener(new ReportDialog.ReportConfirmListener() {
                        @Override
                        public void onConfirm() {
                            finish();
                        }
                    });
                    // Not cancelable, so the confirm listener is the only way out, and it finishes
                    // the activity.
                    mReportDialog.setCancelable(false);
                    mReportDialog.show();
                }else{
                    new MessageToast(MyReportActivity.this, "举报失败!", Toast.LENGTH_SHORT);

                }
            }

            @Override
            public void onFailure(HttpException response, String ex) {
                // A null message or one naming an unknown host or a timeout shows the connect
                // message. Otherwise the body is read as ErrorData and its message shown.
                if (ex == null || ex.contains("java.net.UnknownHostException") || ex.contains("timed out")) {
                    new MessageToast(MyReportActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                    return;
                }
                try {
                    Gson parser = new Gson();
                    Type type = new TypeToken<ErrorData>() {
                    }.getType();
                    ErrorData errorData = parser.fromJson(response.getResult(), type);
                    new MessageToast(MyReportActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Prints the raw response body to standard output when it could not be parsed
                    // as ErrorData.
                    System.out.println("login err--" + response.getResult());
                    new MessageToast(MyReportActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                }
            }
        });

    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_header_left: finish(); break;
            case R.id.st_btn_submit:
                supplierName=nameInput.getText().toString().trim();
                salesPerson=salesmanInput.getText().toString().trim();
                content=contentInput.getText().toString().trim();
                // The salesperson field is optional; only supplier name and content are required
                // after trimming.
                if(TextUtils.isEmpty(supplierName)||TextUtils.isEmpty(content)){
                    new MessageToast(this,"请务必填写，必填项",Toast.LENGTH_SHORT);
                }else{
                    submitComplaint();
                }
                break;
            default:break;

        }
    }





}
