/*
 * Shows one groupon's detail: fields passed in the intent are shown at once, then
 * requestGrouponDetail posts the id and hands the reply to DetailCallback. bindData fills every
 * view from a GWDatas and recomputes infoFilled, the flags the join button passes to
 * JoinGroupDialog. A confirmed dialog calls onJoin, which posts the entered fields through
 * submitSignup. The signingUp flag is set when that post starts, stops the join button from
 * reopening the dialog, and is cleared by onCancel and finish. loadData is a separate path that
 * reads a cached GWDatas by groupon id and reports how fresh it is.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.RequestParams;
import com.mivara.deyijia.App;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.SupplierGrouponAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.data.GWDatas;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.TextHeightAnimator;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.widget.LoadingDialog;
import com.mivara.deyijia.widget.JoinGroupDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Groupon detail screen. It shows a groupon, loads its detail by POST and lets a logged-in user
 * sign up through JoinGroupDialog. On finish it returns result code 2 when needsRefresh is set.
 */
public class GrouponDetailWhiteActivity extends BaseActivity implements View.OnClickListener,
        JoinGroupDialog.JoinListener {
    private static final int INFO_FIELD_COUNT = 6;

    // 0: cached data is stale, 1: cached data is fresh, 2: nothing cached
    final int loadData() {
        // The loading layout is shown first and is hidden only on the fresh-cache path. A stale or
        // missing cache leaves it visible for whatever load follows.
        loadLayout.setVisibility(View.VISIBLE);
        // The cache key is the read URL text plus "_id_" and the groupon id, so each groupon has
        // its own entry. grouponDatasType tells the user manager which type to deserialize into.
        grouponData = (GWDatas) App.userManager.getObject("https://jia.mivara.com/apiv1/groupon/read_id_" + grouponId, grouponDatasType);
        if (grouponData != null) {
            // Stale data is still bound, so the screen shows something while it waits. For
            // example, a time tag 3 hours old returns 1 with the spinner hidden, while one 20
            // hours old returns 0 with the spinner still showing.
            bindData(grouponData);
            if (!DateUtils.isOlderThanHours(grouponData.getTimeTag(), 12)) {
                loadLayout.setVisibility(View.GONE);
                return 1;
            }
        } else {
            return 2;
        }
        return 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the TextHeightAnimator through its static entry point when this screen is
        // destroyed.
        TextHeightAnimator.stopAnimation();
    }

    @Override
    protected String getContentText(int position) {
        // Positions 0, 1 and 2 return the title, the description and the how-to-use text as
        // currently displayed. Any other position falls back to BaseActivity.
        if (position == 0) {
            return typeView.getText().toString();
        } else if (position == 1) {
            return groupDetailsView.getText().toString();
        } else if (position == 2) {
            return employDetailsView.getText().toString();
        } else {
            return super.getContentText(position);
        }
    }

    private TextView activeAddressView;
    private TextView activeTimeView;
    private ImageButton backButton;
    private Button consultButton;
    private RelativeLayout consultLayout;
    private TextView detailTitleView;
    private TextView employDetailsView;
    LinearLayout errorLayout;
    private Button errorReloadButton;
    private LinearLayout floatingLayout;
    private TextView groupDetailsView;
    private TextView genduoDetailsView;
    private Bundle intentExtras;
    private SupplierGrouponAdapter discountAdapter;
    private ImageButton welfareButton;
    /**
     * Stays null until bindData or loadData assigns it. The join click dereferences it, so that
     * path needs a bound groupon.
     */
    GWDatas grouponData;
    private String grouponId;
    private Type grouponDatasType;
    /**
     * Holds one flag per requested signup field, in getInfoFlags order. It starts as six false
     * values and is replaced on every bindData.
     */
    private boolean[] infoFilled;
    Button joinButton;
    LoadingDialog loadingDialog;
    LinearLayout loadLayout;
    private ListView listView;
    boolean needsRefresh;
    private TextView phoneNumberView;
    private TextView prePriceView;
    private TextView priceView;
    /**
     * True from the moment a signup post starts. While it is true, the join button does not open
     * another dialog.
     */
    boolean signingUp;
    private int state;
    private TextView titleAddressView;
    private TextView titleConsultView;
    private TextView titleEmployView;
    private TextView titleFloatingView;
    private TextView titleSoldView;
    private TextView titleTimeView;
    private TextView titleView;
    private TextView typeView;
    private LinearLayout addressLayout;
    private LinearLayout timeLayout;

    public GrouponDetailWhiteActivity() {
        needsRefresh = false;
        // Captures the generic GWDatas type once, for the cache lookup in loadData.
        grouponDatasType = new TypeTokenHolder(this).getType();
        infoFilled = new boolean[6];
        signingUp = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);
        // Must run before requestGrouponDetail, which reads grouponId and loadLayout, both set in
        // initViews.
        initViews();
        requestGrouponDetail();
    }

    /**
     * The order is name, mobile, address, area, plan time, station, which is the order
     * JoinGroupDialog receives. A flag is true only for the exact string "1". Requires grouponData
     * and every info field to be non-null.
     */
    private boolean[] getInfoFlags() {
        return new boolean[]{grouponData.getInfo_username().equals("1"),
                grouponData.getInfo_mobile().equals("1"),
                grouponData.getInfo_address().equals("1"),
                grouponData.getInfo_area().equals("1"),
                grouponData.getInfo_plantime().equals("1"),
                grouponData.getInfo_station().equals("1")};
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        backButton = (ImageButton) findViewById(R.id.back);
        welfareButton = (ImageButton) findViewById(R.id.my_welfare);
        typeView = (TextView) findViewById(R.id.type);
        priceView = (TextView) findViewById(R.id.price);
        prePriceView = (TextView) findViewById(R.id.pre_price);
        groupDetailsView = (TextView) findViewById(R.id.group_details);
        detailTitleView = (TextView) findViewById(R.id.detail_title);
        titleTimeView = (TextView) findViewById(R.id.title_time);
        activeTimeView = (TextView) findViewById(R.id.active_time);
        titleAddressView = (TextView) findViewById(R.id.title_address);
        activeAddressView = (TextView) findViewById(R.id.active_address);
        titleEmployView = (TextView) findViewById(R.id.title_employ);
        employDetailsView = (TextView) findViewById(R.id.employ_details);
        titleFloatingView = (TextView) findViewById(R.id.title_floating);
        titleConsultView = (TextView) findViewById(R.id.title_consult);
        phoneNumberView = (TextView) findViewById(R.id.phone_number);
        loadLayout = (LinearLayout) findViewById(R.id.load);
        errorLayout = (LinearLayout) findViewById(R.id.error);
        errorReloadButton = (Button) findViewById(R.id.error_reload);
        genduoDetailsView = (TextView) findViewById(R.id.genduo_details);
        joinButton = (Button) findViewById(R.id.join);
        consultButton = (Button) findViewById(R.id.btn_consult);
        timeLayout = (LinearLayout) findViewById(R.id.layout_time);
        addressLayout = (LinearLayout) findViewById(R.id.layout_address);
        consultLayout = (RelativeLayout) findViewById(R.id.layout_consult);
        floatingLayout = (LinearLayout) findViewById(R.id.layout_floating);
        listView = (ListView) findViewById(R.id.listView);
        intentExtras = getIntent().getExtras();
        // Both the groupon id and the whole extras bundle are kept. finish sends the bundle back
        // to the caller.
        grouponId = intentExtras.getString("id");
        discountAdapter = new SupplierGrouponAdapter(this);

        listView.setAdapter(discountAdapter);
        // Applies the secondary typeface to each listed text view. Only the phone number gets the
        // primary typeface.
        ViewUtils.setSecondaryTypeface(new TextView[]{titleSoldView, titleView, typeView, activeAddressView, activeTimeView, consultButton, detailTitleView, employDetailsView, joinButton, prePriceView, priceView, titleAddressView, titleConsultView, titleEmployView, titleFloatingView, titleTimeView, typeView, groupDetailsView});
        ViewUtils.setPrimaryTypeface(new TextView[]{phoneNumberView});
        // Strikes through the original price so it reads as the pre-discount amount.
        prePriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        joinButton.setOnClickListener(this);
        consultButton.setOnClickListener(this);
        genduoDetailsView.setOnClickListener(this);
        welfareButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        welfareButton.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("团购详情");
        errorReloadButton.setOnClickListener(new ReloadClickListener(this));
        // The discount list is made non-focusable so it does not take focus inside the scrolling
        // detail layout.
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        listView.requestFocus();
        listView.setOnItemClickListener(new ItemClickListener(this));
        // Prefill runs only when the caller supplied a title. Otherwise the views stay empty until
        // the detail reply is bound.
        if (getIntent().getStringExtra("title") != null) {
            fillFromIntent();
        }
    }

    private void fillFromIntent() {
        typeView.setText(getIntent().getStringExtra("title"));
        // Uses the same "￥ " prefix as bindData, so the price looks the same before and after the
        // server data arrives.
        prePriceView.setText(new StringBuilder("￥ ").append(getIntent().getStringExtra("orig_price")).toString());
        priceView.setText(getIntent().getStringExtra("price"));
    }

    @Override
    public void finish() {
        if (needsRefresh) {
            Intent resultIntent = new Intent();
            // Returns the original extras with result code 2, so the caller receives the same
            // keys, including "id", that it sent.
            resultIntent.putExtras(intentExtras);
            setResult(2, resultIntent);
        }
        super.finish();
        // Cleared after super.finish so an in-flight signup flag does not survive the close.
        signingUp = false;
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_consult:
                String phoneNumber = phoneNumberView.getText().toString();
                // ACTION_CALL with a tel: URI dials the number shown in the phone view directly
                // instead of opening the dialer.
                startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + phoneNumber)));
                break;
            case R.id.genduo_details:
                // Opens the "more details" web page only when detail data is loaded and no
                // WebViewActivity is already on the activity stack, which prevents stacking
                // duplicate web screens.
                if (grouponData != null && !ActivityStack.getInstance().containsActivity(WebViewActivity.class)) {
                    intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("url", grouponData.getUrl_address());
                    intent.putExtra("title", "更多详情");
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    return;
                }
                break;
            case R.id.join:
                // Logged-out users go to the login screen instead. Logged-in users get the signup
                // dialog with the current title, the station options and the required-field flags.
                if (App.userManager.isLoggedIn()) {
                    if (!signingUp) {
                        new JoinGroupDialog(this, true, this, typeView.getText().toString(), grouponData.getInfo_station_config(),  infoFilled).show();
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    return;
                }
                break;
            case R.id.back:
                finish();
                return;
        }
    }

    @Override
    public void onJoin(Bundle data) {
        // The loading layout stays visible while the signup post is in flight, and SignupCallback
        // receives the reply.
        loadLayout.setVisibility(View.VISIBLE);
        submitSignup(data);
    }

    @Override
    public void onCancel() {
        signingUp = false;
    }

    private void submitSignup(final Bundle signupInfo) {
        // Set before the request is built, so a second join click does nothing until this is
        // cleared.
        signingUp = true;
        RequestParams params = new RequestParams();
        params.addBodyParameter("groupon_id", grouponId);
        if (App.userManager.isLoggedIn()) {
            params.addBodyParameter("roleid", App.userManager.getRoleId());
            params.addBodyParameter("uid", App.userManager.getUid());
        }
        // The dialog's bundle keys map onto the server's field names: name to info_username, phone
        // to info_mobile, time to info_plantime and dir to info_station. A null bundle sends only
        // the groupon id and the user fields.
        if(signupInfo != null) {
            params.addBodyParameter("info_username", signupInfo.getString("name"));
            params.addBodyParameter("info_mobile", signupInfo.getString("phone"));
            params.addBodyParameter("info_address", signupInfo.getString("address"));
            params.addBodyParameter("info_area", signupInfo.getString("area"));
            params.addBodyParameter("info_plantime", signupInfo.getString("time"));
            params.addBodyParameter("info_station", signupInfo.getString("dir"));
        }
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://home.example/apiv1/groupon/signup", params, new SignupCallback(this));
    }

    void bindData(GWDatas data) {
        joinButton.setVisibility(View.VISIBLE);
        ArrayList<GWDatas.GrouponInfoEntity> infos = data.getDiscount_info();
        // The discount list is replaced only when the new list is non-empty. An empty or null list
        // leaves the adapter untouched and hides the discount section below.
        if (infos != null && infos.size() > 0) {
            discountAdapter.clearItems();
            discountAdapter.addItems(infos);
        }
        typeView.setText(data.getTitle());
        prePriceView.setText("￥ " + data.getOrig_price());
        priceView.setText(data.getPrice());
        employDetailsView.setText(data.getHow_to_use());
        activeAddressView.setText(data.getActivity_address());
        phoneNumberView.setText(data.getActivity_phone());
        activeTimeView.setText(data.getActivity_time());

        if (infos == null || infos.size() == 0) {
            floatingLayout.setVisibility(View.GONE);
        }
        // Address, time and phone must be non-null, because equals is called on them. An empty
        // string hides that whole row.
        if (data.getActivity_address().equals("")) {
            addressLayout.setVisibility(View.GONE);
        }
        if (data.getActivity_time().equals("")) {
            timeLayout.setVisibility(View.GONE);
        }
        if (data.getActivity_phone().equals("")) {
            consultLayout.setVisibility(View.GONE);
        }
        // A sold_out of 1 takes priority over the signup state. Otherwise is_released_to_user 0
        // enables the join button and any positive value shows it as joined and disabled. For
        // example, sold_out 0 with is_released_to_user 2 gives a disabled button, and a negative
        // value leaves the button as it was.
        if (data.getSold_out() == 1) {
            joinButton.setText("已抢光");
            joinButton.setEnabled(false);
        } else if (data.getIs_released_to_user() == 0) {
            joinButton.setText("立即参团");
            joinButton.setEnabled(true);
        } else if (data.getIs_released_to_user() > 0) {
            joinButton.setText("已参团");
            joinButton.setEnabled(false);
        }
        groupDetailsView.setText(data.getDesc_content());
        // Recomputed last, so the next dialog uses the required-field flags of the data just
        // bound.
        infoFilled = getInfoFlags();
    }

    final void requestGrouponDetail() {
        loadLayout.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        // The body always carries the id and the format parameter "version" = "2". roleid and uid
        // are added only for a logged-in user, so a guest still gets the detail.
        params.addBodyParameter("id", grouponId);
        if (App.userManager.isLoggedIn()) {
            params.addBodyParameter("roleid", App.userManager.getRoleId());
            params.addBodyParameter("uid", App.userManager.getUid());
        }
        params.addBodyParameter("version", "2");
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://home.example/apiv1/groupon/read", params, new DetailCallback(this));
    }
}
