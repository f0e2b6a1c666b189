/*
 * Collects and submits a house-information inquiry: name, mobile number, location, community,
 * floor area, house type, budget, style, planned date and one floor-plan image. On create it asks
 * DeyiUtils for an inquiry record. It then loads three option lists one after another over HTTP
 * and finally copies the record into the form. Text watchers, dropdown popups, the date picker and
 * the photo and province screens all write into that same InquiresData object. Saving validates
 * the form, uploads a locally picked image first if there is one, then posts every field; on
 * success a summary can be handed back to the caller through finish().
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import com.mivara.deyijia.data.PhotoChooseData;
import com.mivara.deyijia.data.out.DataPhotoView;
import com.mivara.deyijia.data.out.DataUserInfoSubmit;
import com.mivara.deyijia.fragment.DatePickerFragment;
import com.mivara.deyijia.util.AppLog;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.ImageCompressor;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.util.ImageSaver;
import com.mivara.deyijia.util.ValidationUtils;
import com.mivara.deyijia.widget.DropDownPopupWindow;
import com.mivara.deyijia.widget.InputWatcher;
import com.mivara.deyijia.widget.LoadingDialog;
import com.mivara.deyijia.widget.MessageToast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Also the click listener for every tappable view registered in initViews, and the listener of the
 * DatePickerFragment created there, so onDateSelected and onDismiss are called back by that
 * picker.
 */
public class InformationActivity extends BaseActivity implements View.OnClickListener, DatePickerFragment.DatePickerListener {

    /**
     * Intent extra key for the screen title, read in initViews; an empty or missing value falls
     * back to the default string.
     */
    public static final String TITLE_TEXT_KEY = "title_text";
    private TextView titleView;
    /**
     * Caller-supplied options read from the "DataUserInfoSubmit_data" extra; submitInquiry and
     * parseResponse read it unconditionally, so the starting intent must carry it.
     */
    private DataUserInfoSubmit submitData;
    private TextView submitView;
    private ImageButton backButton;
    private CheckBox planTimeCheck;
    private Button modifyButton, freeDesignSubmitButton;
    private ImageView houseImageView;
    private EditText communityNameEdit;
    private CheckBox houseTypeCheck;
    private CheckBox budgetCheck;
    private EditText areaEdit;
    private CheckBox styleCheck;
    private TextView communityAreaView;
    private TextView areaUnitView;
    private DisplayImageOptions imageOptions;
    private ArrayList<DefData> houseTypeList;
    private ArrayList<DefData> budgetList;
    private ArrayList<DefData> styleList;
    private DropDownPopupWindow houseTypePopup;
    private DropDownPopupWindow budgetPopup;
    private DropDownPopupWindow stylePopup;
    private DropDownPopupWindow extraPopup;
    private String pendingFieldValue;
    private DatePickerFragment timePickerHelper;
    private boolean timePickerShowing;
    private TextView mobileTagView;
    private LoadingDialog loadingDialog;
    private TextView realNameTagView;

    /**
     * Holds either a local file path from the photo chooser or a web address. The save branch of
     * onClick and fillFormFromInquiry branch on ImageSaver.isWebUrl to tell the two apart, and the
     * upload callback replaces a local path with the returned url.
     */
    private String imageUrl;
    /**
     * The single record that every edit writes into; fetchInquiry replaces a null result with an
     * empty InquiresData, so it is non-null once that callback has run.
     */
    private InquiresData inquiry;
    /**
     * Copies of the location parts, kept in step with inquiry by fillFormFromInquiry and by the
     * province-screen result.
     */
    private String province;
    private String city;
    private String region;
    private EditText mobileEdit;
    private EditText realNameEdit;

    private InputWatcher realNameWatcher;
    private InputWatcher mobileWatcher;
    private InputWatcher communityWatcher;
    private InputWatcher areaWatcher;
    private TextView noImageTipView;
    private View loadingView;

    /**
     * One holder per dropdown, recording the id behind the title shown in its check box; set both
     * when prefilling and when the user picks an item.
     */
    private SelectionHolder budgetHolder;
    private SelectionHolder styleHolder;
    private SelectionHolder houseTypeHolder;
    /**
     * Has two entries when set: the summary sentence built in parseResponse and the image address.
     * finish() returns it under "data" only when it is non-null.
     */
    protected String[] resultImages;

    /**
     * Runs once, at the end of the option-list chain, whatever each request's outcome. It hides
     * the loading view before the null check, so the spinner goes away even without a record. Each
     * field is overwritten only by a non-empty value, so layout defaults stay otherwise.
     */
    private void fillFormFromInquiry() {
        System.out.println("loadHomeDataNew 27");
        loadingView.setVisibility(View.GONE);
        if (inquiry == null) {
            return;
        }
        String real_name = inquiry.getReal_name();
        if (!TextUtils.isEmpty(real_name)) {
            realNameEdit.setText(real_name);
        }
        String mobile = inquiry.getMobile();
        if (!TextUtils.isEmpty(mobile)) {
            mobileEdit.setText(mobile);
        }

        province = inquiry.getProvince();
        city = inquiry.getCity();
        region = inquiry.getRegion();

        // The parts are joined without separators and repeats are collapsed. Province, city and
        // region all "A" give "A"; province "A", city "A", region "B" give "AB". Otherwise all
        // three are joined, so province "A", city "B", region "B" give "ABB".
        if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(region)) {
            StringBuffer sb = new StringBuffer();

            if (province.equals(city) && city.equals(region)) {
                sb.append(province);
            } else if (province.equals(city)) {
                sb.append(city).append(region);
            } else {
                sb.append(province).append(city).append(region);
            }

            communityAreaView.setText(sb);
        }

        String community = inquiry.getCommunity();
        if (!TextUtils.isEmpty(community)) {
            communityNameEdit.setText(community);
        }

        String area = inquiry.getHouse_area();
        if (!TextUtils.isEmpty(area)) {
            // The stored area may carry the "平米" suffix, so "90平米" becomes "90"; parseResponse
            // appends the suffix again when building the summary.
            areaEdit.setText(area.replaceAll("平米", ""));
        }

        // For each dropdown, only a non-empty id triggers prefill. The visible text comes from the
        // matching title field, while the id goes into the holder.
        String house_type_id = inquiry.getHouse_type_id();
        if (!TextUtils.isEmpty(house_type_id)) {
            houseTypeCheck.setText(inquiry.getHouse_type_id_title());
            houseTypeHolder.selectedId = house_type_id;
        }

        String budget_id = inquiry.getInquires_budget();
        if (!TextUtils.isEmpty(budget_id)) {
            budgetCheck.setText(inquiry.getInquires_budget_title());
            budgetHolder.selectedId = budget_id;
        }

        String style_id = inquiry.getHouse_style_id();
        if (!TextUtils.isEmpty(style_id)) {
            styleCheck.setText(inquiry.getHouse_style_id_title());
            styleHolder.selectedId = style_id;
        }

        String house_finish_date = inquiry.getHouse_finish_date();
        if (!TextUtils.isEmpty(house_finish_date)) {
            planTimeCheck.setText(house_finish_date);
        }

        // A stored image address replaces imageUrl; otherwise the value already held, possibly
        // null, is what gets displayed.
        String images = inquiry.getImages();
        if (!TextUtils.isEmpty(images)) {
            imageUrl = images;
        }


        // The last argument is true for anything that is not a web address, including a local path
        // and an empty value, and false for a web address.
        if (!ImageSaver.isWebUrl(imageUrl)) {
            ImageLoader2.displayImage(houseImageView, imageUrl,
                    houseImageView.getLayoutParams().width, imageOptions, true);
        } else {
            ImageLoader2.displayImage(houseImageView, imageUrl,
                    houseImageView.getLayoutParams().width, imageOptions, false);
        }

        // The no-image tip shows exactly when there is no image address to display.
        if (TextUtils.isEmpty(imageUrl)) {
            noImageTipView.setVisibility(View.VISIBLE);
        } else {
            noImageTipView.setVisibility(View.GONE);
        }

    }


    /**
     * Hands the current inquiry to all four text watchers. fetchInquiry calls this right after
     * assigning inquiry, so the watchers are given the same object that submitInquiry later reads.
     */
    private void bindInquiryToWatchers() {
        realNameWatcher.bind(inquiry);
        mobileWatcher.bind(inquiry);
        communityWatcher.bind(inquiry);
        areaWatcher.bind(inquiry);
    }

    /**
     * Looks up views, creates the helpers the rest of the class relies on (date picker, text
     * watchers, selection holders, image options) and registers click listeners. Must run before
     * loadData, because the load chain and fillFormFromInquiry use these fields.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        submitView = (TextView) findViewById(R.id.save);
        backButton = (ImageButton) findViewById(R.id.title_back_button);
        loadingView = findViewById(R.id.loading_view);
        communityAreaView = (TextView) findViewById(R.id.community_area);
        communityNameEdit = (EditText) findViewById(R.id.community_name);
        areaEdit = (EditText) findViewById(R.id.area_edit);
        areaUnitView = (TextView) findViewById(R.id.area_unit);
        mobileTagView = (TextView) findViewById(R.id.mobile_tag);
        realNameTagView = (TextView) findViewById(R.id.real_name_tag);
        mobileEdit = (EditText) findViewById(R.id.mobile_tv);
        realNameEdit = (EditText) findViewById(R.id.real_name_tv);
        houseTypeCheck = (CheckBox) findViewById(R.id.house_edit);
        budgetCheck = (CheckBox) findViewById(R.id.cost_edit);
        styleCheck = (CheckBox) findViewById(R.id.style_edit);
        planTimeCheck = (CheckBox) findViewById(R.id.plan_time);
        houseImageView = (ImageView) findViewById(R.id.hxschuan);

        modifyButton = (Button) findViewById(R.id.modification);
        freeDesignSubmitButton = (Button) findViewById(R.id.free_design_submit);
        // Submission goes through the title bar's save view, handled in onClick, not through this
        // button.
        freeDesignSubmitButton.setVisibility(View.GONE);
        noImageTipView = (TextView) findViewById(R.id.djschxt);

        timePickerHelper = DatePickerFragment.newInstance(this);


        // Each watcher is built with a distinct index and attached to one edit text; each is bound
        // to the inquiry later, in bindInquiryToWatchers.
        communityWatcher = new InputWatcher(2);
        areaWatcher = new InputWatcher(3);

        communityNameEdit.addTextChangedListener(communityWatcher);
        areaEdit.addTextChangedListener(areaWatcher);

        realNameWatcher = new InputWatcher(0);
        mobileWatcher = new InputWatcher(1);

        realNameEdit.addTextChangedListener(realNameWatcher);
        mobileEdit.addTextChangedListener(mobileWatcher);


        styleHolder = new SelectionHolder();
        budgetHolder = new SelectionHolder();
        houseTypeHolder = new SelectionHolder();
        // Loading, empty-address and failed loads all show the same upload placeholder drawable;
        // images are cached in memory and on disk, and EXIF orientation is taken into account.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).showImageOnLoading(R.drawable.btn_uploading_bg)
                .showImageForEmptyUri(R.drawable.btn_uploading_bg).considerExifParams(true)
                .showImageOnFail(R.drawable.btn_uploading_bg).cacheOnDisk(true).build();


        ViewUtils.setSecondaryTypeface(
                freeDesignSubmitButton,
                realNameTagView,
                mobileTagView,
                planTimeCheck,
                modifyButton,
                freeDesignSubmitButton,
                titleView,
                submitView,
                communityAreaView,
                houseTypeCheck,
                budgetCheck,
                styleCheck,
                communityNameEdit,
                areaEdit,
                areaUnitView,
                null,
                null, null, null,
                mobileEdit,
                realNameEdit, null, null, null);

        String title = getIntent().getStringExtra(TITLE_TEXT_KEY);

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText(R.string.information);
        }


        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        // Read here, but first used when submitting: it decides which caller ids are sent and
        // whether parseResponse builds a result for the caller.
        submitData = (DataUserInfoSubmit) getIntent().getSerializableExtra("DataUserInfoSubmit_data");


        submitView.setText(R.string.submit);
        submitView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);


        communityAreaView.setOnClickListener(this);
        houseTypeCheck.setOnClickListener(this);
        budgetCheck.setOnClickListener(this);
        styleCheck.setOnClickListener(this);
        planTimeCheck.setOnClickListener(this);
        modifyButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        houseImageView.setOnClickListener(this);
        submitView.setOnClickListener(this);
    }


    /**
     * Shows the loading view and starts the chain: fetchInquiry, then house types, price ranges
     * and styles, then fillFormFromInquiry, which hides the view again.
     */
    private void loadData() {
        loadingView.setVisibility(View.VISIBLE);
        fetchInquiry();
    }

    /**
     * Second link of the option-list chain. A parse error or network failure shows a toast and
     * leaves budgetList as it was. The chain still moves on to loadStyles, so one failed list
     * never stops the form from being filled.
     */
    private void loadPriceRanges() {

        RequestParams entity = new RequestParams();
        final String url = "https://api.example/apiv1/def-price-range/list";

        BaseApplication.httpUtils.send(InformationActivity.this, HttpRequest.HttpMethod.POST, url, entity, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                System.out.println("loadHomeDataNew 25");
                try {
                    // 1.解析
                    budgetList = DataUtil.parseDefList(arg0.result);
                } catch (Exception e) {
                    e.printStackTrace();
                    new MessageToast(InformationActivity.this, getResources()
                            .getString(R.string.pars_data_error),
                            Toast.LENGTH_SHORT);
                } finally {
                    // Placed in finally so the next request starts whether parsing succeeded or
                    // threw.
                    loadStyles();
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                new MessageToast(InformationActivity.this, getResources()
                        .getString(R.string.network_error), Toast.LENGTH_SHORT);
                AppLog.info(arg0.getResult());
                loadStyles();
            }
        });
    }


    /**
     * First link of the chain, started from fetchInquiry's callback; it fills houseTypeList and,
     * success or failure, continues with loadPriceRanges.
     */
    private void loadHouseTypes() {
        RequestParams entity = new RequestParams();
        final String url = "https://api.example/apiv1/def-style/list";

        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, url, entity, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                System.out.println("loadHomeDataNew 24");
                try {
                    // 1.解析
                    houseTypeList = DataUtil.parseDefList(arg0.result);
                } catch (Exception e) {
                    e.printStackTrace();
                    new MessageToast(InformationActivity.this, getResources()
                            .getString(R.string.pars_data_error),
                            Toast.LENGTH_SHORT);
                } finally {
                    loadPriceRanges();
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                new MessageToast(InformationActivity.this, getResources()
                        .getString(R.string.network_error), Toast.LENGTH_SHORT);
                AppLog.info(arg0.getResult());
                loadPriceRanges();
            }
        });
    }


    /**
     * Last request of the chain. Every outcome ends in fillFormFromInquiry, so the form is filled
     * only after all three lists have been attempted.
     */
    private void loadStyles() {
        RequestParams entity = new RequestParams();
        final String url = "https://api.example/apiv1/def-goodat-style/list";
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, url, entity, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                System.out.println("loadHomeDataNew 26");
                try {
                    // 1.解析
                    styleList = DataUtil.parseDefList(arg0.result);
                } catch (Exception e) {
                    e.printStackTrace();
                    new MessageToast(InformationActivity.this, getResources()
                            .getString(R.string.pars_data_error),
                            Toast.LENGTH_SHORT);
                } finally {
                    fillFormFromInquiry();
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                new MessageToast(InformationActivity.this, getResources()
                        .getString(R.string.network_error), Toast.LENGTH_SHORT);
                AppLog.info(arg0.getResult());
                fillFormFromInquiry();
            }
        });
    }


    /**
     * Asks DeyiUtils for an inquiry through a dialog callback; no part of the load chain starts
     * until that callback fires.
     */
    private void fetchInquiry() {
        System.out.println("loadHomeDataNew 1");
        DeyiUtils.showInquiryDialog(this, new DeyiUtils.InquiryCallback() {
            @Override
            public void onInquirySelected(final InquiresData data) {
                final InquiresData masterData = data;
                inquiry = masterData;
                // A null result becomes an empty record, so the popup listeners, the date picker
                // and the activity results can write into inquiry without checking for null.
                if (inquiry == null) {
                    inquiry = new InquiresData();
                }
                System.out.println("loadHomeDataNew 3");
                bindInquiryToWatchers();
                // House types, then price ranges, then styles, then the form is filled
                loadHouseTypes();
            }
        });
    }


    /**
     * Builds the create request from inquiry and the current imageUrl, then posts it.
     * loadingDialog must already exist because every callback uses it; onClick creates it before
     * reaching here, either directly or through the upload.
     */
    private void submitInquiry() {

        RequestParams requestParams = new RequestParams();

        final String url = "https://api.example/apiv1/new-inquires/create";

        // roleid "1" is added at most once. With a login it goes along with uid; with only a user
        // id set it goes along with union_id. When both hold, isLeader stops the second block from
        // adding it again.
        boolean isLeader = false;
        if (App.userManager.isLoggedIn()) {
            isLeader = true;
            requestParams.addBodyParameter("uid", App.userManager.getUid());
            requestParams.addBodyParameter("roleid", String.valueOf(1));
        }


        if (App.userManager.isUserIdSet()) {
            requestParams.addBodyParameter("union_id", App.userManager.getUnionId());
            if (!isLeader) {
                requestParams.addBodyParameter("roleid", String.valueOf(1));
            }
        }

        String sroleid = submitData.getSroleid();
        String suid = submitData.getSuid();
        String orderID = submitData.getOrderID();

        // sroleid and suid are sent only as a pair, and forder_id only together with them. For
        // example, sroleid set but suid null sends none of the three.
        if (sroleid != null && suid != null) {
            requestParams.addBodyParameter("sroleid", sroleid);
            requestParams.addBodyParameter("suid", suid);

            if (!TextUtils.isEmpty(orderID)) {
                requestParams.addBodyParameter("forder_id", orderID);
            }
        }

        // These fields are sent as stored in inquiry, empty or not; only style, finish date and
        // images are optional below.
        requestParams.addBodyParameter("real_name", inquiry.getReal_name());
        requestParams.addBodyParameter("mobile", inquiry.getMobile());
        requestParams.addBodyParameter("province", inquiry.getProvince());
        requestParams.addBodyParameter("city", inquiry.getCity());
        requestParams.addBodyParameter("region", inquiry.getRegion());

        requestParams.addBodyParameter("community", inquiry.getCommunity());
        requestParams.addBodyParameter("house_area", inquiry.getHouse_area());
        requestParams.addBodyParameter("house_type_id", inquiry.getHouse_type_id());

        requestParams.addBodyParameter("inquires_budget", inquiry.getInquires_budget());

        String style_id = inquiry.getHouse_style_id();
        if (!TextUtils.isEmpty(style_id)) {
            requestParams.addBodyParameter("house_style_id", style_id);
        }

        String house_finish_date = inquiry.getHouse_finish_date();
        if (!TextUtils.isEmpty(house_finish_date)) {
            // onDateSelected stores a dash-separated year, month and day, so a midnight time is
            // appended to send a full timestamp.
            requestParams.addBodyParameter("house_finish_date", house_finish_date + " 00:00:00");
        }


        // Sent whenever present; in the upload path, onResponse has replaced the local path with
        // the url the server returned.
        if (!TextUtils.isEmpty(imageUrl)) {
            requestParams.addBodyParameter("images", imageUrl);
        }

        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException failure, String e) {

                loadingDialog.dismiss();
                loadingView.setVisibility(View.GONE);
                // A null message, or one naming an unknown host or a timeout, counts as a
                // connection problem. Any other failure should carry a JSON ErrorData body, whose
                // message is shown; if that body does not parse, a generic error toast is shown
                // instead.
                if (e != null && !e.contains("java.net.UnknownHostException") && !e.contains("timed out")) {

                    Gson gson = new Gson();
                    Type jsonType = new TypeToken<ErrorData>() {
                    }.getType();

                    try {
                        ErrorData errorData = gson.fromJson(failure.getResult(), jsonType);

                        new MessageToast(InformationActivity.this, errorData.error.getMessage(),
                                Toast.LENGTH_SHORT);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        System.out.println("login err--" + failure.getResult());
                        new MessageToast(
                                InformationActivity.this, getResources()
                                .getString(
                                        R.string.failed_service_json_error),
                                Toast.LENGTH_SHORT);
                    }
                    return;
                } else {
                    new MessageToast(InformationActivity.this, getResources().getString(
                            R.string.failed_service_connect),
                            Toast.LENGTH_SHORT);
                }
            }


            @Override
            public void onStart() {
                super.onStart();
                // Only relabels the dialog, which onClick has already shown.
                loadingDialog.setState("提交家资料…");
            }

            // Success means the response's "id" is positive. onResult casts this result to Boolean, so it
            // must return only true or false.
            @Override
            public Object parseResponse(ResponseInfo<String> arg0) {
                // The body is parsed as a JSON object and only its "id" member is read, as an
                // integer; for example {"id": 12} gives true and {"id": 0} gives false.
                Type jsonType = new TypeToken<Integer>() {
                }.getType();

                JsonParser parser = new JsonParser();
                JsonElement jsonElement = parser.parse(arg0.result);
                jsonElement = jsonElement.getAsJsonObject().get("id");
                Gson gson = new Gson();
                int id = gson.fromJson(jsonElement, jsonType);
                if (id > 0) {

                    // When the caller wants a result, a summary sentence is built from the
                    // displayed field texts. It is paired with the current image address in
                    // resultImages, which finish() returns under "data".
                    if (submitData.isReturn()) {
                        StringBuffer buffer = new StringBuffer("我的新家资料如下，求报价：");
                        // Texts are read from the views as displayed, so the sentence holds the
                        // joined location string and the dropdown titles, not the stored ids.
                        buffer.append(communityAreaView.getText()).append(communityNameEdit.getText()).append(",").append(areaEdit.getText())
                                .append("平米").append(houseTypeCheck.getText()).append(",").append("预算").append(budgetCheck.getText())
                                .append(",").append("喜欢").append(styleCheck.getText()).append("风格").append(",");
                        // The planned-date clause is added only when a date has been picked;
                        // either way the sentence ends with the floor-plan lead-in, and the image
                        // address is the second array element.
                        CharSequence planHouseTimeContent = planTimeCheck.getText();
                        if (!TextUtils.isEmpty(planHouseTimeContent)) {
                            buffer.append("预计装修时间:").append(planHouseTimeContent).append(",").append("户型图是：");
                        } else {
                            buffer.append("户型图是：");
                        }
                        String images = imageUrl;
                        resultImages = new String[]{buffer.toString(), images};
                    }

                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onResult(Object arg0) {
                loadingDialog.dismiss();
                // The image address is written into inquiry before the result is checked, so it is
                // recorded even when the server reports failure.
                String imgPath = imageUrl;
                if (!TextUtils.isEmpty(imgPath)) {
                    inquiry.setImages(imgPath);
                }
                // The cast relies on parseResponse returning a Boolean.
                boolean result = (Boolean) arg0;
                if (result) {
                    new MessageToast(InformationActivity.this, getResources()
                            .getString(R.string.submit_house_info_success),
                            Toast.LENGTH_SHORT);
                    // finish() is what returns resultImages to the caller, so it must run after parseResponse
                    // has filled them.
                    finish();
                } else {
                    // On a false result the activity stays open with the form unchanged.
                    new MessageToast(InformationActivity.this, getResources()
                            .getString(R.string.update_house_info_fail),
                            Toast.LENGTH_SHORT);
                }
            }
        });

    }


    /**
     * Passes the local file to ImageCompressor together with the user's uid and role id; the
     * outcome arrives through uploadCallback, whose success path leads to submitInquiry.
     */
    private void uploadImage(final String imagePath) {

        final String uid = App.userManager.getUid();
        final String token = App.userManager.getRoleId();
        ImageCompressor.uploadImage(this, uid, token, imagePath, uploadCallback);
    }

    @Override
    public void onClick(View v) {

        // Handles every listener registered in initViews; an id not listed here does nothing.
        switch (v.getId()) {

            case R.id.title_back_button:
                finish();
                break;
            case R.id.house_edit:
                hideKeyboard();
                // The last argument picks which inquiry fields the popup listener writes: 0 for
                // house type, 1 for budget, 3 for style.
                showSelectionPopup(houseTypePopup, houseTypeCheck, houseTypeList, houseTypeHolder, 0);
                break;
            case R.id.style_edit:
                hideKeyboard();
                showSelectionPopup(stylePopup, styleCheck, styleList, styleHolder, 3);
                break;
            case R.id.cost_edit:
                hideKeyboard();
                showSelectionPopup(budgetPopup, budgetCheck, budgetList, budgetHolder, 1);
                break;
            case R.id.community_area:
                Intent provinceIntent = new Intent(InformationActivity.this, ProvinceSelectActivity.class);
                // Request code 36 is handled in onActivityResult, which copies the chosen location
                // into inquiry.
                startActivityForResult(provinceIntent, 36);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                break;
            case R.id.hxschuan:
                // With no image yet, a tap opens the chooser for one photo under request 17. With
                // an image, it opens the viewer on that single address at position 0.
                if (TextUtils.isEmpty(imageUrl)) {
                    choosePhotos(1,
                            17);

                } else {
                    Intent intent = new Intent(InformationActivity.this, PhotoViewActivity.class);
                    ArrayList<String> imageUrls = new ArrayList<>();
                    imageUrls.add(imageUrl);
                    DataPhotoView dataPhotoView = new DataPhotoView();
                    dataPhotoView.setImageLists(imageUrls);
                    dataPhotoView.setPosition(0);
                    dataPhotoView.setIsHide(true);
                    intent.putExtra("DataPhotoViewDatas",
                            dataPhotoView);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                }
                break;
            case R.id.modification:
                // Always reopens the chooser; a returned photo replaces the current image in
                // onActivityResult.
                choosePhotos(1, 17);
                break;

            case R.id.plan_time:
                hideKeyboard();
                showTimePicker("交房时间");
                break;
            case R.id.save:
                // The phone number is checked first, and the error text from ValidationUtils is
                // shown as is; then the starred fields are checked. Style and planned date are not
                // required.
                String realName = realNameEdit.getText().toString().trim();
                String mobile = mobileEdit.getText().toString().trim();
                String errorMsg = ValidationUtils.checkPhone(this, mobile);
                if (errorMsg != null) {
                    new MessageToast(this, errorMsg,
                            Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtils.isEmpty(communityAreaView.getText()) ||
                        TextUtils.isEmpty(communityNameEdit.getText()) ||
                        TextUtils.isEmpty(areaEdit.getText()) ||
                        TextUtils.isEmpty(houseTypeCheck.getText()) ||
                        TextUtils.isEmpty(budgetCheck.getText()) ||
                        TextUtils.isEmpty(realName)) {

                    new MessageToast(this, "请正确填写带\"*\"内容！",
                            Toast.LENGTH_SHORT);
                    return;
                }

                // Created lazily and reused; the upload and submit callbacks dismiss it, so it
                // must exist before either starts.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(this, R.style.Dialog);
                }

                loadingDialog.show();

                // A picked local image is uploaded first; the inquiry is submitted afterwards
                if (ImageSaver.isWebUrl(imageUrl) || TextUtils.isEmpty(imageUrl)) {
                    submitInquiry();
                } else {
                    uploadImage(imageUrl);
                }
                break;
        }
    }


    /**
     * Builds a dropdown for the given list and shows it under the check box. Picking an item sets
     * the check box text and the holder, and then, by type, the matching id and title pair in
     * inquiry; any other type value updates only the text and the holder. Dismissing the popup
     * unchecks the box.
     */
    private void showSelectionPopup(DropDownPopupWindow popup, final CheckBox checkBox, List<DefData> dataList, final SelectionHolder holder, final int type) {
        if (popup == null) {
            popup = new DropDownPopupWindow(this, checkBox, dataList);

            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    checkBox.setChecked(false);
                }
            });
            popup.setListener(new DropDownPopupWindow.ItemSelectListener() {
                @Override
                public void onItemSelected(DefData data) {
                    String id = data.getId();
                    String title = data.getTitle();
                    checkBox.setText(title);
                    holder.selectedId = id;
                    switch (type) {
                        case 0:
                            inquiry.setHouse_type_id(id);
                            inquiry.setHouse_type_id_title(title);
                            break;
                        case 1:
                            inquiry.setInquires_budget(id);
                            inquiry.setInquires_budget_title(title);
                            break;
                        case 3:
                            inquiry.setHouse_style_id(id);
                            inquiry.setHouse_style_id_title(title);
                            break;
                    }

                }
            });

        }
        popup.showDropDown(checkBox);

    }


    /**
     * Callbacks for uploadImage. A parse failure in onResponse or an upload failure dismisses the
     * dialog and shows a toast; only onSuccess goes on to submitInquiry.
     */
    private ImageCompressor.UploadCallback uploadCallback = new ImageCompressor.UploadCallback() {
        @Override
        public void onStart() {
            // Relabels the dialog that onClick already showed.
            loadingDialog.setState("上传户型图…");
        }

        @Override
        public void onSuccess() {
            submitInquiry();
        }

        @Override
        public boolean onResponse(String response) {
            try {
                JSONObject object = new JSONObject(response);
                // The response must be a JSON object with a "url" string; that address replaces
                // the local path, and submitInquiry then sends it as "images".
                imageUrl = object.getString("url");
                return true;
            } catch (JSONException e) {
                loadingDialog.dismiss();
                new MessageToast(InformationActivity.this, getString(R.string.pars_data_error),
                        Toast.LENGTH_SHORT);
                e.printStackTrace();
            }
            // Reached only on the JSON error path, after the dialog has been dismissed.
            return false;
        }

        @Override
        public void onFailure() {
            loadingDialog.dismiss();
            new MessageToast(InformationActivity.this, getString(R.string.upload_user_failed),
                    Toast.LENGTH_SHORT);
        }

        @Override
        public void onProgress(long currentSize, long totalSize, boolean finished) {

        }
    };

    /**
     * Opens the date picker with a centred title built from fieldValue and set in the fallback
     * typeface. The timePickerShowing flag is cleared one second later, and again in onDismiss.
     */
    public void showTimePicker(final String fieldValue) {
        TextView customTitle = new TextView(this);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        customTitle.setLayoutParams(params);
        customTitle.setTextColor(getResources().getColor(R.color.gray14));
        customTitle.setTextSize(15);
        int padding = getResources().getDimensionPixelOffset(R.dimen.dp_length_10);
        // Top and bottom padding use the same dimension, with no horizontal padding.
        customTitle.setPadding(0, padding, 0, getResources().getDimensionPixelOffset(R.dimen.dp_length_10));
        customTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        customTitle.setText(fieldValue);

        customTitle.setTypeface(App.fallbackTypeface);

        timePickerHelper.setCustomTitle(customTitle);
        timePickerHelper.show(getSupportFragmentManager(), "timePicker");
        setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        Handler handler = new Handler();
        // The Handler is created on the calling thread's looper, which is the UI thread when
        // called from onClick, so the flag reset runs there.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                timePickerShowing = false;
            }
        }, 1000);
    }


    @Override
    public void onDateSelected(int year, int month, int day) {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("%04d", year));
        sb.append("-");
        sb.append(String.format("%02d", month));
        sb.append("-");
        sb.append(String.format("%02d", day));
        inquiry.setHouse_finish_date(sb.toString());
        planTimeCheck.setText(sb);
        planTimeCheck.setChecked(false);

        hideKeyboard();
    }

    @Override
    public void onDismiss() {
        timePickerShowing = false;
        planTimeCheck.setChecked(false);
        hideKeyboard();
    }


    @Override
    public void hideKeyboard() {
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Every exit runs through here, including the back button and a successful submit. The result
     * is set before any dialog is shown, so the caller gets it however the activity closes.
     */
    @Override
    public void finish() {
        if (resultImages != null) {
            Intent intent = new Intent();
            intent.putExtra("data", resultImages);
            setResult(RESULT_OK, intent);
        }
        // When the inquiry reports changes, closing waits for the DeyiUtils dialog and happens in
        // its callback. Without changes, or without an inquiry, the activity closes at once. Both
        // paths play the same slide-out animation.
        if (inquiry != null && inquiry.isModify()) {
            DeyiUtils.showInquiryDialogWithData(this, new DeyiUtils.InquiryCallback() {
                @Override
                public void onInquirySelected(InquiresData data) {
                    InformationActivity.super.finish();
                    overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
                }
            }, inquiry);
        } else {
            super.finish();
            overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 3 is accepted as well as RESULT_OK; anything else, including a cancel,
        // is ignored.
        if (!(resultCode == RESULT_OK || resultCode == 3)) {
            return;
        }
        switch (requestCode) {
            case 17:

                if (data != null) {
                    // Only the first chosen photo is used. Its file path becomes imageUrl, a local
                    // path that the save branch of onClick will upload before submitting.
                    ArrayList<PhotoChooseData> imgList = (ArrayList<PhotoChooseData>) data
                            .getSerializableExtra("imgList");
                    if (imgList != null && imgList.size() > 0) {

                        modifyButton.setVisibility(View.VISIBLE);
                        noImageTipView.setVisibility(View.GONE);
                        imageUrl = imgList.get(0).getFilePath();

                        ImageLoader2.displayImage(houseImageView, imageUrl,
                                houseImageView.getLayoutParams().width,
                                imageOptions, true);

                        inquiry.setImages(imageUrl);
                    }
                }
                break;
            case 36:
                if (data != null) {
                    // 从选择省份页面跳转回来
                    Bundle bundle = data.getExtras();
                    String province = bundle.getString("province");
                    if (!TextUtils.isEmpty(province)) {
                        this.province = province;
                        inquiry.setProvince(province);
                    }
                    String city = bundle.getString("city");
                    if (!TextUtils.isEmpty(city)) {
                        this.city = city;
                        inquiry.setCity(city);
                    }
                    String region = bundle.getString("region");
                    if (!TextUtils.isEmpty(region)) {
                        this.region = region;
                        inquiry.setRegion(region);
                    }
                    String show = bundle.getString("show");
                    if (!TextUtils.isEmpty(show)) {
                        communityAreaView.setText(show);
                    }

                }
                break;
        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // Views must be set up before loadData, because the load chain and the form filling write
        // into them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.free_design_information_activity);

        initViews();
        loadData();
    }


    /**
     * Mutable box passed to showSelectionPopup so its anonymous listener can record the chosen id.
     */
    private class SelectionHolder {
        public String selectedId;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(titleView==null ){
        }
    }
}
