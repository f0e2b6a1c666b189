/*
 * Fetches the startup ad list from the server, stores the parsed response through the user
 * manager, and pre-downloads into App.imagePath the images of ads that have not yet ended. Each
 * image is saved under the MD5 of its URL plus the URL's extension, first to a .tmp file that is
 * then renamed, and isImageCached uses the same naming rule to find it. Later, loadCachedAd reads
 * the stored list on a background thread and reports through Handler messages the first ad whose
 * time window contains now and whose image is already on disk. downloadImage serves all three
 * download entry points; results reach callers only through callbacks posted to a Handler.
 */
package com.mivara.deyijia.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.mivara.deyijia.App;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.AdData;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.FileUtils;
import com.mivara.deyijia.util.Md5Util;
import com.mivara.deyijia.util.ValidationUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class AdManager {

    private static class InstanceHolder{
        private static AdManager INSTANCE = new AdManager();
    }

    public static AdManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    private AdManager(){}

    /**
     * onStart runs on the caller's thread before the request is sent; onSuccess is called from
     * onResult, which ignores the parsed value, and onFailure follows an HTTP failure.
     */
    public interface StartupListener{
        public void onStart();
        public void onSuccess();
        public void onFailure();
    }

    public static final String DATA_KEY = "data";
    /**
     * The what codes that loadCachedAd sends: MSG_AD_READY carries the chosen ad as obj, and
     * MSG_NO_AD carries nothing.
     */
    public static final int MSG_AD_READY = 0;
    public static final int MSG_NO_AD = 1;
    /**
     * Type of the whole response object, used both to parse it and to store and read it back, so
     * the cached copy comes back in the same AdData shape.
     */
    private static Type AD_LIST_TYPE =
            new com.google.gson.reflect.TypeToken<AdData>(){}.getType();

    public void fetchStartupAd(Context context, final StartupListener listener){

        if(listener != null){
            listener.onStart();
        }

        RequestParams params = new RequestParams();
        // User id and role are sent only when the user is logged in; otherwise only the filter
        // fields go out.
        if(App.userManager.isLoggedIn()){
            params.addBodyParameter("uid",App.userManager.getUid());
            params.addBodyParameter("roleid",App.userManager.getRoleId());
        }
        params.addBodyParameter("target_apps","1");
        params.addBodyParameter("is_valid","1");
        params.addBodyParameter("is_deleted","0");
        params.addBodyParameter("rpp","2");
        params.addBodyParameter("page","1");

        BaseApplication.httpUtils.send(
                context,
                HttpRequest.HttpMethod.POST,
                "https://api.example/apiv1/startup/list",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException httpException,
                                             String content) {
                        if(listener != null){
                            listener.onFailure();
                        }
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> httpResponse) {
                        // Parses, stores and pre-downloads in one pass; the value returned here is
                        // what onResult receives, and it stays null when the parsing itself
                        // throws.
                        AdData result = null;
                        try{
                            result = (AdData) DataUtil.fromJson(httpResponse.result, AD_LIST_TYPE);
                            if(result != null){
                                // Stored before any image is fetched, so a failure in the loop
                                // below still leaves the new list in the cache.
                                App.userManager.setObject("https://api.example/apiv1/startup/list",result,AD_LIST_TYPE);
                                long currentTime = System.currentTimeMillis();
                                for(AdData datum: result.getData()){
                                    String url = datum.getPlay_imgs();
                                    long endTime = DateUtils.parseDateMillis(
                                                    "yyyy-MM-dd HH:mm:ss",
                                                    datum.getEnd_time());
                                    // Only the end time is checked here, so ads that have not
                                    // started yet are downloaded ahead of time; for example, an ad
                                    // ending tomorrow is fetched today whatever its start time.
                                    if(currentTime <= endTime){
                                        if(ValidationUtils.isValid(url)){
                                            if(FileUtils.isImageFile(url)){
                                                // Called with no handler, so this call blocks
                                                // parseResponse until the file is written and
                                                // reports nothing back.
                                                downloadImage(url,null, null);
                                            }
                                        }
                                    }
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        return result;
                    }

                    @Override
                    public void onResult(Object result) {
                        if(listener != null) {
                            listener.onSuccess();
                        }
                    }
                });
    }

    /**
     * Returns true on every path; success or failure reaches the caller only through callback, and
     * only when a handler is given.
     */
    private boolean downloadImage(String url, Handler handler, final AdCallback callback){
        // For a URL ending in banner.jpg the name is the URL's MD5 followed by .jpg; a URL with no
        // dot makes lastIndexOf return -1, and substring then throws.
        String filename = Md5Util.stringMd5(url) + url.substring(url.lastIndexOf("."));
        String tempName = Md5Util.stringMd5(url) + ".tmp";
        File file = new File(App.imagePath , filename);
        // The file is already on disk: the network is not used, and the existing file is reported
        // as a success.
        if(file.exists()){
            if(handler != null){
                final File fileCopy = file;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null){
                            callback.onSuccess3(Uri.fromFile(fileCopy));
                        }
                    }
                });
            }
            return true;
        }
        File saveDir = new File(App.imagePath);
        if(!saveDir.exists()){
            saveDir.mkdirs();
        }
        String savePath = App.imagePath + "/" +filename;
        String tempPath = App.imagePath + "/" + tempName;
        // Bytes go to the .tmp file first, so a partial download never sits under the final name
        // that isImageCached looks for.
        final File tempFile = new File(tempPath);
        final File targetFile = new File(savePath);

        HttpURLConnection urlConnection = null;
        URL uri = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            uri = new URL(url);
            urlConnection = (HttpURLConnection) uri.openConnection();
            // Only the connect step is limited, to five seconds.
            urlConnection.setConnectTimeout(5*1000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            // For any status other than 200, nothing is written and no callback is posted.
            if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
                inputStream = urlConnection.getInputStream();
                outputStream = new FileOutputStream(tempFile);
                byte[] buffer = new byte[1024];
                int size = -1;
                while ((size = inputStream.read(buffer)) != -1){
                    outputStream.write(buffer,0,size);
                }
                // The rename decides the outcome: success with the final file's Uri, or failure if
                // the file could not be moved.
                final boolean renamed = tempFile.renameTo(targetFile);
                if(handler != null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback != null){
                                if(renamed){
                                    callback.onSuccess3(Uri.fromFile(targetFile));
                                }else {
                                    callback.onFailure();
                                }
                            }
                        }
                    });
                }
            }
        } catch (final IOException e) {
            // Any I/O error during the connect or the copy is reported as a failure on the
            // handler's thread.
            e.printStackTrace();
            if(handler != null){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null){
                            callback.onFailure();
                        }
                    }
                });
            }
        }finally {
            try {
                if(urlConnection != null){
                    urlConnection.disconnect();
                }
                if(inputStream != null){
                    inputStream.close();
                }
                if(outputStream != null){
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Downloads on a new thread with no callback.
     */
    public void cacheImageAsync(final String url){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                downloadImage(url,null,null);
            }
        });
        thread.start();
    }

    public void downloadImageWithCallback(final String url, final AdCallback callback){
        // The Handler is created on the calling thread, so this must be called from a thread with
        // a Looper, normally the main one; onStart and the result callbacks run there while the
        // download runs on a new thread.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(callback != null){
                    callback.onStart();
                }
            }
        });
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                downloadImage(url,handler, callback);
            }
        });
        thread.start();
    }

    public boolean isImageCached(String url){
        // Uses the same naming rule as downloadImage, so it throws for a URL without a dot.
        String filename = Md5Util.stringMd5(url) + url.substring(url.lastIndexOf("."));
        File file = new File(App.imagePath,filename );
        return file.exists();
    }

    public void loadCachedAd(final Handler callbackHandler){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                AdData data = (AdData) App.userManager.getObject("https://api.example/apiv1/startup/list", AD_LIST_TYPE);
                // When nothing usable was read, control falls through to MSG_NO_AD.
                if(data != null){
                    ArrayList<AdData> list = data.getData();
                    long current = System.currentTimeMillis();
                    for(AdData datum:list){
                        long startTime = DateUtils.parseDateMillis(
                                        "yyyy-MM-dd HH:mm:ss",
                                        datum.getStart_time());
                        long endTime = DateUtils.parseDateMillis(
                                        "yyyy-MM-dd HH:mm:ss",
                                        datum.getEnd_time());
                        // Now must fall between the start and end times inclusive; for example, a
                        // window from 10:00 to 12:00 matches at 11:00 but not at 12:01.
                        if(current <= endTime && current >= startTime){
                            // The dot check runs first, so isImageCached never sees a URL without
                            // an extension; the first ad that passes both checks wins.
                            if(datum.getPlay_imgs().lastIndexOf(".") >= 0 && isImageCached(datum.getPlay_imgs())){
                                // The countdown lives on the outer response, so it is copied onto
                                // the single ad sent to the handler.
                                datum.setCountdown(data.getCountdown());
                                if(callbackHandler != null){
                                    Message message = callbackHandler.obtainMessage(MSG_AD_READY, datum);
                                    callbackHandler.sendMessage(message);
                                }
                                // Returning here keeps MSG_NO_AD from also being sent.
                                return;
                            }
                        }
                    }
                }
                if(callbackHandler != null){
                    callbackHandler.sendEmptyMessage(MSG_NO_AD);
                }
            }
        });
        thread.start();
    }

    /**
     * onStart is posted before the download begins; onSuccess3 gets the local file's Uri, and
     * onFailure is called when the request or the rename fails.
     */
    public interface AdCallback{
        public void onStart();
        public void onSuccess3(Uri path);
        public void onFailure();
    }
}
