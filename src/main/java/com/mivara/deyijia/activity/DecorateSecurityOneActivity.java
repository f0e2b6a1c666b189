/*
 * Runs the first step of applying for decoration protection, collecting name, phone, community and
 * house type, checking them, and passing them on. On start it shows the loading view and posts a
 * guarantee-list request. The request and picker callbacks are built with this activity, and the
 * package-private final methods (fillForm, fillFromCache, loadBuildTypes, submitApply) are not
 * called from inside the class. On a valid apply, onClick copies the inputs into a UserDeviceInfo
 * and uploads it with DeviceInfoSubmitCallback, and submitApply sends the same fields plus the
 * chosen house type id. That id lives in a SelectedValue holder that is handed to the picker's
 * selection listener and is also set by the form fillers.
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
import com.mivara.deyijia.util.ValidationUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.DefDataPickerDialog;
import com.mivara.deyijia.widget.MessageToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请装修保障第一步
 * */
public class DecorateSecurityOneActivity extends BaseActivity implements View.OnClickListener {

    /** 返回按钮 */
    private ImageButton backButton;
    /** 标题 */
    private TextView titleText;
    /** 姓名父layout */
    private RelativeLayout nameLayout;
    /** 联系电话父layout */
    private RelativeLayout phoneLayout;
    /** QQ父布局 */
    private RelativeLayout qqLayout;
    /** 小区区域 */
    private RelativeLayout districtLayout;
    /** 时间 */
    private RelativeLayout timeLayout;
    /** 立即申请 */
    private Button applyButton;
    /** 底部布局 */
    private RelativeLayout bottomLayout;
    /** 礼物布局 */
    private LinearLayout presentLayout;
    /** 提示1 */
    private TextView noticeText;
    /**提示框 */
    private TextView noticeTop;
    private TextView noticeOne;
    private TextView noticeTwo;
    private TextView noticeThree;
    /** 姓名 */
    private EditText nameEdit;
    /** 电话号码 */
    private EditText phoneEdit;
    /** QQ */
    private EditText qqEdit;
    /**小区区域 */
    private EditText districtEdit;
    /** 时间 */
    private CheckBox timeTypeBox;
    /** 10元免费测量 */
    private TextView tenPublicText;
    /** 装修保障 */
    TextView guaranteeText;
    /** 姓名 */
    private TextView nameText;
    /** 电话 */
    private TextView phoneText;
    /** QQ */
    private  TextView qqText;
    /** 小区区域 */
    private TextView districtText;
    /** 时间*/
    private TextView timeText;
    /** 礼物 */
    private TextView presentText;

    private DefDataPickerDialog pickerDialog;

    /**
     * Loading overlay, made visible by loadGuaranteeList and submitApply before their requests go
     * out.
     */
    View loadView;
    /**
     * Error view; the reload button hides it and asks for the guarantee list again.
     */
    View errorView;
    private Button reloadButton;

    /** 用户信息 */
    String formName;
    /**
     * formName, community, phoneNumber and houseType are overwritten from the inputs at the top of
     * every onClick, so they hold the text as of the latest click; submitApply sends the first
     * three.
     */
    String community;
    String phoneNumber;
    String houseType;

    /**
     * Created on the first valid apply while still null, or replaced by fillForm; later applies
     * update the same object.
     */
    UserDeviceInfo deviceInfo;
    /**
     * Holds the id of the chosen house type. The picker's selection listener receives it, fillForm
     * and fillFromCache write it, and submitApply sends it as building_type.
     */
    private SelectedValue selectedValue;

    /**
     * Title and id entries used to map a house type title back to its id in fillForm and
     * fillFromCache; starts empty.
     */
    ArrayList<DefData> defDataList = new ArrayList<DefData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_bebefut);

        // initViews must run before initData, because loadGuaranteeList shows loadView, which is
        // only looked up in initViews.
        initViews();
        initData();
    }

    private void initViews(){
        titleText = (TextView) findViewById(R.id.title);
        backButton = (ImageButton) findViewById(R.id.back);

        nameLayout = (RelativeLayout) findViewById(R.id.name_layout);
        phoneLayout = (RelativeLayout) findViewById(R.id.phone_number_layout);
        qqLayout = (RelativeLayout) findViewById(R.id.qq_layout);
        districtLayout = (RelativeLayout) findViewById(R.id.district_layout);
        timeLayout = (RelativeLayout) findViewById(R.id.time_layout);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        presentLayout = (LinearLayout) findViewById(R.id.present_layout);

        nameEdit = (EditText) findViewById(R.id.name_et);
        qqEdit = (EditText) findViewById(R.id.qq_et);
        districtEdit = (EditText) findViewById(R.id.district_et);
        phoneEdit = (EditText) findViewById(R.id.phone_number_et);
        timeTypeBox = (CheckBox) findViewById(R.id.time_type_cb);
        tenPublicText = (TextView) findViewById(R.id.ten_public_text);
        guaranteeText = (TextView) findViewById(R.id.guarantee_text);
        nameText = (TextView) findViewById(R.id.name_text);
        phoneText = (TextView) findViewById(R.id.phone_number_text);
        qqText = (TextView) findViewById(R.id.qq_text);
        districtText = (TextView) findViewById(R.id.district_text);
        timeText = (TextView) findViewById(R.id.time_text);
        noticeText = (TextView) findViewById(R.id.notice_text);
        presentText = (TextView) findViewById(R.id.present_text);
        noticeTop = (TextView) findViewById(R.id.notice_top);
        noticeOne = (TextView) findViewById(R.id.notice_one);
        noticeTwo = (TextView) findViewById(R.id.notice_two);
        noticeThree = (TextView) findViewById(R.id.notice_three);
        applyButton = (Button) findViewById(R.id.apply_now_btn);
        loadView = findViewById(R.id.load);
        errorView = findViewById(R.id.error);
        reloadButton = (Button) findViewById(R.id.error_reload);

        ViewUtils.setSecondaryTypeface(new TextView[]{
                titleText, applyButton,
                timeTypeBox, nameEdit,
                phoneEdit, qqEdit, districtEdit,
                guaranteeText, nameText, phoneText,
                qqText, districtText, timeText,
                noticeText, presentText, noticeOne, noticeThree, noticeTop, noticeTwo});

        // The QQ row and bottom area are removed from the flow, while the present row is hidden
        // but keeps its space, as INVISIBLE does.
        qqLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        presentLayout.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("申请装修保障");
        // The layout's time row is relabelled as the house type, and its check box text is what
        // onClick reads as houseType.
        timeText.setText(R.string.str_house_type);
        tenPublicText.setText(R.string.ten_free_content);
        tenPublicText.setTextColor(getResources().getColor(R.color.blue4));
        applyButton.setBackgroundResource(R.drawable.apply_now_security_btn_bg);
        // All four clickable views share onClick, which dispatches on the view id.
        applyButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        timeTypeBox.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish call, including the back button, and replaces the exit animation
        // with a slide to the right.
        overridePendingTransition(R.anim.no_ani,R.anim.slide_out_to_right);
    }
        private void initData(){
            // The holder has to exist before fillForm or fillFromCache run, since both write into
            // its value.
            selectedValue = new SelectedValue();
            loadGuaranteeList();
        }

    @Override
    public void onClick(View v) {
        // The inputs are read before the switch on every click, even for back or reload, so the
        // fields always carry the latest text.
        formName = nameEdit.getText().toString().trim();
        phoneNumber = phoneEdit.getText().toString().trim();
        community = districtEdit.getText().toString().trim();
        // The house type is taken from the check box label, not from the id in selectedValue.
        houseType = timeTypeBox.getText().toString().trim();

        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.time_type_cb:
                showPicker(pickerDialog, timeTypeBox, defDataList, selectedValue);
                break;
            case R.id.apply_now_btn:
                // All four must be non-empty. For example, name, phone and community filled but an
                // empty house type label falls to the else branch and shows the house type toast.
                if (!TextUtils.isEmpty(formName) && !TextUtils.isEmpty(phoneNumber)
                        && !TextUtils.isEmpty(community) && !TextUtils.isEmpty(houseType)) {
                    // checkPhone returns an error message or null. This break leaves the whole
                    // switch, so nothing is uploaded when the number fails.
                    String phoneError = ValidationUtils.checkPhone(this, phoneNumber);
                    if (phoneError != null){
                        new MessageToast(this, phoneError, Toast.LENGTH_SHORT);
                        break;
                    }
                    if (deviceInfo == null) {
                        deviceInfo = new UserDeviceInfo();
                    }
                    deviceInfo.setFormname(formName);
                    deviceInfo.setPhone(phoneNumber);
                    deviceInfo.setCommunity(community);
                    deviceInfo.setHouse_type(houseType);
                    // The upload goes out only after every field is present and the phone check
                    // passes; DeviceInfoSubmitCallback gets this activity.
                    DeyiUtils.uploadDeviceInfo(this, deviceInfo, new DeviceInfoSubmitCallback(this), true, false);
                }else{
                    // Only the first missing field, in the order name, phone, community, house
                    // type, produces a message.
                    if (TextUtils.isEmpty(formName)){
                        Toast.makeText(this, getResources().getString(R.string.tos_name_content), Toast.LENGTH_SHORT).show();
                    }else if (TextUtils.isEmpty(phoneNumber)){
                        // The message comes from ValidationUtils and is shown only when it
                        // returns one.
                        String userPhone = ValidationUtils.checkPhone(this, phoneEdit.getText().toString());
                        if (userPhone != null){
                            new MessageToast(this, userPhone, Toast.LENGTH_SHORT);
                        }
                    }else if (TextUtils.isEmpty(community)){
                        Toast.makeText(this, getResources().getString(R.string.tos_district_content), Toast.LENGTH_SHORT).show();
                    }else if (TextUtils.isEmpty(houseType)){
                        Toast.makeText(this, getResources().getString(R.string.tos_status_content), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case  R.id.error_reload:
                errorView.setVisibility(View.GONE);
                loadGuaranteeList();
                break;
            default:
                break;
        }
    }

    /** 填充表单 */
    final void fillForm(UserDeviceInfo userDeviceInfo) {
        // Stored even when null, so a later apply then builds a fresh UserDeviceInfo.
        deviceInfo = userDeviceInfo;
        if (deviceInfo != null) {
            nameEdit.setText(deviceInfo.getFormname());
            phoneEdit.setText(deviceInfo.getPhone());
            districtEdit.setText(deviceInfo.getCommunity());
            // The check box shows the decoration type title, and its id is looked up in
            // defDataList, so the id depends on what that list holds when this runs.
            timeTypeBox.setText(deviceInfo.getDecorate_type());

            selectedValue.value = AppUtil.findIdByTitle(defDataList, deviceInfo.getDecorate_type());
        }
    }

    /** 填充表单缓存*/
    final void fillFromCache(){
        // Read under a fixed key with the type from PracticalDataTypeProvider; a null result
        // leaves the form unchanged.
        PracticalFunctionData cache = (PracticalFunctionData) App.userManager.getObject("PRACTICALFUNCTIONDATA_DATA",
                new PracticalDataTypeProvider(this).getType());
        if (cache != null) {
            nameEdit.setText(cache.getName());
            phoneEdit.setText(cache.getPhone_number());
            districtEdit.setText(cache.getDistrict());
            timeTypeBox.setText(cache.getBuilding_type());

            // The cached building type title is mapped back to an id through defDataList, as in
            // fillForm.
            selectedValue.value = AppUtil.findIdByTitle(defDataList, cache.getBuilding_type());
        }
    }
        /** 装修保障列表*/
        private void loadGuaranteeList(){
            // rpp and page are both 1, asking for a single entry from the first page;
            // GuaranteeListCallback handles the reply.
            loadView.setVisibility(View.VISIBLE);
            final RequestParams params = new RequestParams();
            params.addBodyParameter("rpp", "1");
            params.addBodyParameter("page", "1");
            BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.example/apiv1/decoration-guarantee/list", params, new GuaranteeListCallback(this));
        }

        /** 建筑类型列表*/
        final void loadBuildTypes(){
            final RequestParams params = new RequestParams();
            // Sends no body parameters; BuildTypeListCallback receives the reply.
            BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.example/apiv1/measure-house/buildTypeList", params, new BuildTypeListCallback(this));
        }

        /** 申请装修保障*/
        final void submitApply(){
            loadView.setVisibility(View.VISIBLE);
            RequestParams params = new RequestParams();
            // user_uid is added only when the user manager holds a non-empty uid; otherwise the
            // request omits it.
            if (!TextUtils.isEmpty(App.userManager.getUid())){
                params.addBodyParameter("user_uid", App.userManager.getUid());
            }

            params.addBodyParameter("realname", this.formName);
            params.addBodyParameter("mobile", this.phoneNumber);
            params.addBodyParameter("community", this.community);
            // building_type carries the id from selectedValue, not the label that onClick read
            // into houseType.
            params.addBodyParameter("building_type", this.selectedValue.value);

            BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.example/apiv1/decoration-guarantee/create", params, new GuaranteeCreateCallback(this));
        }

        private void showPicker(DefDataPickerDialog picker, CheckBox editText, List<DefData> dataList,
                                SelectedValue selectedValue){
            // A new dialog over dataList is built when the picker argument is null, and it is
            // shown anchored to the check box. The dismiss listener gets the check box, and the
            // selection listener also gets the holder.
            if (picker == null){
                picker = new DefDataPickerDialog(this, editText, dataList);
                picker.setOnDismissListener(new PickerDismissListener(this, editText));
                picker.setOnSelectListener(new PickerSelectionListener(this, editText, selectedValue));
            }
            picker.show(editText);
        }

    /**
     * Mutable holder that can be handed to a listener and read later; value is null until
     * something sets it. The class is non-static, and its private constructor is still reachable
     * from the enclosing activity.
     */
    class SelectedValue {

        public String value;

        private SelectedValue() {}
    }


}
