/*
 * Shows a full-screen, swipeable gallery of photos and lets a logged-in user collect or uncollect
 * the visible photo on a server, or download it to the device. initViews fills photoList from the
 * intent or from PhotoViewCache, depending on the "loadData" mode, and hands it to
 * PhotoPagerAdapter. After that, onPageSelected keeps currentIndex, the "n/total" indicator and
 * the collect button's selected state matched to the visible page. A successful collect or cancel
 * request changes the current item's selected field and sets collectChanged. finish reports
 * currentIndex and that flag to the caller, plus the edited list in mode 3. A download runs
 * through a storage permission request, then FileDownloader, then MediaFiles.insertImage.
 */
package com.mivara.deyijia.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.PhotoPagerAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.PhotoViewData;
import com.mivara.deyijia.data.out.DataPhotoView;
import com.mivara.deyijia.manager.PermissionChecker;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.CacheDirs;
import com.mivara.deyijia.util.MediaFiles;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.HackyViewPager;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.database.PhotoViewCache;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.socialize.UMShareAPI;

import com.lidroid.xutils.http.RequestParams;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class PhotoViewActivity extends BaseActivity implements View.OnClickListener, PhotoViewAttacher.OnPhotoTapListener,
        ViewPager.OnPageChangeListener {

    /**
     * Result extra key under which finish returns the index of the page the user last viewed.
     */
    public static final String EXTRA_PHOTO_INDEX = "photo_index";

    private HackyViewPager viewPager;
    private TextView indicatorText;

    private ArrayList<PhotoViewData> photoList;
    private int pageIndex = 0;

    private PermissionChecker manager;
    private boolean changeUrl;
    private ImageView backButton;
    private ImageView collectButton;
    private ImageView downloadButton;
    private static final int CODE_NONE = 0;
    private static final int CODE_ERROR = -1;
    private static final int CODE_CANCELED = -2;
    private static final int CODE_REMOVED = -3;
    private View rootView;
    /**
     * Taken from the "loadData" extra. 0 reads a DataPhotoView under "DataPhotoViewDatas". 1 and 2
     * read PhotoViewCache, and 2 also swaps the collect icon. Any other value reads a list under
     * "data". 3 additionally makes finish return the list.
     */
    private int loadMode;
    private View loadingView;
    /**
     * Position of the visible page. onPageSelected also uses it, before overwriting it, as the
     * view id of the page being left.
     */
    private int currentIndex;
    /**
     * Becomes true after any successful collect or cancel and stays true. finish reports it as
     * "isCollect" so the caller knows to refresh.
     */
    private boolean collectChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.photo_view_activity,null);
        setContentView(rootView);
        setWindowStyle(getWindow(), true);
        initViews();
        // Initialises FileDownloader here, so that FileDownloader.getImpl() in downloadFile has a
        // set-up instance to work with.
        FileDownloader.setup(this);
    }

    /**
     * The photos are shown full screen: the status bar is hidden while fullScreen is true.
     */
    private void setWindowStyle(Window window, boolean fullScreen) {
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void initViews() {
        manager = new PermissionChecker(this);
        changeUrl = getIntent().getBooleanExtra("isChangeUrl", false);
        loadMode = getIntent().getIntExtra("loadData", 0);
        photoList = new ArrayList<>();
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.rl_download).setOnClickListener(this);
        findViewById(R.id.rl_add).setOnClickListener(this);

        viewPager = (HackyViewPager) findViewById(R.id.viewpager);
        indicatorText = (TextView) findViewById(R.id.indicator);
        loadingView = findViewById(R.id.loading_bar);
        backButton = (ImageView) findViewById(2131298262);
        collectButton = (ImageView) findViewById(R.id.add);
        downloadButton = (ImageView) findViewById(R.id.download);

        ViewUtils.setSecondaryTypeface(new TextView[]{indicatorText});

        // Mode 0 wraps each plain URL string in a PhotoViewData. Every entry shares the owner uid
        // and owner role id of the one DataPhotoView, and the other two arguments are the constant
        // "0". A null or empty image list leaves photoList empty.
        if (loadMode == 0) {
            DataPhotoView photoViewDatas = (DataPhotoView) getIntent().getSerializableExtra("DataPhotoViewDatas");
            currentIndex = photoViewDatas.getPosition();
            ArrayList<String> imageLists = photoViewDatas.getImageLists();
            if (imageLists != null && imageLists.size() > 0) {
                for (String photoPath : imageLists) {
                    photoList.add(new PhotoViewData("0", photoPath, "0", photoViewDatas.getOwner_uid(), photoViewDatas.getOwner_role_id()));
                }
            }
        } else if (loadMode != 1 && loadMode != 2) {
            photoList = (ArrayList<PhotoViewData>) getIntent().getSerializableExtra("data");
            currentIndex = getIntent().getIntExtra("pos", 0);
            if (photoList == null) {
                photoList = new ArrayList<>();
            }
        } else {
            // Modes 1 and 2 copy the cached photos in reverse. A cache of [a, b, c] becomes [c, b,
            // a], so "pos" must index the reversed order.
            if (loadMode == 2) {
                collectButton.setImageDrawable(getResources().getDrawable(R.drawable.activity_photo_view_detele_select));
            }
            currentIndex = getIntent().getIntExtra("pos", 0);
            List<PhotoViewData> photos = PhotoViewCache.getInstance().getPhotos();
            if (photos != null && photos.size() > 0) {
                int i = photos.size() - 1;
                while (i >= 0) {
                    photoList.add(photos.get(i));
                    i--;
                }
            }
        }

        // The activity is passed as the adapter's tap listener, which is how onPhotoTap gets
        // called. The offscreen limit keeps up to five pages on each side of the visible one
        // alive.
        viewPager.setAdapter(new PhotoPagerAdapter(this, photoList, this));
        viewPager.setOffscreenPageLimit(5);
        viewPager.setCurrentItem(currentIndex);
        // The page-change listener is only added below, so setCurrentItem does not notify it.
        // onPageSelected is called directly to set the indicator and the collect button for the
        // starting page.
        onPageSelected(currentIndex);

        backButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Fills only the "loadData", "data" and "pos" extras, so it suits the modes that read "data".
     * photoDatas must be a Serializable List, such as ArrayList, for the cast to succeed.
     */
    public static Intent createIntent(Context context, int loadData, List<PhotoViewData> photoDatas, int pos) {
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putExtra("loadData", loadData);
        intent.putExtra("data", (Serializable) photoDatas);
        intent.putExtra("pos", pos);
        return intent;
    }

    private void scanMediaFile(File photo) {
        MediaScannerConnection.scanFile(this, new String[]{photo.getPath()}, null, null);
    }

    private void broadcastMediaScan(String path) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(path));
        scanIntent.setData(uri);
        sendBroadcast(scanIntent);
    }

    private void fadeView(final View view, final boolean show) {
        AlphaAnimation animation = null;
        if (show) {
            animation = new AlphaAnimation(0.0f, 1.0f);
        } else {
            animation = new AlphaAnimation(1.0f, 0.0f);
        }
        animation.setFillAfter(true);
        animation.setDuration(500);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Every exit path ends here: back button, photo tap, and the result from request 22. So the
     * caller always gets RESULT_OK with the current index and the collect flag. The slide-out
     * transition is set after super.finish so that it applies to this closing.
     */
    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra(EXTRA_PHOTO_INDEX, currentIndex);
        data.putExtra("isCollect", collectChanged);
        if(loadMode == 3){
            data.putExtra("list",photoList);
        }
        setResult(RESULT_OK, data);
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    /**
     * A single tap on a photo closes the viewer instead of toggling any controls.
     */
    @Override
    public void onPhotoTap(View view, float x, float y) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result to UMShareAPI first. A result for request code 22 carrying any code
        // other than 2 then closes the viewer.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == 22 && resultCode != 2) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_download:
            case R.id.download:
                // requestEach emits one Permission per requested name, so the filter below acts
                // only on the write-storage result and the download starts at most once per click.
                new RxPermissions(PhotoViewActivity.this).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (!Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission.name)) {
                            return;
                        }
                        // If granted, downloads the URL of the item under the pager's current
                        // page. If denied with "don't ask again" (no rationale), it shows the help
                        // dialog. A plain denial does nothing.
                        if (permission.granted) {
                            String photoPath = photoList.get(viewPager.getCurrentItem()).url;
                            downloadImage(photoPath, CacheDirs.getCacheFile("download").getPath());
                        } else if (!permission.shouldShowRequestPermissionRationale) {
                            AppUtil.showHelpDialog(PhotoViewActivity.this);
                        }
                    }
                });
                break;
            case R.id.back:
                finish();
                break;
            case R.id.rl_add:
            case R.id.add:
                // Login is required. The button's selected state picks the direction, so a
                // selected button sends a cancel and an unselected one sends a collect.
                if (App.userManager.isLoggedIn()) {
                    if (collectButton.isSelected()) {
                        cancelCollect();
                    } else {
                        collectPhoto();
                    }
                } else {
                    startActivity(new Intent(this,LoginActivity.class));
                    overridePendingTransition(R.anim.slide_in_from_right,R.anim.no_ani);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the photo URL, the user's role id and uid, and the photo owner's uid and role id. A
     * response body of exactly "[1]" or "[2]" counts as success, and any other body shows the
     * failure toast.
     */
    private void collectPhoto() {
        // The loading view is hidden again in both callbacks, so it stays visible only while the
        // request is in flight.
        loadingView.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        PhotoViewData photoData = photoList.get(viewPager.getCurrentItem());
        params.addBodyParameter("image_url", photoData.url);
        params.addBodyParameter("role_id", App.userManager.getRoleId());
        params.addBodyParameter("uid", App.userManager.getUid());
        params.addBodyParameter("owner_uid", photoData.owner_uid);
        params.addBodyParameter("owner_role_id", photoData.owner_roleid);
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                "https://app.example/apiv1/diary/create",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException httpException, String errorInfo) {
                        loadingView.setVisibility(View.GONE);
                        new MessageToast(PhotoViewActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> httpResponse) {
                        loadingView.setVisibility(View.GONE);
                        if ("[1]".equals(httpResponse.result) || "[2]".equals(httpResponse.result)) {// "收藏成功";
                            collectChanged = true;
                            photoData.selected = "1";
                            // Marks the item captured when the request started, but reads the
                            // button state from photoList.get(currentIndex). If the user swiped
                            // during the request, the button shows the now-visible page's own
                            // state.
                            collectButton.setSelected("1".equals(photoList.get(currentIndex).selected));
                            new MessageToast(PhotoViewActivity.this, "收藏成功", Toast.LENGTH_LONG);
                        } else {// "收藏失败";
                            new MessageToast(PhotoViewActivity.this, "收藏失败", Toast.LENGTH_LONG);
                        }
                    }

                });
    }

    private void saveDownloadedFile(String oldPath, String newPath) {
        if (MediaFiles.copyFile(oldPath, newPath)) {
            MediaFiles.deleteFile(oldPath);
            broadcastMediaScan(newPath);
            new MessageToast(this, "下载成功", Toast.LENGTH_LONG);
        } else {
            new MessageToast(this, "下载失败", Toast.LENGTH_LONG);
        }
    }

    /**
     * Creates the photo directory if it is missing (mkdir makes only the last level). It then
     * names the file after the current time in milliseconds with ".png". The name is appended
     * directly, so App.photoDir must end with a path separator.
     */
    private void downloadImage(String photoPath, String basePath) {
        String photoDir = App.photoDir;
        File fileDir = new File(photoDir);
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }
        String savePath = photoDir + System.currentTimeMillis() + ".png";
        downloadFile(photoPath,savePath);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // The indicator is 1-based. Selecting position 2 of five photos shows "3/5".
        indicatorText.setText((arg0 + 1) + "/" + photoList.size());

        // Finds the page being left by looking up a view whose id equals the old currentIndex and
        // resets its zoom to 1 with animation. This must happen before currentIndex is overwritten
        // below.
        PhotoView photoView = (PhotoView) viewPager.findViewById(currentIndex);
        if (photoView != null) {
            photoView.getIPhotoViewImplementation().setScale(1.0f, true);
        }
        // Syncs the collect button with the new page's selected field, where "1" means collected.
        collectButton.setSelected("1".equals(photoList.get(arg0).selected));
        currentIndex = arg0;
    }

    /**
     * Mirrors collectPhoto against the delete endpoint, sending no owner fields. On "[1]" or "[2]"
     * it sets the item's selected to "0" and marks collectChanged. The failure text comes from a
     * string resource.
     */
    public void cancelCollect() {
        loadingView.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        final PhotoViewData photoData = photoList.get(viewPager.getCurrentItem());
        params.addBodyParameter("image_url", photoData.url);
        params.addBodyParameter("role_id", App.userManager.getRoleId());
        params.addBodyParameter("uid", App.userManager.getUid());
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                "https://app.example/apiv1/diary/delete",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException httpException, String errorInfo) {
                        loadingView.setVisibility(View.GONE);
                        new MessageToast(PhotoViewActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> httpResponse) {
                        loadingView.setVisibility(View.GONE);
                        if ("[1]".equals(httpResponse.result) || "[2]".equals(httpResponse.result)) {// "取消收藏成功";
                            collectChanged = true;
                            photoData.selected = "0";
                            collectButton.setSelected("1".equals(photoList.get(currentIndex).selected));
                            new MessageToast(PhotoViewActivity.this, "取消收藏成功", Toast.LENGTH_LONG);
                        } else {// "取消收藏失败";
                            new MessageToast(PhotoViewActivity.this, getResources().getString(R.string.del_enshrine_failed), Toast.LENGTH_LONG);
                        }
                    }

                });
    }

    private static class WeakActivityHandler extends Handler {
        private WeakReference<Activity> activityRef;

        public WeakActivityHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    activity.finish();
                    break;
            }
        }
    }

    /**
     * setForceReDownload(true) makes the task fetch the URL again even if a download to the same
     * path is recorded. Only the completed and error callbacks act.
     */
    public void downloadFile(String photoPath,String savePath){
        FileDownloader.getImpl().create(photoPath).setPath(savePath)
                .setForceReDownload(true)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void warn(com.liulishuo.filedownloader.BaseDownloadTask task) {

                    }

                    @Override
                    protected void paused(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void progress(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void pending(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
                        // On completion the saved file is registered through
                        // MediaFiles.insertImage. Its boolean result alone decides which of the
                        // success or failure toasts appears.
                        if (MediaFiles.insertImage(PhotoViewActivity.this, savePath)) {
                            new MessageToast(PhotoViewActivity.this, "下载成功", Toast.LENGTH_LONG);
                        } else {
                            new MessageToast(PhotoViewActivity.this, "下载失败", Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    protected void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
                        new MessageToast(PhotoViewActivity.this, "下载失败", Toast.LENGTH_LONG);
                    }
                }).start();
    }
}
