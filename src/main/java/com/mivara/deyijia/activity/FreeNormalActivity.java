/*
 * Runs an inquiry form screen whose title, colours and summary text depend on the int kind passed
 * in the launching Intent. Start-up runs a chain of requests. First, loadInquiry fetches inquiries
 * and shows a selection dialog. The chosen InquiresData, or a fresh one, is then handed to five
 * InputWatchers, and loadHouseBuildTypes fills the form from it. Dropdown options come from a
 * second chain (loadBuildTypes, loadStyles, loadGoodAtStyles, loadBudgetRanges), which starts on
 * retry or when a tapped dropdown has no options yet; its last step reopens the dropdown recorded
 * in lastClickedId. Popup choices are written into the same InquiresData, and validateAndSubmit
 * checks the visible fields before postInquiry sends that object's values to the server.
 */
package com.mivara.deyijia.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.DefData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.InquiresData;
import com.mivara.deyijia.util.AppLog;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.util.ValidationUtils;
import com.mivara.deyijia.widget.DropDownPopupWindow;
import com.mivara.deyijia.widget.InputWatcher;
import com.mivara.deyijia.widget.MessageToast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * State is split between view references, five option lists filled by network callbacks, and
 * inquiresData, which the popup listeners write into and the watchers are given. The selection
 * listeners and postInquiry read inquiresData without a null check, so they rely on loadInquiry's
 * dialog callback having set it.
 */
public class FreeNormalActivity extends BaseActivity implements View.OnClickListener {

    // 参数。
    public static final String KIND_KEY = "kind";
    /**
     * Accepted values of the KIND_KEY extra. They pick the title, colour, summary string and
     * colour tag in initViews, and the list URL in loadInquiry, where 0 and 1 share one endpoint
     * and 2 uses another.
     */
    public static final int KIND_APPLY_AMOUNT = 0;
    public static final int KIND_DECORATE = 1;
    public static final int KIND_GUARANTEE = 2;

    // 按键。
    private ImageButton backButton;

    // 按键。
    private Button retryButton;

    // 进度条。
    private View loadingView;

    // 错误。
    private View errorView;

    // 请求状态。
    private boolean isRequesting;

    // 标题。
    private TextView titleText;

    // 提交按键。
    private TextView commitText;

    private TextView freeMainInfo;

    private TextView freeSmallInfo;

    private TextView freeSmallInfoEx;

    // 联系人。
    private TextView nameText;
    private EditText nameEt;

    // 联系电话。
    private TextView phoneNumberText;
    private EditText phoneNumberEt;

    // 小区地址。
    private TextView districtText;
    private EditText districtEt;

    // 房屋建筑类型(二级选择)。
    private TextView typeText;
    private CheckBox typeCb;

    // 提示。
    private TextView noticeText;

    // 建筑类型(二级选择)。
    private TextView freeWayText;
    private CheckBox freeWayTypeCb;

    // 房屋面积。
    private TextView areaText;
    private EditText areaEt;

    private TextView areaRightText;

    // 户型。
    private TextView houseText;
    private CheckBox houseTypeCb;

    // 装修风格。
    private TextView styleText;
    private CheckBox styleTypeCb;

    // 设计预算。
    private TextView designBudgetText;
    private CheckBox designBudgetCb;

    // 其他要求。
    private TextView otherText;
    private EditText otherTextCb;
    private ImageView otherParagraphImg;

    // 咨询信息。
    private InquiresData inquiresData;

    // 最后点击的选项。
    private int lastClickedId;

    // data。
    private ArrayList<DefData> budgetList;
    /**
     * Option lists, each filled by a parseResponse callback: buildTypeList from
     * get-house-build-type, freeWayList from get-build-type, houseTypeList from the def-style
     * list, styleList from the def-goodat-style list and budgetList from the price-range list. A
     * null or empty list makes onOptionClicked restart the loading chain instead of opening a
     * popup.
     */
    private ArrayList<DefData> houseTypeList;
    private ArrayList<DefData> styleList;
    private ArrayList<DefData> buildTypeList;
    private ArrayList<DefData> freeWayList;

    // 类型。
    private int kind = -1;

    // 说明文字资源。
    private int kindTitleRes;

    // 二级弹窗。
    private DropDownPopupWindow typePopup;
    /**
     * Passed into showOptionPopup, which builds a DropDownPopupWindow whenever the value it
     * receives is null.
     */
    private DropDownPopupWindow houseTypePopup;
    private DropDownPopupWindow stylePopup;
    private DropDownPopupWindow budgetPopup;
    private DropDownPopupWindow freeWayPopup;

    /**
     * Each holder keeps the id of the option chosen in one dropdown, written both by popup
     * selection and by fillFormFromInquiry. typeHolder pairs with typeCb and house_build_type;
     * buildTypeHolder pairs with freeWayTypeCb and build_type.
     */
    private SelectionHolder typeHolder;
    private SelectionHolder buildTypeHolder;
    private SelectionHolder houseTypeHolder;
    private SelectionHolder styleHolder;
    private SelectionHolder budgetHolder;

    /**
     * Opening font tag chosen per kind in initViews. Together with fontCloseTag it wraps the
     * inquiry total that loadInquiry formats into the summary string.
     */
    private String colorOpenTag;
    private final String fontCloseTag = "</font>";

    /**
     * Watchers numbered 0 to 4 serve name, phone, district, area and other requirements. They are
     * attached in initViews, but they get the shared InquiresData only when bindInquiryToWatchers
     * runs after an inquiry is chosen.
     */
    private InputWatcher nameWatcher;
    private InputWatcher phoneWatcher;
    private InputWatcher districtWatcher;
    private InputWatcher areaWatcher;
    private InputWatcher otherWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Data。
        kind = getIntent().getIntExtra(KIND_KEY, -1);
        // A missing extra reads as -1 and closes the screen before any layout or request. finish
        // then sees inquiresData still null, so it closes without a dialog.
        if (kind == -1) {
            this.finish();
            return;
        }

        // 页面。
        setContentView(R.layout.activity_free_naomal);
        // initViews must run before initHolders. initHolders starts loadInquiry, whose callbacks
        // write into the views found here and read kindTitleRes and colorOpenTag, which initViews
        // sets.
        initViews();
        initHolders();
    }

    @Override
    public void finish() {
        // When the loaded inquiry reports it was modified, closing is deferred. The inquiry dialog
        // is shown, and the activity closes with the slide-out animation only once the dialog's
        // callback fires. Otherwise it closes at once with the same animation.
        boolean isModify = inquiresData != null && inquiresData.isModify();
        if (isModify) {
            DeyiUtils.showInquiryDialogWithData(this, new DeyiUtils.InquiryCallback() {

                @Override
                public void onInquirySelected(InquiresData data) {
                    // Calls the superclass directly, because calling finish() here would re-enter
                    // this override and repeat the modified check.
                    FreeNormalActivity.super.finish();
                    overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
                }
            }, inquiresData);
        } else {
            super.finish();
            overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.back: {
                finish();
                break;
            }
            case R.id.commit: {
                validateAndSubmit();
                break;
            }
            case R.id.retry: {
                // Hides the error panel before reloading; every failure path in the requests shows
                // it again.
                errorView.setVisibility(View.GONE);
                // Retry resumes at the first step that has no data yet. With no inquiry,
                // loadInquiry reruns; with no house build types, that request reruns; otherwise
                // the whole option chain restarts. For example, a failure in loadStyles leaves
                // buildTypeList set, so retry calls loadBuildTypes and refetches freeWayList too.
                if(inquiresData == null){
                    loadInquiry();
                }else if (buildTypeList == null) {
                    loadHouseBuildTypes();
                }else {
                    loadBuildTypes();
                }
                break;
            }
            case R.id.type_cb: {
                // This dropdown opens directly with dataType 5, so a choice writes
                // house_build_type. Unlike the four dropdowns below, it does not check its list
                // first.
                showOptionPopup(typePopup, typeCb, buildTypeList, typeHolder,
                        5);
                break;
            }
            case R.id.free_way_type_cb:
            case R.id.style_type_cb:
            case R.id.house_type_cb:
            case R.id.design_budget_cb: {
                // These four dropdowns go through onOptionClicked, which loads missing options
                // before showing a popup.
                onOptionClicked(id);
                break;
            }
        }
    }

    /**
     * 控件初始化。
     */
    private void initViews() {
        // 标题。
        titleText = (TextView) findViewById(R.id.title);

        // 返回键。
        backButton = (ImageButton) findViewById(R.id.back);

        // 提交键。
        commitText = (TextView) findViewById(R.id.commit);

        freeMainInfo = (TextView) findViewById(R.id.free_main_info);

        freeSmallInfo = (TextView) findViewById(R.id.free_small_info);

        // 联系人。
        nameText = (TextView) findViewById(R.id.name_text);
        nameEt = (EditText) findViewById(R.id.name_et);

        // 联系电话。
        phoneNumberText = (TextView) findViewById(R.id.phone_number_text);
        phoneNumberEt = (EditText) findViewById(R.id.phone_number_et);

        // 小区地址。
        districtText = (TextView) findViewById(R.id.district_text);
        districtEt = (EditText) findViewById(R.id.district_et);

        // 房屋建筑类型(二级选择)。
        typeText = (TextView) findViewById(R.id.type_text);
        typeCb = (CheckBox) findViewById(R.id.type_cb);

        // 提示。
        noticeText = (TextView) findViewById(R.id.notice_text);

        freeSmallInfoEx = (TextView) findViewById(R.id.free_small_info_ex);

        // 建筑类型(二级选择)。
        freeWayText = (TextView) findViewById(R.id.free_way_text);
        freeWayTypeCb = (CheckBox) findViewById(R.id.free_way_type_cb);

        // 房屋面积。
        areaText = (TextView) findViewById(R.id.area_text);
        areaEt = (EditText) findViewById(R.id.area_type_cb);

        areaRightText = (TextView) findViewById(R.id.area_right_text);

        // 户型。
        houseText = (TextView) findViewById(R.id.house_text);
        houseTypeCb = (CheckBox) findViewById(R.id.house_type_cb);

        // 装修风格。
        styleText = (TextView) findViewById(R.id.style_text);
        styleTypeCb = (CheckBox) findViewById(R.id.style_type_cb);

        // 设计预算。
        designBudgetText = (TextView) findViewById(R.id.design_budget_text);
        designBudgetCb = (CheckBox) findViewById(R.id.design_budget_cb);

        // 其他要求。
        otherText = (TextView) findViewById(R.id.other_text);
        otherTextCb = (EditText) findViewById(R.id.other_text_cb);
        otherParagraphImg = (ImageView) findViewById(R.id.other_paragraph_img);

        // 同步监听器。
        attachTextWatchers();

        // 加载条。
        loadingView = findViewById(R.id.loading);

        // 错误。
        errorView = findViewById(R.id.error);

        // 重试按键。
        retryButton = (Button) findViewById(R.id.retry);

        // 字体。
        ViewUtils.setSecondaryTypeface(new TextView[]{titleText, commitText,
                freeSmallInfo, nameText, nameEt, phoneNumberText, phoneNumberEt,
                districtEt, districtText, typeText, typeCb, noticeText,freeSmallInfoEx , freeWayText,
                freeWayTypeCb, areaText, areaEt, areaRightText, houseText,
                houseTypeCb, styleText, styleTypeCb, designBudgetText,
                designBudgetCb, otherText, otherTextCb}
        );

        // 可见。
        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        commitText.setVisibility(View.VISIBLE);

        // 内容。
        commitText.setText("提交");
        // Formats the optional-field hint: the format argument is a coloured font span around the
        // word for optional, rendered by Html.fromHtml.
        freeSmallInfoEx.setText(Html.fromHtml(getString(R.string.free_ex_str, "<font color='#ff7864'>选填</font>")));

        // Per-kind setup. A kind value other than the three constants matches no case, which
        // leaves kindTitleRes at 0 and colorOpenTag null.
        switch (kind) {
            case KIND_APPLY_AMOUNT:
                titleText.setText("申请量房");
                freeMainInfo
                        .setTextColor(getResources().getColor(R.color.yellow14));
                kindTitleRes = R.string.free_content1;
                colorOpenTag = "<font color='#008ea3'>";
                break;
            case KIND_DECORATE:
                titleText.setText("申请装修");
                freeMainInfo
                        .setTextColor(getResources().getColor(R.color.blue18));
                kindTitleRes = R.string.ten_i_decorate_content;
                colorOpenTag = "<font color='#ff6941'>";
                break;
            case KIND_GUARANTEE:
                titleText.setText("申请装修保障");
                freeMainInfo
                        .setTextColor(getResources().getColor(R.color.blue4));
                kindTitleRes = R.string.guarantee_content;
                colorOpenTag = "<font color='#ff6941'>";
                break;
        }

        // 监听器。
        backButton.setOnClickListener(this);
        commitText.setOnClickListener(this);
        typeCb.setOnClickListener(this);
        freeWayTypeCb.setOnClickListener(this);
        houseTypeCb.setOnClickListener(this);
        styleTypeCb.setOnClickListener(this);
        designBudgetCb.setOnClickListener(this);
        retryButton.setOnClickListener(this);
    }

    /**
     * 输入框监听器。
     */
    private void attachTextWatchers() {
        // The index passed to each watcher identifies its input, as the pairing below shows: 0
        // name, 1 phone, 2 district, 3 area, 4 other requirements.
        nameWatcher = new InputWatcher(0);
        phoneWatcher = new InputWatcher(1);
        districtWatcher = new InputWatcher(2);
        areaWatcher = new InputWatcher(3);
        otherWatcher = new InputWatcher(4);
        nameEt.addTextChangedListener(nameWatcher);
        phoneNumberEt.addTextChangedListener(phoneWatcher);
        districtEt.addTextChangedListener(districtWatcher);
        areaEt.addTextChangedListener(areaWatcher);
        otherTextCb.addTextChangedListener(otherWatcher);
    }


    /**
     * 初始选择持有者。
     */
    private void initHolders() {
        // The holders must exist before loadInquiry starts. Its chain ends in fillFormFromInquiry,
        // which writes selectedId into them.
        typeHolder = new SelectionHolder();
        buildTypeHolder = new SelectionHolder();
        houseTypeHolder = new SelectionHolder();
        styleHolder = new SelectionHolder();
        budgetHolder = new SelectionHolder();

        //加载咨询选择数据
        loadInquiry();
    }

    /**
     * 加载房屋建筑类型。
     */
    private void loadHouseBuildTypes() {
        // Unlike the option chain, this request does not show the loading view itself. It relies
        // on the one loadInquiry showed, which fillFormFromInquiry hides on success.
        RequestParams params = new RequestParams();
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                "https://api.homedecor.example/apiv1/new-inquires/get-house-build-type", params,
                new RequestCallBack<String>() {

                    @Override
                    public Object parseResponse(
                            ResponseInfo<String> responseInfo) {
                        // A parse error is only printed. buildTypeList keeps its previous value,
                        // possibly null, and onResult still fills the form; a null list makes a
                        // later retry take the loadHouseBuildTypes branch again.
                        try {
                            buildTypeList = DataUtil
                                    .parseDefList(responseInfo.result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return buildTypeList;
                    }

                    @Override
                    public void onFailure(HttpException responseInfo,
                                  String message) {
                        // Shows the retry panel. With inquiresData set and buildTypeList still
                        // null, retry re-sends this request.
                        errorView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        new MessageToast(FreeNormalActivity.this, getResources()
                                .getString(R.string.network_error),
                                Toast.LENGTH_SHORT);
                        AppLog.info(responseInfo.getResult());
                    }

                    @Override
                    public void onResult(Object responseInfo) {
                        // Runs after a successful response whatever the parse result, since form
                        // filling reads only inquiresData and not buildTypeList.
                        fillFormFromInquiry();
                    }
                });
    }

    /**
     * 加载建筑类型。
     */
    private void loadBuildTypes() {
        // First step of the option chain. The loading view it shows stays up until a step fails or
        // loadBudgetRanges hides it while isRequesting is false.
        loadingView.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                "https://api.homedecor.example/apiv1/new-inquires/get-build-type", params,
                new RequestCallBack<String>() {

                    @Override
                    public Object parseResponse(
                            ResponseInfo<String> responseInfo) {
                        try {
                            // A parse error keeps freeWayList unchanged and shows a toast. The
                            // chain still continues, because onResult ignores the returned null.
                            freeWayList = DataUtil
                                    .parseDefList(responseInfo.result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            new MessageToast(FreeNormalActivity.this,
                                    getResources().getString(
                                            R.string.pars_data_error),
                                    Toast.LENGTH_SHORT);
                        }
                        return null;
                    }

                    @Override
                    public void onFailure(HttpException responseInfo,
                                  String message) {
                        // Clears isRequesting, hides the loader and shows the retry panel. The
                        // chain stops here, so the later lists keep their old values.
                        isRequesting = false;
                        errorView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        new MessageToast(FreeNormalActivity.this, getResources()
                                .getString(R.string.network_error),
                                Toast.LENGTH_SHORT);
                        AppLog.info(responseInfo.getResult());
                    }

                    @Override
                    public void onResult(Object responseInfo) {
                        // The chain order is fixed: build types, then styles, then good-at styles,
                        // then budgets. Only the last step reopens the tapped dropdown.
                        loadStyles();
                    }
                });
    }

    /**
     * Opens a dropdown of list under anchor. When popup is null, a window is built with two
     * listeners. Dismissing it unchecks the anchor. Picking an item shows its title on the anchor,
     * stores its id in holder, and copies id and title into inquiresData under the field chosen by
     * dataType: 0 house type, 1 budget, 3 style, 4 build type, 5 house build type. Any other
     * dataType writes nothing to inquiresData.
     */
    private void showOptionPopup(DropDownPopupWindow popup,
                                 final CheckBox anchor, List<DefData> list,
                                 final SelectionHolder holder, final int dataType) {
        // Recording the anchor's id lets loadBudgetRanges reopen this dropdown after a reload,
        // through hasOptions and onOptionClicked.
        lastClickedId = anchor.getId();
        if (popup == null) {
            popup = new DropDownPopupWindow(this, anchor, list);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    anchor.setChecked(false);
                }
            });
            popup
                    .setListener(new DropDownPopupWindow.ItemSelectListener() {
                        @Override
                        public void onItemSelected(DefData item) {
                            // Requires inquiresData to be non-null when an item is picked. It is
                            // set in loadInquiry's dialog callback, which replaces null with a new
                            // object.
                            String idStr = item.getId();
                            String title = item.getTitle();
                            anchor.setText(title);
                            holder.selectedId = idStr;
                            switch (dataType) {
                                case 0:
                                    inquiresData.setHouse_type_id(idStr);
                                    inquiresData.setHouse_type_id_title(title);
                                    break;
                                case 1:
                                    inquiresData.setInquires_budget(idStr);
                                    inquiresData.setInquires_budget_title(title);
                                    break;
                                case 3:
                                    inquiresData.setHouse_style_id(idStr);
                                    inquiresData.setHouse_style_id_title(title);
                                    break;
                                case 4:
                                    inquiresData.setBuild_type(idStr);
                                    inquiresData.setBuild_type_title(title);
                                    break;
                                case 5:
                                    inquiresData.setHouse_build_type(idStr);
                                    inquiresData.setHouse_build_type_title(title);
                                    break;
                            }
                        }
                    });
        }

        // The drop-down is shown on every call, whether the window was just built or passed in.
        popup.showDropDown(anchor);
    }

    /**
     * 按键事件响应。
     *
     * @param id
     */
    private void onOptionClicked(int id) {
        // Called both from taps and from the end of the loading chain. Recording the id here keeps
        // lastClickedId matching the dropdown the chain will reopen.
        lastClickedId = id;
        switch (id) {
            case R.id.house_type_cb: {
                if (houseTypeList != null && !houseTypeList.isEmpty()) {
                    showOptionPopup(houseTypePopup, houseTypeCb, houseTypeList,
                            houseTypeHolder, 0);
                } else {
                    // A missing or empty list reloads all four option lists, not just this one,
                    // because loadBuildTypes starts the whole chain. The chain's last step then
                    // calls back here with the same id.
                    loadBuildTypes();
                }
                break;
            }
            case R.id.style_type_cb: {
                if (styleList != null && !styleList.isEmpty()) {
                    showOptionPopup(stylePopup, styleTypeCb, styleList,
                            styleHolder, 3);
                } else {
                    loadBuildTypes();
                }
                break;
            }
            case R.id.design_budget_cb: {
                if (budgetList != null && !budgetList.isEmpty()) {
                    showOptionPopup(budgetPopup, designBudgetCb, budgetList,
                            budgetHolder, 1);
                } else {
                    loadBuildTypes();
                }
                break;
            }
            case R.id.free_way_type_cb: {
                if (freeWayList != null && !freeWayList.isEmpty()) {
                    // Build type choices use buildTypeHolder with dataType 4, so a selection fills
                    // build_type and its title.
                    showOptionPopup(freeWayPopup, freeWayTypeCb, freeWayList,
                            buildTypeHolder, 4);
                } else {
                    loadBuildTypes();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 加载预算。
     */
    private void loadBudgetRanges() {
        // Last step of the chain. Unlike the earlier steps, a parse error here is only printed,
        // with no toast.
        final String url = "https://api.homedecor.example/apiv1/def-price-range/list";
        RequestParams params = new RequestParams();
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, url,
                params, new RequestCallBack<String>() {

                    @Override
                    public Object parseResponse(
                            ResponseInfo<String> responseInfo) {
                        try {
                            // If parsing fails, budgetList is unchanged. hasOptions may then still
                            // be false for the budget dropdown, so it is not reopened.
                            budgetList = DataUtil
                                    .parseDefList(responseInfo.result);
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    public void onFailure(HttpException responseInfo,
                                  String message) {
                        // Same failure handling as the earlier steps. With inquiresData and
                        // buildTypeList set, retry restarts the chain from loadBuildTypes.
                        isRequesting = false;
                        errorView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        new MessageToast(FreeNormalActivity.this, getResources()
                                .getString(R.string.network_error),
                                Toast.LENGTH_SHORT);
                        AppLog.info(responseInfo.getResult());
                    }

                    @Override
                    public void onResult(Object responseInfo) {
                        // End of the chain. While isRequesting is false, the tapped dropdown is
                        // opened again through onOptionClicked if its list has entries. The loading
                        // view is hidden only while isRequesting is false.
                        if (!isRequesting) {
                            if (hasOptions(lastClickedId)) {
                                onOptionClicked(lastClickedId);
                            }
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Maps a dropdown id to its list and reports whether the list has entries. Ids outside the
     * four switch cases, including typeCb's, give false. Example: after the chain, a lastClickedId
     * of style_type_cb with a two-item styleList returns true, and the style popup reopens.
     */
    private boolean hasOptions(int id) {
        List<DefData> list = null;
        switch (id) {
            case R.id.house_type_cb:
                list = houseTypeList;
                break;
            case R.id.style_type_cb:
                list = styleList;
                break;
            case R.id.design_budget_cb:
                list = budgetList;
                break;
            case R.id.free_way_type_cb:
                list = freeWayList;
                break;
        }
        return list != null && !list.isEmpty();
    }

    /**
     * 加载风格列表。
     */
    private void loadStyles() {
        // The def-style response is stored in houseTypeList. It therefore backs the house_type_cb
        // dropdown and the house_type_id field (dataType 0).
        loadingView.setVisibility(View.VISIBLE);
        String url = "https://api.homedecor.example/apiv1/def-style/list";
        RequestParams params = new RequestParams();
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, url,
                params, new RequestCallBack<String>() {

                    @Override
                    public Object parseResponse(
                            ResponseInfo<String> responseInfo) {
                        try {
                            // A parse error leaves houseTypeList unchanged and shows a toast;
                            // onResult still moves the chain on.
                            houseTypeList = DataUtil
                                    .parseDefList(responseInfo.result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            new MessageToast(FreeNormalActivity.this,
                                    getResources().getString(
                                            R.string.pars_data_error),
                                    Toast.LENGTH_SHORT);
                        }
                        return null;
                    }

                    @Override
                    public void onFailure(HttpException responseInfo,
                                  String message) {
                        isRequesting = false;
                        errorView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        new MessageToast(FreeNormalActivity.this, getResources()
                                .getString(R.string.network_error),
                                Toast.LENGTH_SHORT);
                        AppLog.info(responseInfo.getResult());
                    }

                    @Override
                    public void onResult(Object responseInfo) {
                        // Continues the chain only after this response has been handled, so the
                        // lists are fetched one at a time.
                        loadGoodAtStyles();
                    }
                });
    }

    /**
     * 加载擅长风格。
     *
     */
    private void loadGoodAtStyles() {
        // The def-goodat-style response goes into styleList. It backs style_type_cb and the
        // house_style_id field (dataType 3).
        String url = "https://api.homedecor.example/apiv1/def-goodat-style/list";
        RequestParams params = new RequestParams();
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, url,
                params, new RequestCallBack<String>() {

                    @Override
                    public Object parseResponse(
                            ResponseInfo<String> responseInfo) {
                        try {
                            styleList = DataUtil
                                    .parseDefList(responseInfo.result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            new MessageToast(FreeNormalActivity.this,
                                    getResources().getString(
                                            R.string.pars_data_error),
                                    Toast.LENGTH_SHORT);
                        }
                        return null;
                    }

                    @Override
                    public void onFailure(HttpException responseInfo,
                                  String message) {
                        isRequesting = false;
                        errorView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        new MessageToast(FreeNormalActivity.this, getResources()
                                .getString(R.string.network_error),
                                Toast.LENGTH_SHORT);
                        AppLog.info(responseInfo.getResult());
                    }

                    @Override
                    public void onResult(Object responseInfo) {
                        // Hands over to the budget request, whose onResult ends the chain.
                        loadBudgetRanges();
                    }
                });
    }

    /**
     * 申请条目。
     */
    private void postInquiry() {
        // Shows the loader for the whole submit. Every onResult and onFailure path hides it again.
        loadingView.setVisibility(View.VISIBLE);
        final String url = "https://api.homedecor.example/apiv1/new-inquires/create";
        RequestParams params = new RequestParams();
        boolean hasParam = false;
        // Identity parameters. A logged-in user sends uid and roleid 1; a set user id adds
        // union_id, and roleid is added there only when the login branch did not add it, so roleid
        // goes at most once. Example: logged in with an id set sends uid, roleid and union_id;
        // only an id set sends union_id and roleid.
        if (App.userManager.isLoggedIn()) {
            params.addBodyParameter("uid", App.userManager.getUid());
            params.addBodyParameter("roleid", String.valueOf(1));
            hasParam = true;
        }

        if (App.userManager.isUserIdSet()) {
            params.addBodyParameter("union_id", App.userManager.getUnionId());
            if (!hasParam) {
                params.addBodyParameter("roleid", String.valueOf(1));
            }
        }

        // These fields are added without checks. The optional fields below are added only when
        // non-empty.
        params.addBodyParameter("inquire_type", "1");

        // Values come from inquiresData, which popups write and the watchers were given, not from
        // the EditTexts that validateAndSubmit reads.
        params.addBodyParameter("real_name", inquiresData.getReal_name());
        params.addBodyParameter("mobile", inquiresData.getMobile());
        params.addBodyParameter("community", inquiresData.getCommunity());
        params.addBodyParameter("house_build_type", inquiresData.getHouse_build_type());
        String build_type = inquiresData.getBuild_type();
        if (!TextUtils.isEmpty(build_type)) {
            params.addBodyParameter("build_type", build_type);
        }
        String house_area = inquiresData.getHouse_area();
        if (!TextUtils.isEmpty(house_area)) {
            params.addBodyParameter("house_area", house_area);
        }
        String house_type_id = inquiresData.getHouse_type_id();
        if (!TextUtils.isEmpty(house_type_id)) {
            params.addBodyParameter("house_type_id", house_type_id);
        }
        String house_style_id = inquiresData.getHouse_style_id();
        if (!TextUtils.isEmpty(house_style_id)) {
            params.addBodyParameter("house_style_id", house_style_id);
        }
        String inquires_budget = inquiresData.getInquires_budget();
        if (!TextUtils.isEmpty(inquires_budget)) {
            params.addBodyParameter("inquires_budget", inquires_budget);
        }
        String requirement = inquiresData.getRequirement();
        if (!TextUtils.isEmpty(requirement)) {
            params.addBodyParameter("requirement", requirement);
        }

        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, url,
                params, new RequestCallBack<String>() {

                    @Override
                    public Object parseResponse(
                            ResponseInfo<String> responseInfo) {
                        // Expects the body to be a JSON object with a numeric "id". That id is
                        // returned as an int and then read back as an Integer in onResult.
                        Type type = new TypeToken<Integer>() {
                        }.getType();
                        JsonElement jsonElement = new JsonParser().parse(responseInfo.result)
                                .getAsJsonObject().get("id");
                        Integer id = new Gson()
                                .fromJson(jsonElement, type);
                        return id.intValue();
                    }

                    @Override
                    public void onResult(Object responseInfo) {
                        // Success needs an id above zero. A non-null id of zero or less hides the
                        // loader and does nothing more, and a null result shows the apply-failed
                        // toast. Example: id 57 shows the success toast, switches the home tab and
                        // closes this screen.
                        loadingView.setVisibility(View.GONE);
                        if (responseInfo != null) {
                            if (((Integer) responseInfo).intValue() > 0) {
                                Toast.makeText(FreeNormalActivity.this, "提交成功",
                                        Toast.LENGTH_SHORT).show();
                                HomeActivity.getInstance()
                                        .selectHomeTabFirst();
                                // Closing goes through the overridden finish, so a modified
                                // inquiry still shows the dialog first.
                                FreeNormalActivity.this.finish();
                            }
                        } else {
                            new MessageToast(FreeNormalActivity.this,
                                    getResources().getString(
                                            R.string.apply_for_failed),
                                    Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(HttpException responseInfo,
                                  String message) {
                        loadingView.setVisibility(View.GONE);
                        // A null message, or one naming an unknown host or a timeout, gets the
                        // generic connect-failure toast. Any other failure body is parsed as
                        // ErrorData to show the server's message, with a JSON-error toast if that
                        // parse throws.
                        if (message != null
                                && !message
                                .contains("java.net.UnknownHostException")
                                && !message.contains("timed out")) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<ErrorData>() {
                            }.getType();
                            try {
                                ErrorData errorData = (ErrorData) gson
                                        .fromJson(responseInfo.getResult(), type);
                                new MessageToast(FreeNormalActivity.this,
                                        errorData.error.getMessage(),
                                        Toast.LENGTH_SHORT);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                new MessageToast(
                                        FreeNormalActivity.this,
                                        FreeNormalActivity.this
                                                .getResources()
                                                .getString(
                                                        R.string.failed_service_json_error),
                                        Toast.LENGTH_SHORT);
                            }
                        } else {
                            new MessageToast(
                                    FreeNormalActivity.this,
                                    FreeNormalActivity.this
                                            .getResources()
                                            .getString(
                                                    R.string.failed_service_connect),
                                    Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onStart() {
                        // Cleared as the submit starts, so a later option chain ending in
                        // loadBudgetRanges takes its reopen-and-hide branch.
                        isRequesting = false;
                    }
                });
    }

    /**
     * 填写表单。
     */
    private void fillFormFromInquiry() {
        // Hides the loader shown by loadInquiry first, so it is hidden even when the method
        // returns early.
        loadingView.setVisibility(View.GONE);
        if (inquiresData == null)
            return;
        // Only non-empty values are written, so other fields keep what they already hold. The
        // watchers are bound before this runs, so each setText passes the restored text through
        // them.
        String real_name = inquiresData.getReal_name();
        if (!TextUtils.isEmpty(real_name)) {
            nameEt.setText(real_name);
        }
        String mobile = inquiresData.getMobile();
        if (!TextUtils.isEmpty(mobile)) {
            phoneNumberEt.setText(mobile);
        }
        String community = inquiresData.getCommunity();
        if (!TextUtils.isEmpty(community)) {
            districtEt.setText(community);
        }

        // Dropdown captions come from the stored title fields, not from the option lists, so the
        // form can be filled before any option list loads.
        String house_build_type = inquiresData.getHouse_build_type();
        if (!TextUtils.isEmpty(house_build_type)) {
            typeCb.setText(inquiresData.getHouse_build_type_title());
            typeHolder.selectedId = house_build_type;
        }
        String build_type = inquiresData.getBuild_type();
        if (!TextUtils.isEmpty(build_type)) {
            freeWayTypeCb.setText(inquiresData.getBuild_type_title());
            buildTypeHolder.selectedId = build_type;
        }
        String house_area = inquiresData.getHouse_area();
        if (!TextUtils.isEmpty(house_area)) {
            // Strips the unit so the input holds only the number; for example, 120平米 becomes 120.
            areaEt.setText(house_area.replaceAll("平米", ""));
        }

        String house_type_id = inquiresData.getHouse_type_id();
        if (!TextUtils.isEmpty(house_type_id)) {
            houseTypeCb.setText(inquiresData.getHouse_type_id_title());
            houseTypeHolder.selectedId = house_type_id;
        }
        String house_style_id = inquiresData.getHouse_style_id();
        if (!TextUtils.isEmpty(house_style_id)) {
            styleTypeCb.setText(inquiresData.getHouse_style_id_title());
            styleHolder.selectedId = house_style_id;
        }
        String inquires_budget = inquiresData.getInquires_budget();
        if (!TextUtils.isEmpty(inquires_budget)) {
            designBudgetCb.setText(inquiresData.getInquires_budget_title());
            budgetHolder.selectedId = inquires_budget;
        }
        String requirement = inquiresData.getRequirement();
        if (!TextUtils.isEmpty(requirement)) {
            otherTextCb.setText(requirement);
        }

    }

    /**
     * 绑定监听器。
     */
    private void bindInquiryToWatchers() {
        // Called each time the dialog yields an InquiresData and before the form is filled, so
        // every watcher is given the current object.
        nameWatcher.setInquiresData(inquiresData);
        phoneWatcher.setInquiresData(inquiresData);
        districtWatcher.setInquiresData(inquiresData);
        areaWatcher.setInquiresData(inquiresData);
        otherWatcher.setInquiresData(inquiresData);
    }

    /**
     * 加载选择咨询数据。
     */
    private void loadInquiry() {
        loadingView.setVisibility(View.VISIBLE);

        // Kinds 0 and 1 share the inquiry list endpoint, and kind 2 uses the guarantee list. Any
        // other kind leaves url null.
        String url = null;
        switch (kind) {
            case FreeNormalActivity.KIND_APPLY_AMOUNT:
            case FreeNormalActivity.KIND_DECORATE:
                url = "https://api.homedecor.example/apiv1/new-inquires/app-list";
                break;
            case FreeNormalActivity.KIND_GUARANTEE:
                url = "https://api.homedecor.example/apiv1/decoration-guarantee/list";
                break;
        }

        DeyiUtils.fetchInquiries(this, url, new DeyiUtils.RequestCallback() {
            @Override
            public void onNotLoggedIn() {
            }

            @Override
            public void onData(Object data) {
                // The summary is built only when data arrives. Example: KIND_DECORATE with a total
                // of 12 passes colorOpenTag, 12 and fontCloseTag joined as one format argument,
                // and Html.fromHtml renders the number in that colour.
                if (data != null) {
                    InquiresData inquiresData = (InquiresData) data;
                    freeSmallInfo.setText(Html.fromHtml(getString(
                            kindTitleRes, colorOpenTag + inquiresData.getTotal_nums()
                                    + fontCloseTag)));
                }
                // The dialog is shown even when data is null. Its callback may pass null, in which
                // case an empty InquiresData is used, so the watchers and later steps get an
                // object.
                DeyiUtils.showInquiryDialog(FreeNormalActivity.this,
                        new DeyiUtils.InquiryCallback() {
                            @Override
                            public void onInquirySelected(InquiresData data) {
                                inquiresData = data;
                                if (inquiresData == null) {
                                    inquiresData = new InquiresData();
                                }
                                //设置事件监听类
                                bindInquiryToWatchers();

                                //加载房屋建筑类型
                                loadHouseBuildTypes();

                            }
                        });
            }

            @Override
            public void onFinish() {
                // Hides the loader and shows the retry panel. While inquiresData is still null,
                // retry calls loadInquiry again.
                loadingView.setVisibility(View.GONE);
                //显示错误详情view
                errorView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 验证并提交。
     */
    private void validateAndSubmit(){
        // Inputs are checked in order: name, phone, district, house build type. The first failure
        // shows a toast and returns, so later fields are not checked.
        String nameInput = nameEt.getText().toString().trim();
        String phoneInput = phoneNumberEt.getText().toString().trim();
        // checkPhone returns a message to show, or null when the number passes. From here on,
        // phoneInput holds that message, not the number.
        phoneInput = ValidationUtils.checkPhone(FreeNormalActivity.this, phoneInput);
        String districtInput = districtEt.getText().toString().trim();
        // The house build type check uses the dropdown's displayed text, which popup selection and
        // fillFormFromInquiry set.
        String typeInput = typeCb.getText().toString().trim();

        //验证联系人
        if (TextUtils.isEmpty(nameInput)) {
            Toast.makeText(FreeNormalActivity.this,
                    getResources().getString(R.string.tos_name_content),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        //验证手机号码
        if (phoneInput != null) {
            Toast.makeText(FreeNormalActivity.this, phoneInput,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        //验证地址
        if (TextUtils.isEmpty(districtInput)) {
            Toast.makeText(FreeNormalActivity.this,
                    getResources().getString(R.string.tos_district_content),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        //验证房屋建筑类型
        if (TextUtils.isEmpty(typeInput)) {
            Toast.makeText(FreeNormalActivity.this,
                    getResources().getString(R.string.tos_type_content),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        //提交记录
        postInquiry();
    }




    /**
     * 持有用户选择。
     *
     */
    private class SelectionHolder {
        /**
         * Written on popup selection and when a saved inquiry is restored; null until one of those
         * happens.
         */
        public String selectedId;
    }
}
