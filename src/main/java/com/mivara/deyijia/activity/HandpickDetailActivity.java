/*
 * Shows the detail screen for one selected case. It reads a case id from the launching intent and
 * POSTs it to the case-read endpoint. It then flattens the returned blocks into one list and hands
 * that list to HandpickAdapter for the RecyclerView. Parsing also copies the contact and sharing
 * values into fields that onClick later reads for calling, chat, booking and sharing. Until a load
 * succeeds, those fields keep their empty defaults, so chat does nothing and share shows a toast.
 * Failures toast a message and may show a reload view that repeats the same request.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.HandpickAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.LocalityCaseData;
import com.mivara.deyijia.data.out.DataUserInfoSubmit;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.share.SharePopupWindow;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.StateButton;
import com.mivara.deyijia.widget.MessageToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.ShareAction;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HandpickDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Taken from the "id" intent extra. It may be null if the extra is absent, and it is sent to
     * the server unchanged on every load and reload. It is also passed to the share popup.
     */
    private String caseId;
    private View rootView;
    private TextView titleView;
    private ImageButton backButton, shareButton;
    private LinearLayout loadingView, errorView, bottomLayout;
    private Button reloadButton, callButton, communicationButton;
    private StateButton joinButton;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private HandpickAdapter adapter;
    private ShareAction shareAction;
    private SharePopupWindow shareHelper;
    /**
     * These start as empty strings so the equals and isEmpty checks in onClick work before any
     * response arrives. parseResponse overwrites them from the response.
     */
    private String phone400 = "", roleId = "", designerUid = "", placeholderText = "", companyName = "", coverUrl = "", shareLink = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept because the share popup is created with it and shown from it.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_handpick_detail, null);
        setContentView(rootView);

        caseId = getIntent().getStringExtra("id");
        initViews();
        // The request starts right after initViews, so the adapter and views exist before any
        // callback touches them.
        loadCaseDetail(caseId);
    }

    @Override
    public void finish() {
        super.finish();
        // Because this runs on every finish, including the back button handled in onClick, the
        // exit animation applies however the screen is closed.
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        backButton = (ImageButton) findViewById(R.id.head_back);
        shareButton = (ImageButton) findViewById(R.id.share_normal);
        loadingView = (LinearLayout) findViewById(R.id.loading);
        errorView = (LinearLayout) findViewById(R.id.error);
        reloadButton = (Button) findViewById(R.id.reload);
        bottomLayout = (LinearLayout) findViewById(R.id.case_live_bottom);
        callButton = (Button) findViewById(R.id.call_btn);
        communicationButton = (Button) findViewById(R.id.communication_btn);
        joinButton = (StateButton) findViewById(R.id.join);
        recyclerView = (RecyclerView) findViewById(R.id.handpick_detail_recycler);

        shareButton.setImageResource(R.drawable.ic_share);
        shareButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("精选详情");

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // setHasFixedSize tells the RecyclerView that item changes do not resize the list view
        // itself.
        recyclerView.setHasFixedSize(true);
        adapter = new HandpickAdapter(this);
        recyclerView.setAdapter(adapter);

        joinButton.setText("预约设计");

        // All six clickable views share this activity as listener, and onClick dispatches on the
        // view id.
        callButton.setOnClickListener(this);
        communicationButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        joinButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.call_btn:
                // With no phone400 value, the app-wide service number is dialled. Otherwise
                // phone400 is appended to a fixed number and separator prefix, giving a single
                // dial string.
                callPhone(phone400.equals("") ? App.servicePhone : "4000000000,,," + phone400);
                break;
            case R.id.communication_btn:
                // roleId is empty until a load succeeds, so tapping chat before then does nothing.
                if (roleId.equals("")) {
                    return;
                }
                Intent mIntent = null;
                if (App.userManager.isLoggedIn()) {
                    // Before a fresh chat screen is started with this case's role id and designer
                    // uid, ActivityStack's finishActivitiesByClass is called for
                    // ChatMessageActivity. A user who is not logged in goes to LoginActivity
                    // instead, and no ids are passed.
                    ActivityStack.getInstance().finishActivitiesByClass(ChatMessageActivity.class);
                    mIntent = new Intent(this, ChatMessageActivity.class);
                    mIntent.putExtra("roleid", roleId);
                    mIntent.putExtra("uid", designerUid);
                } else {
                    mIntent = new Intent(this, LoginActivity.class);
                }
                startActivity(mIntent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                break;
            case R.id.join:
                Intent intent = new Intent(HandpickDetailActivity.this, InformationActivity.class);
                // The submit object carries this case's role id and designer uid to
                // InformationActivity, with the submit flag set and origin code 1.
                DataUserInfoSubmit submit = new DataUserInfoSubmit();
                submit.setIsSubmit(true);
                submit.setComeFrom(1);
                submit.setSroleid(roleId);
                submit.setSuid(designerUid);
                // A roleId of "2" selects the call_service_des title, and any other value,
                // including an empty one, selects call_service_con.
                if (roleId.equals(String.valueOf(2))) {
                    intent.putExtra("title_text", getString(R.string.call_service_des));
                } else {
                    intent.putExtra("title_text", getString(R.string.call_service_con));
                }
                intent.putExtra("DataUserInfoSubmit_data", submit);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                break;
            case R.id.share_normal:
                // An empty company name stands in for "details not loaded yet", so sharing is
                // refused with a toast rather than sharing blank data.
                if (TextUtils.isEmpty(companyName)) {
                    new MessageToast(this, "无法连接服务器", Toast.LENGTH_SHORT);
                    return;
                }
                // Both share objects are created lazily on the first share and reused on later
                // taps.
                if (shareAction == null) {
                    shareAction = new ShareAction(this);
                }
                if (shareHelper == null) {
                    shareHelper = new SharePopupWindow(this, shareAction, rootView, true,
                            false);
                }
                // The photo share URL is the share link with a toShare=1 query added. The main
                // share uses the bare link, the cover image, the case id and the company name.
                shareHelper.setPhotoShareUrl(shareLink + "?toShare=1");
                shareHelper.showShareWithLocalUrl(rootView, shareLink, coverUrl,
                        null, null, null, caseId, null, companyName, 25);
                break;
            case R.id.reload:
                // Only the error view is hidden here, and the request is repeated with the same
                // caseId.
                errorView.setVisibility(View.GONE);
                loadCaseDetail(caseId);
                break;
            default:
                break;
        }
    }

    /**
     * The callback's methods work as a pipeline. parseResponse builds a LocalityCaseData or null,
     * onResult casts the object it receives back to LocalityCaseData, and onFailure handles
     * transport and server errors.
     */
    public void loadCaseDetail(String caseId) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", caseId);
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.example/apiv1/local-livecase/read", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String strErrorMsg) {
                        loadingView.setVisibility(View.GONE);
                        // A null message, an unknown host or a timeout counts as a connection
                        // failure. The reload view appears only if the adapter holds no items yet,
                        // so content already shown stays visible.
                        if (strErrorMsg == null
                                || strErrorMsg
                                .contains("java.net.UnknownHostException")
                                || strErrorMsg.contains("timed out")) {
                            new MessageToast(HandpickDetailActivity.this,
                                    getResources()
                                            .getString(
                                                    R.string.failed_service_connect),
                                    Toast.LENGTH_LONG);
                            if (adapter.getItems().size() == 0) {
                                errorView.setVisibility(View.VISIBLE);
                            } else {
                                errorView.setVisibility(View.GONE);
                            }
                            return;
                        }
                        Type type = new TypeToken<ErrorData>() {
                        }.getType();
                        ErrorData errorData = null;
                        Gson jsonParser = new Gson();
                        try {
                            // Any other failure is read as an ErrorData JSON body. If that body
                            // does not parse, or has no error object, the exception is caught and
                            // a generic JSON-error toast is shown instead.
                            errorData = jsonParser.fromJson(exception.getResult(), type);
                            new MessageToast(HandpickDetailActivity.this, errorData.error.getMessage(),
                                    Toast.LENGTH_LONG);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            new MessageToast(HandpickDetailActivity.this, getResources().getString(R.string.failed_service_json_error),
                                    Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> response) {
                        LocalityCaseData data = null;
                        Type type = new TypeToken<LocalityCaseData>() {
                        }.getType();
                        try {
                            // If parsing throws, data stays null and null is returned. onResult then only
                            // hides the loading and error views.
                            data = DataUtil.fromJson(response.result, type);
                            // A null block list or null contents throws here and ends in a null
                            // result.
                            List<LocalityCaseData.BlockData> blocks = data.block_data;
                            // Flatten every block's contents into the first block; each block's first item carries its title
                            List<LocalityCaseData.BlockData.BlockContent> list = new ArrayList<LocalityCaseData.BlockData.BlockContent>();
                            int blockSize = blocks.size();
                            // For example, blocks A with contents [a1, a2], B with [] and C with
                            // [c1] give list [a1, a2, c1]. a1 takes A's title and c1 takes C's,
                            // while B adds nothing.
                            for (int i = 0; i < blockSize; i++) {
                                List<LocalityCaseData.BlockData.BlockContent> contents = blocks.get(i).block_content;
                                int subSize = contents.size();
                                if (subSize > 0) {
                                    for (int j = 0; j < subSize; j++) {
                                        if (j == 0) {
                                            contents.get(0).block_title = blocks.get(i).block_title;
                                        }
                                        list.add(contents.get(j));
                                    }
                                }
                            }
                            // Block 0's own list is reused as the container. If block_data is
                            // empty, get(0) throws, the exception is caught, and null is returned.
                            blocks.get(0).block_content.clear();
                            blocks.get(0).block_content.addAll(list);
                            // These fields are assigned only after flattening succeeds. If parsing
                            // throws, they keep their previous values, which are empty before the
                            // first success.
                            phone400 = data.phone400;
                            roleId = data.roleid;
                            designerUid = data.designer_uid;
                            companyName = data.company_name;
                            shareLink = data.shareWebLink;
                            coverUrl = data.cover;
                        } catch (Exception e) {
                            e.printStackTrace();
                            data = null;
                        }
                        return data;
                    }

                    @Override
                    public void onResult(Object o) {
                        // Both views are hidden even for a null result, so a failed parse leaves a
                        // blank list with no reload button.
                        loadingView.setVisibility(View.GONE);
                        errorView.setVisibility(View.GONE);
                        if (o != null) {
                            LocalityCaseData data = (LocalityCaseData) o;
                            ArrayList<LocalityCaseData.BlockData.BlockContent> blockContents =
                                    (ArrayList<LocalityCaseData.BlockData.BlockContent>) data.block_data.get(0).block_content;
                            // The whole response is handed to the adapter before the flattened
                            // contents of block 0 are added as items.
                            adapter.setLocalityData(data);
                            adapter.addItems(blockContents);
                        }
                    }
                });
    }
}
