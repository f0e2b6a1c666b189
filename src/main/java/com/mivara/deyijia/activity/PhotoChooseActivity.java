/*
 * Lists the device's images from the media store, newest first, in a four-column staggered grid
 * and lets the user pick up to a limit, then hands the picks back to the caller. onCreate runs
 * initData before initViews, because initViews attaches the adapter that initData builds from the
 * queried list. The camera button starts a capture into a fixed cache file under request code 11.
 * After a successful capture, or when the caller asks for a refresh, scanNewPhoto renames that
 * file and has the media scanner index it, and scanHandler puts the new photo at the top of the
 * list and grid. Preview opens PreViewActivity under request code 12, whose result either resyncs
 * the selection flags (code 2) or is forwarded to the caller (code 3), the same code the finish
 * and count views return.
 */
package com.mivara.deyijia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.PhotoChooseAdapter3;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.data.PhotoChooseData;
import com.mivara.deyijia.data.out.DataPhoto;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.manager.FileIntentHelper;
import com.mivara.deyijia.util.CacheDirs;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.MaxPhotoDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PhotoChooseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Column order matters: queryPhotos reads position 3 as the image id and position 6 as the
     * file path, so reordering or inserting columns here changes what it reads.
     */
    private static final String[] PROJECTION = {
            Media.DISPLAY_NAME,
            Media.LATITUDE,
            Media.LONGITUDE,
            Media._ID,
            Media.BUCKET_ID,
            Media.BUCKET_DISPLAY_NAME,
            Media.DATA };

    private TextView previewButton;
    private TextView finishButton;
    private ImageButton backButton;
    private ImageButton photoButton;
    private StaggeredGridLayoutManager layoutManager;
    private TextView photoNumView;
    private RecyclerView recyclerView;
    private Animation fadeAnimation;
    private PhotoChooseAdapter3 photoAdapter;
    private DataPhoto dataPhoto;
    /**
     * Holds every image returned by queryPhotos, not only the picked ones; it is passed to the
     * adapter, and whether an item is picked is a flag on the item set through setSelect.
     */
    private ArrayList<PhotoChooseData> selectedPhotos;
    private TextView titleView;// 标题
    /**
     * Maps an image id, as a decimal string, to its thumbnail file path; rebuilt on each query,
     * and images with no thumbnail row look up null.
     */
    private HashMap<String, String> thumbnailPaths = new HashMap<String, String>();
    /**
     * Only a starting value: initData replaces it with the limit carried by the incoming
     * DataPhoto.
     */
    private int maxPhotoNum = App.maxSelectCount;
    private MaxPhotoDialog maxPhotoDialog;
    /**
     * Kept in step by setSelectedCount and by scanHandler, which adds one per scanned photo; the
     * photo button compares it with maxPhotoNum to block captures at the limit.
     */
    private int selectedCount = 0;// selected photo count

    @SuppressLint("HandlerLeak")
    private Handler scanHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            PhotoChooseData photoChooseData = new PhotoChooseData((String) msg.obj);
            selectedPhotos.add(0, photoChooseData);
            selectedCount++;
            photoAdapter.addItemFirst(photoChooseData);
            showPhotoCount(selectedCount);
        }
    };

    /**
     * 查询图片
     */
    private ArrayList<PhotoChooseData> queryPhotos() {
        // Must run first so thumbnailPaths is filled before the lookups in the loop below.
        loadThumbnails();

        ArrayList<PhotoChooseData> photos = new ArrayList<PhotoChooseData>();
        // No selection, sorted by DATE_ADDED descending, so the newest images come first.
        Cursor cursor = Media.query(getContentResolver(), Media.EXTERNAL_CONTENT_URI, PROJECTION, null,
                Media.DATE_ADDED + " desc");

        while (cursor.moveToNext()) {
            // Index 3 is Media._ID and index 6 is Media.DATA, following PROJECTION.
            String imageId = cursor.getString(3);
            String path = cursor.getString(6);
            File file = new File(path.trim());

            // Rows whose file no longer exists are dropped; the path is trimmed only for this
            // check and is stored as read.
            if (file.exists()) {
                // The thumbnail lookup uses the id as a string, matching the keys built in
                // cacheThumbnails; an image without a thumbnail gets null.
                photos.add(new PhotoChooseData(Integer.valueOf(imageId), path, thumbnailPaths.get(imageId)));
            }
        }
        cursor.close();
        return photos;
    }

    /**
     * 查询缩略图
     */
    private void loadThumbnails() {
        String[] projection = { MediaStore.Images.Thumbnails._ID, // The columns
                                                                    // we want
                MediaStore.Images.Thumbnails.IMAGE_ID,
                MediaStore.Images.Thumbnails.DATA };
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null; // Use default empty sort order

        // Perform the query on the thumbnail table. Returns a Cursor
        // containing
        // each requested thumbnail.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection,
                selection, selectionArgs, sortOrder);

        cacheThumbnails(cursor);
        cursor.close();
    }

    private void cacheThumbnails(Cursor cursor) {
        // Cleared first so entries from an earlier query do not outlive images that are gone.
        thumbnailPaths.clear();

        if (cursor.moveToFirst()) {
            int thumbnailKeyColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails._ID);
            // This column holds IMAGE_ID, the id of the source image, which becomes the map key
            // below.
            int thumbnailDataColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
            int thumbnailPathColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);

            do {
                int thumbnailKey = cursor.getInt(thumbnailKeyColumn);
                int thumbnailData = cursor.getInt(thumbnailDataColumn);
                String thumbnailPath = cursor.getString(thumbnailPathColumn);
                // Keyed by the image id as text, e.g. 42 becomes "42", to match
                // cursor.getString(3) in queryPhotos; if two thumbnail rows share an image id, the
                // later row wins.
                thumbnailPaths.put(thumbnailData + "", thumbnailPath);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * 退出
     */
    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the slide-out-to-right exit animation applies to this
        // activity closing.
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    /**
     * Used when nothing is picked: finish and preview are disabled and the count badge is hidden
     * but keeps its space.
     */
    private void hidePhotoCount() {
        photoNumView.setVisibility(View.INVISIBLE);
        finishButton.setEnabled(false);
        previewButton.setEnabled(false);
    }

    /**
     * The dialog is built on first use and reused on later calls.
     */
    public void showMaxDialog() {
        if (maxPhotoDialog == null) {
            maxPhotoDialog = new MaxPhotoDialog(this, R.style.Dialog, maxPhotoNum);
        }

        maxPhotoDialog.show();

    }

    private void initData() {
        // The caller must pass a DataPhoto under "DataPhotoDatas"; if it is absent, dataPhoto is
        // null and the next line throws.
        dataPhoto = (DataPhoto) getIntent().getSerializableExtra("DataPhotoDatas");
        maxPhotoNum = dataPhoto.getMaxPhotoNum();
        selectedPhotos = queryPhotos();

        photoAdapter = new PhotoChooseAdapter3(this, selectedPhotos, maxPhotoNum);

        // Lets the caller ask for the camera's temp file to be picked up as soon as the screen
        // opens.
        if (dataPhoto.isNeedFresh()) {
            scanNewPhoto();
        }

    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.back);
        photoButton = (ImageButton) findViewById(R.id.photo);
        titleView = (TextView) findViewById(R.id.title);
        previewButton = (TextView) findViewById(R.id.preview);
        finishButton = (TextView) findViewById(R.id.finish);
        photoNumView = (TextView) findViewById(R.id.photo_num);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new StaggeredGridLayoutManager(4, RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setHasFixedSize(true);
        fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_photo_nums);
        ViewUtils.setSecondaryTypeface(new TextView[] { titleView, previewButton, finishButton, photoNumView });
        titleView.setText(R.string.photo);
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        photoButton.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(photoAdapter);
        backButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        photoNumView.setOnClickListener(this);
        // Starts with nothing picked, so finish and preview begin disabled and the count hidden.
        setSelectedCount(0);
    }

    /**
     * 照相重新刷新
     */
    private void scanNewPhoto() {
        // Same fixed path the photo button hands to the capture intent.
        File captureFile = new File(CacheDirs.getCacheFile("image/camer/").getPath() + "/tempcamer.jpg");
        // The new name puts the current milliseconds in front of the fixed name, e.g.
        // <millis>tempcamer.jpg, so the next capture can reuse the fixed name without overwriting
        // this photo.
        File renamedFile = new File(CacheDirs.getCacheFile("image/camer/").getPath() + "/" + System.currentTimeMillis() + "tempcamer.jpg");
        captureFile.renameTo(renamedFile);

        // The scan-completed callback may run off the main thread, so it only forwards the path
        // through scanHandler.
        MediaScannerConnection.scanFile(this, new String[] { renamedFile.getPath() }, null, new MediaScannerConnection.OnScanCompletedListener() {

            @Override
            public void onScanCompleted(String path, Uri uri) {
                Message message = scanHandler.obtainMessage(0);
                message.obj = path;
                scanHandler.sendMessage(message);
            }
        });
    }

    /**
     * Replays the scale animation on every call, so each change of count is animated.
     */
    private void showPhotoCount(int count) {
        finishButton.setEnabled(true);
        previewButton.setEnabled(true);
        photoNumView.setVisibility(View.VISIBLE);
        photoNumView.setText(String.valueOf(count));
        photoNumView.startAnimation(fadeAnimation);
    }

    /**
     * 配置预览
     *
     * @param position
     */
    public void openPreview(int position) {
        // Skips opening a second preview while one is already on the activity stack.
        if (!ActivityStack.getInstance().containsActivity(PreViewActivity.class)) {
            Intent intent = new Intent(this, PreViewActivity.class);
            DataPhoto mDataPhoto = new DataPhoto();
            // Sends the picked subset, the full list and the tapped position, unlike the preview
            // button, which sends only the picked photos and the limit.
            mDataPhoto.setImageLists(photoAdapter.getSelectedPhotos());
            mDataPhoto.setPhotoLists(selectedPhotos);
            mDataPhoto.setPosition(position);
            mDataPhoto.setMaxPhotoNum(maxPhotoNum);
            intent.putExtra("DataPhotoDatas", mDataPhoto);
            startActivityForResult(intent, 12);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
        }
    }

    /**
     * Single place that keeps the count and the button state together: zero hides the badge and
     * disables the buttons, any other count shows it.
     */
    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
        if (selectedCount == 0) {
            hidePhotoCount();
        } else {
            showPhotoCount(selectedCount);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 11 is the camera capture started by the photo button; only a successful capture
        // is scanned.
        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                scanNewPhoto();
            }
        }
        if (requestCode == 12) {
            // Result 2 from preview: each item of the full list is marked picked only if the
            // returned list contains it (by equals), and the count is recomputed; e.g. three
            // returned items found in the list give a count of 3.
            if (resultCode == 2) {
                if (data != null) {
                    ArrayList<PhotoChooseData> photoChooseDatas = (ArrayList<PhotoChooseData>) data.getSerializableExtra("imgList");
                    int num = 0;
                    for (PhotoChooseData photoChooseData : selectedPhotos) {
                        if (photoChooseDatas.contains(photoChooseData)) {
                            photoChooseData.setSelect(true);
                            num++;
                        } else {
                            photoChooseData.setSelect(false);
                        }
                    }
                    setSelectedCount(num);
                    photoAdapter.notifyDataSetChanged();
                }
            } else if (resultCode == 3) {
                if (data != null) {
                    Intent intent = new Intent();
                    intent.putExtra("imgList", data.getSerializableExtra("imgList"));
                    intent.putExtras(getIntent().getExtras());
                    setResult(3, intent);
                    finish();
                }
            }

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.preview:// 跳转预览界面
                Intent intent = new Intent(this, PreViewActivity.class);
                DataPhoto mDataPhoto = new DataPhoto();
                mDataPhoto.setImageLists(photoAdapter.getSelectedPhotos());
                mDataPhoto.setMaxPhotoNum(maxPhotoNum);
                intent.putExtra("DataPhotoDatas", mDataPhoto);
                startActivityForResult(intent, 12);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                break;
            case R.id.photo:
                // At the limit no capture starts; the dialog tells the user about the cap.
                if (selectedCount >= maxPhotoNum) {
                    showMaxDialog();
                    return;
                }
                // The camera writes into the fixed temp file, which scanNewPhoto renames once the
                // result comes back.
                startActivityForResult(FileIntentHelper.captureImageIntent(this, new File(CacheDirs.getCacheFile("image/camer/").getPath() + "/" + "tempcamer.jpg")), 11);

                break;
            case R.id.finish:
            case R.id.photo_num:
                // Finish and the count badge both return the picked photos with code 3, along with
                // the extras this screen was started with, so the caller gets its own data back.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("imgList", photoAdapter.getSelectedPhotos());
                resultIntent.putExtras(getIntent().getExtras());
                setResult(3, resultIntent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_choose_activity);
        initData();
        initViews();
    }
}
