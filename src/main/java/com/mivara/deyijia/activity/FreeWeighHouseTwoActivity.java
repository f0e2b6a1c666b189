/*
 * Gathers optional details for an existing measuring record, whose id comes from the intent
 * extras: area, house type, decoration level, style, budget and notes. On creation the views are
 * bound and the house-type list request starts. loadDecorationLevels, loadStyles, loadBudgets,
 * fillForm, fillFromCache and submitEdit are package-private and not called from this class, so
 * the callback objects it creates are positioned to run them. Each picker shows a title in its
 * checkbox and stores an id in a SelectedValue holder. The apply button uploads the titles through
 * deviceInfo, while submitEdit posts the ids with the area and notes captured at the last click.
 */
package com.mivara.deyijia.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.client.HttpRequest;
import com.mivara.deyijia.App;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.data.DefData;
import com.mivara.deyijia.data.PracticalFunctionData;
import com.mivara.deyijia.data.UserDeviceInfo;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.DefDataPickerDialog;

import java.util.ArrayList;
import java.util.List;
import com.lidroid.xutils.http.RequestParams;

/**
 * 申请量房
 */
public class FreeWeighHouseTwoActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleText;
    private ImageButton backButton;

    /**
     * Option lists for the pickers and for the title-to-id lookups in the fill methods; they start
     * null and this class does not assign them.
     */
    ArrayList<DefData> houseTypes, gradeLevels, styles, budgets;
    private ArrayList<DefData> areas;

    private DefDataPickerDialog areaPopup, houseTypePopup, gradePopup, stylePopup, budgetPopup;

    private RelativeLayout areaLayout;
    private TextView areaText;
    private EditText areaEditText;
    private TextView areaRightText;

    private RelativeLayout houseLayout;
    private TextView houseText;
    /**
     * Package-private, like the grade, style and budget checkboxes, so other classes in the
     * package can read or set them directly.
     */
    CheckBox houseTypeCheckBox;

    private RelativeLayout timeLayout;
    private TextView timeText;
    private CheckBox timeTypeCheckBox;

    private RelativeLayout gradeLayout;
    private TextView gradeText;
    CheckBox gradeCheckBox;


    private RelativeLayout styleLayout;
    private TextView styleText;
    CheckBox styleCheckBox;

    private RelativeLayout designBudgetLayout;
    private TextView designBudgetText;
    CheckBox designBudgetCheckBox;

    private RelativeLayout otherLayout;
    private TextView otherText;
    private EditText otherEditText;

    private Button applyNowButton;
    private TextView noticeText;

    /**
     * Each holder keeps the id chosen for one picker; submitEdit sends these ids, while deviceInfo
     * receives the checkbox titles.
     */
    private SelectedValue houseTypeSelection, areaSelection, gradeSelection, styleSelection, budgetSelection;

    // 填充的字段
    String area, otherInfo;

    /**
     * Id of the record being edited, sent as text by submitEdit.
     */
    private int houseId;

    UserDeviceInfo deviceInfo;

    View loadView, errorView;
    private Button errorReloadButton;

    /**
     * Mutable id holder shared with a picker's select listener; the private constructor leaves
     * creation to this activity.
     */
    class SelectedValue {
        public String value;

        private SelectedValue() {}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound before initData, because loadHouseTypes shows loadView at once.
        setContentView(R.layout.activity_free_weigh_house);
        initViews();
        initData();
    }

    private void initViews() {
        // 标题、返回键
        titleText = (TextView) findViewById(R.id.title);
        backButton = (ImageButton) findViewById(R.id.back);

        // 填写区域布局
        areaLayout = (RelativeLayout) findViewById(R.id.area_layout);              // 面积
        houseLayout = (RelativeLayout) findViewById(R.id.house_layout);            // 类型
        timeLayout = (RelativeLayout) findViewById(R.id.time_layout);
        styleLayout = (RelativeLayout) findViewById(R.id.style_layout);            // 风格
        designBudgetLayout = (RelativeLayout) findViewById(R.id.design_budget_layout); // 设计预算
        otherLayout = (RelativeLayout) findViewById(R.id.other_layout);            // 其他要求
        gradeLayout = (RelativeLayout) findViewById(R.id.grade_layout);            // 装饰档次


        areaText = (TextView) findViewById(R.id.area_text);                        // 面积左侧显示
        areaEditText = (EditText) findViewById(R.id.area_type_cb);                  // 面积编辑框
        areaRightText = (TextView) findViewById(R.id.area_right_text);             // 面积右侧显示

        houseText = (TextView) findViewById(R.id.house_text);                      // 类型
        timeText = (TextView) findViewById(R.id.time_text);
        gradeText = (TextView) findViewById(R.id.grade_text);                      // 装饰档次
        styleText = (TextView) findViewById(R.id.style_text);                      // 风格
        designBudgetText = (TextView) findViewById(R.id.design_budget_text);       // 设计预算
        otherText = (TextView) findViewById(R.id.other_text);                      // 其他要求
        otherEditText = (EditText) findViewById(R.id.other_text_cb);               // 其他要求输入框

        noticeText = (TextView) findViewById(R.id.notice_text);                    // 注意事项

        // 复选框
        houseTypeCheckBox = (CheckBox) findViewById(R.id.house_type_cb);
        timeTypeCheckBox = (CheckBox) findViewById(R.id.time_type_cb);
        gradeCheckBox = (CheckBox) findViewById(R.id.grade_type_cb);
        styleCheckBox = (CheckBox) findViewById(R.id.style_type_cb);
        designBudgetCheckBox = (CheckBox) findViewById(R.id.design_budget_cb);

        // 提交按钮
        applyNowButton = (Button) findViewById(R.id.apply_now_btn);
        errorReloadButton = (Button) findViewById(R.id.error_reload);

        loadView = findViewById(R.id.load);
        errorView = findViewById(R.id.error);

        // 设置字体
        TextView[] textViews = new TextView[]{titleText, areaText, areaEditText, areaRightText, houseText, houseTypeCheckBox, timeText,
                timeTypeCheckBox, gradeText, gradeCheckBox, designBudgetCheckBox, designBudgetText, otherText, otherEditText, noticeText, applyNowButton};

        ViewUtils.setSecondaryTypeface(textViews);

        // 提交
        applyNowButton.setText("提交");

        // 申请量房
        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("申请量房");

        backButton.setOnClickListener(this);
        applyNowButton.setOnClickListener(this);
        houseTypeCheckBox.setOnClickListener(this);
        timeTypeCheckBox.setOnClickListener(this);
        gradeCheckBox.setOnClickListener(this);
        styleCheckBox.setOnClickListener(this);
        designBudgetCheckBox.setOnClickListener(this);

        errorReloadButton.setOnClickListener(this);

    }

    private void initData() {
        // These four holders must exist before any click, because the apply branch reads their
        // value fields directly.
        houseTypeSelection = new SelectedValue();
        gradeSelection = new SelectedValue();
        budgetSelection = new SelectedValue();
        styleSelection = new SelectedValue();

        // Requires the starting intent to carry extras, since getExtras() is dereferenced here;
        // Bundle.getInt returns 0 when there is no id entry.
        houseId = getIntent().getExtras().getInt("id");
        loadHouseTypes();
    }

    @Override
    public void finish() {
        // The slide-out animation is set right after super.finish(), which is when Android applies
        // a pending transition to the closing activity.
        super.finish();
        // 设置右侧滑出动画
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    // 事件响应
    @Override
    public void onClick(View v) {
        // Read on every click, so the apply branch and submitEdit use the current text.
        area = areaEditText.getText().toString().trim();
        otherInfo = otherEditText.getText().toString().trim();
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.house_type_cb:
                // Each picker checkbox opens its own list together with the holder that receives
                // the chosen id.
                showPopup(houseTypePopup, houseTypeCheckBox, houseTypes, houseTypeSelection);
                break;
            case R.id.style_type_cb:
                showPopup(stylePopup, styleCheckBox, styles, styleSelection);
                break;
            case R.id.design_budget_cb:
                showPopup(budgetPopup, designBudgetCheckBox, budgets, budgetSelection);
                break;
            case R.id.grade_type_cb:
                showPopup(gradePopup, gradeCheckBox, gradeLevels, gradeSelection);
                break;
            case R.id.apply_now_btn:

                // When every field is empty, nothing is uploaded or sent; the user still sees the
                // success toast and the screen closes, for example when submit is pressed on an
                // untouched form.
                if (TextUtils.isEmpty(area) && TextUtils.isEmpty(houseTypeSelection.value) &&
                        TextUtils.isEmpty(gradeSelection.value) && TextUtils.isEmpty(styleSelection.value) &&
                        TextUtils.isEmpty(budgetSelection.value) && TextUtils.isEmpty(otherInfo)) {
                    Toast.makeText(FreeWeighHouseTwoActivity.this, "提交成功", Toast.LENGTH_LONG).show();
                    finish();
                    break;
                }

                // Created on the first non-empty submit unless already set, then reused so later
                // submits overwrite its fields.
                if (deviceInfo == null) {
                    deviceInfo = new UserDeviceInfo();
                }

                deviceInfo.setArea(area);
                // The titles shown in the checkboxes are stored here, not the ids held in the
                // selection objects.
                deviceInfo.setHouse_type(houseTypeCheckBox.getText().toString());
                deviceInfo.setDecorate_level(gradeCheckBox.getText().toString());
                deviceInfo.setStyle(styleCheckBox.getText().toString());
                deviceInfo.setBudget(designBudgetCheckBox.getText().toString());
                deviceInfo.setOther_info(otherInfo);

                DeyiUtils.uploadDeviceInfo(this, deviceInfo, new FreeWeighHouseTwoSaveCallback(this), true, false);

                break;

            case R.id.error_reload:
                // Hiding the error view before the retry leaves only the loading view visible
                // while the house-type list reloads.
                errorView.setVisibility(View.GONE);
                loadHouseTypes();
                break;
        }
    }

    // 填充表单
    final void fillForm(UserDeviceInfo devInfo) {
        // The argument is only read here; deviceInfo keeps whatever value it already had.
        if (devInfo != null) {
            areaEditText.setText(devInfo.getArea());                 // 面积
            houseTypeCheckBox.setText(devInfo.getHouse_type());      // 类型
            gradeCheckBox.setText(devInfo.getDecorate_level());      // 装饰档次
            styleCheckBox.setText(devInfo.getStyle());               // 风格
            designBudgetCheckBox.setText(devInfo.getBudget());       // 设计预算
            otherEditText.setText(devInfo.getOther_info());          // 其他要求

            // Each lookup uses its list as it stands at call time, and each list is null until
            // something assigns it.
            houseTypeSelection.value = AppUtil.findIdByTitle(houseTypes, devInfo.getHouse_type());
            gradeSelection.value = AppUtil.findIdByTitle(gradeLevels, devInfo.getDecorate_level());
            styleSelection.value = AppUtil.findIdByTitle(styles, devInfo.getStyle());
            budgetSelection.value = AppUtil.findIdByTitle(budgets, devInfo.getBudget());
        }
    }

    // 填充缓存表单
    final void fillFromCache() {
        // Restores from the object stored under PRACTICALFUNCTIONDATA_DATA using the type token
        // from FreeWeighHouseTwoDataType; a null result leaves the form unchanged.
        PracticalFunctionData cachedData = (PracticalFunctionData) App.userManager.getObject("PRACTICALFUNCTIONDATA_DATA", new FreeWeighHouseTwoDataType(this).getType());
        if (cachedData != null) {
            areaEditText.setText(cachedData.getArea());
            // The cached house, grade, style and design fields feed the house-type, level, style
            // and budget pickers, in that order.
            houseTypeCheckBox.setText(cachedData.getHouse());
            gradeCheckBox.setText(cachedData.getGrade());
            styleCheckBox.setText(cachedData.getStyle());
            designBudgetCheckBox.setText(cachedData.getDesign());
            otherEditText.setText(cachedData.getOther());
            houseTypeSelection.value = AppUtil.findIdByTitle(houseTypes, cachedData.getHouse());
            gradeSelection.value = AppUtil.findIdByTitle(gradeLevels, cachedData.getGrade());
            styleSelection.value = AppUtil.findIdByTitle(styles, cachedData.getStyle());
            budgetSelection.value = AppUtil.findIdByTitle(budgets, cachedData.getDesign());
        }
    }

    private void loadHouseTypes() {
        // Shows the loading view and posts an empty parameter set; the house-type callback
        // receives this activity.
        loadView.setVisibility(View.VISIBLE);

        RequestParams params = new RequestParams();
        BaseApplication.httpUtils.send(
                this,
                HttpRequest.HttpMethod.POST,
                "https://api.home-service.example/apiv1/measure-house/houseTypeList",
                params,
                new FreeWeighHouseTwoHouseTypeCallback(this)
        );
    }

    final void loadDecorationLevels() {
        // Each list loader posts an empty body to its endpoint and hands the response to a
        // callback built with this activity.
        RequestParams params = new RequestParams();
        BaseApplication.httpUtils.send(
                this,
                HttpRequest.HttpMethod.POST,
                "https://api.home-service.example/apiv1/measure-house/decorationLevelList",
                params,
                new FreeWeighHouseTwoLevelCallback(this)
        );
    }

    final void loadStyles() {
        RequestParams params = new RequestParams();
        BaseApplication.httpUtils.send(
                this,
                HttpRequest.HttpMethod.POST,
                "https://api.home-service.example/apiv1/def-goodat-style/list",
                params,
                new FreeWeighHouseTwoStyleCallback(this)
        );
    }

    final void loadBudgets() {
        RequestParams params = new RequestParams();
        BaseApplication.httpUtils.send(
                this,
                HttpRequest.HttpMethod.POST,
                "https://api.home-service.example/apiv1/measure-house/designBudgetList",
                params,
                new FreeWeighHouseTwoBudgetCallback(this)
        );
    }

    final void submitEdit() {
        RequestParams params = new RequestParams();
        // Concatenating with an empty string turns the int into text; for example, 42 becomes
        // "42".
        params.addBodyParameter("id", ""+ houseId);
        params.addBodyParameter("area", area);
        // Ids from the holders are sent, not the titles; a picker that was never used or matched
        // leaves its value null.
        params.addBodyParameter("house_type", houseTypeSelection.value);
        params.addBodyParameter("decoration_level", gradeSelection.value);
        params.addBodyParameter("house_style_id", styleSelection.value);
        params.addBodyParameter("design_budget", budgetSelection.value);
        // Area and notes come from the last onClick, so this sends what the inputs held at that
        // click.
        params.addBodyParameter("notes", otherInfo);
        BaseApplication.httpUtils.send(
                this,
                HttpRequest.HttpMethod.POST,
                "https://api.home-service.example/apiv1/measure-house/edit",
                params,
                new FreeWeighHouseTwoEditCallback(this)
        );
    }

    /**
     * Creates the picker when the passed reference is null, attaches dismiss and select listeners
     * bound to the checkbox and its holder, then shows the picker anchored to the checkbox.
     */
    private void showPopup(DefDataPickerDialog dialog, CheckBox button, List<DefData> items, SelectedValue selectedValue) {
        if (dialog == null) {
            dialog = new DefDataPickerDialog(this, button, items);
            dialog.setOnDismissListener(new FreeWeighHouseTwoDismissListener(this, button));
            dialog.setOnItemSelectListener(new FreeWeighHouseTwoSelectListener(this, button, selectedValue));
        }
        dialog.show(button);
    }
}
