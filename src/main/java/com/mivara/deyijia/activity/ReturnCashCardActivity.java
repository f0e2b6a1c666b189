/*
 * Runs a card-opening screen in two server calls. onCreate binds the views and asks the server for
 * the card price, which is stored in cardPrice and shown on the submit button. Pressing submit
 * posts the user's ids, the trimmed phone, WeChat and account-name inputs, and the stored price to
 * the create endpoint. A parsed reply supplies card_id and card_uniqid, which are packed with the
 * price into a DataPay and handed to PaymentActivity. cardPrice is the only state shared by the
 * two requests, so a submit before the price reply arrives sends its initial 0.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.out.DataPay;
import com.mivara.deyijia.util.JsonUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.MessageToast;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;

import org.json.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

public class ReturnCashCardActivity extends BaseActivity {

    private ImageButton backButton;
    private TextView titleText;
    private ImageView topImage;
    private ImageView topCenterImage;
    private TextView label1;
    private TextView label2;
    private TextView label3;
    private TextView label4;
    private TextView label5;
    private ImageView leftImage;
    private ImageView appCompatImage;
    private ImageView centerImage;
    private ImageView appCompatImage1;
    private ImageView rightImage;
    private TextView openCardText;
    private TextView updateShopText;
    private TextView weixinHongbaoText;
    private TextView label6;
    private EditText phoneInput;
    private View divider;
    private TextView label7;
    private EditText wechatInput;
    private TextView label8;
    private EditText accountNameInput;
    private Button submitButton;
    /**
     * Filled from the create reply and used only to build the payment data in onResult.
     */
    private int cardId;
    private String cardUniqid;
    /**
     * Written by loadCardPrice's reply parser and read by createCard at submit time; it stays 0
     * until a price reply is parsed.
     */
    private int cardPrice = 0;

    /**
     * Must run after setContentView, since every lookup targets the return_cash_card1 layout;
     * several bound views are only held, and only the back and submit buttons get listeners.
     */
    private void initViews() {
        backButton = findViewById(R.id.imageButton1);
        titleText = findViewById(R.id.title);
        topImage = findViewById(R.id.iv_top);
        topCenterImage = findViewById(R.id.iv_top_center);
        label1 = findViewById(R.id.textView);
        label2 = findViewById(R.id.tv_1);
        label3 = findViewById(R.id.tv_2);
        label4 = findViewById(R.id.tv_3);
        label5 = findViewById(R.id.tv_7);
        leftImage = findViewById(R.id.iv_left);
        appCompatImage = findViewById(R.id.appCompatImageView);
        centerImage = findViewById(R.id.iv_center);
        appCompatImage1 = findViewById(R.id.appCompatImageView1);
        rightImage = findViewById(R.id.iv_right);
        openCardText = findViewById(R.id.tv_kaika);
        updateShopText = findViewById(R.id.tv_update_shop);
        weixinHongbaoText = findViewById(R.id.tv_weixin_hongbao);
        label6 = findViewById(R.id.tv_8);
        phoneInput = findViewById(R.id.et_phone);
        divider = findViewById(R.id.view);
        label7 = findViewById(R.id.tv_9);
        wechatInput = findViewById(R.id.et_wechat);
        label8 = findViewById(R.id.tv_10);
        accountNameInput = findViewById(R.id.et_deyi_account_name);
        submitButton = findViewById(R.id.btn_submit);

        // Only these twelve text views are passed to setSecondaryTypeface; the input fields and
        // images are not.
        ViewUtils.setSecondaryTypeface(new TextView[]{titleText, label1, label2, label3, label4, label5,
                openCardText, updateShopText, weixinHongbaoText, label6, label7, label8});

        // Forces the back button and title visible, whatever visibility the layout gives them.
        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("返现卡");

        // Back calls the overridden finish, so leaving by this button plays the same slide-out
        // animation as any other finish.
        backButton.setOnClickListener(this::onBackClicked);
        submitButton.setOnClickListener(this::onSubmitClicked);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onSubmitClicked(View view) {
        createCard();
    }

    /**
     * Inputs are posted trimmed with no local check, so an empty field reaches the server as an
     * empty string; cardPrice goes as decimal text, e.g. 199 becomes "199".
     */
    private void createCard() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", App.userManager.getUid());
        params.addBodyParameter("union_id", App.userManager.getUnionId());
        params.addBodyParameter("mobile", phoneInput.getText().toString().trim());
        params.addBodyParameter("weixin_name", wechatInput.getText().toString().trim());
        params.addBodyParameter("user_name", accountNameInput.getText().toString().trim());
        params.addBodyParameter("card_price", cardPrice + "");
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                "https://api.shop.example/apiv1/fyt-golden-card/create", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException httpResponse, String message) {
                        // Only a non-null message that is neither an unknown-host nor a timeout is
                        // treated as a server error reply; e.g. "connect timed out" or a null
                        // message falls to the connection-failure toast.
                        if (message != null && !message.contains("java.net.UnknownHostException") && !message.contains("timed out")) {
                            Gson parser = new Gson();
                            Type jsonType = new com.google.gson.reflect.TypeToken<ErrorData>() {
                            }.getType();
                            // Any exception while parsing the body or reading errorData.error,
                            // such as a non-JSON body or a missing error object, drops to the
                            // generic JSON-error toast.
                            try {
                                ErrorData errorData = parser.fromJson(httpResponse.getResult(), jsonType);
                                new MessageToast(ReturnCashCardActivity.this, errorData.error.getMessage(), Toast.LENGTH_SHORT);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(ReturnCashCardActivity.this, ReturnCashCardActivity.this.getResources().getString(R.string.failed_service_json_error),
                                        Toast.LENGTH_SHORT);
                            }
                        } else {
                            new MessageToast(ReturnCashCardActivity.this, ReturnCashCardActivity.this.getResources().getString(R.string.failed_service_connect),
                                    Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> response) {
                        // Returns null when the body is not valid JSON, which makes onResult skip
                        // navigation without showing any message.
                        JSONObject result = null;
                        try {
                            result = new JSONObject(response.result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;
                    }

                    @Override
                    public void onResult(Object result) {
                        if (result != null) {
                            JSONObject jsonResult = (JSONObject) result;
                            // The id and uniqid are kept in fields and also turned into strings
                            // for DataPay together with the current cardPrice.
                            cardId = JsonUtils.getIntOrDefault(jsonResult, "card_id");
                            cardUniqid = JsonUtils.getStringOrEmpty(jsonResult, "card_uniqid");

                            // PaymentActivity is started without finishing this screen, so it
                            // stays in the back stack under the payment screen.
                            Intent intent = new Intent(ReturnCashCardActivity.this, PaymentActivity.class);
                            intent.putExtra("pay_data", DataPay.newCardCreatePay(String.valueOf(cardId), cardUniqid, String.valueOf(cardPrice)));
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Sends an empty POST body; the reply's card_price is written to the field inside
     * parseResponse, before onResult updates the button.
     */
    private void loadCardPrice() {
        RequestParams params = new RequestParams();
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                "https://api.shop.example/apiv1/fyt-golden-card/getCardPrice", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException httpResponse, String message) {
                        // Shares createCard's failure handling; a failed price request leaves
                        // cardPrice at its previous value and the button text unchanged.
                        if (message != null && !message.contains("java.net.UnknownHostException") && !message.contains("timed out")) {
                            Gson parser = new Gson();
                            Type jsonType = new com.google.gson.reflect.TypeToken<ErrorData>() {
                            }.getType();
                            try {
                                ErrorData errorData = parser.fromJson(httpResponse.getResult(), jsonType);
                                new MessageToast(ReturnCashCardActivity.this, errorData.error.getMessage(), Toast.LENGTH_SHORT);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(ReturnCashCardActivity.this, ReturnCashCardActivity.this.getResources().getString(R.string.failed_service_json_error),
                                        Toast.LENGTH_SHORT);
                            }
                        } else {
                            new MessageToast(ReturnCashCardActivity.this, ReturnCashCardActivity.this.getResources().getString(R.string.failed_service_connect),
                                    Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> response) {
                        // On a non-JSON body the exception is swallowed and the previous
                        // cardPrice, 0 on the first load, is still returned.
                        try {
                            JSONObject result = new JSONObject(response.result);
                            cardPrice = JsonUtils.getIntOrDefault(result, "card_price");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The int is boxed, so the returned value is never null and onResult
                        // always updates the button.
                        return cardPrice;
                    }

                    @Override
                    public void onResult(Object result) {
                        if (result != null) {
                            // Appends the 元开卡 label to the price, e.g. a card_price of 99 shows
                            // "99元开卡".
                            submitButton.setText(result + "元开卡");
                        }
                    }
                });
    }

    @Override
    public void finish() {
        // The transition is set after super.finish, with no_ani as the enter animation and
        // slide_out_to_right for this exiting screen.
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, or its findViewById calls would find nothing;
        // the price request starts only after submitButton is bound, because its reply writes that
        // button's text.
        setContentView(R.layout.return_cash_card1);
        initViews();
        loadCardPrice();
    }
}
