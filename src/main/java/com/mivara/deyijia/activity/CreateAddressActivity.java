/*
 * Lets the user create a new delivery address or edit one passed in as the "data" extra, and
 * delete an existing one. onCreate binds the views and then fillData reads the extra: a present
 * extra switches on edit mode, fills the form and shows the bottom bar. The region is picked in
 * ProvinceSelectActivity (request code 36); its result sets the province, city and region fields
 * that saveAddress posts. Both network calls use the same failure handling, and on success they
 * finish with RESULT_OK. The finish override gives every exit the same slide-out animation.
 */
package com.mivara.deyijia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.AddressListData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.util.ValidationUtils;
import com.mivara.deyijia.widget.MessageToast;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

public class CreateAddressActivity extends BaseActivity implements View.OnClickListener {

    private TextView title;
    private ImageView back;
    private View loading;
    private TextView saveButton;
    private TextView emptyAddressView;
    private TextView hintView;
    private TextView phoneLabelView;
    private TextView provinceView;
    private TextView detailedAddressView;
    private TextView postcodeView;
    private TextView deleteButton;
    private TextView defaultAddressView;
    private EditText postcodeInput;
    private EditText detailedAddressInput;
    private TextView provinceText;
    private RadioButton defaultCheckBox;
    private LinearLayout linearBottom;
    private EditText phoneInput;
    private EditText consigneeInput;
    /**
     * Province, city and region are posted as separate body parameters; provinceText only displays
     * them. They come from the edited address in fillData or from the selection screen's result
     * bundle, and stay null when creating until a region is picked.
     */
    private String province;// 省
    private String city;// 市级
    private String region;// 县级
    /**
     * Set only in fillData when an address was passed in; it makes saveAddress use the edit
     * endpoint and send the address id.
     */
    private boolean editMode;// 编辑模式
    /**
     * Starts true, so a new address begins as default. The default_address click applies this flag
     * and then flips it, so after a click it holds the state the next click will apply. onResume
     * writes it back to the radio button.
     */
    private boolean defaultChecked = true;
    /**
     * Null when creating an address; otherwise it is the object from the intent, whose id is used
     * for edit and delete.
     */
    private AddressListData address;

    /**
     * Every way of leaving goes through here (back, successful save or delete), so all of them
     * play the slide-out animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_address);
        initViews();
        fillData();
    }

    /** 删除收货地址 */
    private void deleteAddress(String id) {
        // Posts the id to the delete endpoint; a JSON array whose first element is "1" counts as
        // success.
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", id);
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                "https://api.shop.example/apiv1/mall-user-consignee/delete", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(
                            HttpException response, String responseInfo) {
                        // A null message, an unknown host or a timeout is treated as no
                        // connection. Any other failure is assumed to carry a JSON error body from
                        // the server.
                        if (responseInfo == null
                                || responseInfo
                                .contains("java.net.UnknownHostException")
                                || responseInfo.contains("timed out")) {// 无网络连接
                            new MessageToast(CreateAddressActivity.this,
                                    getResources().getString(
                                            R.string.failed_service_connect),
                                    Toast.LENGTH_LONG);
                        } else {// 服务器返回错误信息
                            Gson gson = new Gson();
                            Type type = new TypeToken<ErrorData>() {
                            }.getType();
                            // A body that is not valid ErrorData, or that has no error object,
                            // throws here and falls back to the generic JSON-error message.
                            try {
                                ErrorData errorData = gson.fromJson(
                                        response.getResult(), type);
                                new MessageToast(
                                        CreateAddressActivity.this,
                                        errorData.error.getMessage(),
                                        Toast.LENGTH_LONG);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(
                                        CreateAddressActivity.this,
                                        getResources().getString(
                                                R.string.failed_service_json_error),
                                        Toast.LENGTH_LONG);
                            }
                        }
                    }

                    @Override
                    public Object parseResponse(
                            ResponseInfo<String> response) {
                        // Runs before onResult and hands it a String[] or null; a parse exception
                        // is swallowed so that null is returned.
                        Type type = new TypeToken<String[]>() {
                        }.getType();
                        String[] result = null;
                        try {
                            result = (String[]) DataUtil.fromJson(response.result, type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;
                    }

                    @Override
                    public void onResult(Object result) {
                        // A null result (an unparsable body) gives the user no message at all.
                        if (result != null) {
                            String[] infos = (String[]) result;
                            // An empty array counts as failure, so infos[0] is only read when it
                            // exists; for example ["1"] succeeds and ["0"] shows delete_failed.
                            if (infos.length > 0 && infos[0].equals("1")) {
                                new MessageToast(CreateAddressActivity.this,
                                        getResources().getString(
                                                R.string.delete_success),
                                        Toast.LENGTH_SHORT);
                                // RESULT_OK is set before finishing so the calling screen receives
                                // it.
                                setResult(RESULT_OK);
                                CreateAddressActivity.this.finish();
                            } else {
                                new MessageToast(CreateAddressActivity.this,
                                        getResources().getString(
                                                R.string.delete_failed),
                                        Toast.LENGTH_SHORT);
                            }
                        }
                    }
                });
    }

    /** 填充数据 */
    private void fillData() {
        // The extra must be a Serializable AddressListData; when it is absent the screen stays in
        // create mode with every field blank.
        address = (AddressListData) getIntent().getSerializableExtra("data");
        if (address != null) {
            editMode = true;
            title.setText("编辑收货地址");
            province = address.getProvince();
            city = address.getCity();
            region = address.getRegion();
            consigneeInput.setText(address.getConsignee());
            phoneInput.setText(address.getMobile());
            // The three parts are joined with no separator, e.g. "A" + "B" + "C" shows "ABC"; the
            // save check only needs this text to be non-empty.
            provinceText.setText(address.getProvince() + address.getCity()
                    + address.getRegion());
            detailedAddressInput.setText(address.getAddress());
            postcodeInput.setText(address.getZip());
            // Only the exact string "1" marks the address as default; any other value unchecks it.
            defaultChecked = address.getIs_default().equals("1");
            defaultCheckBox.setChecked(defaultChecked);
            // The bottom bar, which holds the delete button and stays hidden otherwise, is shown
            // only when editing.
            linearBottom.setVisibility(View.VISIBLE);
        } else
            title.setText("创建收货地址");
        // The region field opens the picker in both modes, so this listener is set after the
        // if/else.
        provinceText.setOnClickListener(this);
    }

    /** 初始化所有的控件 */
    private void initViews() {
        // Looks up every view, hides the loading overlay, applies the secondary typeface to the
        // text views and attaches this activity as click listener. It must run before fillData,
        // which writes into these views.
        title = (TextView) findViewById(R.id.title);
        back = (ImageView) findViewById(R.id.back);
        loading = findViewById(R.id.loading);
        // The overlay stays hidden until saveAddress shows it; every save callback hides it again.
        loading.setVisibility(View.GONE);
        emptyAddressView = (TextView) findViewById(R.id.address_null_tv);
        saveButton = (TextView) findViewById(R.id.save);
        hintView = (TextView) findViewById(R.id.tv_hint);
        phoneLabelView = (TextView) findViewById(R.id.tv_phonenumber);
        provinceView = (TextView) findViewById(R.id.tv_province);
        detailedAddressView = (TextView) findViewById(R.id.tv_detailed_address);
        postcodeView = (TextView) findViewById(R.id.tv_postcode);
        deleteButton = (TextView) findViewById(R.id.delete_address_btn);
        defaultAddressView = (TextView) findViewById(R.id.default_address_text);
        postcodeInput = (EditText) findViewById(R.id.postcode);
        detailedAddressInput = (EditText) findViewById(R.id.detailed_address);
        provinceText = (TextView) findViewById(R.id.province);
        phoneInput = (EditText) findViewById(R.id.phone_number);
        consigneeInput = (EditText) findViewById(R.id.consignee);
        defaultCheckBox = (RadioButton) findViewById(R.id.default_address);
        linearBottom = (LinearLayout) findViewById(R.id.linear_bottom);
        ViewUtils.setSecondaryTypeface(new TextView[]{title,
                emptyAddressView, saveButton, hintView, phoneLabelView,
                provinceView, detailedAddressView, postcodeView,
                postcodeInput, detailedAddressInput, provinceText, phoneInput,
                consigneeInput, defaultCheckBox, deleteButton,
                defaultAddressView});

        title.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        provinceView.setOnClickListener(this);
        defaultCheckBox.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 36 is the request code used when the picker was started; a cancelled picker or a missing
        // result intent leaves the current region unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 36 && data != null) {
            Bundle bundle = data.getExtras();
            province = bundle.getString("province");
            city = bundle.getString("city");
            region = bundle.getString("region");
            // "show" is only the display text; the saved values are the separate province, city
            // and region keys.
            provinceText.setText(bundle.getString("show"));
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; a click on a view whose id has no case here does nothing.
        switch (v.getId()) {
            case R.id.province:// 选择省
                Intent intent = new Intent(this, ProvinceSelectActivity.class);
                // The result comes back through onActivityResult under the same code, 36.
                startActivityForResult(intent, 36);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                break;
            case R.id.back:// 返回
                // RESULT_CANCELED tells the caller nothing changed.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.delete_address_btn:// 删除收货地址
                // Only an address with an id sends the delete request.
                if (address.getId() != null) {
                    deleteAddress(address.getId());
                }
                break;
            case R.id.save://保存收货地址
                String mobile = phoneInput.getText().toString();
                // checkPhone returns a message to show when the number is rejected and null when
                // it passes; a rejected number stops the save before the other fields are checked.
                String messageCode = ValidationUtils.checkPhone(this, mobile);
                if (messageCode != null){
                    new MessageToast(this, messageCode,
                            Toast.LENGTH_SHORT);
                    return;
                }
                // Consignee, region text and detailed address are required; the postcode may be
                // empty.
                if (TextUtils.isEmpty(consigneeInput.getText())
                        || TextUtils.isEmpty(provinceText.getText())
                        || TextUtils.isEmpty(detailedAddressInput.getText())) {
                    new MessageToast(this,
                            getString(R.string.pls_input_right), Toast.LENGTH_SHORT);
                } else
                    saveAddress();
                break;
            case R.id.default_address://勾选为默认地址
                // Clicking a RadioButton cannot uncheck it, so the state is set here from the
                // stored flag, which is then flipped for the next click.
                defaultCheckBox.setChecked(defaultChecked);
                defaultChecked = !defaultChecked;
                break;
        }
    }

    /** 保存收货地址 */
    private void saveAddress() {
        // Shows the loading overlay, builds the form from the current inputs and posts it to the
        // create or edit endpoint. Success finishes with RESULT_OK; other outcomes hide the
        // overlay and show a message.
        loading.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobile", phoneInput.getText().toString());
        params.addBodyParameter("consignee", consigneeInput.getText().toString());
        params.addBodyParameter("province", province);
        params.addBodyParameter("city", city);
        params.addBodyParameter("region", region);
        params.addBodyParameter("address", detailedAddressInput.getText().toString());
        params.addBodyParameter("zip", postcodeInput.getText().toString());
        // The flag sent is what the radio button currently shows, not the defaultChecked field.
        params.addBodyParameter("is_default", defaultCheckBox.isChecked() ? "1" : "0");
        String url = "https://api.shop.example/apiv1/mall-user-consignee/create";
        // In edit mode the id picks the record to update, and the request goes to the edit
        // endpoint instead.
        if (editMode) {
            params.addBodyParameter("id", address.getId());
            url = "https://api.shop.example/apiv1/mall-user-consignee/edit";
        }
        // uid is added only for a logged-in user, while roleid "1" and union_id are always sent.
        if(App.userManager.isLoggedIn()) {
            params.addBodyParameter("uid", App.userManager.getUid());
        }

        params.addBodyParameter("roleid", String.valueOf(1));
        params.addBodyParameter("union_id", App.userManager.getUnionId());
        // Failure handling matches deleteAddress, except that the loading overlay is hidden first.
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                url, params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(
                            HttpException response, String responseInfo) {
                        loading.setVisibility(View.GONE);
                        if (responseInfo == null
                                || responseInfo
                                .contains("java.net.UnknownHostException")
                                || responseInfo.contains("timed out")) {// 无网络连接
                            new MessageToast(CreateAddressActivity.this,
                                    getResources().getString(
                                            R.string.failed_service_connect),
                                    Toast.LENGTH_LONG);
                        } else {// 服务器返回错误信息
                            Gson gson = new Gson();
                            Type type = new TypeToken<ErrorData>() {
                            }.getType();
                            try {
                                ErrorData errorData = gson.fromJson(
                                        response.getResult(), type);
                                new MessageToast(
                                        CreateAddressActivity.this,
                                        errorData.error.getMessage(),
                                        Toast.LENGTH_LONG);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(
                                        CreateAddressActivity.this,
                                        getResources().getString(
                                                R.string.failed_service_json_error),
                                        Toast.LENGTH_LONG);
                            }
                        }
                    }

                    @Override
                    public Object parseResponse(
                            ResponseInfo<String> response) {
                        String[] result = null;
                        Type type = new TypeToken<String[]>() {
                        }.getType();
                        try {
                            // The body is a JSON array; only its first element is passed on, e.g.
                            // ["1"] gives "1", and an empty array or null gives null.
                            result = (String[]) DataUtil.fromJson(response.result, type);
                            if (result != null && result.length > 0) {
                                return result[0];
                            } else {
                                return null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached only after a parse exception, when result is still null, so
                        // onResult shows the JSON-error message.
                        return result;
                    }

                    @Override
                    public void onResult(Object result) {
                        loading.setVisibility(View.GONE);
                        if (result == null) {
                            new MessageToast(CreateAddressActivity.this,
                                    getResources().getString(
                                            R.string.failed_service_json_error),
                                    Toast.LENGTH_LONG);
                            return;
                        }
                        // The result is the first array element as a string; anything other than
                        // "1" counts as a failed save.
                        if (result.equals("1")) {
                            // The caller receives RESULT_OK, the activity finishes, and the
                            // success toast is then shown over the returning screen.
                            setResult(RESULT_OK);
                            CreateAddressActivity.this.finish();
                            new MessageToast(CreateAddressActivity.this,
                                    getResources().getString(
                                            R.string.create_success),
                                    Toast.LENGTH_LONG);
                        } else
                            new MessageToast(CreateAddressActivity.this,
                                    getResources().getString(
                                            R.string.create_failed),
                                    Toast.LENGTH_LONG);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips a call made before the views exist and restores the radio button from the flag.
        if(defaultCheckBox != null){
            defaultCheckBox.setChecked(defaultChecked);
        }
    }
}
