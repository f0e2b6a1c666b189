/*
 * Shows a progress circle and lets the user either commit its current value or leave without
 * saving. Tapping the button opens a ProgressPopupWindow whose goto callback stores the circle's
 * value as the order progress and refreshes push tags before finishing. Pressing back while logged
 * in first re-reads the user's role data from the server and caches it, then finishes without
 * storing the circle's value; logged-out users leave at once. loadingView stays visible for the
 * length of that request.
 */
package com.mivara.deyijia.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.UserData;
import com.mivara.deyijia.push.PushHelper;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.CircleView;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.ProgressPopupWindow;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

/**
* <dl>
* <dt>SelectProgressActivity</dt>
* <dd> 项目进度选择界面</dd>
* </dl>
*/

public class SelectProgressActivity extends BaseActivity implements View.OnClickListener,ProgressPopupWindow.GotoListener{
    /**
     * Inflated by hand in onCreate so it can be passed to the popup, both when it is built and
     * when it is shown.
     */
    private View rootView;

    private CircleView progressCircle;
    private ImageView clickButton;
    private ProgressPopupWindow popupWindow;
    private LinearLayout loadingView;



    /**
     * With notCommit true the page just finishes. With false it first saves the circle's current
     * value as the order progress and then updates push tags.
     */
    private void exitPage(boolean notCommit){
        if (!notCommit) {
            String prog = progressCircle.getStringCurrentIndex();
            App.userManager.setOrderProgress(prog);

            PushHelper.updateTags();
        }
        finish();
    }

    @Override
    public void onGoto() {
        exitPage(false);
    }


    /**
     * Posts the user's uid to the role-user endpoint. A failed request only shows a message
     * without leaving, so pressing back again retries.
     */
    public void fetchRoleUser(){

        loadingView.setVisibility(View.VISIBLE);

        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", App.userManager.getUid());
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://home.example/apiv1/roleuser/read", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String result) {
                loadingView.setVisibility(View.GONE);
                // Connection-level failures are detected from the result text and get a generic
                // message. Any other failure is read as an ErrorData body so that the server's own
                // message can be shown.
                if (result.contains("java.net.UnknownHostException") ||result.contains("timed out")) {
                    new MessageToast(SelectProgressActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                } else {
                    Gson gson = new Gson();
                    Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData data = gson.fromJson(error.getResult(), type);
                        new MessageToast(SelectProgressActivity.this, data.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e1) {
                        // If the body is not valid ErrorData JSON, a parse-error message is shown
                        // instead.
                        e1.printStackTrace();
                        new MessageToast(SelectProgressActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                }
            }

            @Override
            public Object parseResponse(ResponseInfo<String> httpResponse) {
                // Returns the parsed data or null. A null result reaches onResult, which shows a message
                // and still exits.
                UserData data = null;
                Type type = new com.google.gson.reflect.TypeToken<UserData>() {
                }.getType();
                try {
                    data = (UserData) DataUtil.fromJson(httpResponse.result, type);
                    // Sets the union id, caches the fresh data under the endpoint URL with a time
                    // tag from elapsedRealtime, and stores the username.
                    if (data != null) {
                        App.userManager.setUnionId(data.getUnion_id());
                        data.setTimeTag(SystemClock.elapsedRealtime());
                        App.userManager.setObject("https://home.example/apiv1/roleuser/read", data, type);
                        App.userManager.setUsername(data.getUsername());

                        // Order and deploy progress are taken from the server only when nothing is
                        // stored locally, so a value already set on this device is kept. The order
                        // value first goes through AppUtil.getStageName.
                        String prog = App.userManager.getOrderProgress();
                        if (TextUtils.isEmpty(prog) && !prog.equals("已竣工")) {
                            App.userManager.setOrderProgress(AppUtil.getStageName(data.getOrder_progress()));
                        }

                        String deploy = App.userManager.getDeployProgress();
                        if (TextUtils.isEmpty(deploy) && !deploy.equals("已竣工")) {
                            App.userManager.setDeployProgress(data.getDeploy_progress());
                        }

                        // Design progress is cleared when the id is empty, "0" or "4". Any other
                        // id, for example "2", stores the server's design progress text.
                        String designProgId = data.getDesign_progress_id();
                        if (TextUtils.isEmpty(designProgId) || designProgId.equals("0") || designProgId.equals("4")) {
                            App.userManager.setDesignProgress("");
                        } else {
                            App.userManager.setDesignProgress(data.getDesign_progress());
                        }

                        App.userManager.setUsergroupId(data.getUsergroup_id());
                    }
                } catch (Exception e) {
                    // Any exception while parsing or storing shows a message. data is still
                    // returned, so it can be non-null if the failure came after parsing.
                    e.printStackTrace();
                    new MessageToast(SelectProgressActivity.this, getResources().getString(R.string.pars_data_error), Toast.LENGTH_LONG);
                }
                return data;
            }

            @Override
            public void onResult(Object object) {
                // Hides the spinner and leaves without saving the circle's value, whether or not
                // parsing produced data.
                loadingView.setVisibility(View.GONE);
                if (object == null) {
                    new MessageToast(SelectProgressActivity.this, getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
                }
                exitPage(true);
            }

        });
    }


    /**
     * When logged in, the page closes only after the role-user request reaches onResult.
     */
    @Override
    public void onBackPressed() {
        if(App.userManager.isLoggedIn()){
            fetchRoleUser();
        }else {
            exitPage(true);
        }
    }

    @Override
    public void onClick(View view) {
        // The popup is built once, with this activity as its goto listener, and is not shown again
        // while it is already visible.
        if(popupWindow == null){
            popupWindow = new ProgressPopupWindow(this,rootView,this);
        }

        if(!popupWindow.isShowing()){
            popupWindow.showWithAnimation(rootView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating into rootView keeps a reference to the content root for the popup.
        rootView = getLayoutInflater().inflate(R.layout.activity_select,null);
        setContentView(rootView);

        loadingView = (LinearLayout)findViewById(R.id.loading);
        progressCircle = (CircleView)findViewById(R.id.circle);
        clickButton = (ImageView)findViewById(R.id.click_btn);


        clickButton.setOnClickListener(this);
    }
}
