/*
 * Screen where the user gives a star rating, writes text and attaches photos, then submits them as
 * a comment tied to the record_id from the launching intent. Photos come from the intent's imgList
 * extra, a picker (request 9) or a preview screen (request 15); loadPhotos merges them into
 * photoList, and refreshPhotoViews lays them out as a four-column grid ending in an add tile.
 * Pressing the action button checks the input, then uploads the local files through
 * ImageCompressor and collects each returned url into uploadedUrls. Only when the upload reports
 * success does submitComment post the form; a "[1]" reply opens a web page from jiang_url and
 * closes the screen. A banner image is fetched separately at creation.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.PhotoChooseData;
import com.mivara.deyijia.data.out.DataPhoto;
import com.mivara.deyijia.util.ImageCompressor;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.ConfirmDialog;
import com.mivara.deyijia.widget.ImageRatingView;
import com.mivara.deyijia.widget.LoadingDialog;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.ResizeRelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBaskSingleActivity extends BaseActivity implements ConfirmDialog.ConfirmListener, View.OnClickListener {

    private TextView cancel;
    private TextView submit;
    private TextView title;
    private TextView tv_1;
    private ImageRatingView ratingBar;
    private TextView tv_number;
    private View view;
    private EditText et_content;
    private RelativeLayout add_photo_layonut;
    private ImageView iv_banner;
    private ResizeRelativeLayout create_parent;

    private LoadingDialog loadingDialog;
    private ConfirmDialog exitDialog;
    /**
     * Marker entry for the add tile. Its file path "add_icon" is what onClick filters out, and
     * loadPhotos and copyWithoutAddItem remove it by this reference before lists are merged or
     * passed on.
     */
    PhotoChooseData addPhotoItem = new PhotoChooseData("add_icon");
    private ArrayList<PhotoChooseData> photoList = new ArrayList<PhotoChooseData>();
    /**
     * One view id per grid slot, so RelativeLayout rules can point at earlier tiles. With nine
     * ids, the list given to refreshPhotoViews can hold at most nine entries, add tile included.
     */
    private int[] photoViewIds = {R.id.trends_id0, R.id.trends_id1, R.id.trends_id2, R.id.trends_id3, R.id.trends_id4, R.id.trends_id5, R.id.trends_id6, R.id.trends_id7, R.id.trends_id8};
    /**
     * Tile edge and gaps in pixels. onCreate computes them before initViews builds the grid; they
     * are zero until then.
     */
    private int photoSize = 0;
    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;
    private int maxPhotoNum = App.maxSelectCount;
    private String recordId;
    private int starLevel;
    /**
     * Null until the first submit press. Each press then creates it again, empty, and
     * uploadCallback.onResponse fills it; handleBackRequest and submitComment both check it for
     * null.
     */
    private ArrayList<String> uploadedUrls;
    private String position;
    private String jiangUrl;

    /**
     * Runs the two-step submit: onStart shows progress, each onResponse records one uploaded url,
     * and onSuccess calls submitComment, so the comment is sent only after uploading completes.
     */
    private ImageCompressor.UploadCallback uploadCallback = new ImageCompressor.UploadCallback() {

        @Override
        public void onStart() {
            // Created on first use and shared with submitComment, which reuses the same dialog and
            // only changes its text.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(MyBaskSingleActivity.this, R.style.Dialog);
            }
            loadingDialog.show();
            loadingDialog.setState("正在上传图片…");
        }

        @Override
        public void onProgress(long progress, long total, boolean isUpload) {
            // 上传进度回调
        }

        @Override
        public boolean onResponse(String remoteUrl) {
            try {
                // The upload reply is JSON, and its "url" field is appended in arrival order,
                // which becomes the imgs[i] order in submitComment. A missing field or non-JSON
                // body lands in the catch, shows a parse-error toast and returns false.
                JSONObject json = new JSONObject(remoteUrl);
                String imgsUrl = json.getString("url");

                uploadedUrls.add(imgsUrl);

                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                new MessageToast(MyBaskSingleActivity.this,
                        MyBaskSingleActivity.this.getString(R.string.pars_data_error),
                        Toast.LENGTH_LONG);
            }

            return false;
        }

        @Override
        public void onFailure() {
            // 上传失败回调
            loadingDialog.dismiss();
            new MessageToast(MyBaskSingleActivity.this,
                    MyBaskSingleActivity.this.getString(R.string.upload_failed),
                    Toast.LENGTH_LONG);
        }

        @Override
        public void onSuccess() {
            // 上传成功回调
            submitComment();
        }
    };

    /**
     * 键盘是否已经显示
     */
    private boolean keyboard = false;

    /**
     * Receives the keyboard-state messages posted by onKeyboardResized; what 1 carries the status
     * in arg1.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// 键盘是否开启
                    // Status 1 clears the keyboard flag; statuses 0 and 2 both set it.
                    keyboard = !(msg.arg1 == 1);
                    break;
            }
            return true;
        }
    });

    /**
     * 提交晒单内容
     */
    private void submitComment() {

        // Usually the upload callback's onStart has already created and shown this dialog; the
        // checks keep this working if it does not exist or was hidden.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(MyBaskSingleActivity.this, R.style.Dialog);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setState("正在提交审核…");

        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", App.userManager.getUid());
        params.addBodyParameter("union_id", App.userManager.getUnionId());
        // The rating is sent as integer text, for example "4", and the content is sent trimmed.
        params.addBodyParameter("star_level", starLevel + "");
        params.addBodyParameter("record_id", recordId);
        params.addBodyParameter("content", et_content.getText().toString().trim());

        if (uploadedUrls != null) {
            // Uploaded urls go out as indexed fields imgs[0], imgs[1] and so on, in upload order.
            for (int i = 0, size = uploadedUrls.size(); i < size; i++) {
                params.addBodyParameter("imgs[" + i + "]", uploadedUrls.get(i));
            }
        }

        BaseApplication.httpUtils.send(MyBaskSingleActivity.this,
                HttpMethod.POST, "https://api.example/apiv1/fyt-comment/create",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException exception, String error_msg) {
                        loadingDialog.dismiss();
                        // A null message, an unknown host or a timeout counts as a connection
                        // failure. Any other failure tries to read the server's error body as
                        // ErrorData.
                        if (error_msg == null || error_msg.contains("java.net.UnknownHostException") || error_msg.contains("timed out")) {
                            new MessageToast(MyBaskSingleActivity.this,
                                    MyBaskSingleActivity.this.getResources().getString(R.string.failed_service_connect),
                                    Toast.LENGTH_SHORT);
                        } else {
                            Gson gson = new Gson();
                            Type fromType = new TypeToken<ErrorData>() {
                            }.getType();
                            // Any exception while parsing or reading error.error, including a null
                            // result, falls back to the generic JSON-error toast.
                            try {
                                ErrorData error = gson.fromJson(exception.getResult(), fromType);
                                new MessageToast(MyBaskSingleActivity.this,
                                        error.error.getMessage(), Toast.LENGTH_SHORT);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(MyBaskSingleActivity.this,
                                        MyBaskSingleActivity.this.getResources().getString(R.string.failed_service_json_error),
                                        Toast.LENGTH_SHORT);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        loadingDialog.dismiss();
                        super.onSuccess(responseInfo);
                        // Only the exact body "[1]" counts as success. Any other body, even valid
                        // JSON, is shown to the user as a toast, word for word.
                        if ("[1]".equals(responseInfo.result)) {
                            new MessageToast(MyBaskSingleActivity.this, "提交审核成功", Toast.LENGTH_LONG);
                            Intent i = new Intent(MyBaskSingleActivity.this, WebViewActivity.class);
                            // Opens the jiang_url page from the launching intent, then finishes
                            // this screen.
                            i.putExtra("url", jiangUrl);
                            startActivity(i);
                            MyBaskSingleActivity.this.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                            MyBaskSingleActivity.this.finish();
                        } else {
                            new MessageToast(MyBaskSingleActivity.this, responseInfo.result, Toast.LENGTH_LONG);
                        }
                    }
                }
        );
    }

    /**
     * Fetches the banner image URL with an empty POST and shows it in iv_banner. Failures show the
     * same toasts as submitComment but do not block the rest of the screen.
     */
    private void loadBanner() {

        RequestParams params = new RequestParams();

        BaseApplication.httpUtils.send(MyBaskSingleActivity.this,
                HttpMethod.POST, "https://api.example/apiv1/fyt-refund-record/getCommentBanner",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException exception, String error_msg) {
                        if (error_msg == null || error_msg.contains("java.net.UnknownHostException") || error_msg.contains("timed out")) {
                            new MessageToast(MyBaskSingleActivity.this,
                                    MyBaskSingleActivity.this.getResources().getString(R.string.failed_service_connect),
                                    Toast.LENGTH_SHORT);
                        } else {
                            Gson gson = new Gson();
                            Type fromType = new TypeToken<ErrorData>() {
                            }.getType();
                            try {
                                ErrorData error = gson.fromJson(exception.getResult(), fromType);
                                new MessageToast(MyBaskSingleActivity.this,
                                        error.error.getMessage(), Toast.LENGTH_SHORT);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(MyBaskSingleActivity.this,
                                        MyBaskSingleActivity.this.getResources().getString(R.string.failed_service_json_error),
                                        Toast.LENGTH_SHORT);
                            }
                        }
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> responseInfo) {
                        // Returns the banner_img field, or an empty string when the body is not
                        // JSON or lacks the key, so this method never returns null.
                        String bannerUrl = "";
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            bannerUrl = json.getString("banner_img");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return bannerUrl;
                    }

                    @Override
                    public void onResult(Object bannerUrl) {
                        // The value is turned into text with String.valueOf before it goes to the
                        // image loader.
                        if (bannerUrl != null) {
                            String url = String.valueOf(bannerUrl);
                            ImageLoader2.displayImage(iv_banner, url);
                        }

                    }
                }
        );

    }

    /**
     * 处理返回事件
     */
    private void handleBackRequest() {
        hideKeyboard();
        // Leaves without asking only when the text box is empty and at least one image url has
        // been collected; those urls are cleared first. In every other case the confirm dialog is
        // shown, including before any submit while uploadedUrls is still null, and onConfirm
        // handles the exit.
        if (TextUtils.isEmpty(et_content.getText()) && uploadedUrls != null && uploadedUrls.size() != 0) {
            uploadedUrls.clear();
            MyBaskSingleActivity.this.finish();
        } else {
            if (exitDialog == null) {
                // Built once and reused; this activity receives its onConfirm and onCancel calls.
                exitDialog = new ConfirmDialog(MyBaskSingleActivity.this, R.style.Dialog, this);
            }
            exitDialog.show();
        }
    }

    /**
     * 刷新选择的图片视图
     */
    private void refreshPhotoViews(ArrayList<PhotoChooseData> imageLists) {
        // Changes the passed list: with fewer than App.maxSelectCount entries, the add tile is
        // appended to it, so callers must strip addPhotoItem before adding photos again.
        boolean canAdd = false;

        if (imageLists.size() < App.maxSelectCount) {
            canAdd = true;
            imageLists.add(addPhotoItem);
        }

        // The grid is rebuilt from scratch on each call.
        add_photo_layonut.removeAllViews();

        for (int i = 0; i < imageLists.size(); i++) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(photoSize, photoSize);
            ImageView v = (ImageView) LayoutInflater.from(this).inflate(R.layout.issue_topic_image, null);
            v.setLayoutParams(params);
            v.setId(photoViewIds[i]);
            // This is the same params object already set on the view, so these margins and the
            // rules below still take effect.
            params.setMargins(0, 0, horizontalSpacing, verticalSpacing);

            // Four tiles per row. Index 0 has no rule and sits top-left. Index 4 goes below tile 0
            // and index 8 below tile 4, starting rows two and three. Every other index sits right
            // of the previous tile, top-aligned with it; for example, i=6 follows tile 5.
            switch (i % 4) {
                case 0:
                    if (i == 4) {
                        params.addRule(RelativeLayout.BELOW, photoViewIds[0]);
                    } else if (i == 8) {
                        params.addRule(RelativeLayout.BELOW, photoViewIds[4]);
                    }
                    break;
                case 3:
                case 2:
                case 1:
                    params.addRule(RelativeLayout.ALIGN_TOP, photoViewIds[i - 1]);
                    params.addRule(RelativeLayout.RIGHT_OF, photoViewIds[i - 1]);
                    break;
            }

            add_photo_layonut.addView(v);

            // Only the final tile becomes the add button, and only when canAdd appended it; in a
            // full list every entry is shown as a photo.
            if (i == imageLists.size() - 1 && canAdd) {
                //最后一张
                v.setImageResource(R.drawable.publish_add_bg);

                final int position = i;
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAddPhotoClicked(imageLists, position, v);
                    }
                });
            } else {
                PhotoChooseData photoChooseData = imageLists.get(i);

                final int position = i;
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPhotoClicked(imageLists, position, v);
                    }
                });
                // Loads the chosen file into the tile at photoSize.
                ImageLoader2.displayImage(v, String.valueOf(photoChooseData.getFilePath()), photoSize, true);
            }
        }
    }

    /**
     * 加载选择的图片列表
     *
     * @param isSelectNew 是否选择了新的图片
     * @param newList     新选择的图片列表
     */
    private void loadPhotos(boolean isSelectNew, List<PhotoChooseData> newList) {
        // True means the incoming list replaces the current photos, as when the preview screen
        // returns its edited list.
        if (isSelectNew) {
            photoList.clear();
        }

        // With no list given, the launching intent's imgList is used; this is how initViews fills
        // the grid at start.
        if (newList == null) {
            newList = (ArrayList<PhotoChooseData>) getIntent().getSerializableExtra("imgList");
        }
        if (newList != null) {
            // Drops the add tile that refreshPhotoViews appended, so it does not end up mid-list;
            // the refresh appends a fresh one at the end. For example, [a, add] plus [b] becomes
            // [a, b], then [a, b, add].
            photoList.remove(addPhotoItem);
            photoList.addAll(newList);
        } else {
            // With no list from any source and no replace request, all photos are cleared, and the
            // refresh leaves only the add tile.
            if (!isSelectNew) {
                photoList.clear();
            }
        }
        refreshPhotoViews(photoList);
    }

    private void initViews() {
        cancel = (TextView) findViewById(R.id.cancel);
        submit = (TextView) findViewById(R.id.action);
        title = (TextView) findViewById(R.id.title);
        tv_1 = (TextView) findViewById(R.id.tv_1);
        ratingBar = (ImageRatingView) findViewById(R.id.ratingBar);
        tv_number = (TextView) findViewById(R.id.tv_number);
        view = findViewById(R.id.view);
        et_content = (EditText) findViewById(R.id.et_content);
        add_photo_layonut = (RelativeLayout) findViewById(R.id.add_photo_layonut);
        iv_banner = (ImageView) findViewById(R.id.iv_banner);
        create_parent = (ResizeRelativeLayout) findViewById(R.id.create_parent);


        ViewUtils.setSecondaryTypeface(new TextView[]{tv_1, cancel, submit, title, tv_number, et_content});

        // Size changes of the root layout are forwarded to onKeyboardResized to detect the soft
        // keyboard.
        create_parent.setOnResizeListener((i, i1, i2, i3) -> onKeyboardResized(i, i1, i2, i3));

        cancel.setVisibility(View.VISIBLE);
        submit.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText("我来晒单");
        submit.setText("发表");

        // Needs photoSize and the spacings, which is why onCreate computes them before calling
        // initViews.
        loadPhotos(false, null);

        submit.setOnClickListener(this);
        cancel.setOnClickListener(this);

        ratingBar.setOnRatingChangedListener(new ImageRatingView.OnRatingChangedListener() {
            @Override
            public void onRatingChanged(float star) {
                // Shows the raw float with a suffix; for example, 4.0 becomes "4.0分".
                tv_number.setText(star + "分");
            }
        });
    }

    private void onAddPhotoClicked(ArrayList<PhotoChooseData> imageLists, int position, View v) {
        // Acts only when the clicked tile is the last one, where refreshPhotoViews puts the add
        // tile. The remaining count is maxPhotoNum minus the current tiles, plus one for the add
        // tile itself. With 9 allowed and 3 photos there are 4 tiles, so 9 - 4 + 1 = 6 more may be
        // picked. onActivityResult handles request code 9 with the returned list.
        if (imageLists.size() == position + 1) {
            //添加图片
            choosePhotos(maxPhotoNum - add_photo_layonut.getChildCount() + 1, 9, copyWithoutAddItem(imageLists));
        }
    }

    /**
     * Opens the preview at the clicked index with the photo list minus the add tile. Its reply
     * arrives under request code 15.
     */
    private void onPhotoClicked(ArrayList<PhotoChooseData> imageLists, int position, View v) {
        Intent intent = new Intent(this, PreViewActivity.class);
        DataPhoto data = new DataPhoto();
        data.setMaxPhotoNum(maxPhotoNum);
        data.setImageLists(copyWithoutAddItem(imageLists));
        data.setPosition(position);
        intent.putExtra("DataPhotoDatas", data);
        startActivityForResult(intent, 15);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
    }

    /**
     * Compares the two given values. oldbottom - oldtop above 200 gives status 2, oldtop -
     * oldbottom above 200 gives 1, and anything else gives 0. For example, oldtop 1800 and
     * oldbottom 1000 differ by 800, so the status is 1. The status is applied through handler, not
     * here.
     */
    private void onKeyboardResized(int oldleft, int oldtop, int oldright, int oldbottom) {
        int keyboardStatus = 0;
        if (oldbottom - oldtop > 200) {
            keyboardStatus = 2;
        } else if (oldtop - oldbottom > 200) {
            keyboardStatus = 1;
        } else {
            keyboardStatus = 0;
        }

        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = keyboardStatus;
        handler.sendMessage(msg);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onConfirm(Object arg) {
        // Reached from the exit confirm dialog; result code 0 goes back to the caller.
        setResult(0);
        finish();
    }

    @Override
    public void finish() {
        // Every finish, including the one after a successful submit, plays the slide-out-to-right
        // exit animation.
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Picker result: merged with isSelectNew false, so the returned list is appended to
            // photoList.
            case 9:
                if (data != null) {
                    loadPhotos(false, (ArrayList<PhotoChooseData>) data.getSerializableExtra("imgList"));
                }
                break;
            case 15:
                // Preview result: only result code 3 with data replaces the whole photo list.
                if (resultCode == 3 && data != null) {
                    loadPhotos(true, (ArrayList<PhotoChooseData>) data.getSerializableExtra("imgList"));
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                //取消
                handleBackRequest();
                break;
            case R.id.action:
                //提交审核
                hideKeyboard();
                //校验
                starLevel = (int) ratingBar.getRating();
                // The rating is cut to an int before this check, so a rating below 1, such as 0.5,
                // counts as 0 and is rejected.
                if (starLevel == 0) {
                    new MessageToast(MyBaskSingleActivity.this,
                            "请选择评分等级", Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtils.isEmpty(et_content.getText().toString())) {
                    new MessageToast(MyBaskSingleActivity.this,
                            "请填写内容", Toast.LENGTH_SHORT);
                    return;
                }

                ArrayList<String> localUrls = new ArrayList<String>();
                // Collects the real photo paths by skipping the add tile's "add_icon" path; at
                // least one photo is required.
                for (int i = 0, size = photoList.size(); i < size; i++) {
                    String photoStr = photoList.get(i).getFilePath();
                    if (!photoStr.equals("add_icon")) {
                        localUrls.add(photoStr);
                    }
                }
                if (localUrls.size() == 0) {
                    new MessageToast(MyBaskSingleActivity.this,
                            "请选择一张图片", Toast.LENGTH_SHORT);
                    return;
                }
                //提交

                uploadedUrls = new ArrayList<String>();
                // uploadedUrls was reset just above, so urls from an earlier attempt are not sent
                // again; the callback goes on to submitComment when the upload succeeds.
                ImageCompressor.uploadImages(MyBaskSingleActivity.this, App.userManager.getUid(),
                        App.userManager.getRoleId(), localUrls, uploadCallback);

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_bask_single);

        // Tile size is the screen width minus 63dp, split into four columns. At 1080 px and
        // density 3, 63dp is 189 px, and (1080 - 189) / 4 = 222.75, cut to 222.
        photoSize = (int) ((App.screenWidth - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 63, getResources().getDisplayMetrics())) / 4);

        // At density 3, 10dp and 6dp become 30 and 18 px.
        horizontalSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        verticalSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        initViews();
        loadBanner();
        // These extras are read only at submit time, so reading them after initViews and
        // loadBanner is enough.
        recordId = getIntent().getStringExtra("record_id");
        position = getIntent().getStringExtra("position");
        jiangUrl = getIntent().getStringExtra("jiang_url");
    }

    /**
     * Shallow copy without the add tile, so other screens receive only real photos and the
     * caller's list, which still holds the tile, stays unchanged.
     */
    public ArrayList<PhotoChooseData> copyWithoutAddItem(ArrayList<PhotoChooseData> src) {
        ArrayList<PhotoChooseData> newList = new ArrayList<PhotoChooseData>();
        newList.addAll(src);
        newList.remove(addPhotoItem);
        return newList;
    }
}
