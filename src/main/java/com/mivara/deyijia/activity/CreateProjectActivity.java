/*
 * Runs a three-page, swipe-locked wizard that creates an online contract order through a chain of
 * POST requests. Page 0's fragment supplies the company, and confirmCreate or the submit button
 * starts loadOrderUniqId. That leads to loadProgressTitles and loadProgressRatio, whose results go
 * to the page 1 fragment before the pager moves to page 1. When that fragment calls setFeeArray,
 * loadDefStyles, loadGoodAtStyles and loadHouseBuildTypes run in turn, fill the page 2 fragment
 * and move there; createContract then posts everything to order/create. Each step starts the next
 * only from its success callback, and all steps share state through the activity's fields: uid,
 * roleId, companyName, orderUniqId, the progress arrays, feeArray, price and the option lists.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.DefData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.MerchatDetailData;
import com.mivara.deyijia.data.PercentData;
import com.mivara.deyijia.data.ProgressData;
import com.mivara.deyijia.fragment.CreateProjectFeeFragment;
import com.mivara.deyijia.fragment.CreateProjectFragment;
import com.mivara.deyijia.fragment.CreateProjectStep3Fragment;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.ConfirmDialog;
import com.mivara.deyijia.widget.LoadingDialog;
import com.mivara.deyijia.widget.LockViewPager;
import com.mivara.deyijia.widget.MessageToast;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 添加在线合同
 */
public class CreateProjectActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private ImageView backButton;
    private Button submitButton;
    /**
     * The pager is locked in initViews, so this class moves between pages only through its
     * setCurrentItem calls.
     */
    private LockViewPager viewPager;
    /**
     * The three page fragments are assigned only in ProjectPagerAdapter.getItem; every callback
     * that calls into them depends on the pager having created that page already.
     */
    private CreateProjectFragment contractInfoFragment;
    private CreateProjectFeeFragment progressFragment;
    private CreateProjectStep3Fragment confirmFragment;
    private ProjectPagerAdapter pagerAdapter;
    /**
     * loadingLayout covers every request except createContract, which uses loadingDialog instead;
     * errorLayout is made visible only when a request fails with a connection-type error.
     */
    private LinearLayout loadingLayout, errorLayout;
    /**
     * Filled by loadDefStyles, loadGoodAtStyles and loadHouseBuildTypes, in that order, and then
     * handed together to the page 2 fragment.
     */
    private ArrayList<DefData> styleList, goodAtStyleList, houseTypeList;
    /**
     * Stage titles in the server's order, set by loadProgressTitles and passed with progressRatio
     * to the page 1 fragment.
     */
    protected String[] progressTitles;
    /**
     * Set only through setFeeArray; createContract maps its indexes 0 to 3 to the fee fields of
     * the request body.
     */
    private String[] feeArray;
    /**
     * Either the design_order or the deploy_order array from the ratio response, chosen in
     * loadProgressRatio's parse step.
     */
    private String[] progressRatio;
    /**
     * uid and roleId identify the contract's company account; they are set in onActivityResult or
     * replaced in checkCompanyOnline's parse step. roleId "2" or "3" chooses designer or deployer
     * endpoints and is also sent as order_type. orderUniqId comes from loadOrderUniqId, and price
     * is set only through setPrice.
     */
    private String uid, roleId, orderUniqId, companyName, price;
    /**
     * Created on the first createContract call and reused by later calls.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the views are set up here; the request chain begins from the submit button,
        // confirmCreate or onActivityResult.
        setContentView(R.layout.activity_create_pro);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        backButton = (ImageView) findViewById(R.id.back_button);
        viewPager = (LockViewPager) findViewById(R.id.viewpager);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_and_retry);
        submitButton = (Button) findViewById(R.id.submit);
        errorLayout = (LinearLayout) findViewById(R.id.error);
        // The overlay starts hidden and is shown again at the start of each request.
        loadingLayout.setVisibility(View.GONE);
        // The adapter is built before it is attached in the last line, and attaching it is what
        // makes the pager call getItem and fill the fragment fields.
        pagerAdapter = new ProjectPagerAdapter(getSupportFragmentManager());

        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("添加在线合同");
        ViewUtils.setSecondaryTypeface(new TextView[]{titleView, submitButton});
        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Locked before the adapter is set, so no swipe can show a page whose data has not been
        // loaded by the request chain.
        viewPager.setLocked(true);
        viewPager.setAdapter(pagerAdapter);
    }

    // 获取风格列表
    private void loadDefStyles() {
        // The overlay is not hidden on success, because onResult starts loadGoodAtStyles, and the
        // overlay stays up until loadHouseBuildTypes finishes.
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        // Sent with an empty body; the style list does not depend on the user or the chosen
        // company.
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                "https://api.homeapp.example/apiv1/def-style/list", params, new RequestCallBack<String>() {

                    /*
                     * 风格列表请求失败
                     */
                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        loadingLayout.setVisibility(View.GONE);
                        // A null message, an unknown host or a timeout counts as a connection
                        // problem. In that case the error layout appears and the handler returns
                        // without reading the response body.
                        if (msg == null || msg.contains("java.net.UnknownHostException")
                                || msg.contains("timed out")) {
                            errorLayout.setVisibility(View.VISIBLE);
                            new MessageToast(CreateProjectActivity.this, getResources()
                                    .getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                            return;
                        }
                        // Any other failure has its text from exception.getResult() read as ErrorData, and
                        // that message is shown. If the text does not parse, the generic JSON
                        // error toast is shown instead.
                        Gson mGson = new Gson();
                        com.google.gson.reflect.TypeToken<ErrorData> errToken = new com.google.gson.reflect.TypeToken<ErrorData>() {
                        };
                        ErrorData data;
                        try {
                            data = (ErrorData) mGson.fromJson(exception.getResult(), errToken.getType());
                            new MessageToast(CreateProjectActivity.this, data.error.getMessage(),
                                    Toast.LENGTH_LONG);
                        } catch (Exception e) {
                            e.printStackTrace();
                            new MessageToast(CreateProjectActivity.this, getResources().getString(
                                    R.string.failed_service_json_error), Toast.LENGTH_LONG);
                        }
                    }

                    /*
                     * 解析风格列表返回值
                     */
                    @Override
                    public Object parseResponse(ResponseInfo<String> response) {
                        com.google.gson.reflect.TypeToken<DefData> errToken = new com.google.gson.reflect.TypeToken<DefData>() {
                        };
                        DefData data = null;
                        try {
                            // Parse errors are caught and give null, which onResult reports with the JSON
                            // error toast.
                            data = (DefData) DataUtil.fromJson(response.result, errToken.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return data;
                    }

                    /*
                     * 风格列表请求成功
                     */
                    @Override
                    public void onResult(Object result) {
                        // A null result means parseResponse caught a parse error; a non-null one
                        // stores the list and moves the chain to the good-at style request.
                        if (result != null) {
                            styleList = ((DefData) result).getData();
                            loadGoodAtStyles();
                        } else {
                            loadingLayout.setVisibility(View.GONE);
                            new MessageToast(CreateProjectActivity.this, getResources().getString(
                                    R.string.failed_service_json_error), Toast.LENGTH_LONG);
                        }
                    }
                });
    }

    // 获取擅长风格列表
    private void loadGoodAtStyles() {
        // Second step of the option chain, started only from loadDefStyles' success. Its failure
        // handling is the same as loadDefStyles'.
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                "https://api.homeapp.example/apiv1/def-goodat-style/list", params, new RequestCallBack<String>() {

                    /*
                     * 擅长风格列表请求失败
                     */
                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        loadingLayout.setVisibility(View.GONE);
                        if (msg == null || msg.contains("java.net.UnknownHostException")
                                || msg.contains("timed out")) {
                            errorLayout.setVisibility(View.VISIBLE);
                            new MessageToast(CreateProjectActivity.this, getResources()
                                    .getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                            return;
                        }
                        Gson mGson = new Gson();
                        com.google.gson.reflect.TypeToken<ErrorData> errToken = new com.google.gson.reflect.TypeToken<ErrorData>() {
                        };
                        ErrorData data;
                        try {
                            data = (ErrorData) mGson.fromJson(exception.getResult(), errToken.getType());
                            new MessageToast(CreateProjectActivity.this, data.error.getMessage(),
                                    Toast.LENGTH_LONG);
                        } catch (Exception e) {
                            e.printStackTrace();
                            new MessageToast(CreateProjectActivity.this, getResources().getString(
                                    R.string.failed_service_json_error), Toast.LENGTH_LONG);
                        }
                    }

                    /*
                     * 解析擅长风格列表返回值
                     */
                    @Override
                    public Object parseResponse(ResponseInfo<String> response) {
                        com.google.gson.reflect.TypeToken<DefData> errToken = new com.google.gson.reflect.TypeToken<DefData>() {
                        };
                        DefData data = null;
                        try {
                            data = (DefData) DataUtil.fromJson(response.result, errToken.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return data;
                    }

                    /*
                     * 擅长风格列表请求成功
                     */
                    @Override
                    public void onResult(Object result) {
                        if (result != null) {
                            // Stored for loadHouseBuildTypes to pass on, then the chain moves to
                            // the house type request.
                            goodAtStyleList = ((DefData) result).getData();
                            loadHouseBuildTypes();
                        } else {
                            loadingLayout.setVisibility(View.GONE);
                            new MessageToast(CreateProjectActivity.this, getResources().getString(
                                    R.string.failed_service_json_error), Toast.LENGTH_LONG);
                        }
                    }
                });
    }

    // 获取商家信息
    private void loadRoleInfo() {
        // Reached from onActivityResult once uid and roleId have come back from the company
        // picker.
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        String accountUrl;
        // roleId "3" reads a deployer account and "2" reads a designer account; any other role
        // returns here without sending a request.
        if (roleId.equals(String.valueOf(3)))
            accountUrl = "https://api.homeapp.example/apiv1/roledeployer/read";
        else if (roleId.equals(String.valueOf(2)))
            accountUrl = "https://api.homeapp.example/apiv1/roledesigner/read";
        else return;
        RequestParams params = new RequestParams();
        // The uid taken from the picker result selects which account is read.
        params.addBodyParameter("uid", uid);
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                accountUrl, params, new RequestCallBack<String>() {

                    /*
                     * 请求商家失败
                     */
                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        loadingLayout.setVisibility(View.GONE);
                        if (msg == null || msg.contains("java.net.UnknownHostException")
                                || msg.contains("timed out")) {
                            errorLayout.setVisibility(View.VISIBLE);
                            new MessageToast(CreateProjectActivity.this, getResources()
                                    .getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                            return;
                        }
                        Gson mGson = new Gson();
                        com.google.gson.reflect.TypeToken<ErrorData> errToken = new com.google.gson.reflect.TypeToken<ErrorData>() {
                        };
                        ErrorData data;
                        try {
                            data = (ErrorData) mGson.fromJson(exception.getResult(), errToken.getType());
                            new MessageToast(CreateProjectActivity.this, data.error.getMessage(),
                                    Toast.LENGTH_LONG);
                        } catch (Exception e) {
                            e.printStackTrace();
                            new MessageToast(CreateProjectActivity.this, getResources().getString(
                                    R.string.failed_service_json_error), Toast.LENGTH_LONG);
                        }
                    }

                    /*
                     * 解析商家返回值
                     */
                    @Override
                    public MerchatDetailData.CompanyInfo parseResponse(ResponseInfo<String> response) {
                        com.google.gson.reflect.TypeToken<MerchatDetailData.CompanyInfo> errToken =
                                new com.google.gson.reflect.TypeToken<MerchatDetailData.CompanyInfo>() {
                        };
                        MerchatDetailData.CompanyInfo data = null;
                        try {
                            data = (MerchatDetailData.CompanyInfo) DataUtil.fromJson(response.result, errToken.getType());
                            // companyName is stored here, before onResult runs, so onResult can pass it on. A
                            // null parse result makes the getter throw, which is caught, and null
                            // is returned.
                            companyName = data.getCompany_name();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return data;
                    }

                    /*
                     * 商家信息请求成功
                     */
                    @Override
                    public void onResult(Object result) {
                        // Hidden before the result is checked, because this request ends its chain
                        // and starts no further step.
                        loadingLayout.setVisibility(View.GONE);
                        if (result != null) {
                            // Passes the role and the company name saved in parseResponse to the
                            // page 0 fragment; the pager does not move.
                            contractInfoFragment.setProjectInfo(roleId, companyName);
                        } else {
                            new MessageToast(CreateProjectActivity.this, getResources().getString(
                                    R.string.failed_service_json_error), Toast.LENGTH_LONG);
                        }
                    }
                });
    }

    /**
     * Second call of the order chain, made after loadOrderUniqId has stored orderUniqId; it
     * fetches the stage titles for the contract type.
     */
    private void loadProgressTitles() {
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        String progressUrl;
        // roleId "3" takes the deploy stage list; every other value, including "2", takes the
        // design stage list.
        if (roleId.equals(String.valueOf(3)))
            progressUrl = "https://api.homeapp.example/apiv1/def-deploy-order-progress/list";
        else
            progressUrl = "https://api.homeapp.example/apiv1/def-design-order-progress/list";
        RequestParams params = new RequestParams();
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                progressUrl, params, new RequestCallBack<String>() {

                    /*
                     * 请求进度标题失败
                     */
                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        loadingLayout.setVisibility(View.GONE);
                        // Unlike the other handlers, a null message is not counted as a connection
                        // error here. It skips this branch and goes on to parse
                        // exception.getResult() as an error body, so it ends in a toast rather
                        // than the error layout.
                        if (msg != null && (msg.contains("java.net.UnknownHostException")
                                || msg.contains("timed out"))) {
                            errorLayout.setVisibility(View.VISIBLE);
                            new MessageToast(CreateProjectActivity.this, getResources()
                                    .getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                            return;
                        }
                        Gson mGson = new Gson();
                        com.google.gson.reflect.TypeToken<ErrorData> errToken = new com.google.gson.reflect.TypeToken<ErrorData>() {
                        };
                        ErrorData data;
                        try {
                            data = (ErrorData) mGson.fromJson(exception.getResult(), errToken.getType());
                            new MessageToast(CreateProjectActivity.this, data.error.getMessage(),
                                    Toast.LENGTH_LONG);
                        } catch (Exception e) {
                            e.printStackTrace();
                            new MessageToast(CreateProjectActivity.this, getResources().getString(
                                    R.string.failed_service_json_error), Toast.LENGTH_LONG);
                        }
                    }

                    /*
                     * 解析进度标题返回值
                     */
                    @Override
                    public Object parseResponse(ResponseInfo<String> response) {
                        com.google.gson.reflect.TypeToken<ProgressData> errToken = new com.google.gson.reflect.TypeToken<ProgressData>() {
                        };
                        ProgressData data = null;
                        String[] titles = null;
                        try {
                            data = (ProgressData) DataUtil.fromJson(response.result, errToken.getType());
                            ProgressData[] percents = data.getData();
                            // An empty or missing stage array leaves titles null, which onResult reports
                            // as pars_data_error. Titles keep the server's order and are later
                            // passed with the ratio array to showContract.
                            if (percents != null && percents.length > 0) {
                                titles = new String[percents.length];
                                for (int i = 0; i < percents.length; i++) {
                                    titles[i] = percents[i].getTitle();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Returns only the titles array, not the ProgressData object, so onResult
                        // can cast straight to String[].
                        return titles;
                    }

                    /*
                     * 请求进度标题成功
                     */
                    @Override
                    public void onResult(Object result) {
                        if (result != null) {
                            // Titles are kept until loadProgressRatio succeeds and both arrays are
                            // handed to the page 1 fragment together.
                            progressTitles = (String[]) result;
                            loadProgressRatio();
                        } else {
                            loadingLayout.setVisibility(View.GONE);
                            new MessageToast(CreateProjectActivity.this, getResources().getString(
                                    R.string.pars_data_error), Toast.LENGTH_LONG);
                        }
                    }
                });
    }

    /**
     * Starts the order chain from the submit button or the confirm dialog; uid and roleId must
     * already be set, since both go into the body.
     */
    private void loadOrderUniqId() {
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("roleid", roleId);
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                "https://api.homeapp.example/apiv1/order/getNewOrderUniqId", params, new RequestCallBack<String>() {

                    /*
                     * 请求订单编号失败
                     */
                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        loadingLayout.setVisibility(View.GONE);
                        if (msg == null || msg.contains("java.net.UnknownHostException")
                                || msg.contains("timed out")) {
                            errorLayout.setVisibility(View.VISIBLE);
                            new MessageToast(CreateProjectActivity.this, getResources()
                                    .getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                            return;
                        }
                        Gson mGson = new Gson();
                        com.google.gson.reflect.TypeToken<ErrorData> errToken = new com.google.gson.reflect.TypeToken<ErrorData>() {
                        };
                        ErrorData data;
                        try {
                            data = (ErrorData) mGson.fromJson(exception.getResult(), errToken.getType());
                            new MessageToast(CreateProjectActivity.this, data.error.getMessage(),
                                    Toast.LENGTH_LONG);
                        } catch (Exception e) {
                            e.printStackTrace();
                            new MessageToast(CreateProjectActivity.this, getResources().getString(
                                    R.string.failed_service_json_error), Toast.LENGTH_LONG);
                        }
                    }

                    /*
                     * 解析订单编号返回值
                     */
                    @Override
                    public Object parseResponse(ResponseInfo<String> response) {
                        com.google.gson.reflect.TypeToken<String[]> errToken = new com.google.gson.reflect.TypeToken<String[]>() {
                        };
                        String orderUniqId = null;
                        try {
                            // The body is read as a JSON string array and only its first element
                            // is kept. For example ["A1"] gives "A1", while [] or a parse error
                            // gives null and a JSON error toast.
                            String[] result = DataUtil.fromJson(response.result, errToken.getType());
                            if (result != null && result.length > 0) {
                                orderUniqId = result[0];
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return orderUniqId;
                    }

                    /*
                     * 请求订单编号成功
                     */
                    @Override
                    public void onResult(Object result) {
                        if (result != null) {
                            // The id is stored for showContract and createContract before the
                            // stage titles are requested.
                            orderUniqId = (String) result;
                            loadProgressTitles();
                        } else {
                            loadingLayout.setVisibility(View.GONE);
                            new MessageToast(CreateProjectActivity.this, getResources().getString(
                                    R.string.failed_service_json_error), Toast.LENGTH_LONG);
                        }
                    }
                });
    }

    /**
     * Last step of the option chain, started only from loadGoodAtStyles' success.
     */
    private void loadHouseBuildTypes() {
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                "https://api.homeapp.example/apiv1/new-inquires/get-house-build-type", params, new RequestCallBack<String>() {

                    /*
                     * 请求房屋类型失败
                     */
                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        loadingLayout.setVisibility(View.GONE);
                        if (msg == null || msg.contains("java.net.UnknownHostException")
                                || msg.contains("timed out")) {
                            errorLayout.setVisibility(View.VISIBLE);
                            new MessageToast(CreateProjectActivity.this, getResources()
                                    .getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                            return;
                        }
                        Gson mGson = new Gson();
                        com.google.gson.reflect.TypeToken<ErrorData> errToken = new com.google.gson.reflect.TypeToken<ErrorData>() {
                        };
                        ErrorData data;
                        try {
                            data = (ErrorData) mGson.fromJson(exception.getResult(), errToken.getType());
                            new MessageToast(CreateProjectActivity.this, data.error.getMessage(),
                                    Toast.LENGTH_LONG);
                        } catch (Exception e) {
                            e.printStackTrace();
                            new MessageToast(CreateProjectActivity.this, getResources().getString(
                                    R.string.failed_service_json_error), Toast.LENGTH_LONG);
                        }
                    }

                    /*
                     * 解析房屋类型返回值
                     */
                    @Override
                    public Object parseResponse(ResponseInfo<String> response) {
                        try {
                            // Writes the field directly. If parseDefList throws, the field keeps
                            // whatever value it had before, and that value is returned.
                            houseTypeList = DataUtil.parseDefList(response.result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return houseTypeList;
                    }

                    /*
                     * 请求房屋类型信息成功
                     */
                    @Override
                    public void onResult(Object result) {
                        // There is no null check here: the page 2 fragment receives the three
                        // lists as they are, and the pager moves to page 2 whatever parseResponse
                        // returned.
                        loadingLayout.setVisibility(View.GONE);
                        confirmFragment.setInquiryOptions(goodAtStyleList, styleList, houseTypeList);
                        showThirdPage();
                    }
                });
    }

    // 获得进度比例
    protected void loadProgressRatio() {
        // Last step of the order chain; its result completes the data the page 1 fragment needs.
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("roleid", roleId);
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                "https://api.homeapp.example/apiv1/order/getOrderProgressRatio", params, new RequestCallBack<String>() {

                    /*
                     * 请求进度比例失败
                     */
                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        loadingLayout.setVisibility(View.GONE);
                        if (msg == null || msg.contains("java.net.UnknownHostException")
                                || msg.contains("timed out")) {
                            errorLayout.setVisibility(View.VISIBLE);
                            new MessageToast(CreateProjectActivity.this, getResources()
                                    .getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                            return;
                        }
                        Gson mGson = new Gson();
                        com.google.gson.reflect.TypeToken<ErrorData> errToken = new com.google.gson.reflect.TypeToken<ErrorData>() {
                        };
                        ErrorData data;
                        try {
                            data = (ErrorData) mGson.fromJson(exception.getResult(), errToken.getType());
                            new MessageToast(CreateProjectActivity.this, data.error.getMessage(),
                                    Toast.LENGTH_LONG);
                        } catch (Exception e) {
                            e.printStackTrace();
                            new MessageToast(CreateProjectActivity.this, getResources().getString(
                                    R.string.failed_service_json_error), Toast.LENGTH_LONG);
                        }
                    }

                    /*
                     * 解析进度比例返回值
                     */
                    @Override
                    public Object parseResponse(ResponseInfo<String> response) {
                        com.google.gson.reflect.TypeToken<PercentData> errToken = new com.google.gson.reflect.TypeToken<PercentData>() {
                        };
                        String[] ratio = null;
                        try {
                            PercentData data = DataUtil.fromJson(response.result, errToken.getType());
                            // The role is read from App.userManager, the logged-in user, and not
                            // from the roleId field: "2" takes design_order, anything else
                            // deploy_order. A null parse result throws here and makes the method
                            // return null.
                            if (App.userManager.getRoleId().equals(String.valueOf(2)))
                                ratio = data.getDesign_order();
                            else
                                ratio = data.getDeploy_order();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return ratio;
                    }

                    /*
                     * 请求进度比例成功
                     */
                    @Override
                    public void onResult(Object result) {
                        loadingLayout.setVisibility(View.GONE);
                        // On success the titles, the ratios, the role and the order id go to the
                        // page 1 fragment together, and only then does the pager move; the two
                        // arrays are not checked against each other's length.
                        if (result != null) {
                            progressRatio = (String[]) result;
                            progressFragment.showContract(roleId, orderUniqId, progressTitles, progressRatio);
                            showSecondPage();
                        } else {
                            new MessageToast(CreateProjectActivity.this, getResources().getString(
                                    R.string.failed_service_json_error), Toast.LENGTH_LONG);
                        }
                    }
                });
    }

    /**
     * Animated move to page 1, called only after the fee fragment has its contract data.
     */
    private void showSecondPage() {
        viewPager.setCurrentItem(1, true);
    }

    /**
     * @param isConfirm true 显示确认提示；false 不显示提示
     */
    public void checkCompanyOnline(final boolean isConfirm) {
        // Looks up a company account by the name entered on page 0 and checks that it accepts
        // online contracts.
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        RequestParams params = new RequestParams();

        // The name typed on page 0 replaces companyName before the lookup, so the confirm dialog
        // and setProjectInfo both use it.
        companyName = contractInfoFragment.getProjectName();
        params.addBodyParameter("name", companyName);
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                "https://api.homeapp.example/apiv1/companyaccount/readwithname", params, new RequestCallBack<String>() {

                    /*
                     * 请求商家失败
                     */
                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        loadingLayout.setVisibility(View.GONE);
                        if (msg == null || msg.contains("java.net.UnknownHostException")
                                || msg.contains("timed out")) {
                            errorLayout.setVisibility(View.VISIBLE);
                            new MessageToast(CreateProjectActivity.this, getResources()
                                    .getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                            return;
                        }
                        // Server-side failures, unlike connection failures, clear the order type
                        // chosen on page 0 before the error message is shown.
                        contractInfoFragment.clearOrderType();
                        Gson mGson = new Gson();
                        com.google.gson.reflect.TypeToken<ErrorData> errToken = new com.google.gson.reflect.TypeToken<ErrorData>() {
                        };
                        ErrorData data;
                        try {
                            data = (ErrorData) mGson.fromJson(exception.getResult(), errToken.getType());
                            new MessageToast(CreateProjectActivity.this, data.error.getMessage(),
                                    Toast.LENGTH_LONG);
                        } catch (Exception e) {
                            e.printStackTrace();
                            new MessageToast(CreateProjectActivity.this, getResources().getString(
                                    R.string.failed_service_json_error), Toast.LENGTH_LONG);
                        }
                    }

                    /*
                     * 解析商家返回值
                     */
                    @Override
                    public MerchatDetailData.CompanyInfo parseResponse(ResponseInfo<String> response) {
                        com.google.gson.reflect.TypeToken<MerchatDetailData.CompanyInfo> errToken =
                                new com.google.gson.reflect.TypeToken<MerchatDetailData.CompanyInfo>() {
                        };
                        MerchatDetailData.CompanyInfo data = null;
                        try {
                            data = (MerchatDetailData.CompanyInfo) DataUtil.fromJson(response.result, errToken.getType());
                            // uid and roleId are replaced from the response before onResult runs, so
                            // later requests go to the company found by name. This happens even
                            // when online_pay then turns out not to be "1".
                            uid = data.getUid();
                            roleId = data.getRoleid();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return data;
                    }

                    /*
                     * 商家信息请求成功
                     */
                    @Override
                    public void onResult(Object result) {
                        // Hidden first, because the dialog path starts a new request that shows
                        // the overlay again.
                        loadingLayout.setVisibility(View.GONE);
                        if (result != null) {
                            MerchatDetailData.CompanyInfo data = (MerchatDetailData.CompanyInfo) result;
                            String onlinePay = data.getOnline_pay();
                            // Only an online_pay of exactly "1" allows an online contract; null or
                            // any other value shows the refusal toast instead.
                            if (onlinePay != null && onlinePay.equals("1")) {
                                contractInfoFragment.setProjectInfo(roleId, companyName);
                                // With isConfirm false the call only refreshes the page 0
                                // fragment. With true, the user must accept the dialog before
                                // loadOrderUniqId starts the order chain.
                                if (isConfirm) {
                                    ConfirmDialog makeSureDialog = new ConfirmDialog(CreateProjectActivity.this, R.style.Dialog, new ConfirmDialog.ConfirmListener() {
                                        @Override
                                        public void onConfirm(Object obj) {
                                            loadOrderUniqId();
                                        }

                                        // Cancelling does nothing, so the wizard stays on page 0
                                        // with the refreshed company info.
                                        @Override
                                        public void onCancel() {
                                        }
                                    }, getString(R.string.create_make_sure, companyName, contractInfoFragment.getOrderType()));
                                    makeSureDialog.show();
                                }
                            } else {
                                new MessageToast(CreateProjectActivity.this, "该商家不支持创建在线合同", Toast.LENGTH_LONG);
                            }
                        } else {
                            new MessageToast(CreateProjectActivity.this, getResources().getString(
                                    R.string.failed_service_json_error), Toast.LENGTH_LONG);
                        }
                    }
                });
    }

    /**
     * Called with the house fields; it relies on roleId, orderUniqId, uid, price and feeArray
     * having been set by the earlier steps, and feeArray must not be null.
     */
    public void createContract(String community, String houseTypeId, String housArea,
                               String houseStyleId, String deployType) {
        // The dialog is created once and reused; show is skipped when it is already visible, so
        // repeated calls do not stack dialogs.
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(CreateProjectActivity.this, R.style.Dialog);
        if (!loadingDialog.isShowing())
            loadingDialog.show();
        loadingDialog.setState("正在创建合同…");
        RequestParams params = new RequestParams();
        // roleId is also sent as order_type. company_uid is the looked-up company's uid, while the
        // uid field below is the logged-in user's.
        params.addBodyParameter("order_type", roleId);
        params.addBodyParameter("order_uniqid", orderUniqId);
        params.addBodyParameter("company_uid", uid);
        params.addBodyParameter("uid", App.userManager.getUid());
        params.addBodyParameter("username", App.userManager.getUsername());
        params.addBodyParameter("price", price);
        // Maps array positions to fixed field names, and positions past 3 are ignored. For
        // {"3000","4000","2000",""} the body gets init_fee, progress_fee1 and progress_fee2 but no
        // progress_fee3, because only index 3 is checked for being empty.
        for (int i = 0; i < feeArray.length; i++) {
            if (i == 0)
                params.addBodyParameter("init_fee", feeArray[i]);
            if (i == 1)
                params.addBodyParameter("progress_fee1", feeArray[i]);
            if (i == 2)
                params.addBodyParameter("progress_fee2", feeArray[i]);
            if (i == 3 && !TextUtils.isEmpty(feeArray[3]))
                params.addBodyParameter("progress_fee3", feeArray[i]);
        }
        params.addBodyParameter("community", community);
        params.addBodyParameter("house_type_id", houseTypeId);
        params.addBodyParameter("area", housArea);
        params.addBodyParameter("house_style_id", houseStyleId);
        params.addBodyParameter("deploy_type", deployType);
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                "https://api.homeapp.example/apiv1/order/create", params, new RequestCallBack<String>() {

                    /*
                     * 创建订单失败
                     */
                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        // The dialog, not the loading layout, is dismissed, and the error layout
                        // is not used by this request.
                        loadingDialog.dismiss();
                        if (msg == null || msg.contains("java.net.UnknownHostException")
                                || msg.contains("timed out")) {
                            new MessageToast(CreateProjectActivity.this, getResources()
                                    .getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                            return;
                        }
                        Gson mGson = new Gson();
                        com.google.gson.reflect.TypeToken<ErrorData> errToken = new com.google.gson.reflect.TypeToken<ErrorData>() {
                        };
                        ErrorData data;
                        try {
                            data = (ErrorData) mGson.fromJson(exception.getResult(), errToken.getType());
                            new MessageToast(CreateProjectActivity.this, data.error.getMessage(),
                                    Toast.LENGTH_SHORT);
                        } catch (Exception e) {
                            e.printStackTrace();
                            new MessageToast(CreateProjectActivity.this, getResources().getString(
                                    R.string.failed_service_json_error), Toast.LENGTH_LONG);
                        }
                    }

                    /*
                     * 解析创建订单返回值
                     */
                    @Override
                    public Object parseResponse(ResponseInfo<String> response) {
                        com.google.gson.reflect.TypeToken<String[]> errToken = new com.google.gson.reflect.TypeToken<String[]>() {
                        };
                        String[] strings = null;
                        try {
                            // The array is returned only when it has at least one element; an
                            // empty array or a parse error returns null, which onResult reports as
                            // 创建失败.
                            strings = DataUtil.fromJson(response.result, errToken.getType());
                            if (strings != null && strings.length > 0) {
                                return strings;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    /*
                     * 创建订单成功
                     */
                    @Override
                    public void onResult(Object result) {
                        loadingDialog.dismiss();
                        if (result != null) {
                            String[] strings = (String[]) result;
                            // Only a first element of "1" counts as success: the activity returns
                            // RESULT_OK and closes. Any other first value just closes the dialog
                            // without a message.
                            if (strings[0].equals("1")) {
                                new MessageToast(CreateProjectActivity.this, "创建成功！", Toast.LENGTH_SHORT);
                                setResult(RESULT_OK);
                                finish();
                            }
                        } else {
                            new MessageToast(CreateProjectActivity.this, "创建失败", Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * price is supplied from outside through setPrice and sent unchanged as the price field in
     * createContract.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Lets fragments show the same overlay the requests use, for work they do themselves.
     */
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Public so a fragment can move the locked pager back to page 0.
     */
    public void showFirstPage() {
        viewPager.setCurrentItem(0, true);
    }

    /**
     * Reached from loadHouseBuildTypes once the page 2 fragment has its option lists.
     */
    public void showThirdPage() {
        viewPager.setCurrentItem(2, true);
    }

    /**
     * Storing the fees also starts loadDefStyles, so handing over the fees begins the option chain
     * that ends on page 2.
     */
    public void setFeeArray(String[] feeArray) {
        this.feeArray = feeArray;
        this.loadDefStyles();
    }

    /**
     * Always asks for confirmation; a checkCompanyOnline(false) call is the path that skips the
     * dialog.
     */
    public void confirmCreate() {
        checkCompanyOnline(true);
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the exit animation on every finish, including the success path and the back
        // button on page 0.
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 41 is the only one handled, and resultCode is not checked. The "data" extra
        // must be a String array with roleId at index 0 and uid at index 1; for example {"2", uid}
        // sends loadRoleInfo to the designer endpoint.
        if (requestCode == 41 && data != null) {
            String[] dataArr = (String[]) data.getSerializableExtra("data");
            roleId = dataArr[0];
            uid = dataArr[1];
            loadRoleInfo();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                // Back steps one page toward the start: page 2 goes to 1, page 1 goes to 0, and on
                // page 0 the activity is cancelled and closed.
                if (viewPager.getCurrentItem() == 0) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else if (viewPager.getCurrentItem() == 2) {
                    viewPager.setCurrentItem(1, true);
                } else
                    viewPager.setCurrentItem(0, true);
                break;
            case R.id.submit:
                // Submit starts the order chain directly, without checkCompanyOnline's online-pay
                // check or its dialog.
                loadOrderUniqId();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the three wizard pages and stores each one in the activity's fragment fields so the
     * request callbacks can reach them.
     */
    public class ProjectPagerAdapter extends FragmentPagerAdapter {

        public ProjectPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment
            // for that position yet, so each field is set when its page is first created.
            if (i == 0) {
                contractInfoFragment = CreateProjectFragment.newInstance(CreateProjectActivity.this);
                return contractInfoFragment;
            } else if (i == 1) {
                progressFragment = CreateProjectFeeFragment.newInstance(CreateProjectActivity.this);
                return progressFragment;
            } else {
                // Any position other than 0 or 1 gives the page 2 fragment; getCount limits
                // positions to 0 through 2.
                confirmFragment = CreateProjectStep3Fragment.newInstance(CreateProjectActivity.this);
                return confirmFragment;
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

}
