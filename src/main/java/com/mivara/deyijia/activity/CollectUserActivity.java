/*
 * Shows a merchant's profile (logo, name, badges, counts and custom tags) fetched by POST with the
 * uid and roleid from the Intent, lets the user pick one of four tabs, and goes on to
 * SumbitUserActivity for a result. createIntent puts in the four extras that initViews reads back.
 * loadData's parseResponse takes the nested data.data object and converts it with Gson; onResult
 * fills the views, or hides the info area when the result is null. A RESULT_OK for request 1
 * closes this screen as well.
 */
package com.mivara.deyijia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.BusinessInfoData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.JsonUtils;
import com.mivara.deyijia.widget.GlideImageLoader;
import com.mivara.deyijia.widget.ShapeTextView;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 咨询商家界面
 */
public class CollectUserActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;//标题
    private ImageButton backButton;//返回
    /**
     * "0" makes a logo tap open the merchant detail screen; any other value makes it close this
     * screen.
     */
    private String type;
    private String roleId;
    private String uid;
    private String caseId;
    private View topLineView;

    //商家信息
    private View infoView;//数据区
    private ImageView logoView;
    private TextView companyNameView;//店名
    private View certifiedView;
    private View marginView;
    private TextView caseCountView;//案例
    private TextView collectCountView;
    private TextView siteCountView;
    private TextView reserveCountView;


    private View placeView;
    private View caseNumView;

    private ShapeTextView orderOneTab;
    private ShapeTextView orderTwoTab;
    private ShapeTextView orderThreeTab;
    private ShapeTextView orderFourTab;

    private TextView serviceTextView; // 客服电话
    /**
     * Starts at 0, so selectTab(0) before any other choice changes no colors; the value 0 to 3 is
     * passed on to SumbitUserActivity.
     */
    private int selectedTab; // 当前选中 Tab

    private View scrollView; // 自定义标签区域
    private LinearLayout tagContainer;
    /**
     * Ten dip converted to pixels, used as right padding between tag views.
     */
    private int tagPadding;

    private boolean firstLoad = true; 

    private void initViews() {
        // All four extras come from createIntent; roleId is later compared with equals, so
        // onResult needs it to be present.
        type = getIntent().getStringExtra("type");
        uid = getIntent().getStringExtra("uid");
        roleId = getIntent().getStringExtra("roleid");
        caseId = getIntent().getStringExtra("caseId");

        tagPadding = AppUtil.dipToPx(this, 10.0F);

        backButton = (ImageButton) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("咨询商家");
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        infoView = findViewById(R.id.info);
        scrollView = findViewById(R.id.scroll_view);
        tagContainer = (LinearLayout) findViewById(R.id.ll_add_textview);
        topLineView = findViewById(R.id.line_top);

        logoView = (ImageView) findViewById(R.id.auth_img);
        companyNameView = (TextView) findViewById(R.id.auth_store_name);
        certifiedView = findViewById(R.id.case_rz_one);
        marginView = findViewById(R.id.case_rz_two);
        caseCountView = (TextView) findViewById(R.id.case_num_one);
        collectCountView = (TextView) findViewById(R.id.case_num_two);
        siteCountView = (TextView) findViewById(R.id.case_num_three);
        reserveCountView = (TextView) findViewById(R.id.case_num_four);

        placeView = findViewById(R.id.case_place);
        caseNumView = findViewById(R.id.case_num);
        logoView.setOnClickListener(this);

        orderOneTab = (ShapeTextView) findViewById(R.id.order_one);
        orderTwoTab = (ShapeTextView) findViewById(R.id.order_two);
        orderThreeTab = (ShapeTextView) findViewById(R.id.order_three);
        orderFourTab = (ShapeTextView) findViewById(R.id.order_four);
        serviceTextView = (TextView) findViewById(R.id.tv_kf);

        orderOneTab.setOnClickListener(CollectUserActivity.this);
        orderTwoTab.setOnClickListener(CollectUserActivity.this);
        orderThreeTab.setOnClickListener(CollectUserActivity.this);
        orderFourTab.setOnClickListener(CollectUserActivity.this);
        findViewById(R.id.order_next).setOnClickListener(CollectUserActivity.this);

        SpannableString spanString = new SpannableString(getResources().getString(R.string.phone));
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.ffc98258));
        // Colors characters 5 to 9 of the phone string (the end index 10 is exclusive); setSpan
        // throws IndexOutOfBoundsException if that string is shorter than 10 characters.
        spanString.setSpan(span, 5, 10, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        serviceTextView.setText(spanString);
    }

    /**
     * 选中 Tab
     * @param tabIndex
     */
    private void selectTab(int tabIndex) {
        // Tapping the tab that is already selected redraws nothing.
        if (this.selectedTab == tabIndex)
            return;
        // The selected tab gets the dark fill with white text; the other three get the light fill
        // with dark text.
        orderOneTab.setSolidColor(ContextCompat.getColor(this, tabIndex == 0 ? R.color.ff090c0c : R.color.fff5f7f8));
        orderOneTab.setTextColor(ContextCompat.getColor(this, tabIndex == 0 ? R.color.white : R.color.ff060606));
        orderTwoTab.setSolidColor(ContextCompat.getColor(this, tabIndex == 1 ? R.color.ff090c0c : R.color.fff5f7f8));
        orderTwoTab.setTextColor(ContextCompat.getColor(this, tabIndex == 1 ? R.color.white : R.color.ff060606));
        orderThreeTab.setSolidColor(ContextCompat.getColor(this, tabIndex == 2 ? R.color.ff090c0c : R.color.fff5f7f8));
        orderThreeTab.setTextColor(ContextCompat.getColor(this, tabIndex == 2 ? R.color.white : R.color.ff060606));
        orderFourTab.setSolidColor(ContextCompat.getColor(this, tabIndex == 3 ? R.color.ff090c0c : R.color.fff5f7f8));
        orderFourTab.setTextColor(ContextCompat.getColor(this, tabIndex == 3 ? R.color.white : R.color.ff060606));
        this.selectedTab = tabIndex;
    }

    /**
     * 加载商家信息
     */
    private void loadData() {
        final RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("roleid", roleId);
        final RequestCallBack<String> responseCallback = new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException httpError, String s) {
                // On a network failure the whole info area and its top line are hidden.
                infoView.setVisibility(View.GONE);
                topLineView.setVisibility(View.GONE);
            }

            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                // Expects the merchant object under data.data; an empty string or "[]" at either
                // level, or a JSONException, yields null.
                String jsonResult = response.result;

                Gson jsonParser = new Gson();
                BusinessInfoData businessInfo = null;

                try {
                    JSONObject jsonObject = new JSONObject(jsonResult);
                    String data = JsonUtils.getStringOrEmpty(jsonObject, "data");
                    if(!TextUtils.isEmpty(data) && !"[]".equals(data)){
                        JSONObject dataObject = new JSONObject(data);
                        String businesslist = JsonUtils.getStringOrEmpty(dataObject, "data");
                        if(!TextUtils.isEmpty(businesslist) && !"[]".equals(businesslist)){
                            businessInfo = jsonParser.fromJson(businesslist, BusinessInfoData.class);
                        }
                    }
                    return businessInfo;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return businessInfo;
            }

            @Override
            public void onResult(Object result) {
                // Shown first and hidden again in the else branch when no merchant was parsed.
                infoView.setVisibility(View.VISIBLE);
                topLineView.setVisibility(View.VISIBLE);
                if (result != null) {
                    BusinessInfoData wishDesignInfo = (BusinessInfoData) result;
                    GlideImageLoader.loadImageUncached(logoView, wishDesignInfo.logo);
                    companyNameView.setText(wishDesignInfo.company_name);
                    // A badge is hidden only when its flag is exactly "0"; any other value,
                    // including null, shows it.
                    certifiedView.setVisibility("0".equals(wishDesignInfo.is_certified) ? View.GONE : View.VISIBLE);
                    marginView.setVisibility("0".equals(wishDesignInfo.is_margin) ? View.GONE : View.VISIBLE);
                    caseCountView.setText(wishDesignInfo.case_count);
                    collectCountView.setText(wishDesignInfo.collect_count);
                    siteCountView.setText(wishDesignInfo.site_count);
                    reserveCountView.setText(wishDesignInfo.reserve_count);

                    // Role 2 shows the reserve count and case number, role 3 also shows the site
                    // count and place, and roles 4 and 5 hide the reserve count and case number;
                    // any other role keeps the layout's visibility.
                    if(roleId.equals(String.valueOf(2))){
                        reserveCountView.setVisibility(View.VISIBLE);
                        caseNumView.setVisibility(View.VISIBLE);
                    }else if(roleId.equals(String.valueOf(3))){
                        siteCountView.setVisibility(View.VISIBLE);
                        placeView.setVisibility(View.VISIBLE);
                        reserveCountView.setVisibility(View.VISIBLE);
                        caseNumView.setVisibility(View.VISIBLE);
                    }else if(roleId.equals(String.valueOf(5)) || roleId.equals(String.valueOf(4))){
                        reserveCountView.setVisibility(View.GONE);
                        caseNumView.setVisibility(View.GONE);
                    }

                    // Each custom tag becomes a 14sp TextView added in order to the tag row; no
                    // tags hides the scroll area.
                    List<String> styleList = wishDesignInfo.desc_zdy;
                    if (styleList == null || styleList.size() == 0) {
                        scrollView.setVisibility(View.GONE);
                    } else {
                        scrollView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < styleList.size(); i++) {
                            TextView tv = new TextView(CollectUserActivity.this);
                            tv.setText(styleList.get(i));
                            tv.setTextColor(getResources().getColor(R.color.ffc98258));
                            tv.setPadding(0, 0, tagPadding, 0);
                            tv.setTextSize(14);
                            tagContainer.addView(tv);
                        }
                    }
                } else {
                    infoView.setVisibility(View.GONE);
                    topLineView.setVisibility(View.GONE);
                }
            }
        };
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                "https://api.example/apiv1/new-search/constructionDesign", params, responseCallback);
    }

    /**
     * Builds the Intent that initViews expects, with extras under "type", "uid", "roleid" and
     * "caseId".
     */
    public static Intent createIntent(Context context, String type, String uid, String roleid, String caseId) {
        Intent intent = new Intent(context, CollectUserActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("uid", uid);
        intent.putExtra("roleid", roleid);
        intent.putExtra("caseId", caseId);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave this screen open.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            // Request 1 is the SumbitUserActivity launch from order_next; once it succeeds, this
            // screen closes with a slide-out.
            case 1:
                finish();
                overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
                break;
        }
    }

    /**
     * 点击销毁界面，或者选择不同的tab显示
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.auth_img:
                if ("0".equals(type)) {
                    if (!ActivityStack.getInstance().containsActivity(MerchantMainDetailActivity.class)) {
                        Intent intent = new Intent(this, MerchantMainDetailActivity.class);
                        intent.putExtra("uid", uid);
                        intent.putExtra("roleid", roleId);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                } else {
                    finish();
                }
                break;
            case R.id.order_one:
                selectTab(0);
                break;
            case R.id.order_two:
                selectTab(1);
                break;
            case R.id.order_three:
                selectTab(2);
                break;
            case R.id.order_four:
                selectTab(3);
                break;
            case R.id.order_next:
                // Carries the selected tab index with the same four values this screen received.
                startActivityForResult(SumbitUserActivity.newIntent(
                        this, type, uid, roleId, caseId, selectedTab), 1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_user);

        initViews();
        // Views must exist before loadData, because its callbacks write to them.
        loadData();
    }
}
