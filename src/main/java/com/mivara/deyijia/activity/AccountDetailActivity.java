/*
 * Shows one payment record that the launching Intent passes as a serialized AccountData under
 * "data". initViews binds the views and click listeners, and bindIntentData fills them from that
 * record. loadDetailFromNetwork posts the "id" extra: parseResponse builds an AccountData with
 * parseAccountData, and onResult repaints the fields from it. Tapping the order number or its
 * label opens ContractActivity with the record's uid, role id and order id, unless that screen is
 * already on the activity stack.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.AccountData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.JsonUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.MessageToast;

import org.json.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class AccountDetailActivity extends BaseActivity implements View.OnClickListener{
    private ImageView backButton;
    private TextView titleText,payeeText,payeeNameText,requireText,requireTimeText,paymentText,paymentTimeText,
            accountText,accountNumText,projectText,priceText,unitText,orderNumTagText,remarkText;
    private TextView orderNumText;
    private LinearLayout loadingLayout, errorLayout;
    /**
     * Starts as the record from the Intent and is replaced by a successful network result; onClick
     * reads the contract extras from whichever is current.
     */
    private AccountData accountData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_detail);
        initViews();
        // Must follow initViews because it writes into the views that initViews looks up.
        bindIntentData();
    }

    private void initViews(){
        backButton = (ImageView)findViewById(R.id.back);
        titleText = (TextView) findViewById(R.id.title);
        payeeText = (TextView) findViewById(R.id.payee);
        payeeNameText = (TextView) findViewById(R.id.payee_name);
        requireText = (TextView) findViewById(R.id.require);
        requireTimeText = (TextView) findViewById(R.id.require_time);
        paymentText = (TextView) findViewById(R.id.payment);
        paymentTimeText = (TextView) findViewById(R.id.payment_time);
        accountText = (TextView) findViewById(R.id.account);
        accountNumText = (TextView) findViewById(R.id.account_num);
        projectText = (TextView) findViewById(R.id.project);
        priceText = (TextView) findViewById(R.id.price);
        unitText = (TextView) findViewById(R.id.unit);
        loadingLayout = (LinearLayout) findViewById(R.id.loading);
        errorLayout = (LinearLayout) findViewById(R.id.error);
        orderNumTagText = (TextView) findViewById(R.id.order_num_tag);
        orderNumText = (TextView) findViewById(R.id.order_num);
        remarkText = (TextView) findViewById(R.id.account_detail_remark);

        ViewUtils.setSecondaryTypeface(new TextView[]{titleText,payeeText,payeeNameText,requireText,
                requireTimeText,paymentText,paymentTimeText,accountText,accountNumText,projectText,priceText,unitText,
                orderNumTagText,orderNumText,remarkText});
        titleText.setText(R.string.account_detail);
        titleText.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        orderNumTagText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        orderNumText.setOnClickListener(this);

    }
    private void bindIntentData(){
        // The launching Intent must carry a "data" extra; without it accountData is null and the
        // next line throws.
        accountData = (AccountData)getIntent().getSerializableExtra("data");
        orderNumText.setText(accountData.getOrder_id());
        payeeNameText.setText(accountData.getIncoming_username());
        // A time that DateUtils rejects as empty or invalid is skipped, so the view keeps its
        // layout text.
        if(!DateUtils.isEmptyOrInvalidDateTime(accountData.getCreate_time())) {
            requireTimeText.setText(accountData.getCreate_time());
        }
        if(!DateUtils.isEmptyOrInvalidDateTime(accountData.getPaid_time())) {
            paymentTimeText.setText(accountData.getPaid_time());
        }
        accountNumText.setText(accountData.getTrans_id());
        projectText.setText(accountData.getInvoice_info());
        // The amount string is shown through AppUtil.formatNumberString rather than as received.
        priceText.setText(AppUtil.formatNumberString(accountData.getCharge_amount()));
        // An empty remark hides its view instead of leaving a blank row.
        if(!TextUtils.isEmpty(accountData.getAddition_msg())){
            remarkText.setText(accountData.getAddition_msg());
        }else{
            remarkText.setVisibility(View.GONE);
        }
        // The null check comes first so equals is never called on null. A status of null, "0" or
        // "" hides the payment label and time; any other value leaves them visible.
        if(accountData.getPaid_status()==null||accountData.getPaid_status().equals("0")||accountData.getPaid_status().equals("")){
            paymentText.setVisibility(View.GONE);
            paymentTimeText.setVisibility(View.GONE);
        }

    }

    private void loadDetailFromNetwork(){
        RequestParams params = new RequestParams();
        // The server is asked for the record whose id came in the Intent's "id" extra, sent as a
        // form body field.
        params.addBodyParameter("id", getIntent().getStringExtra("id"));
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.example/apiv1/pay/read", params, new RequestCallBack<String>() {
            @Override
            public void onResult(Object response) {
                // The loading view is hidden whether or not the response parsed.
                loadingLayout.setVisibility(View.GONE);
                // parseResponse() returns null when parsing throws, so a null here is reported as a parse
                // error rather than a network error.
                if (response == null) {
                    //加载到空白数据也显示解析失败
                    new MessageToast(AccountDetailActivity.this,
                            getResources().getString(R.string.pars_data_error), Toast.LENGTH_LONG);
                    return;
                }
                accountData = (AccountData) response;
                payeeNameText.setText(accountData.getIncoming_username());
                // The all-zero placeholder time is shown as "无" instead of the raw value; paid
                // time gets the same treatment on the next line.
                requireTimeText.setText(accountData.getCreate_time().equals("0000-00-00 00:00:00")?"无":accountData.getCreate_time());
                paymentTimeText.setText(!accountData.getPaid_time().equals("0000-00-00 00:00:00")?accountData.getPaid_time():"无");
                accountNumText.setText(accountData.getTrans_id());
                projectText.setText(accountData.getAddition_msg());
                priceText.setText(AppUtil.formatNumberString(accountData.getCharge_amount()));

            }

            @Override
            public AccountData parseResponse(
                    ResponseInfo<String> response) {
                AccountData accountData = null;
                try {
                    // Exceptions are swallowed here so the failure reaches onResult() as a null result.
                    accountData = parseAccountData(response.result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return accountData;
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On a transport failure the error layout is shown and a network-error toast
                // appears; the screen is not refilled.
                errorLayout.setVisibility(View.VISIBLE);
                new MessageToast(AccountDetailActivity.this,
                        getResources().getString(R.string.network_error), Toast.LENGTH_LONG);
            }

        });

    }
    /**
     * The JSONObject constructor throws on malformed text, and the exception reaches
     * parseResponse. Each field is copied from the key of the same name through
     * JsonUtils.getStringOrEmpty, so every field is set as a string.
     */
    private AccountData parseAccountData(String response) throws Exception {
        JSONObject json = new JSONObject(response);
        AccountData data = new AccountData();

        data.setAddition_msg(JsonUtils.getStringOrEmpty(json, "addition_msg"));
        data.setBalance_after(JsonUtils.getStringOrEmpty(json, "balance_after"));
        data.setCharge_amount(JsonUtils.getStringOrEmpty(json, "charge_amount"));
        data.setCreate_time(JsonUtils.getStringOrEmpty(json, "create_time"));
        data.setId(JsonUtils.getStringOrEmpty(json, "id"));
        data.setIncoming_role(JsonUtils.getStringOrEmpty(json, "incoming_role"));
        data.setIncoming_uid(JsonUtils.getStringOrEmpty(json, "incoming_uid"));
        data.setIncoming_username(JsonUtils.getStringOrEmpty(json, "incoming_username"));
        data.setIs_addition_charge(JsonUtils.getStringOrEmpty(json, "is_addition_charge"));
        data.setIs_deleted(JsonUtils.getStringOrEmpty(json, "is_deleted"));
        data.setIs_refunded(JsonUtils.getStringOrEmpty(json, "is_refunded"));
        data.setIs_withdrawed(JsonUtils.getStringOrEmpty(json, "is_withdrawed"));
        data.setOrder_id(JsonUtils.getStringOrEmpty(json, "order_id"));
        data.setPaid_amount(JsonUtils.getStringOrEmpty(json, "paid_amount"));
        data.setPaid_status(JsonUtils.getStringOrEmpty(json, "paid_status"));
        data.setPaid_time(JsonUtils.getStringOrEmpty(json, "paid_time"));
        data.setPayout_role(JsonUtils.getStringOrEmpty(json, "payout_role"));
        data.setPayout_uid(JsonUtils.getStringOrEmpty(json, "payout_uid"));
        data.setPayout_username(JsonUtils.getStringOrEmpty(json, "payout_username"));
        data.setPay_log(JsonUtils.getStringOrEmpty(json, "pay_log"));
        data.setPay_via(JsonUtils.getStringOrEmpty(json, "pay_via"));
        data.setReview_amount(JsonUtils.getStringOrEmpty(json, "review_amount"));
        data.setReview_status(JsonUtils.getStringOrEmpty(json, "review_status"));
        data.setReview_time(JsonUtils.getStringOrEmpty(json, "review_time"));
        data.setTrans_id(JsonUtils.getStringOrEmpty(json, "trans_id"));
        return data;
    }
    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so this screen slides out to the right.
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.order_num:
            case R.id.order_num_tag:
                // Returns at once when ContractActivity is already on the stack, so repeated taps
                // do not open duplicates.
                if (ActivityStack.getInstance().containsActivity(ContractActivity.class)) {
                    return;
                }
                Intent intent = new Intent(this, ContractActivity.class);
                intent.putExtra("uid", accountData.getUid());
                // The role id is sent under the extra key "rileid", so ContractActivity must read
                // it with that key.
                intent.putExtra("rileid", accountData.getRoleid());
                intent.putExtra("orderid", accountData.getOrder_id());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                break;
        }
    }
}
