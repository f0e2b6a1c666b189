/*
 * Shows one crowdfunding project. The id from the launching intent is posted to the deal-list
 * endpoint, the first record of the reply fills the adapter, and that record's end flag sets the
 * bottom button. Pull-to-refresh reruns the same request with the loading flag set, so the
 * full-screen loading view stays hidden. The loaded record is kept in fundingData, which the share
 * button and openPhotoView both read, so both depend on a load having succeeded first. A failure
 * shows the error view and a toast chosen by the kind of failure.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.CrowdFundingDetailAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.CrowdFundingData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.out.DataPhotoView;
import com.mivara.deyijia.share.SharePopupWindow;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.MessageToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.ShareAction;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

public class CrowdFundingDetailActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private TextView titleView;
    private ImageButton shareButton;
    private ImageButton backButton;
    private LinearLayout loadingView;
    private LinearLayout errorView;
    private Button retryButton;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView bottomButton;
    private View rootView;

    private SharePopupWindow shareDialog;
    private CrowdFundingDetailAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ShareAction shareAction;

    /**
     * Read from the intent by readIntent and sent as the "id" body parameter; it is null when the
     * extra is missing.
     */
    private String detailId;

    /**
     * First record of the last non-empty reply. It stays null until then, and later failed or
     * empty loads do not clear it.
     */
    private CrowdFundingData fundingData;

    /**
     * True while a pull-to-refresh request is pending; loadDetail then skips the full-screen
     * loading view because the swipe spinner is already visible. Both onFailure and onResult set
     * it back to false.
     */
    private boolean loading;

    private void readIntent() {
        detailId = getIntent().getStringExtra(CrowdFundingData.ID_DATA);
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
        shareButton = (ImageButton) findViewById(R.id.edit);
        loadingView = (LinearLayout) findViewById(R.id.loading);
        errorView = (LinearLayout) findViewById(R.id.error);
        retryButton = (Button) findViewById(R.id.retry);

        titleView.setVisibility(View.VISIBLE);
        titleView.setText("项目详情");
        titleView.setTypeface(App.fallbackTypeface);


        backButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setImageResource(R.drawable.ic_share);


        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        bottomButton = (TextView) findViewById(R.id.crowd_funding_bottom_btn);

        refreshLayout.setColorSchemeResources(R.color.orange1,
                R.color.orange2,
                R.color.orange1,
                R.color.orange2);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);


        adapter = new CrowdFundingDetailAdapter(this);
        recyclerView.setAdapter(adapter);

        shareButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        bottomButton.setTypeface(App.fallbackTypeface);
    }

    private void loadDetail() {
        // Each attempt hides the error view left by an earlier failure; onFailure shows it again
        // if this attempt fails too.
        errorView.setVisibility(View.GONE);

        if (!loading) {
            loadingView.setVisibility(View.VISIBLE);
        }

        final RequestParams params = new RequestParams();
        params.addBodyParameter("id", detailId);
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.mall.example/apiv1/mall-deal/list", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException httpError, String errResponse) {
                loading = false;
                refreshLayout.setRefreshing(false);
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                // A null errResponse, an unknown host or a timeout counts as a connection problem.
                // Any other reply is tried as ErrorData JSON read from httpError.getResult().
                if (errResponse != null
                        && !errResponse.contains("java.net.UnknownHostException")
                        && !errResponse.contains("timed out")) {
                    Gson jsonParser = new Gson();
                    Type errorDataType = new TypeToken<ErrorData>() {
                    }.getType();
                    // If the JSON cannot be parsed, or gives no error object so reading
                    // errorData.error throws, the catch falls back to the generic JSON error
                    // message.
                    try {
                        ErrorData errorData = jsonParser.fromJson(httpError.getResult(), errorDataType);
                        new MessageToast(CrowdFundingDetailActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(CrowdFundingDetailActivity.this,
                                CrowdFundingDetailActivity.this.getResources().getString(R.string.failed_service_json_error),
                                Toast.LENGTH_LONG);
                    }
                } else {
                    new MessageToast(CrowdFundingDetailActivity.this,
                            CrowdFundingDetailActivity.this.getResources().getString(R.string.failed_service_connect),
                            Toast.LENGTH_LONG);
                }
            }

            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                CrowdFundingData crowdFundingData;
                Type dataType = new TypeToken<CrowdFundingData>() {
                }.getType();
                // Returns null instead of throwing when DataUtil cannot parse the body, so a
                // malformed reply is treated as a null result.
                try {
                    crowdFundingData = DataUtil.fromJson(response.result, dataType);

                } catch (Exception e) {
                    e.printStackTrace();
                    crowdFundingData = null;
                }
                return crowdFundingData;
            }

            @Override
            public void onResult(Object object) {
                // With a null result or an empty data list the previous content and button state
                // stay as they were. The error view is not shown.
                loadingView.setVisibility(View.GONE);
                // Only the first record of the data list is used; the cast relies on parseResponse
                // returning a CrowdFundingData.
                if (object != null && !((CrowdFundingData) object).getData().isEmpty()) {
                    CrowdFundingData crowdFundingData = (CrowdFundingData) object;
                    fundingData = crowdFundingData.getData().get(0);
                    String isEnd = fundingData.getIs_end();
                    // An is_end of "1" disables the button with the ended label. Any other
                    // non-empty value enables it again, so a refresh can switch it back. An empty
                    // or null flag leaves the button as it was.
                    if (!TextUtils.isEmpty(isEnd)) {
                        if (isEnd.equals("1")) {
                            bottomButton.setEnabled(false);
                            bottomButton.setText("众筹已结束");
                        } else {
                            bottomButton.setText("我要支持");
                            bottomButton.setEnabled(true);
                        }
                    }
                    adapter.getItems().clear();
                    adapter.setCrowdFundingData(crowdFundingData.getData().get(0));
                }

                loading = false;

                refreshLayout.setRefreshing(false);
            }
        });
    }


    @Override
    public void onRefresh() {
        loading = true;
        loadDetail();
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the slide-out-to-right exit for the back and bottom buttons and for any other
        // caller of finish.
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
            // The bottom button has no action of its own here; like back, it closes the screen.
            case R.id.crowd_funding_bottom_btn:
                finish();
                break;
            case R.id.edit:
                // The ShareAction and the popup are built on the first tap and reused afterward;
                // the popup is anchored to the rootView inflated in onCreate.
                if (shareAction == null) {
                    shareAction = new ShareAction(CrowdFundingDetailActivity.this);
                }
                if (shareDialog == null) {
                    shareDialog = new SharePopupWindow(CrowdFundingDetailActivity.this, shareAction, rootView);
                }
                // Before a successful load there is nothing to share, so the tap does nothing.
                // Otherwise the popup gets the project's image, id and name, with the other slots
                // left null.
                if (fundingData != null) {
                    shareDialog.showShareWithLocalUrl(rootView, null, fundingData.getImage(),
                            null,
                            null,
                            null,
                            fundingData.getId(),
                            null,
                            fundingData.getName(),
                            16);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated by hand and kept in rootView because the share popup needs a view
        // to anchor to.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_crowd_funding_and_detail, null);
        setContentView(rootView);
        initViews();
        // readIntent must run before loadDetail, which sends detailId. initViews must run before
        // both, because loadDetail uses the loading, error and refresh views.
        readIntent();
        loadDetail();
    }

    /**
     * Opens the image viewer at position over the project's description images, passing the
     * adapter item at the same position as the avatar url. fundingData must already be loaded and
     * position must be a valid adapter index.
     */
    public void openPhotoView(int position) {
        Intent intent = new Intent(this, PhotoViewActivity.class);
        DataPhotoView photoData = new DataPhotoView();
        photoData.setImageLists(fundingData.getDesc_images());
        photoData.setPosition(position);
        photoData.setIsHide(true);
        photoData.setAvatar_url(adapter.getItems().get(position));
        intent.putExtra("DataPhotoViewDatas", photoData);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
        startActivity(intent);

    }
}
