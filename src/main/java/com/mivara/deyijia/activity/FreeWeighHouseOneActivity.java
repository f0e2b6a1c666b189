/*
 * Collects a name, phone number, community and house type for a free measuring request, fills the
 * form from saved data, and sends it. On creation the views are bound and a list request starts
 * through DeyiUtils.fetchInquiries, with a callback that receives this activity. The
 * package-private methods fillForm, fillFromCache, loadBuildTypes and submitApply are not called
 * within this class, so the callback objects it creates are positioned to run them. The apply
 * button validates the inputs, copies them into the shared deviceInfo and uploads it. submitApply
 * posts the create request from the string fields stored by the last onClick and the id kept in
 * selection.
 */
package com.mivara.deyijia.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.mivara.deyijia.util.ValidationUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.DefDataPickerDialog;
import com.mivara.deyijia.widget.MessageToast;

import java.util.ArrayList;
import java.util.List;
import com.lidroid.xutils.http.RequestParams;

/**
 * 申请量房
 */
public class FreeWeighHouseOneActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Snapshot of the trimmed form inputs, refreshed at the start of every onClick; submitApply
     * reads these rather than the views, so it sends what the inputs held at the last click.
     */
    String formName;
    String phone;
    String community;
    String decorateType;
    private TextView titleText;

    private ImageButton backButton;

    private RelativeLayout nameLayout, phoneNumberLayout, qqLayout, timeLayout, districtLayout, bottomLayout;
    private LinearLayout presentLayout;

    private Button applyNowButton;
    private CheckBox timeTypeCheckBox;

    private EditText nameEditText, phoneNumberEditText, qqEditText, districtEditText;

    private TextView tenPublicText;
    TextView guaranteeText;
    private TextView nameText, phoneNumberText, qqText, districtText, timeText, noticeText, presentText,noticeTop,noticeOne,noticeTwo,noticeThree;

    /**
     * Form data shared between submission and fillForm; created on the first valid submit if
     * nothing set it before, then reused so later submits overwrite its fields.
     */
    UserDeviceInfo deviceInfo;

    /**
     * Choices for the house-type picker, and the list fillForm and fillFromCache search to turn a
     * displayed title back into an id; it starts empty and this class does not add to it.
     */
    ArrayList<DefData> decorateTypes = new ArrayList<>();

    /**
     * Holds the id of the chosen house type, which submitApply sends as building_type while the
     * checkbox shows the matching title.
     */
    private SelectedValue selection;

    private DefDataPickerDialog selectPopup;

    View loadView;
    View errorView;
    private Button errorReloadButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before initData, because loadHouseList makes loadView visible at
        // once.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_bebefut);
        initViews();
        initData();
    }

    private void initViews() {
        // 标题、返回键
        titleText = (TextView) findViewById(R.id.title);
        backButton = (ImageButton) findViewById(R.id.back);

        // 相关布局
        nameLayout = (RelativeLayout) findViewById(R.id.name_layout);
        phoneNumberLayout = (RelativeLayout) findViewById(R.id.phone_number_layout);
        qqLayout = (RelativeLayout) findViewById(R.id.qq_layout);
        districtLayout = (RelativeLayout) findViewById(R.id.district_layout);
        timeLayout = (RelativeLayout) findViewById(R.id.time_layout);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        presentLayout = (LinearLayout) findViewById(R.id.present_layout);

        nameEditText = (EditText) findViewById(R.id.name_et);
        qqEditText = (EditText) findViewById(R.id.qq_et);
        districtEditText = (EditText) findViewById(R.id.district_et);
        phoneNumberEditText = (EditText) findViewById(R.id.phone_number_et);
        timeTypeCheckBox = (CheckBox) findViewById(R.id.time_type_cb);

        tenPublicText = (TextView) findViewById(R.id.ten_public_text);
        guaranteeText = (TextView) findViewById(R.id.guarantee_text);
        nameText = (TextView) findViewById(R.id.name_text);
        phoneNumberText = (TextView) findViewById(R.id.phone_number_text);
        qqText = (TextView) findViewById(R.id.qq_text);
        districtText = (TextView) findViewById(R.id.district_text);
        timeText = (TextView) findViewById(R.id.time_text);
        noticeText = (TextView) findViewById(R.id.notice_text);
        presentText = (TextView) findViewById(R.id.present_text);

        noticeTop = (TextView) findViewById(R.id.notice_top);
        noticeOne = (TextView) findViewById(R.id.notice_one);
        noticeTwo = (TextView) findViewById(R.id.notice_two);
        noticeThree = (TextView) findViewById(R.id.notice_three);

        applyNowButton = (Button) findViewById(R.id.apply_now_btn);

        loadView = findViewById(R.id.load);
        errorView = findViewById(R.id.error);
        errorReloadButton = (Button) findViewById(R.id.error_reload);

        // Button, CheckBox and EditText all extend TextView, so they can share one array for the
        // typeface change.
        TextView[] activityTextViews = new TextView[]{titleText, applyNowButton, timeTypeCheckBox, nameEditText, phoneNumberEditText, qqEditText,
                districtEditText, guaranteeText, nameText, phoneNumberText, qqText, districtText, timeText, noticeText, presentText,noticeOne,noticeThree,noticeTop,noticeTwo};

        // 字体设定
        ViewUtils.setSecondaryTypeface(activityTextViews);
        // The QQ row and the bottom block are removed from the layout; the present block uses
        // INVISIBLE, so it stays hidden but keeps its space.
        qqLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        presentLayout.setVisibility(View.INVISIBLE);

        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("申请量房");
        timeText.setText("房屋类型");
        tenPublicText.setText(R.string.ten_free_content);
        tenPublicText.setTextColor(getResources().getColor(R.color.yellow14));
        applyNowButton.setBackgroundResource(R.drawable.apply_now_free_btn_bg);

        applyNowButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        timeTypeCheckBox.setOnClickListener(this);
        errorReloadButton.setOnClickListener(this);
    }

    private void initData() {
        // The holder must exist before any picker or fill method writes selection.value, so it is
        // created ahead of the list request.
        selection = new SelectedValue();
        loadHouseList();
    }

    @Override
    public void finish() {
        // The exit animation is set right after super.finish(), which is when Android applies an
        // overridden pending transition to the closing activity.
        super.finish();
        // 设置右侧滑出动画
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    // 事件响应
    @Override
    public void onClick(View v) {
        // Every click, including back, re-reads all four inputs, so validation and submitApply see
        // the current screen.
        formName = nameEditText.getText().toString().trim();
        phone = phoneNumberEditText.getText().toString().trim();
        community = districtEditText.getText().toString().trim();
        decorateType = timeTypeCheckBox.getText().toString().trim();
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.time_type_cb:
                // The select listener built in showPopup receives selection and writes the chosen
                // id into it.
                showPopup(selectPopup, timeTypeCheckBox, decorateTypes, selection);
                break;
            case R.id.apply_now_btn:
                // Checks run in form order and only the first empty field is reported; for
                // example, with the name filled but phone and community empty, only the phone
                // branch runs.
                if (TextUtils.isEmpty(formName) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(community) || TextUtils.isEmpty(decorateType)) {
                    if (TextUtils.isEmpty(formName)) {
                        Toast.makeText(FreeWeighHouseOneActivity.this, getResources().getString(R.string.tos_name_content), Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(phone)) {
                        // With the phone empty, the validator's message for the raw text is shown
                        // when it returns one; a null result shows nothing.
                        String message = ValidationUtils.checkPhone(this, phoneNumberEditText.getText().toString());
                        if (message != null) {
                            new MessageToast(this, message, Toast.LENGTH_SHORT);
                        }
                    } else if (TextUtils.isEmpty(community)) {
                        Toast.makeText(FreeWeighHouseOneActivity.this, getResources().getString(R.string.tos_district_content), Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(decorateType)) {
                        Toast.makeText(FreeWeighHouseOneActivity.this, getResources().getString(R.string.tos_status_content), Toast.LENGTH_SHORT).show();
                    }
                    // Ends the apply branch after at most one message, so nothing is uploaded
                    // while a field is empty.
                    break;
                }
                // All four fields are present here; the phone is still checked for format, and a
                // non-null message stops the submit.
                String phoneError = ValidationUtils.checkPhone(this, phone);
                if (phoneError != null) {
                    new MessageToast(this, phoneError, Toast.LENGTH_SHORT);
                    break;
                }

                if (deviceInfo == null) {
                    deviceInfo = new UserDeviceInfo();
                }

                deviceInfo.setFormname(formName);
                deviceInfo.setPhone(phone);
                deviceInfo.setCommunity(community);
                // The checkbox title, not the id in selection, is stored as the decorate type.
                deviceInfo.setDecorate_type(decorateType);

                // The form is stored through DeyiUtils. The measure-house create request
                // is built separately, in submitApply.
                DeyiUtils.uploadDeviceInfo(this, deviceInfo, new FreeWeighHouseOneSaveCallback(this), true, false);

                break;
            case R.id.error_reload:
                // The error view is hidden before retrying, so only the loading view shows during
                // the new request.
                errorView.setVisibility(View.GONE);
                loadHouseList();
                break;
        }
    }

    // 填充缓存表单
    final void fillFromCache() {
        // Restores the form from the object stored under PRACTICALFUNCTIONDATA_DATA, read with the
        // type token from FreeWeighHouseOneDataType; a null result leaves the inputs untouched.
        PracticalFunctionData cachedData = (PracticalFunctionData) App.userManager.getObject("PRACTICALFUNCTIONDATA_DATA", new FreeWeighHouseOneDataType(this).getType());
        if (cachedData != null) {
            nameEditText.setText(cachedData.getName());
            phoneNumberEditText.setText(cachedData.getPhone_number());
            districtEditText.setText(cachedData.getDistrict());
            timeTypeCheckBox.setText(cachedData.getBuilding_type());
            // The id lookup searches decorateTypes as it stands at the time of this call.
            selection.value = AppUtil.findIdByTitle(decorateTypes, cachedData.getBuilding_type());
        }
    }

    // 填充表单
    final void fillForm(UserDeviceInfo devInfo) {
        // The argument replaces deviceInfo even when it is null, in which case the next valid
        // submit creates a fresh object.
        deviceInfo = devInfo;
        if (deviceInfo != null) {
            nameEditText.setText(deviceInfo.getFormname());
            phoneNumberEditText.setText(deviceInfo.getPhone());
            districtEditText.setText(deviceInfo.getCommunity());
            timeTypeCheckBox.setText(deviceInfo.getDecorate_type());
            selection.value = AppUtil.findIdByTitle(decorateTypes, deviceInfo.getDecorate_type());
        }
    }

    /**
     * Shows the loading view and starts the list request; the result goes to a callback that
     * receives this activity.
     */
    private void loadHouseList() {
        loadView.setVisibility(View.VISIBLE);

        DeyiUtils.fetchInquiries(this, "https://api.home-service.example/apiv1/measure-house/list",
                new FreeWeighHouseOneListCallback(this)
        );
    }

    final void loadBuildTypes() {
        // Posts an empty parameter set to the build-type list endpoint; the response is handled by
        // a callback built with this activity.
        RequestParams params = new RequestParams();
        BaseApplication.httpUtils.send(
                this,
                HttpRequest.HttpMethod.POST,
                "https://api.home-service.example/apiv1/measure-house/buildTypeList",
                params,
                new FreeWeighHouseOneBuildTypeCallback(this)
        );
    }

    final void submitApply() {
        RequestParams params = new RequestParams();
        // user_uid is added only when a uid is present, so a request without one omits the
        // parameter instead of sending an empty value.
        if (!TextUtils.isEmpty(App.userManager.getUid())) {
            params.addBodyParameter("user_uid", App.userManager.getUid());
        }
        params.addBodyParameter("realname", formName);
        params.addBodyParameter("mobile", phone);
        params.addBodyParameter("community", community);
        // Sends the picker's id; if no type was picked or matched, selection.value is still its
        // default null.
        params.addBodyParameter("building_type", selection.value);
        BaseApplication.httpUtils.send(
                this,
                HttpRequest.HttpMethod.POST,
                "https://api.home-service.example/apiv1/measure-house/create",
                params,
                new FreeWeighHouseOneCreateCallback(this)
        );
    }

    /**
     * Builds a picker when the given reference is null, attaches a dismiss listener and a select
     * listener that gets the checkbox and the selection holder, then shows the picker anchored to
     * the checkbox.
     */
    private void showPopup(DefDataPickerDialog dialog, CheckBox button, List<DefData> items, SelectedValue selectedValue) {
        if (dialog == null) {
            dialog = new DefDataPickerDialog(this, button, items);
            dialog.setOnDismissListener(new FreeWeighHouseOneDismissListener(this, button));
            dialog.setOnItemSelectListener(new FreeWeighHouseOneSelectListener(this, button, selectedValue));
        }
        dialog.show(button);
    }

    /**
     * Mutable holder passed to the select listener so the chosen id can be written back and later
     * read by submitApply; the private constructor leaves creation to the enclosing activity.
     */
    class SelectedValue {
        public String value;

        private SelectedValue() {}
    }

}
