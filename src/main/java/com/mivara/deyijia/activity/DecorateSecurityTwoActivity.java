/*
 * Runs the second step of the decoration protection application, gathering area, house type,
 * decoration level, style, budget and notes and sending them as an edit of the guarantee whose id
 * comes in the launch intent. On start it shows the loading view and requests the house type list.
 * The list and edit callbacks are built with this activity, and the package-private loaders,
 * fillers and submitEdit are not called from inside the class. Each picker gets its own
 * SelectedValue holder, which fillForm and fillFromCache also set by looking titles up in the
 * matching list, and submitEdit posts those ids. When every input is empty, apply just reports
 * success and closes.
 */
package com.mivara.deyijia.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.RequestParams;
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

/**
 * 申请装修保障第二步
 * */
public class DecorateSecurityTwoActivity extends BaseActivity implements View.OnClickListener{
    /** 返回按钮 */
    private ImageButton backButton;
    /** 标题 */
    private TextView titleText;
    /** 面积父布局 */
    private RelativeLayout areaLayout;
    /** 房屋属性父布局 */
    private RelativeLayout houseLayout;
    /** 时间父布局 */
    private RelativeLayout timeLayout;
    /** 装修风格父布局 */
    private RelativeLayout styleLayout;
    /** 设计预算父布局 */
    private RelativeLayout budgetLayout;
    /** 其他父布局 */
    private RelativeLayout otherLayout;
    /** 装修等级父布局 */
    private RelativeLayout gradeLayout;

    /** 面积 */
    private TextView  areaText;
    /** 面积输入框 */
    private EditText areaEdit;
    /** 面积输入框（右边字符串） */
    private TextView areaRightText;
    /** 房屋属性 */
    private TextView houseText;
    /** 时间 */
    private TextView timeText;
    /** 装修等级 */
    private TextView gradeText;
    /** 装修风格 */
    private TextView styleText;
    /** 设计预算 */
    private TextView budgetText;
    /** 其他 */
    private TextView otherText;

    /** 房屋属性箭头 */
    CheckBox houseTypeBox;
    /** 时间箭头*/
    private CheckBox timeTypeBox;
    /** 装修等级箭头 */
    CheckBox gradeBox;
    /** 装修风格箭头 */
    CheckBox styleBox;
    /** 设计预算箭头 */
    CheckBox budgetBox;
    /** 其他输入框 */
    private EditText otherEdit;

    /** 提示 */
    private TextView noticeText;
    /** 提交 */
    private Button applyButton;

    private DefDataPickerDialog houseTypePicker;
    private DefDataPickerDialog otherPicker;
    private DefDataPickerDialog levelPicker;
    private DefDataPickerDialog stylePicker;
    private DefDataPickerDialog budgetPicker;

    /** View控件 */
    View loadView;
    /**
     * Error view; the reload button hides it and requests the house type list again.
     */
    View errorView;
    private Button reloadButton;

    /** 顶部成功图片*/
    private ImageView successImage;

    /** list类型的字段 */
    ArrayList<DefData> houseTypeList;
    private ArrayList<DefData> areaList;
    ArrayList<DefData> levelList;
    ArrayList<DefData> styleList;
    ArrayList<DefData> budgetList;

    /**
     * Hold the ids chosen in each picker. Area has no picker, and its text is read straight from
     * the edit box.
     */
    private SelectedValue houseValue;
    private SelectedValue areaValue;
    private SelectedValue levelValue;
    private SelectedValue styleValue;
    private SelectedValue budgetValue;

    /** 输入内容 */
    String area;
    /**
     * area and otherInfo are refreshed from the edit boxes at the top of every onClick, and
     * submitEdit sends them as area and notes.
     */
    String otherInfo;

    /**
     * Read once from the launch intent and sent as the id of the edit request.
     */
    private int guaranteeId;

    /**
     * Created on the first upload while still null, then updated on later applies; fillForm does
     * not store its argument here.
     */
    UserDeviceInfo deviceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_weigh_house);

        // initViews must run first, because loadHouseTypes shows loadView, which is only looked up
        // there.
        initViews();
        initData();
    }

    private void initViews(){
        titleText = (TextView) findViewById(R.id.title);
        backButton = (ImageButton) findViewById(R.id.back);

        areaLayout = (RelativeLayout) findViewById(R.id.area_layout);
        houseLayout = (RelativeLayout) findViewById(R.id.house_layout);
        timeLayout = (RelativeLayout) findViewById(R.id.time_layout);
        styleLayout = (RelativeLayout) findViewById(R.id.style_layout);
        budgetLayout = (RelativeLayout) findViewById(R.id.design_budget_layout);
        otherLayout = (RelativeLayout) findViewById(R.id.other_layout);
        gradeLayout = (RelativeLayout) findViewById(R.id.grade_layout);

        areaText = (TextView) findViewById(R.id.area_text);
        areaEdit = (EditText) findViewById(R.id.area_type_cb);
        areaRightText = (TextView) findViewById(R.id.area_right_text);
        houseText = (TextView) findViewById(R.id.house_text);
        houseTypeBox = (CheckBox) findViewById(R.id.house_type_cb);
        timeText = (TextView) findViewById(R.id.time_text);
        timeTypeBox = (CheckBox) findViewById(R.id.time_type_cb);
        gradeText = (TextView) findViewById(R.id.grade_text);
        gradeBox = (CheckBox) findViewById(R.id.grade_type_cb);
        styleText = (TextView) findViewById(R.id.style_text);
        styleBox = (CheckBox) findViewById(R.id.style_type_cb);
        budgetText = (TextView) findViewById(R.id.design_budget_text);
        budgetBox = (CheckBox) findViewById(R.id.design_budget_cb);
        otherText = (TextView) findViewById(R.id.other_text);
        otherEdit = (EditText) findViewById(R.id.other_text_cb);
        noticeText = (TextView) findViewById(R.id.notice_text);
        applyButton = (Button) findViewById(R.id.apply_now_btn);
        reloadButton = (Button) findViewById(R.id.error_reload);
        successImage = (ImageView) findViewById(R.id.top_succeed_image);
        loadView = findViewById(R.id.load);
        errorView = findViewById(R.id.error);

        ViewUtils.setSecondaryTypeface(new TextView[]{
                titleText, areaText, areaEdit, areaRightText,
                houseText, houseTypeBox, timeText, timeTypeBox,
                gradeText ,gradeBox, budgetBox, budgetText,
                otherText, otherEdit, noticeText, applyButton
        });

        // The time row is removed from the layout.
        timeLayout.setVisibility(View.GONE);
        successImage.setBackgroundResource(R.drawable.img_top_succeed_bg);
        applyButton.setBackgroundResource(R.drawable.apply_now_security_btn_bg);
        // The shared button is relabelled for submitting this step.
        applyButton.setText("提交");
        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("申请装修保障");

        backButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        houseTypeBox.setOnClickListener(this);
        timeTypeBox.setOnClickListener(this);
        gradeBox.setOnClickListener(this);
        styleBox.setOnClickListener(this);
        budgetBox.setOnClickListener(this);
        reloadButton.setOnClickListener(this);

    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including the back button and the empty-form apply, slides out to the
        // right.
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    private void initData(){
        // The four holders must exist before any picker or filler runs, since those write into
        // value.
        houseValue = new SelectedValue();
        levelValue = new SelectedValue();
        budgetValue = new SelectedValue();
        styleValue = new SelectedValue();
        // getExtras() must be non-null here, and getInt gives 0 when "id" is absent, which
        // submitEdit would then send.
        guaranteeId = getIntent().getExtras().getInt("id");
        loadHouseTypes();
    }

    @Override
    public void onClick(View v) {
        // Read on every click before the switch, so submitEdit sees the text as of the latest
        // click.
        area = areaEdit.getText().toString().trim();
        otherInfo = otherEdit.getText().toString().trim();
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.house_type_cb:
                showPicker(houseTypePicker, houseTypeBox, houseTypeList, houseValue);
                break;
            case R.id.style_type_cb:
                showPicker(stylePicker, styleBox, styleList, styleValue);
                break;
            case R.id.design_budget_cb:
                showPicker(budgetPicker, budgetBox, budgetList, budgetValue);
                break;
            case R.id.grade_type_cb:
                showPicker(levelPicker, gradeBox, levelList, levelValue);
                break;
            case R.id.apply_now_btn:
                // With every field empty, nothing is uploaded and the step closes with a success
                // toast, so the step can be skipped. A single filled field, such as area "90",
                // goes to the upload branch.
                if (TextUtils.isEmpty(area) && TextUtils.isEmpty(houseValue.value) && TextUtils.isEmpty(levelValue.value)
                        && TextUtils.isEmpty(styleValue.value) && TextUtils.isEmpty(budgetValue.value) && TextUtils.isEmpty(otherInfo)){
                    Toast.makeText(this, "提交成功", Toast.LENGTH_LONG).show();
                    finish();
                }else{
                    if (deviceInfo == null) {
                        deviceInfo = new UserDeviceInfo();
                    }
                    deviceInfo.setArea(area);
                    // deviceInfo stores the visible labels, while submitEdit sends the ids kept in
                    // the SelectedValue holders.
                    deviceInfo.setHouse_type(houseTypeBox.getText().toString());
                    deviceInfo.setDecorate_level(gradeBox.getText().toString());
                    deviceInfo.setStyle(styleBox.getText().toString());
                    deviceInfo.setBudget(budgetBox.getText().toString());
                    deviceInfo.setOther_info(otherInfo);
                    // DeviceInfoEditCallback receives this activity for the upload result.
                    DeyiUtils.uploadDeviceInfo(this, deviceInfo, new DeviceInfoEditCallback(this), true, false);
                }
                break;
            case R.id.error_reload:
                errorView.setVisibility(View.GONE);
                // Reloading starts again from the house type list, which shows the loading view
                // again.
                loadHouseTypes();
                break;
            default:
                break;
        }
    }

    /** 填充缓存*/
    final void fillFromCache(){
        PracticalFunctionData cache =
                (PracticalFunctionData) App.userManager.getObject("PRACTICALFUNCTIONDATA_DATA",
                        new PracticalDataTypeProvider2(this).getType());
        if (cache != null){
            areaEdit.setText(cache.getArea());
            houseTypeBox.setText(cache.getHouse());
            gradeBox.setText(cache.getGrade());
            styleBox.setText(cache.getStyle());
            budgetBox.setText(cache.getDesign());
            otherEdit.setText(cache.getOther());

            // Each cached title is mapped back to an id over the matching list, so the ids reflect
            // what houseTypeList, levelList, styleList and budgetList hold at this moment.
            houseValue.value = AppUtil.findIdByTitle(houseTypeList, cache.getHouse());
            levelValue.value = AppUtil.findIdByTitle(levelList, cache.getGrade());
            styleValue.value = AppUtil.findIdByTitle(styleList, cache.getStyle());
            budgetValue.value = AppUtil.findIdByTitle(budgetList, cache.getDesign());
        }
    }

    final void fillForm(UserDeviceInfo userDeviceInfo){
        // A null argument changes nothing; otherwise labels are shown and mapped to ids exactly as
        // in fillFromCache.
        if (userDeviceInfo != null){
            areaEdit.setText(userDeviceInfo.getArea());
            houseTypeBox.setText(userDeviceInfo.getHouse_type());
            gradeBox.setText(userDeviceInfo.getDecorate_level());
            styleBox.setText(userDeviceInfo.getStyle());
            budgetBox.setText(userDeviceInfo.getBudget());
            otherEdit.setText(userDeviceInfo.getOther_info());

            houseValue.value = AppUtil.findIdByTitle(houseTypeList, userDeviceInfo.getHouse_type());
            levelValue.value = AppUtil.findIdByTitle(levelList, userDeviceInfo.getDecorate_level());
            styleValue.value = AppUtil.findIdByTitle(styleList, userDeviceInfo.getStyle());
            budgetValue.value = AppUtil.findIdByTitle(budgetList, userDeviceInfo.getBudget());
        }
    }

    private void loadHouseTypes(){
        // Sends an empty body; HouseTypeListCallback handles the reply.
        loadView.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                "https://api.example/apiv1/measure-house/houseTypeList",
                params, new HouseTypeListCallback(this));
    }

    /**
     * Sends an empty body; DecorationLevelListCallback handles the reply.
     */
    final void loadDecorationLevels() {
        RequestParams params = new RequestParams();
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                "https://api.example/apiv1/measure-house/decorationLevelList",
                params, new DecorationLevelListCallback(this));
    }

    /**
     * Sends an empty body; StyleListCallback handles the reply.
     */
    final void loadStyles() {
        RequestParams params = new RequestParams();
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                "https://api.example/apiv1/def-goodat-style/list",
                params, new StyleListCallback(this));
    }

    /**
     * Sends an empty body; DesignBudgetListCallback handles the reply.
     */
    final void loadDesignBudgets() {
        RequestParams params = new RequestParams();
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                "https://api.example/apiv1/measure-house/designBudgetList",
                params, new DesignBudgetListCallback(this));
    }

    final void submitEdit(){
        RequestParams params = new RequestParams();
        // The id is turned into text by concatenation, so 42 becomes "42".
        params.addBodyParameter("id", "" + guaranteeId);
        params.addBodyParameter("area", area);
        // These four parameters carry the ids from the picker holders, not the labels shown in the
        // check boxes.
        params.addBodyParameter("house_type", houseValue.value);
        params.addBodyParameter("decoration_level", levelValue.value);
        params.addBodyParameter("house_style_id", styleValue.value);
        params.addBodyParameter("design_budget", budgetValue.value);
        params.addBodyParameter("notes", otherInfo);
        // GuaranteeEditCallback gets this activity to handle the edit reply.
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                "https://api.example/apiv1/decoration-guarantee/edit",
                params, new GuaranteeEditCallback(this));
    }

    private void showPicker(DefDataPickerDialog picker, CheckBox editText, List<DefData> dataList,
                            SelectedValue selectedValue){
        // A new dialog over dataList is built when the picker argument is null, with the step-two
        // dismiss and selection listeners. The dialog is shown anchored to the check box.
        if (picker == null){
            picker = new DefDataPickerDialog(this, editText, dataList);
            picker.setOnDismissListener(new PickerDismissListener2(this, editText));
            picker.setOnSelectListener(new PickerSelectionListener2(this, editText, selectedValue));
        }
        picker.show(editText);
    }

    /**
     * Mutable holder that can be passed to a selection listener and read back in submitEdit; value
     * is null until set. Its private constructor is still reachable from the enclosing activity.
     */
    class SelectedValue {

        public String value;

        private SelectedValue() {}
    }


}
