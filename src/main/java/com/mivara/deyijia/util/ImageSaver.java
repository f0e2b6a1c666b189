/*
 * Converts drawables to bitmaps, crops bitmaps to centred squares, classifies image sources, and
 * saves bitmaps as JPEG under App.photoDir. saveResourceImage chains getDrawableRes,
 * drawableToBitmap and saveBitmap. saveBitmap then asks the media scanner and
 * MediaFiles.insertImage to register the file and shows a toast based on whether the insert
 * succeeded.
 */
package com.mivara.deyijia.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.widget.MessageToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class ImageSaver {
    public static Bitmap drawableToBitmap(Context context, Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        // The cast requires a BitmapDrawable; any other drawable type throws ClassCastException.
        return ((BitmapDrawable) drawable).getBitmap();
    }

    public static Bitmap cropToSquare(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The longer side is trimmed evenly from both ends: 400x300 starts at x = (400 - 300) / 2
        // = 50 and keeps a 300x300 square. A square input is returned as it is.
        if (width > height) {
            bitmap = Bitmap.createBitmap(bitmap, (width - height) / 2, 0, height, height);
        } else if (width < height) {
            bitmap = Bitmap.createBitmap(bitmap, 0, (height - width) / 2, width, width);
        }
        return bitmap;
    }

    public static Drawable getDrawableRes(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getResources().getDrawable(resId, context.getTheme());
        }
        return context.getResources().getDrawable(resId);
    }

    /**
     * Codes: 1 for a web URL ending in an image suffix, -1 for another web URL, -2 for an app
     * scheme, 2 for an existing local file, 0 otherwise. The suffix test has no dot and is
     * case-sensitive.
     */
    public static int getSourceType(String source) {
        // url
        if (ImageSaver.isWebUrl(source)) {
            if (source.endsWith("jpg")
                    || source.endsWith("jpeg")
                    || source.endsWith("png")
                    || source.endsWith("gif")) {
                return 1;
            }
            return -1;
        } else {
            if(AppUtil.isAppScheme(source)){
                return -2;
            }
            // local storage or sd card
            if(new File(source).exists()){
                return 2;
            }else {
                return 0;
            }
        }
    }

    public static boolean isWebUrl(String source) {
        if (TextUtils.isEmpty(source)) {
            return false;
        }
        return Patterns.WEB_URL.matcher(source).matches();
    }

    public static void saveBitmap(Context context, Bitmap bitmap, String filename) {


        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        String extensionName = ".jpg";

        // "abc" becomes App.photoDir + "abc.jpg"; since this is plain concatenation, photoDir
        // needs a trailing separator for the file to land inside it.
        filename = App.photoDir + filename + extensionName;
        File file = new File(filename);

        try {

            FileOutputStream fos = new FileOutputStream(file);

            bitmap.compress(compressFormat, 100, fos);

            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // finally runs even after an IOException, so the scan and the media-store insert still
            // happen, and the toast only reports whether insertImage returned true.
            MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
            {

                //插入媒体库，相册里就有图片了
                WeakReference<Context> contextWeakReference = new WeakReference<>(context);
                if (MediaFiles.insertImage(contextWeakReference.get(),filename)){
                    new MessageToast(contextWeakReference.get(),"下载成功",Toast.LENGTH_LONG);
                }else {
                    new MessageToast(contextWeakReference.get(),"下载失败",Toast.LENGTH_LONG);
                }
            }
        }


    }

    public static void saveResourceImage(Context context, int resId, String filename) {
        final Bitmap bitmap = drawableToBitmap(context, ImageSaver.getDrawableRes(context, resId));
        saveBitmap(context, bitmap, filename);
    }

    /**
     * Requests a media scan of one file through the ACTION_MEDIA_SCANNER_SCAN_FILE broadcast.
     */
    private static void scanFile(Context context, String path) {
        Intent mediaScan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScan.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(mediaScan);
    }
}
