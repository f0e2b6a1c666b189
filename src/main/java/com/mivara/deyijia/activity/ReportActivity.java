/*
 * Collects a report against a piece of content: the user picks one of four reasons, may add text,
 * must tick the notice checkbox and then submits. createIntent stores the user, role and content
 * ids as extras, which onCreate reads before initViews wires every clickable view to the single
 * onClick switch. selectReason keeps selectedReason and the highlight of the four reason buttons
 * in step. onClick checks that state before submitReport posts it, and the rule link opens
 * ReportRuleActivity.
 */
package com.mivara.deyijia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.util.JsonUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.ShapeTextView;
import com.mivara.deyijia.widget.MessageToast;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

public class ReportActivity extends BaseActivity implements View.OnClickListener {


    private TextView titleView;
    private ImageButton backButton;
    private ShapeTextView reasonOne;
    private ShapeTextView reasonTwo;
    private ShapeTextView reasonThree;
    private ShapeTextView reasonFour;
    private TextView ruleLink;
    private EditText reportContent;
    private ImageView ruleCheckbox;
    private ShapeTextView submitButton;

    private String uid;
    private String roleid;
    private String contentId;

    /**
     * 0 means no reason has been chosen yet, which blocks submit; selectReason sets it to 1
     * through 4.
     */
    private int selectedReason;

    /**
     * The roleType argument is stored under the roleid key, which onCreate reads back and
     * submitReport sends as rep_type.
     */
    public static Intent createIntent(Context packageContext, String uid, String roleType, String contentId){
        Intent intent = new Intent(packageContext, ReportActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("roleid", roleType);
        intent.putExtra("content_id", contentId);
        return intent;
    }

    private void initViews() {

        backButton = (ImageButton) findViewById(R.id.back_button);
        titleView = (TextView) findViewById(R.id.title);
        reasonOne = (ShapeTextView) findViewById(R.id.order_one);
        reasonTwo = (ShapeTextView) findViewById(R.id.order_two);
        reasonThree = (ShapeTextView) findViewById(R.id.order_three);
        reasonFour = (ShapeTextView) findViewById(R.id.order_four);
        ruleLink = (TextView) findViewById(R.id.rule);
        reportContent = (EditText) findViewById(R.id.et_content);
        submitButton = (ShapeTextView) findViewById(R.id.sumbit);
        ruleCheckbox = (ImageView) findViewById(R.id.img_rule);

        ViewUtils.setSecondaryTypeface(new TextView[]{titleView, reasonOne, reasonTwo, reasonThree, reasonFour, ruleLink, submitButton, reportContent});

        titleView.setText("举报");
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(this);
        reasonOne.setOnClickListener(this);
        reasonTwo.setOnClickListener(this);
        reasonThree.setOnClickListener(this);
        reasonFour.setOnClickListener(this);
        ruleLink.setOnClickListener(this);
        ruleCheckbox.setOnClickListener(this);
        submitButton.setOnClickListener(this);


        // Colours characters 2 to 5 of the rule link text, because the span end of 6 is exclusive.
        // The layout's text must be at least 6 characters long, or setSpan throws
        // IndexOutOfBoundsException.
        SpannableString spannableString = new SpannableString(ruleLink.getText());

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.ff0a4fff));
        spannableString.setSpan(foregroundColorSpan, 2, 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        ruleLink.setText(spannableString);
    }

    private void submitReport() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("rep_type", roleid);
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("content_id", contentId);
        // The same reason number goes into both reason fields, for example 3 for both when the
        // third button is selected.
        params.addBodyParameter("reason_content", selectedReason + "");
        params.addBodyParameter("reportcol_type", selectedReason + "");
        params.addBodyParameter("reportcol_text", reportContent.getText().toString());
        final String url = "https://app.example/apiv1/new-search/report";
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, url,
                params, new RequestCallBack<String>() {

                    @Override
                    public Object parseResponse(ResponseInfo<String> response) {
                        // Maps the body to "200" on success, to the server's msg otherwise, or to
                        // null when the body is not JSON, so that onResult can tell the three
                        // cases apart.
                        String respnseStr = response.result;
                        Gson parser = new Gson();

                        String resultCode;
                        try {
                            JSONObject jsonObject = new JSONObject(respnseStr);
                            String code = JsonUtils.getStringOrEmpty(jsonObject, "code");
                            if ("200".equals(code)) {
                                resultCode = code;
                            } else {
                                resultCode = JsonUtils.getStringOrEmpty(jsonObject, "msg");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            resultCode = null;
                        }
                        return resultCode;
                    }

                    @Override
                    public void onResult(Object result) {
                        // A null result, from an unparsable body, shows nothing. After a
                        // successful report the activity stays open.
                        if (null != result) {
                            String str = (String) result;
                            if ("200".equals(str)) {
                                new MessageToast(ReportActivity.this, "举报成功",
                                        Toast.LENGTH_SHORT);
                            } else {
                                new MessageToast(ReportActivity.this, str,
                                        Toast.LENGTH_SHORT);
                            }

                        }

                    }

                    @Override
                    public void onFailure(HttpException response, String caughtExceptionInfo) {

                        // Every HTTP failure shows this one toast, whatever caughtExceptionInfo
                        // says.
                        new MessageToast(ReportActivity.this, getResources().getString(R.string.failed_service_json_error),
                                Toast.LENGTH_SHORT);

                    }
                });
    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_report);

        uid = getIntent().getStringExtra("uid");
        roleid = getIntent().getStringExtra("roleid");
        contentId = getIntent().getStringExtra("content_id");

        initViews();
    }


    /**
     * Paints the chosen button dark with white text and the other three light with dark text, then
     * records the choice. An order outside 1 to 4 highlights no button but is still stored, so
     * passing 0 would clear the selection.
     */
    public void selectReason(int order) {

        reasonOne.setSolidColor(androidx.core.content.ContextCompat.getColor(this, order == 1 ? R.color.ff333333 : R.color.fff5f5f5));
        reasonTwo.setSolidColor(androidx.core.content.ContextCompat.getColor(this, order == 2 ? R.color.ff333333 : R.color.fff5f5f5));
        reasonThree.setSolidColor(androidx.core.content.ContextCompat.getColor(this, order == 3 ? R.color.ff333333 : R.color.fff5f5f5));
        reasonFour.setSolidColor(androidx.core.content.ContextCompat.getColor(this, order == 4 ? R.color.ff333333 : R.color.fff5f5f5));

        reasonOne.setTextColor(androidx.core.content.ContextCompat.getColor(this, order == 1 ? R.color.white : R.color.ff060606));
        reasonTwo.setTextColor(androidx.core.content.ContextCompat.getColor(this, order == 2 ? R.color.white : R.color.ff060606));
        reasonThree.setTextColor(androidx.core.content.ContextCompat.getColor(this, order == 3 ? R.color.white : R.color.ff060606));
        reasonFour.setTextColor(androidx.core.content.ContextCompat.getColor(this, order == 4 ? R.color.white : R.color.ff060606));

        selectedReason = order;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.order_one:
                selectReason(1);
                break;
            case R.id.order_two:
                selectReason(2);
                break;
            case R.id.order_three:
                selectReason(3);
                break;
            case R.id.order_four:
                selectReason(4);
                break;
            case R.id.rule:
                startActivity(new Intent(this, ReportRuleActivity.class));
                break;
            case R.id.img_rule:
                // The checkbox state is the image view's selected flag, which each tap toggles and
                // submit reads.
                ruleCheckbox.setSelected(!ruleCheckbox.isSelected());
                break;
            case R.id.sumbit:
                // The checks run in this order, so when neither a reason nor the box is chosen,
                // only the reason message appears.
                if (selectedReason == 0) {
                    Toast.makeText(this, "请选择一个理由", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!ruleCheckbox.isSelected()) {
                    Toast.makeText(this, "请勾选举报须知", Toast.LENGTH_SHORT).show();
                    return;
                }
                submitReport();
                break;
        }

    }


}
