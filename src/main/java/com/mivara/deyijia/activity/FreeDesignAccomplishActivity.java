/*
 * Shows the confirmation page after a free-design request, filled with the requester's profile and
 * the saved inquiry. onCreate binds views, then loadData picks a path. A logged-in user is first
 * fetched from the roleuser endpoint, which also refreshes cached fields in App.userManager, and
 * then the inquiry dialog runs; a guest goes straight to the dialog. The inquiry chosen through
 * DeyiUtils.showInquiryDialog is rendered by fillData, which also reruns when
 * FreeDesignInformActivity returns edited data under request code 37. finish() is intercepted so
 * that a modified inquiry is shown in a dialog before the page closes.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.InquiresData;
import com.mivara.deyijia.data.UserData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.util.ValidationUtils;
import com.mivara.deyijia.widget.MessageToast;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 户型设计-申请免费设计-预约设计完成
 */
public class FreeDesignAccomplishActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys read in loadData; their values are forwarded to FreeDesignInformActivity
     * as picture_id and inquires_id.
     */
    public static final String KEY_SID = "sid";
    public static final String KEY_ID = "id";

    // 个人数据
    private UserData user;
    // 预约数据
    private InquiresData inquiry;
    /**
     * Both ids are stored only to be passed on when the edit screen is opened.
     */
    private String pictureId;
    private String inquiresId;
    //加载
    private View loadingLayout;
    // 标题
    private TextView titleView;
    // 关闭
    private TextView closeView;

    // 头像
    private ImageView avatarView;
    // 名字
    private TextView nameView;

    // 手机号码
    private TextView phoneView;

    // 地址
    private TextView addressView;
    private TextView detailAddressView;
    // 面积
    private TextView areaView;

    // 面积
    private TextView houseAreaView;
    // 户型
    private TextView layoutView;
    //楼房户型提示
    private TextView houseTypeView;
    //预算提示
    private TextView budgetHintView;
    //预算
    private TextView budgetView;
    //风格提示
    private TextView styleHintView;
    // 风格
    private TextView styleView;

    //交房提示
    private TextView finishDateHintView;
    // 预计时间
    private TextView finishDateView;

    //楼盘户型
    private TextView houseTypeTextView;
    //楼盘户型图
    private ImageView houseTypeImageView;
    // 修改按钮
    private Button modifyButton;

    /**
     * Hides the loading view before anything else, so every caller that shows loading relies on
     * this call to clear it, even when inquiry is null and nothing else is drawn.
     */
    private void fillData() {
        loadingLayout.setVisibility(View.GONE);
        if (inquiry == null) {
            return;
        }
        // The phone starts as the inquiry's mobile and is replaced by the profile's mobile
        // whenever a profile was loaded, even an empty one, in which case the phone view is left
        // untouched.
        String mobile = inquiry.getMobile();
        if (user != null) {
            ImageLoader2.displayAvatar(avatarView, user.getAvatar_url(), App.userManager.getRoleId());
            nameView.setText(user.getUsername());
            mobile = user.getMobile();
        } else {
            // Without a loaded profile, a third-party login takes name and avatar from
            // App.userManager; otherwise only the inquiry's real name is shown and the avatar is
            // not set.
            if (App.userManager.isThirdLogin()) {
                ImageLoader2.displayAvatar(avatarView, App.userManager.getHead(), App.userManager.getRoleId());
                nameView.setText(App.userManager.getUsername());
            } else {
                String real_name = inquiry.getReal_name();
                if (!TextUtils.isEmpty(real_name)) {
                    nameView.setText(real_name);
                }
            }
        }
        // An empty value leaves the view's current text in place, and the same rule holds for
        // every field below.
        if (!TextUtils.isEmpty(mobile)) {
            phoneView.setText(mobile);
        }
        String province = inquiry.getProvince();
        String city = inquiry.getCity();
        String region = inquiry.getRegion();
        String community = inquiry.getCommunity();
        // The place names are joined only when province, city and region are all non-empty, with
        // repeats collapsed: province P, city P, region R, community C gives PRC, while P, Q, R, C
        // gives PQRC.
        if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(region)) {
            StringBuffer stringBuffer = new StringBuffer();
            // 北京北京北京
            if (province.equals(city) && city.equals(region)) {
                stringBuffer.append(province);
                // 北京北京朝阳
            } else if (province.equals(city)) {
                stringBuffer.append(city).append(region);
                // 其他都
            } else {
                stringBuffer.append(province).append(city).append(region);
            }
            if (!TextUtils.isEmpty(community)) {
                stringBuffer.append(community);
            }
            addressView.setText(stringBuffer);
        } else {
            // If any of the three is missing, only the community name is shown.
            if (!TextUtils.isEmpty(community)) {
                addressView.setText(community);
            }
        }
        String house_area = inquiry.getHouse_area();
        if (!TextUtils.isEmpty(house_area)) {
            houseAreaView.setText(house_area + "平米");
        }
        // For house type, budget and style, the id field decides whether to show anything, but the
        // matching _title field is what is displayed.
        if (!TextUtils.isEmpty(inquiry.getHouse_type_id())) {
            houseTypeView.setText(inquiry.getHouse_type_id_title());
        }
        //预算
        if (!TextUtils.isEmpty(inquiry.getInquires_budget())) {
            budgetView.setText(inquiry.getInquires_budget_title());
        }
        //风格
        if (!TextUtils.isEmpty(inquiry.getHouse_style_id())) {
            styleView.setText(inquiry.getHouse_style_id_title());
        }
        String house_finish_date = inquiry.getHouse_finish_date();
        if (!TextUtils.isEmpty(house_finish_date)) {
            finishDateView.setText(house_finish_date + "交房");
        }
        String images = inquiry.getImages();
        // The outcome of ValidationUtils.isEmpty on the image string picks the boolean third
        // argument of displayImage; both branches pass the same string.
        if (!ValidationUtils.isEmpty(images)) {
            ImageLoader2.displayImage(houseTypeImageView, images, true);
        } else {
            ImageLoader2.displayImage(houseTypeImageView, images, false);
        }
    }

    /**
     * 获取预约数据
     */
    private void loadInquiry() {
        // Loading stays visible until the dialog callback reaches fillData.
        loadingLayout.setVisibility(View.VISIBLE);
        DeyiUtils.showInquiryDialog(this, new DeyiUtils.InquiryCallback() {
            @Override
            public void onInquirySelected(InquiresData dialogInquiry) {
                inquiry = dialogInquiry;
                // A null choice is replaced by an empty InquiresData so fillData draws instead of
                // returning at its null check.
                if (inquiry == null) {
                    inquiry = new InquiresData();
                }
                fillData();
            }
        });
    }

    /**
     * Both paths end in loadInquiry; being logged in only adds the profile request in front of it.
     */
    private void loadData() {
        pictureId = getIntent().getStringExtra(KEY_SID);
        inquiresId = getIntent().getStringExtra(KEY_ID);
        // 获取数据
        if (App.userManager.isLoggedIn()) {
            loadUser();
        } else {
            loadInquiry();
        }
    }


    /**
     * Only binds views, applies the secondary typeface and wires close and modify; it loads
     * nothing. loadData must follow it because the load callbacks write into these views.
     */
    @SuppressWarnings("deprecation")
    private void initViews() {
        loadingLayout = findViewById(R.id.loading_layout);
        titleView = findViewById(R.id.title);
        closeView = findViewById(R.id.close);
        avatarView = findViewById(R.id.head_portrait);
        nameView = findViewById(R.id.user_name);
        phoneView = findViewById(R.id.phone_number);
        detailAddressView = findViewById(R.id.dizhi);
        addressView = findViewById(R.id.address);
        areaView = findViewById(R.id.mianji);
        houseAreaView = findViewById(R.id.area);
        layoutView = findViewById(R.id.huxing);
        houseTypeView = findViewById(R.id.house_type);
        budgetHintView = findViewById(R.id.yusuan);
        budgetView = findViewById(R.id.budget);
        styleHintView = findViewById(R.id.fengge);
        styleView = findViewById(R.id.style);
        finishDateHintView = findViewById(R.id.yuji);
        finishDateView = findViewById(R.id.predict);
        houseTypeTextView = findViewById(R.id.tv_huxing);
        houseTypeImageView = findViewById(R.id.iv_huxing);
        modifyButton = findViewById(R.id.modification);
        ViewUtils.setSecondaryTypeface(
                new TextView[]{titleView, closeView, houseTypeView, addressView, houseAreaView, budgetView, detailAddressView, styleHintView, layoutView, areaView, modifyButton, nameView, phoneView, finishDateView, styleView, houseTypeTextView, finishDateHintView, budgetHintView}
        );
        titleView.setText("申请免费设计");
        closeView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        closeView.setOnClickListener(this);
        modifyButton.setOnClickListener(this);
    }


    /**
     * 获取用户数据
     */
    private void loadUser() {
        // Both success and failure go on to loadInquiry, so the inquiry dialog appears whether or
        // not the profile request works.
        loadingLayout.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", App.userManager.getUid());
        BaseApplication.httpUtils.send(FreeDesignAccomplishActivity.this, HttpRequest.HttpMethod.POST,
                "https://home.example/apiv1/roleuser/read", params, new RequestCallBack<String>() {
                    @Override
                    public Object parseResponse(ResponseInfo<String> httpResponse) {
                        Type type = new com.google.gson.reflect.TypeToken<UserData>() {
                        }.getType();
                        try {
                            // The user field is assigned here while parsing; if parsing throws,
                            // user keeps its earlier value, and that value is what gets returned.
                            user = DataUtil.fromJson(httpResponse.result, type);
                            // 判断用户是否存在
                            if (user != null) {
                                // A non-null profile refreshes the cached union id, group id and
                                // name in App.userManager.
                                App.userManager.setUnionId(user.getUnion_id());
                                App.userManager.setUsergroupId(user.getUsergroup_id());
                                App.userManager.setUsername(user.getUsername());
                                String process_stage = App.userManager.getOrderProgress();
                                if (TextUtils.isEmpty(process_stage) && !process_stage.equals("已竣工")) {
                                    //订单进度
                                    App.userManager.setOrderProgress(AppUtil.getStageName(user.getOrder_progress()));
                                }
                                String stageName = App.userManager.getDeployProgress();
                                if (TextUtils.isEmpty(stageName) && !stageName.equals("已竣工")) {
                                    //部署进度
                                    App.userManager.setDeployProgress(user.getDeploy_progress());
                                }
                                String progressId = user.getDesign_progress_id();
                                // Design progress is stored only when the id is non-empty and is
                                // neither 0 nor 4; any other id clears it to an empty string.
                                if (!TextUtils.isEmpty(progressId) && !progressId.equals("0") && !progressId.equals("4")) {
                                    //设计进度
                                    App.userManager.setDesignProgress(user.getDesign_progress());
                                } else {
                                    App.userManager.setDesignProgress("");
                                }
                                App.userManager.setUsergroupId(user.getUsergroup_id());
                                // The whole profile is cached with the endpoint URL as its key,
                                // using the same TypeToken type that was used for parsing.
                                App.userManager.setObject("https://home.example/apiv1/roleuser/read", user, type);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return user;
                    }

                    @Override
                    public void onResult(Object data) {
                        // The user from parseResponse replaces the field before the inquiry loads, so fillData
                        // prefers it for name, avatar and mobile.
                        user = (UserData) data;
                        loadInquiry();
                    }

                    @Override
                    public void onFailure(HttpException httpResponse, String msg) {
                        // loadInquiry runs before the toast so the page still goes on without a
                        // profile; fillData then takes name and phone from login or inquiry data
                        // instead.
                        loadInquiry();
                        // Messages that mention UnknownHostException or timed out get the
                        // connection-failure text; otherwise the body is parsed as ErrorData and
                        // its message is shown, with a JSON-error text if that parse fails.
                        if (msg.contains("java.net.UnknownHostException") || msg.contains("timed out")) {
                            new MessageToast(FreeDesignAccomplishActivity.this,
                                    getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
                        } else {
                            Gson parser = new Gson();
                            Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
                            }.getType();
                            try {
                                ErrorData error = parser.fromJson(httpResponse.getResult(), type);
                                new MessageToast(FreeDesignAccomplishActivity.this, error.error.getMessage(),
                                        Toast.LENGTH_SHORT);
                            } catch (Exception e) {
                                e.printStackTrace();
                                System.out.println("login err--" + httpResponse.getResult());
                                new MessageToast(FreeDesignAccomplishActivity.this,
                                        getResources().getString(R.string.failed_service_json_error),
                                        Toast.LENGTH_SHORT);
                            }
                        }
                    }
                });
    }

    /**
     * When the inquiry was edited, the page shows it in a dialog first and closes only when that
     * dialog's callback fires, whatever inquiry the callback reports.
     */
    @Override
    public void finish() {
        //编辑过时弹框提示
        if (inquiry != null && inquiry.isModify()) {
            DeyiUtils.showInquiryDialogWithData(this, new DeyiUtils.InquiryCallback() {
                @Override
                public void onInquirySelected(InquiresData data) {
                    // super.finish() is called through the outer class because calling this
                    // finish() again would reopen the dialog while the inquiry is still marked
                    // modified.
                    FreeDesignAccomplishActivity.super.finish();
                    FreeDesignAccomplishActivity.this.overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
                }
            }, inquiry);
        } else {
            super.finish();
            // Both exit paths play the same slide-out-to-right transition.
            overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 37, the one used to open FreeDesignInformActivity, is handled, and
        // only with RESULT_OK; a cancelled edit keeps the current inquiry.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 申请设计修改完成回显
                case 37:
                    loadingLayout.setVisibility(View.VISIBLE);
                    // The edited inquiry replaces the field as a whole, so a later finish() tests
                    // this object's isModify flag.
                    inquiry = (InquiresData) data.getSerializableExtra("back_data");
                    fillData();
                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.modification:
                // The ActivityStack check stops a second edit screen from being opened while one
                // is already in the stack.
                if (!ActivityStack.getInstance().containsActivity(FreeDesignInformActivity.class)) {
                    Intent intent = new Intent(this, FreeDesignInformActivity.class);
                    // The current inquiry, which is still null until the dialog has answered, is
                    // sent as home_data together with both ids.
                    intent.putExtra("home_data", inquiry);
                    intent.putExtra("picture_id", pictureId);
                    intent.putExtra("inquires_id", inquiresId);
                    startActivityForResult(intent, 37);
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.free_design_accomplish_activity);
        // initViews must run first because the loads started by loadData write into the views it
        // binds.
        initViews();// 初始化
        loadData();// 加载数据
    }


}
