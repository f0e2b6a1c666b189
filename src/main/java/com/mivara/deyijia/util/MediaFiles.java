/*
 * Registers finished image and video files in the MediaStore and provides plain file copy, delete
 * and download-folder lookup. insertImage and insertVideo build ContentValues, insert a row, and
 * copy the file bytes into the new Uri on Android 10 and later when the app targets that level.
 * They then broadcast a scan request for the Uri, and any exception along the way becomes a false
 * return.
 */
package com.mivara.deyijia.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.mivara.deyijia.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

public class MediaFiles
{

    /**
     * Returns false both when the file is absent and when File.delete fails.
     */
    public static boolean deleteFile(String path){
        File file = new File(path);
        if(file.exists()){
        	return file.delete();
        }else{
        	return false;
        }
    }
    /**
     * Prefers a "deyijia" folder inside the app-specific Downloads directory, falls back to
     * Downloads itself if that folder cannot be made, and returns "" when getExternalFilesDir
     * gives null. Each returned path ends with a separator.
     */
    public static String getDownloadDir(){
    	File downloadDir = App.getApp().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    	if( downloadDir == null )
    		return "";
        try{
	        File file = new File(downloadDir.getPath()+File.separator+ "deyijia");
	        if( file.exists() || file.mkdirs() ){
				return file.getPath()+File.separator;
	        }
		}catch(Exception e){
	    	e.printStackTrace();
	    }
		return downloadDir.getPath()+File.separator;
    }

    /**
     * date is in milliseconds; taken stores it as is, modified and added store it in seconds. SIZE
     * comes from file.length(), which is 0 when the file is missing.
     */
    public static ContentValues imageValues(File file,long date){
        ContentValues values = new ContentValues();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // RELATIVE_PATH exists only from Android 10, where it places the row under
            // DCIM/Camera; older releases register the file through DATA.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
        }
        values.put(MediaStore.Images.Media.TITLE, file.getName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, date);
        // DATE_TAKEN holds milliseconds, while these two columns hold seconds, so 1234567 ms is
        // stored as 1234.
        values.put(MediaStore.Images.Media.DATE_MODIFIED, date / 1000);
        values.put(MediaStore.Images.Media.DATE_ADDED, date / 1000);
        values.put(MediaStore.Images.Media.ORIENTATION,0);
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.SIZE, file.length());
        return values;
    }


    public static ContentValues videoValues(File file,long date){
        // Built the same way as imageValues, but with the video columns, an mp4 MIME type and no
        // ORIENTATION.
        ContentValues values = new ContentValues();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM+"/Camera");
        }
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_TAKEN, date);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, date / 1000);
        values.put(MediaStore.Video.Media.DATE_ADDED, date / 1000);
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.SIZE, file.length());
        return values;
    }

    public static boolean insertImage(Context context,String path){
        boolean ret = true;
        try{
            ContentResolver contentResolver = context.getContentResolver();
            File file = new File(path);
            long date = System.currentTimeMillis();
            ContentValues values = imageValues(file,date);
            Uri localUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // This copy must follow insert, because it writes into the Uri that insert returned.
            copyToMediaUri(context, contentResolver, file, localUri);
            context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri));
        }catch(Exception e){
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    public static boolean insertVideo(Context context,String path){
        boolean ret = true;
        try{
            ContentResolver contentResolver = context.getContentResolver();
            File file = new File(path);
            long date = System.currentTimeMillis();
            ContentValues values = videoValues(file,date);
            Uri localUri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            copyToMediaUri(context, contentResolver, file, localUri);
            context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri));
        }catch(Exception e){
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Copies in 1024-byte chunks and overwrites newPathName. Any exception, such as a missing
     * source, returns false, and the finally block closes whichever streams were opened.
     */
    public static boolean copyFile(String oldPathName, String newPathName) {
        InputStream inStream = null;
        OutputStream fs = null;
        try {

            int byteRead = 0;
            inStream = new FileInputStream(oldPathName); //读入原文件
            fs = new FileOutputStream(newPathName);
            byte[] buffer = new byte[1024];
            while ( (byteRead = inStream.read(buffer)) > 0) {
                fs.write(buffer,0,byteRead);
            }
            inStream.close();
            fs.close();
            return true;
        }
        catch (Exception e) {
			return false;
        }finally{
			try{
				if(inStream!=null){
					inStream.close();
				}
				if(fs!=null){
					fs.close();
				}
			}catch(Exception e){
			
			}
		}
    }

    // Android 10 及以上（且 targetSdk >= 29）时，把文件内容写入媒体库 Uri
    private static void copyToMediaUri(final Context context, final ContentResolver cr, final File src, final Uri dest) throws IOException {
        // Runs only when both the device and targetSdkVersion are at least Android 10; otherwise
        // the row points at the file through DATA and nothing is copied. Mode "w" writes into the
        // new Uri, and the source is scheduled for deletion when the VM exits.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
            final OutputStream out = cr.openOutputStream(dest, "w");
            Files.copy(src.toPath(), out);
            out.close();
            src.deleteOnExit();
        }
    }

}
