/*
 * Third step of project creation: it collects a community name, an area and three drop-down
 * choices (house type, style, build type), restores them from a cached InquiresData, and passes
 * the chosen ids to CreateProjectActivity.createContract once every field is filled. Each
 * drop-down CheckBox click sets a matching flag. If the soft keyboard is up, that click only hides
 * it, and the following layout resize posts a message whose handler opens the popup for the
 * flagged CheckBox. The same flags, read in the order style, house type, build type, send a popup
 * pick to the right CheckBox and SelectedValue, and onDismiss clears the first flag found set.
 * setInquiryOptions must come after view creation, since it fills views built in initViews.
 */
package com.mivara.deyijia.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.CreateProjectActivity;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.data.DefData;
import com.mivara.deyijia.data.InquiresData;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.DropDownPopupWindow;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.ResizeLinearLayout;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CreateProjectStep3Fragment extends BaseFragment implements View.OnClickListener,
        PopupWindow.OnDismissListener, DropDownPopupWindow.ItemSelectListener {

    /**
     * Host that receives the finished form; newInstance sets it, or onCreate takes it from
     * getActivity.
     */
    private CreateProjectActivity activity;

    private TextView districtText;
    private EditText communityEt;
    private TextView houseTypeText;
    private CheckBox houseTypeCb;
    private TextView areaText;
    private EditText areaEt;
    private TextView styleText;
    private CheckBox styleTypeCb;
    private TextView typeText;
    private CheckBox typeCb;
    /**
     * Tracked from layout resizes, not read from the input method: true after the root shrank,
     * false after it grew or kept its height.
     */
    private boolean keyboardVisible = false;
    private Button nextButton;

    /**
     * Record which drop-down asked for a popup. A click sets one, onDismiss clears one, and the
     * keyboard handler and onItemSelected read them.
     */
    private boolean houseTypeChecked;
    private boolean styleChecked;
    private boolean typeChecked;

    private LayoutInflater inflater;

    private View rootView;
    private View scrollView;

    /**
     * Each holds the id of its current choice, while the matching CheckBox text holds the title
     * shown to the user.
     */
    private SelectedValue styleSelection;
    private SelectedValue houseTypeSelection;
    private SelectedValue typeSelection;

    /**
     * Option lists given by setInquiryOptions and passed to each popup as its data; null until
     * that call.
     */
    private ArrayList<DefData> styleList;
    private ArrayList<DefData> houseTypeList;
    private ArrayList<DefData> typeList;
    private DropDownPopupWindow selectionPopup;

    private ResizeLinearLayout resizeLayout;

    // Create image and text info
    private View spareView;
    private ImageView imageView;
    private TextView infoText;

    /**
     * Receives what 1 messages from the resize listener, where arg1 1 means the root grew or kept
     * its height (keyboard hidden) and 2 means it shrank. A drop-down click that only hid the
     * keyboard gets its popup here, opened for each flag still set once the layout has settled.
     */
    private Handler keyboardHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                int keyBoardStatus = msg.arg1;
                if (keyBoardStatus == 1) {
                    keyboardVisible = false;

                    if (houseTypeChecked) {
                        showSelectionPopup(selectionPopup, houseTypeCb, houseTypeList, houseTypeSelection);
                    }
                    if (styleChecked) {
                        showSelectionPopup(selectionPopup, styleTypeCb, styleList, styleSelection);
                    }
                    if (typeChecked) {
                        showSelectionPopup(selectionPopup, typeCb, typeList, typeSelection);
                    }
                } else {
                    keyboardVisible = true;
                }
            }
            return true;
        }

    });

    /**
     * 初始化控件
     */
    private void initViews() {
        imageView = (ImageView) rootView.findViewById(R.id.image);
        infoText = (TextView) rootView.findViewById(R.id.text_info);
        imageView.setImageResource(R.drawable.ic_create_three);
        infoText.setText(R.string.create_three_str);
        scrollView = rootView.findViewById(R.id.scroll_view);
        resizeLayout = (ResizeLinearLayout) rootView.findViewById(R.id.create_parent);
        districtText = (TextView) rootView.findViewById(R.id.district_text);
        communityEt = (EditText) rootView.findViewById(R.id.district_name_et);
        houseTypeText = (TextView) rootView.findViewById(R.id.house_type_text);
        houseTypeCb = (CheckBox) rootView.findViewById(R.id.house_type_cb);
        areaText = (TextView) rootView.findViewById(R.id.area_text);
        areaEt = (EditText) rootView.findViewById(R.id.area_et);
        styleText = (TextView) rootView.findViewById(R.id.style_text);
        styleTypeCb = (CheckBox) rootView.findViewById(R.id.style_type_cb);
        typeText = (TextView) rootView.findViewById(R.id.type_text);
        typeCb = (CheckBox) rootView.findViewById(R.id.type_cb);
        nextButton = (Button) rootView.findViewById(R.id.create_next);
        ViewUtils.setSecondaryTypeface(new TextView[]{infoText, districtText, communityEt,
                houseTypeText, houseTypeCb, areaText, areaEt, styleText, styleTypeCb, typeText, typeCb,
                nextButton});
        nextButton.setOnClickListener(this);
        houseTypeCb.setOnClickListener(this);
        styleTypeCb.setOnClickListener(this);
        typeCb.setOnClickListener(this);

        // Returning false lets the scroll view still handle the touch, so closing the keyboard is
        // only a side effect of scrolling.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (keyboardVisible) {
                    hideKeyboard();
                }
                return false;
            }
        });

        resizeLayout.setOnResizeListener(new ResizeLinearLayout.OnResizeListener() {
            @Override
            public void onResize(final int w, int h, int oldw, int oldh) {
                // 2: keyboard shown, 1: keyboard hidden
                int change;
                // Example: a height change from 1800 to 1000 gives 2 (keyboard shown); from 1000
                // back to 1800, or no change at all, gives 1.
                if (h < oldh) {
                    change = 2;
                } else {
                    change = 1;
                }

                // Sending through the handler queues the work to run after this resize callback
                // returns, instead of acting in the middle of layout.
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = change;
                keyboardHandler.sendMessage(msg);
            }
        });

        // Created here so restoreInquiry and onItemSelected have objects to write ids into.
        styleSelection = new SelectedValue();
        houseTypeSelection = new SelectedValue();
        typeSelection = new SelectedValue();
    }

    /**
     * 从缓存中获取选项，恢复界面
     */
    private void restoreInquiry() {
        // Reads the inquiry cached under the key InquiresData. Only non-empty fields overwrite the
        // form, and each drop-down shows the stored title while its SelectedValue keeps the stored
        // id.
        InquiresData inquires = (InquiresData) App.userManager.getObject("InquiresData",
                new TypeToken<InquiresData>() {
                }.getType());
        if (inquires != null) {
            String community = inquires.getCommunity();
            String house_type_id = inquires.getHouse_type_id();
            String house_area = inquires.getHouse_area();
            String house_style_id = inquires.getHouse_style_id();
            String house_build_type = inquires.getHouse_build_type();
            if (!TextUtils.isEmpty(community)) {
                communityEt.setText(community);
            }
            if (!TextUtils.isEmpty(house_type_id)) {
                houseTypeCb.setText(inquires.getHouse_type_id_title());
                houseTypeSelection.value = house_type_id;
            }
            if (!TextUtils.isEmpty(house_area)) {
                areaEt.setText(house_area);
            }
            if (!TextUtils.isEmpty(house_style_id)) {
                styleTypeCb.setText(inquires.getHouse_style_id_title());
                styleSelection.value = house_style_id;
            }
            if (!TextUtils.isEmpty(house_build_type)) {
                typeCb.setText(inquires.getHouse_build_type_title());
                typeSelection.value = house_build_type;
            }
        }
    }

    /**
     * The activity is kept in a field, not in the arguments, so an instance recreated by the
     * system takes it from its host in onCreate.
     */
    public static CreateProjectStep3Fragment newInstance(CreateProjectActivity activity) {
        CreateProjectStep3Fragment f = new CreateProjectStep3Fragment();
        f.activity = activity;
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    /**
     * Opens the drop-down under checkBox with data, with this fragment as both item-select and
     * dismiss listener. Because popup is a parameter, a window built here lives only in this call
     * and is not stored in the caller's field.
     */
    private void showSelectionPopup(DropDownPopupWindow popup,
            CheckBox checkBox, List<DefData> data,
            SelectedValue selection) {
        if (popup == null) {
            popup = new DropDownPopupWindow(getActivity(), checkBox, data, this,
                    CreateProjectStep3Fragment.this);
        }
        popup.showDropDown(checkBox);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An instance rebuilt by the system skips newInstance, so activity is still null at this
        // point.
        if (activity == null) {
            activity = (CreateProjectActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view tree is built once and reused when the view is re-created. Detaching it from a
        // former parent lets it be returned again without the framework rejecting a child that
        // already has a parent.
        if (rootView == null) {
            this.inflater = inflater;
            rootView = inflater.inflate(R.layout.fragment_create_pro3, null);
            initViews();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onItemSelected(DefData defData) {
        // Flags are checked in the order style, house type, build type, and with no flag set the
        // pick goes to build type. Example: after a click on the style CheckBox, styleChecked is
        // true, so the pick's title goes on styleTypeCb and its id into styleSelection.
        if (styleChecked) {
            styleTypeCb.setText(defData.getTitle());
            styleSelection.value = defData.getId();
        } else if (houseTypeChecked) {
            houseTypeCb.setText(defData.getTitle());
            houseTypeSelection.value = defData.getId();
        } else {
            typeCb.setText(defData.getTitle());
            typeSelection.value = defData.getId();
        }
    }

    /**
     * restoreInquiry writes into views and SelectedValue objects created in initViews, so
     * onCreateView must have run before this call.
     */
    public void setInquiryOptions(ArrayList<DefData> styles, ArrayList<DefData> houseTypes,
            ArrayList<DefData> types) {
        styleList = styles;
        houseTypeList = houseTypes;
        typeList = types;
        restoreInquiry();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.house_type_cb:
                // The flag is set before the keyboard check so the resize handler knows which
                // popup to open once the keyboard is gone.
                houseTypeChecked = true;
                if (keyboardVisible) {
                    hideKeyboard();
                } else {
                    showSelectionPopup(selectionPopup, houseTypeCb, houseTypeList,
                            houseTypeSelection);
                }
                break;
            case R.id.style_type_cb:
                styleChecked = true;
                if (keyboardVisible) {
                    hideKeyboard();
                } else {
                    showSelectionPopup(selectionPopup, styleTypeCb, styleList,
                            styleSelection);
                }
                break;
            case R.id.type_cb:
                typeChecked = true;
                if (keyboardVisible) {
                    hideKeyboard();
                } else {
                    showSelectionPopup(selectionPopup, typeCb, typeList, typeSelection);
                }
                break;
            case R.id.create_next:
                // Validation reads the visible texts, but the ids sent come from the SelectedValue
                // holders, which restoreInquiry and onItemSelected fill together with those texts.
                String community = communityEt.getText().toString();
                String houseTypeText = houseTypeCb.getText().toString();
                String area = areaEt.getText().toString();
                String styleText = styleTypeCb.getText().toString();
                String typeText = typeCb.getText().toString();
                if (TextUtils.isEmpty(community) || TextUtils.isEmpty(area) || TextUtils.isEmpty(styleText) ||
                        TextUtils.isEmpty(houseTypeText) || TextUtils.isEmpty(typeText)) {
                    // Any empty field shows a toast and nothing is sent to the activity.
                    new MessageToast(getActivity(), "请正确填写！", Toast.LENGTH_SHORT);
                } else {
                    activity.createContract(community, houseTypeSelection.value, area, styleSelection.value,
                            typeSelection.value);
                }
                break;
        }
    }

    @Override
    public void onDismiss() {
        // Clears only the first flag set, in the same order as onItemSelected, and unchecks that
        // CheckBox so its checked look follows the popup.
        if (styleChecked) {
            styleChecked = false;
            styleTypeCb.setChecked(false);
        } else if (houseTypeChecked) {
            houseTypeChecked = false;
            houseTypeCb.setChecked(false);
        } else {
            typeChecked = false;
            typeCb.setChecked(false);
        }
    }

    /**
     * Mutable holder, so that each drop-down has one shared object that restoreInquiry and
     * onItemSelected update in place.
     */
    private class SelectedValue {
        public String value;
    }
}
