/*
 * Shows the detail page of one case album: a list of the album's images, grouped under section
 * titles, with a title bar, a share button and a bottom bar for applying for a design. On creation
 * and on each press of the apply button, the view count is updated first, and the detail request
 * is sent only when that call completes. The parsed response is kept in caseData, which the share
 * and bottom-bar handlers and the public getters read. Each getter returns an empty string until a
 * response has been parsed. Tapping an image opens a full-size viewer, and the viewer's returned
 * index scrolls the list.
 */
package com.mivara.deyijia.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.CaseDetailAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.DefData;
import com.mivara.deyijia.data.DefDataWithArray;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.MerchatDetailData;
import com.mivara.deyijia.data.out.DataPhotoView;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.share.SharePopupWindow;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.MessageToast;
import com.umeng.socialize.ShareAction;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

public class CaseDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Share popup and its action are created on the first share tap and reused afterwards.
     */
    private SharePopupWindow shareHelper;
    private ShareAction shareAction;
    private ImageButton backButton, shareButton;
    private TextView titleView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CaseDetailAdapter adapter;
    private View loadingView, errorView, bottomLayout, rootView;
    private Button bottomButton;
    private TextView bottomTextView;

    /**
     * Read from the "id" extra in onCreate. It is used as the request parameter, the view-count
     * key, the share URL path segment and the id passed to the design and photo screens.
     */
    private String albumId;
    /**
     * Null until parseResponse decodes a response. Replaced on every reload, so handlers and
     * getters always see the latest response.
     */
    private MerchatDetailData.CompanyLiveCase caseData;

    /**
     * Sends the detail request and fills the list, the title and the bottom text from the result.
     * The call chain is parseResponse, which builds the list items, then onResult, which updates
     * the views.
     */
    private void loadCaseDetail() {
        RequestParams params = new RequestParams();
        // The "is_old_id" extra picks the name of the body parameter that carries the same
        // albumId: "albumid" when true, "id" otherwise (the default).
        boolean isOldId = getIntent().getBooleanExtra("is_old_id", false);
        if (isOldId) {
            params.addBodyParameter("albumid", albumId);
        } else {
            params.addBodyParameter("id", albumId);
        }

        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://site.example/apiv1/album/readforApp", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException response, String msg) {
                // Any failure replaces the loading view with the error view before a message is
                // chosen.
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                // Messages naming an unknown host or a timeout, and null messages, count as
                // connection failures. Other failures are expected to carry a JSON error body
                // whose message is shown.
                if (msg != null && !msg.contains("java.net.UnknownHostException") && !msg.contains("timed out")) {
                    Gson parser = new Gson();
                    Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData errorData = parser.fromJson(response.getResult(), type);
                        new MessageToast(CaseDetailActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        new MessageToast(CaseDetailActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                } else {
                    new MessageToast(CaseDetailActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                }
            }

            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                Type type = new com.google.gson.reflect.TypeToken<MerchatDetailData.CompanyLiveCase>() {
                }.getType();
                ArrayList<DefData> listDatas = null;
                try {
                    caseData = DataUtil.fromJson(response.result, type);
                    if (caseData == null) {
                        return null;
                    }

                    ArrayList<DefDataWithArray> images_data = caseData.getImages_data();
                    ArrayList<String> images = null;
                    if (images_data != null && images_data.size() > 0) {
                        for (DefDataWithArray section : images_data) {
                            ArrayList<String> datas = section.getData();
                            for (int i = 0; i < datas.size(); i++) {
                                DefData defData = new DefData();
                                String url = datas.get(i);
                                defData.setUrl(url);
                                // The lists are created lazily, so a case with no image URLs
                                // leaves both null rather than empty.
                                if (images == null) {
                                    images = new ArrayList<>();
                                }
                                images.add(url);

                                if (i == 0) {
                                    defData.setTitle(section.getTitle());
                                }
                                if (listDatas == null) {
                                    listDatas = new ArrayList<>();
                                }
                                listDatas.add(defData);
                            }
                        }
                    }


                    caseData.setImages(images);
                    return listDatas;
                } catch (Exception e) {
                    e.printStackTrace();
                    // whatever was collected before the failure is still shown
                    return listDatas;
                }
            }

            @Override
            public void onResult(Object result) {
                if (errorView.isShown()) {
                    errorView.setVisibility(View.GONE);
                }
                loadingView.setVisibility(View.GONE);
                if (result != null) {
                    List<DefData> listDatas = (List<DefData>) result;
                    String detailTxt = caseData.getDescription();
                    String title = caseData.getAuthor();
                    // The adapter's detail count is 1 without a description and 2 with one.
                    if (TextUtils.isEmpty(detailTxt)) {
                        adapter.setDetailCount(1);
                    } else {
                        adapter.setDetailCount(2);
                    }
                    // An empty adapter gets the list as its contents. Otherwise a new adapter
                    // replaces the old one, so the items match the reloaded images.
                    if (adapter.getDataCount() > 0) {
                        adapter = new CaseDetailAdapter(CaseDetailActivity.this);
                        adapter.setDetailCount(TextUtils.isEmpty(detailTxt) ? 1 : 2);
                        adapter.addItems(listDatas);
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.addItems(listDatas);
                    }


                    if (TextUtils.isEmpty(title)) {
                        titleView.setText("案例详情");
                    } else {
                        titleView.setText(title);
                    }
                    // A role id equal to "2" selects the custom-design text for the bottom bar.
                    // Any other value selects the free-design text.
                    if (caseData.getRoleid().equals(String.valueOf(2))) {
                        bottomTextView.setText("申请定制设计服务");
                    } else {
                        bottomTextView.setText("申请免费设计");
                    }
                } else {
                    // Reached when parseResponse returned null.
                    new MessageToast(CaseDetailActivity.this, "数据解析出错", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Shows the loading view, then records a view of this album. The detail load is chained in the
     * completion callback, so the two requests never overlap.
     */
    private void loadCaseData() {
        loadingView.setVisibility(View.VISIBLE);
        AppUtil.updateViewCount(this, "albums", albumId, new AppUtil.ResultCallback() {
            @Override
            public void onComplete() {
                loadCaseDetail();
            }
        });
    }

    /**
     * Like the getters below, this returns an empty string while caseData is still null, so
     * callers need no null check before the load finishes.
     */
    public String getShopId() {
        if (caseData == null) {
            return "";
        }
        return caseData.getShopid();
    }

    public String getSubject() {
        if (caseData == null) {
            return "";
        }
        return caseData.getSubject();
    }

    public String getUid() {
        if (caseData == null) {
            return "";
        }
        return caseData.getUid();
    }

    /**
     * Looks up the title bar, status views and bottom bar, and attaches a fresh empty adapter. It
     * routes every clickable view to onClick. The edit button is reused as the share button with a
     * share icon.
     */
    public void initViews() {
        backButton = (ImageButton) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
        shareButton = (ImageButton) findViewById(R.id.edit);
        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);

        shareButton.setImageResource(R.drawable.ic_share);

        bottomLayout = findViewById(R.id.bottom_case);
        loadingView = findViewById(R.id.loading);
        errorView = findViewById(R.id.error);
        bottomButton = (Button) findViewById(R.id.bt_apply);
        bottomTextView = (TextView) findViewById(R.id.bottom_tv);

        recyclerView = (RecyclerView) findViewById(R.id.case_recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new CaseDetailAdapter(this);
        recyclerView.setAdapter(adapter);


        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        bottomButton.setOnClickListener(this);


        ViewUtils.setSecondaryTypeface(new TextView[]{bottomButton, titleView, bottomTextView});
    }

    /**
     * 打开大图
     */
    public void openPhotoView(int index) {
        // The viewer receives the flat image list and the start position. The index must be valid
        // for caseData's images, because the image URL is read with get(index).
        Intent intent = new Intent(this, PhotoViewActivity.class);
        DataPhotoView datas = new DataPhotoView();
        datas.setImageLists(caseData.getImages());
        datas.setPosition(index);
        datas.setAvatar_url(caseData.getImages().get(index));
        datas.setAlbumId(albumId);
        datas.setOwner_role_id(caseData.getRoleid());
        datas.setOwner_uid(caseData.getUid());
        datas.setSubject(caseData.getSubject());
        intent.putExtra("DataPhotoViewDatas", datas);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
        // Request code 37. The viewer's result is handled in onActivityResult.
        startActivityForResult(intent, 37);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data scrolls the list. The list position is the returned photo
        // index plus one, so photo_index 3 scrolls to position 4, and a missing extra gives
        // position 1.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                int index = data.getIntExtra("photo_index", 0);
                layoutManager.scrollToPosition(index + 1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back:
                finish();
                break;
            case R.id.edit:
                // The share URL is built by appending the numeric albumId as a path segment and
                // then the ".html?toShare=1" suffix. Example: id 15 gives
                // ".../picture/15.html?toShare=1".
                String urlStr = ContentUris.withAppendedId(Uri.parse("http://site.example/picture/"), Long.parseLong(albumId)).toString();
                urlStr += ".html?toShare=1";
                // Sharing needs the cover and subject from the loaded case, so it is refused until
                // a response has been parsed.
                if (caseData == null) {
                    new MessageToast(this, "无法连接服务器", Toast.LENGTH_SHORT);
                    return;
                }
                if (shareAction == null) {
                    shareAction = new ShareAction(this);
                }
                if (shareHelper == null) {
                    shareHelper = new SharePopupWindow(this, shareAction, rootView, true, true);
                }
                shareHelper.setPhotoShareUrl(urlStr);
                shareHelper.miniProgramPath = caseData.miniProgramPath;
                shareHelper.showShare(rootView, caseData.getCover(), null, null, null, albumId, null, caseData.getSubject(), 3);
                break;
            case R.id.bottom_case:
                if (caseData == null) {
                    new MessageToast(this, "无法连接服务器", Toast.LENGTH_SHORT);
                    return;
                }
                // Opens the design form only if one is not already on the activity stack, so
                // repeated taps do not stack duplicates.
                if (!ActivityStack.getInstance().containsActivity(FreeDesignActivity.class)) {
                    Intent intent = new Intent(this, FreeDesignActivity.class);
                    intent.putExtra("sid", albumId);
                    intent.putExtra("roleid", caseData.getRoleid());
                    startActivity(intent);
                    overridePendingTransition(com.mivara.deyijia.R.anim.slide_in_from_right, com.mivara.deyijia.R.anim.no_ani);
                }
                break;
            case R.id.bt_apply:
                // The apply button reloads the case, which also counts another view.
                loadCaseData();

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root view is kept in a field because the share popup needs it as its anchor.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_case_detail, null);
        setContentView(rootView);
        initViews();

        // albumId is set before the first load, because both the view-count call and the request
        // read it.
        albumId = getIntent().getStringExtra("id");
        loadCaseData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public String getAdminId() {
        if (caseData == null) {
            return "";
        }
        return caseData.getAdminid();
    }

    public String getCommunity() {
        if (caseData == null) {
            return "";
        }
        return caseData.getCommunity();
    }

    public String getAuthor() {
        if (caseData == null) {
            return "";
        }
        return caseData.getAuthor();
    }

    public String getCover() {
        if (caseData == null) {
            return "";
        }
        return caseData.getCover();
    }

    public String getDescription() {
        if (caseData == null) {
            return "";
        }
        return caseData.getDescription();
    }

    /**
     * Joins the style, colour and structure tags and the area with a spaced bar separator. The
     * area is included only when it parses to a positive integer, with "m²" appended. Example:
     * style "A" and area "90" give "A   |   90m²". With exactly one tag, every separator is
     * removed, so a lone colour tag gives "B" rather than a string starting with the bar.
     */
    public String getTagsText() {
        if (caseData == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        String styletag_name = caseData.getStyletag_name();
        String colortag_name = caseData.getColortag_name();
        String structag_name = caseData.getStructag_name();
        String area = caseData.getArea();
        // Housing is fixed to an empty string, so its branch below never appends anything.
        String housing = "";
        int tagsCount = 0;
        if (!TextUtils.isEmpty(styletag_name)) {
            sb.append(styletag_name);
            tagsCount++;
        }
        if (!TextUtils.isEmpty(colortag_name)) {
            sb.append("   |   ");
            sb.append(colortag_name);
            tagsCount++;
        }
        if (!TextUtils.isEmpty(structag_name)) {
            sb.append("   |   ");
            sb.append(structag_name);
            tagsCount++;
        }
        if (!TextUtils.isEmpty(area) && Integer.valueOf(area) > 0) {
            sb.append("   |   ");
            sb.append(area);
            sb.append("m²");
            tagsCount++;
        }
        if (!TextUtils.isEmpty(housing)) {
            sb.append("   |   ");
            sb.append(housing);
            tagsCount++;
        }
        if (tagsCount == 1) {
            return sb.toString().replace("   |   ", "");
        }
        return sb.toString();
    }

    public String getIntro() {
        if (caseData == null) {
            return "";
        }
        return caseData.getIntro();
    }

    public String getIsCertified() {
        if (caseData == null) {
            return "";
        }
        return caseData.getIs_certified();
    }

    public String getLogo() {
        if (caseData == null) {
            return "";
        }
        return caseData.getLogo();
    }

    public String getRoleId() {
        if (caseData == null) {
            return "";
        }
        return caseData.getRoleid();
    }
}
