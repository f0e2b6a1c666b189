/*
 * Builds content or file URIs and ready-made Intents for installing an APK, taking a photo and
 * cropping an image. Every File that must be shared on Android 7.0 and later passes through
 * getFileProviderUri, which asks the androidx FileProvider registered under the app's package name
 * plus ".fileprovider" for a content URI. Below 7.0 the install and capture paths fall back to
 * plain file URIs. The class keeps no state beyond a constant.
 */
package com.mivara.deyijia.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileIntentHelper {
    private static final String PACKAGE_NAME = "com.mivara.deyijia";

    /**
     * Resolves ${root}/${secondDir}/${fileName} to a content URI. For example, fileType 1,
     * secondDir "img" and fileName "a.jpg" give cacheDir/img/a.jpg. FileProvider throws if that
     * path lies outside its configured roots.
     */
    public static Uri getFileUriForDir(Context context, int fileType, String baseDir, String secondDir, String fileName) {
        File baseDirFile = null;
        File file = null;

        /**
         * fileType 选择根目录，目标文件为 ${根目录}/${secondDir}/${fileName}：
         * 0 getFilesDir，1 getCacheDir，2 getExternalStorageDirectory，
         * 3 getExternalFilesDir(secondDir)（此时目标文件为 ${该目录}/${fileName}），4 getExternalCacheDir
         */
        switch (fileType){
            case 0:
                baseDirFile = context.getFilesDir();
                break;
            case 1:
                baseDirFile = context.getCacheDir();
                break;
            case 2:
                baseDirFile = Environment.getExternalStorageDirectory();
                break;
            case 3:
                file = context.getExternalFilesDir(secondDir);
                break;
            case 4:
                baseDirFile = context.getExternalCacheDir();
        }

        // Only case 3 sets file. If getExternalFilesDir returns null, or another type was chosen,
        // the path is built on baseDirFile. A null baseDirFile (fileType outside 0–4) makes the
        // path relative to secondDir alone.
        if(file == null) {
            file = new File(baseDirFile, secondDir);
        }
        File targetFile = new File(file, fileName);
        return getFileProviderUri(context, targetFile);
    }

    public static Uri getFileProviderUri(Context context, File file) {
        return FileProvider.getUriForFile(context.getApplicationContext(),
                context.getApplicationContext().getPackageName() + ".fileprovider", file);
    }

    /**
     * apkFilePath appears only in the fallback toast; the Intent itself is built from file.
     */
    public static void installApk(Context context, File file, String apkFilePath) {
        Uri uri;
        Intent installIntent = new Intent(Intent.ACTION_VIEW);

        //判断版本大于等于7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = getFileProviderUri(context, file);
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // NEW_TASK lets the install screen start even when context is not an Activity.
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        //执行意图进行安装
        try {
            context.startActivity(installIntent);
        } catch (Exception e) {
            // Any failure to start, such as no app handling the Intent, ends in a long toast
            // naming apkFilePath instead of propagating.
            e.printStackTrace();
            Toast.makeText(context, "您可能关闭了下载管理器，请手动点击安装包进行安装，文件在：" + apkFilePath, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the Intent without starting it; the caller launches it, and the camera app writes
     * the photo to file through EXTRA_OUTPUT.
     */
    public static Intent captureImageIntent(Context context, File file){
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, getFileProviderUri(context, file));
            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Write permission is what lets the camera app store the picture behind the content
            // URI.
            captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }

        captureIntent.putExtra("android.intent.extra.screenOrientation", 1);
        return captureIntent;
    }

    /**
     * Starts the system crop action on sourceFile through a read-granted content URI and sends the
     * result to outputFile as a file URI. context is cast to Activity, and aspectXY becomes the
     * request code seen in onActivityResult.
     */
    public static void cropImage(Context context, File sourceFile, File outputFile, int aspectXY, int outputXY) {
        if (!(sourceFile.getParentFile()).exists()) {
            sourceFile.getParentFile().mkdirs();
        }
        Uri sourcePath = getFileProviderUri(context, sourceFile);

        Uri desPath = Uri.fromFile(outputFile);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(sourcePath, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputXY);
        intent.putExtra("outputY", outputXY);
        intent.putExtra("scale", true);//黑边
        intent.putExtra("circleCrop", false);
        // With return-data false the cropper writes to EXTRA_OUTPUT instead of putting a bitmap in
        // the result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, desPath);
        intent.putExtra("outputF1ormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("scaleUpIfNeeded", true);//黑边
        intent.putExtra("noFaceDetection", true);
        ((Activity) context).startActivityForResult(intent, aspectXY);
    }
}
