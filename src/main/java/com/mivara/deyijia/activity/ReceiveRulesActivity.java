/*
 * Shows the rules text fetched from the server as formatted HTML under a titled header. onCreate
 * inflates the layout, looks up and wires the views in initViews, then calls loadRules. loadRules
 * posts an empty request and switches between the loading layout, the error layout and the content
 * text depending on how the request ends. The retry button runs loadRules again, and finish closes
 * the screen with an exit slide.
 */
package com.mivara.deyijia.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.widget.MessageToast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

public class ReceiveRulesActivity extends BaseActivity {


    private TextView titleView;
    private ImageButton backButton;


    /**
     * Raw HTML from the last successful response, which onSuccess passes to Html.fromHtml for
     * display.
     */
    private String content;
    private TextView contentText;


    private LinearLayout loadingLayout;
    private LinearLayout errorLayout;
    private Button retryButton;


    /**
     * Must run after setContentView, because every lookup here searches the inflated
     * activity_receive_rules layout.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);

        backButton = (ImageButton) findViewById(R.id.back_button);

        contentText = (TextView) findViewById(R.id.rules_content);

        loadingLayout = (LinearLayout) findViewById(R.id.loading);
        errorLayout = (LinearLayout) findViewById(R.id.error);
        retryButton = (Button) findViewById(R.id.retry);


        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("领取规则");


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the error layout first means only the loading layout shows during the
                // retry, and only another failure brings the error back.
                errorLayout.setVisibility(View.GONE);
                loadRules();
            }
        });

    }

    private void loadRules() {
        // Both callbacks hide the loading layout again, so it stays visible for the whole round
        // trip.
        loadingLayout.setVisibility(View.VISIBLE);
        String url = "https://app.example/apiv1/cash-coupon-notes/read";
        RequestParams params = new RequestParams();
        BaseApplication.httpUtils.send(this,
                HttpRequest.HttpMethod.POST,
                url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        loadingLayout.setVisibility(View.GONE);

                        try {
                            // The body must be a JSON object with a content key. If the key is
                            // missing, getString throws, and the screen is left with loading
                            // hidden and neither text nor the error layout shown.
                            JSONObject json = new JSONObject(response.result);
                            content = json.getString("content");
                            Spanned spanned = Html.fromHtml(content);
                            contentText.setText(spanned);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException response, String caughtExceptionInfo) {
                        loadingLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);

                        // A null exception text, or one that mentions an unknown host or a
                        // timeout, counts as a connection problem. Any other failure is parsed as
                        // a server error body to get a message.
                        if (null != caughtExceptionInfo &&
                                !(caughtExceptionInfo.contains("java.net.UnknownHostException") || caughtExceptionInfo.contains("timed out"))) {

                            Gson parser = new Gson();

                            Type type = new TypeToken<ErrorData>() {
                            }.getType();
                            // The catch handles both a body that is not valid ErrorData JSON and a
                            // parsed object whose error field is null, since that
                            // NullPointerException is also an Exception. In both cases the generic
                            // data-error toast is shown.
                            try {
                                ErrorData error = parser.fromJson(
                                        response.getResult(), type);
                                new MessageToast(ReceiveRulesActivity.this, error.error.getMessage(),
                                        Toast.LENGTH_LONG);
                            } catch (Exception e) {
                                e.printStackTrace();
                                System.out.println("login err--" + response.getResult());
                                new MessageToast(ReceiveRulesActivity.this, getResources().getString(R.string.failed_service_json_error),
                                        Toast.LENGTH_LONG);
                            }
                        } else {
                            new MessageToast(ReceiveRulesActivity.this, getResources().getString(R.string.failed_service_connect),
                                    Toast.LENGTH_LONG);
                        }
                    }
                });

    }


    @Override
    public void finish() {
        // Called after super.finish so the exit transition applies to this closing activity, which
        // slides out to the right.
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_rules);

        initViews();
        loadRules();
    }

}
