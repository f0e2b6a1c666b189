/*
 * Prepares photos for upload and sends them to an HTTP endpoint. Decoding reads the image bounds
 * first, then decodes at a reduced inSampleSize. The result is encoded as JPEG, with optional EXIF
 * rotation, rescaling to a 1680 px long side and saving to a file. uploadImages posts onStart
 * through a Handler bound to the calling thread's Looper, then runs an UploadTask on a two-thread
 * pool. UploadTask compresses each path in turn and queues one UploadItemTask per image on the
 * same pool. Item tasks post success, failure and completion back through that Handler. A static
 * failure flag, reset by each uploadImages call, is shared by every task of every batch.
 */
package com.mivara.deyijia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.text.TextUtils;

import com.mivara.deyijia.App;
import com.mivara.deyijia.base.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.exception.HttpException;

public class ImageCompressor {

    /**
     * Long-side threshold used by compressImageFile to decide whether a file is shrunk and by how
     * much.
     */
    public static final float MAX_EDGE_PX=1680;
    /**
     * Target long side for scaleBitmap and the default side size in calculateSampleSize.
     */
    public static final float MAX_SIDE_PX=1680;

    /**
     * reqHeight is a pixel-count budget, not a height. The pixel factor is sqrt(w*h / reqHeight)
     * rounded up: 4000x3000 with 1680*1680 gives sqrt(4.25), which is 3. With reqWidth -1 the
     * result is that factor, or 1 when both are -1. Otherwise the larger of the pixel factor and
     * the side factor is returned.
     */
    private static int calculateSampleSize(BitmapFactory.Options options,int reqWidth,int reqHeight){
        double w = (double)options.outWidth;
        double h = (double)options.outHeight;
        int pixSize;
        if (reqHeight == -1){
            pixSize = 1;
        } else {
            pixSize = (int) Math.ceil(Math.sqrt(w * h / reqHeight));
        }

        int sideSize;
        if (reqWidth ==-1){
            sideSize = (int) MAX_SIDE_PX;
        } else {
            // The side factor divides the shorter edge by reqWidth and rounds down: 4000x3000 with
            // reqWidth 1000 gives 3.
            sideSize = (int) Math.min(Math.floor(w / reqWidth),Math.floor(h/reqWidth));
        }

        if (sideSize < pixSize){
            return pixSize;
        }
        if (reqHeight == -1 && reqWidth ==-1){
            return 1;
        }
        if (reqWidth == -1){
            return pixSize;
        }
        return sideSize;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth,int reqHeight){
        int calculateSize = calculateSampleSize(options,reqWidth,reqHeight);
        int initialSize;
        // Factors up to 8 round up to the next power of two (3 becomes 4), and larger ones round
        // up to a multiple of 8. For example, 28 becomes 32.
        if (calculateSize <= 8){
            initialSize = 1;
            while (initialSize < calculateSize){
                initialSize <<= 1;
            }
        } else {
            initialSize = 8 * ((calculateSize + 7) / 8);
        }
        return initialSize;
    }

    public static Bitmap decodeSampledBitmap(String path){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path,options);
        // A 128*128 pixel budget makes a small preview: 4000x3000 needs factor 28, which rounds to
        // 32, giving 125x93.
        options.inSampleSize = calculateInSampleSize(options,-1,128*128);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (Exception e){
        }
        return bitmap;
    }


    public static File compressImageFile(File fileIn) {

        BitmapFactory.Options options =new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(fileIn.getAbsolutePath(),options);

        options.inJustDecodeBounds = false;
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;

        Bitmap bm = decodeSampledBitmap(fileIn.getAbsolutePath());
        // Long side divided by 1680 when that side exceeds 1680. Equal width and height use the
        // width.
        float size = 0 ;
        // Example: 4000x3000 gives size 2.38, which the int cast truncates to inSampleSize 2. The
        // image is decoded at 2000x1500 and then scaled to 1680x1260.
        if (outWidth >= outHeight && outWidth > MAX_EDGE_PX){
            size = Float.valueOf(options.outWidth) / MAX_EDGE_PX;
        } else if (outWidth < outHeight && outHeight > MAX_EDGE_PX){
            System.out.println(options.outHeight);
            size = Float.valueOf(options.outHeight) / MAX_EDGE_PX;
        }

        options.inSampleSize = (int) size;
        if (options.inSampleSize <= 0){
            options.inSampleSize = 1;
        }

        bm = BitmapFactory.decodeFile(fileIn.getAbsolutePath(),options);
        if (bm == null){
            return fileIn;
        }

        File fileOut;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG,100,outputStream);
        try {
            // A long side of 1680 or less leaves size at 0, and the original file is returned
            // untouched.
            boolean s = size > 1f;
            if (!s){
                outputStream.close();
                return fileIn;
            }
			// 是否需要cut
			if (s){
				bm = scaleBitmap(bm);
			} 
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The result is written under the source file's name into App.imagePath, replacing any
        // file of that name there.
        fileOut = saveBitmapToFile(bm, App.imagePath, fileIn.getName());
        bm.recycle();
        return fileOut;
    }

    public static byte[] compressImageToBytes(String oldPath) {
        int rotation = readExifRotation(oldPath);
        BitmapFactory.Options options =new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(oldPath,options);

        // calculateSampleSize is used without power-of-two rounding, so a 4000x3000 photo is
        // requested at factor 3 to fit about 1680*1680 pixels.
        options.inSampleSize = calculateSampleSize(options,-1,1680*1680);

        options.inJustDecodeBounds = false;
        ByteArrayOutputStream outputStream = null;
        Bitmap bm = null;
        try {
            bm = BitmapFactory.decodeFile(oldPath,options);
            byte[] bytes;
            outputStream = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG,100,outputStream);
            bytes = outputStream.toByteArray();
            // An encoding over 600 KiB at quality 100 is redone at quality 80.
            if (bytes.length / 1024 > 600){
                outputStream.reset();
                bm.compress(Bitmap.CompressFormat.JPEG,80, outputStream);
                bytes = outputStream.toByteArray();
            }
            // With a rotation, the rotated bitmap is re-encoded at quality 100, and those bytes
            // replace any quality-80 result.
            if (rotation != 0){
                bm = rotateBitmap(rotation,bm);
                outputStream.reset();
                bm.compress(Bitmap.CompressFormat.JPEG,100,outputStream);
                bytes = outputStream.toByteArray();
            }
            return bytes;
        } catch (Exception e){
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (outputStream != null){
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bm != null){
                bm.recycle();
            }
        }
    }

    public static int readExifRotation(String oldPath) {
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(oldPath);
            // Only the three pure rotations map to degrees; a missing tag, flipped orientations or
            // an IOException all give 0.
            int degree = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (degree) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    public static Bitmap rotateBitmap(int degrees, Bitmap bm){
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // For 90 and 270 degrees the returned bitmap has width and height swapped.
        return Bitmap.createBitmap(bm,0,0,bm.getWidth(),bm.getHeight(),matrix,true);
    }

    public static File saveBitmapToFile(Bitmap bitmap, String path, String sourceName){
        File fileOut;
        String fileFolderPath = path;
        File destDir = new File(fileFolderPath);
        // mkdir creates only the last folder level, so the parent path must already exist.
        if (!destDir.exists()){
            destDir.mkdir();
        }
        fileOut = new File(destDir,sourceName);
        if (fileOut.exists()){
            fileOut.delete();
        }

        // On a write failure the exception is only printed, and the File is returned anyway.
        try {
            fileOut.createNewFile();
            FileOutputStream fos =new FileOutputStream(fileOut);
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileOut;
    }


    public static void uploadImage(Context context,String uid,String roleid, String url,
                                   final UploadCallback callback){
        List<String> urls = new ArrayList<>();
        urls.add(url);
        uploadImages(context,uid,roleid,urls,callback);
    }

    public static void uploadImages(Context context,String uid, String roleid, final List<String> urls,
                                    final UploadCallback callback){
        // The flag is static, so starting a new batch also clears a failure recorded by any batch
        // still running.
        uploadFailed = false;
        // new Handler() binds to the calling thread's Looper, so every callback runs on that
        // thread and the caller must have a Looper.
        Handler handler = new Handler();
        handler.post(new Runnable(){
            @Override
            public void run() {
                if (callback != null){
                    callback.onStart();
                }
            }
        });
        // The pool has two threads: UploadTask occupies one while queuing, and item uploads share
        // the rest.
        ExecutorService executor = Executors.newFixedThreadPool(2,new ThreadFactory() {
            private AtomicInteger threadCounter = new AtomicInteger(1);
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r,"upload-image-" + threadCounter.getAndIncrement());
                thread.setPriority(3);
                return thread;
            }
        });

        executor.execute(new UploadTask(urls,handler,callback,executor,uid,roleid));
    }

    /**
     * Set by any compression or upload failure and read by every task to stop the batch.
     */
    static boolean uploadFailed ;

    static class UploadTask implements Runnable{

        final List items;
        final Handler handler;
        final UploadCallback callback;
        final ExecutorService executor;
        final String uid;
        final String roleId;
        /**
         * Counts queued item uploads that have not finished; each one decrements it in its finally
         * block.
         */
        AtomicInteger activeCount;
        /**
         * Counts successful uploads; reaching the item total triggers onSuccess.
         */
        final AtomicInteger doneCount = new AtomicInteger(0);

        UploadTask(List items,Handler handler,UploadCallback callback,
                   ExecutorService executor,String uid,String roleid){
            this.items = items;
            this.handler = handler;
            this.callback = callback;
            this.executor = executor;
            this.uid = uid;
            this.roleId = roleid;
            activeCount = new AtomicInteger(0);
        }

        @Override
        public void run() {
            final int total = items.size();

            for (int i = 0; i < total; i++) {
                // limit concurrent uploads to 2
                int initCount = activeCount.incrementAndGet();
                while (initCount > 2){
                    try {
                        Thread.currentThread().sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    initCount = activeCount.get();
                }

                final int index = i;
                File sourceFile = new File(((String) items.get(index)).trim());
                byte[] bytes = ImageCompressor.compressImageToBytes(sourceFile.getAbsolutePath());
                if (bytes == null){
                    uploadFailed = true;
                }
                // Also stops on a failure recorded earlier by an item task: onFailure is posted,
                // the pool is shut down with interrupts, and no further items are queued.
                if (uploadFailed) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null){
                                callback.onFailure();
                            }

                        }
                    });
                    executor.shutdownNow();
                    break;
                }
                RequestParams params = new RequestParams();
                // The multipart body carries the JPEG bytes as "data" under the file's name, plus
                // filename, uid and roleid fields.
                params.addBodyParameter("data", new java.io.ByteArrayInputStream(bytes), bytes.length, sourceFile.getName());
                params.addBodyParameter("filename",sourceFile.getName());
                params.addBodyParameter("uid",uid);
                params.addBodyParameter("roleid",roleId);
                executor.execute(new UploadItemTask(this, params, total, index));
            }
        }

        class UploadItemTask implements Runnable{
            final RequestParams params;
            final int total;
            final int index;
            final UploadTask uploadTask;

            UploadItemTask(UploadTask task,RequestParams params,int total,int index){
                this.uploadTask = task;
                this.params = params;
                this.total = total;
                this.index = index;
            }

            @Override
            public void run() {
                try {
                    ResponseStream response = BaseApplication.httpUtils.sendSync(HttpRequest.HttpMethod.POST
                            ,"https://upload.example/apiv1/storage/upload",params);
                    final String responseString = response.readString();
                    // Any status below 300 counts as success, and the body is handed to onResponse
                    // on the Handler thread.
                    if (response.getStatusCode() < 300){
                        // success
                        uploadTask.handler.post(new ItemSuccessRunnable(this,responseString));
                    } else {
                        if (!TextUtils.isEmpty(responseString)){
                            System.out.println("err responseString: " + responseString);
                        }
                        uploadFailed = true;
                    }
                } catch (HttpException e) {
                    uploadFailed = true;
                    e.printStackTrace();
                    System.out.println("err index: "+index+"  msg:"+e.getMessage());
                } catch (IOException e) {
                    uploadFailed = true;
                    System.out.println("err index: "+index+"  msg:"+e.getMessage());
                    e.printStackTrace();
                } finally{
                    uploadTask.activeCount.decrementAndGet();
                    if (!uploadFailed){
                        // onSuccess is posted when every upload has finished with no failure
                        // recorded, and the pool is then shut down.
                        if (uploadTask.doneCount.incrementAndGet() == total){
                            // Posted after this item's ItemSuccessRunnable on the same Handler, so
                            // the last onResponse runs before onSuccess.
                            uploadTask.handler.post(new UploadCompleteRunnable(this));
                            uploadTask.executor.shutdownNow();
                        }
                    } else {
                        // Every item that finishes after the flag is set posts its own onFailure,
                        // so a batch can report failure more than once.
                        uploadTask.handler.post(new ItemFailureRunnable(this));
                        uploadTask.executor.shutdownNow();
                    }
                }
            }

            class ItemFailureRunnable implements Runnable{

                final UploadItemTask itemTask;

                ItemFailureRunnable(UploadItemTask itemTask){
                    this.itemTask = itemTask;
                }
                @Override
                public void run() {
                    if (itemTask.uploadTask.callback != null){
                        itemTask.uploadTask.callback.onFailure();
                    }
                }
            }

            class ItemSuccessRunnable implements Runnable{
                final UploadItemTask itemTask;
                final String responseString;
                ItemSuccessRunnable(UploadItemTask itemTask,String httpResponse){
                    this.itemTask = itemTask;
                    responseString = httpResponse;
                }

                @Override
                public void run() {
                    if (itemTask.uploadTask.callback != null){
                        // index is the item's zero-based position in the list. Items may finish
                        // out of order, so progress calls need not arrive in index order. The
                        // boolean returned by onResponse is not used.
                        itemTask.uploadTask.callback.onProgress(itemTask.total,itemTask.index,true);
                        itemTask.uploadTask.callback.onResponse(responseString);
                    }
                    System.out.println("err success index: "+itemTask.index);
                }
            }

            class UploadCompleteRunnable implements Runnable{

                final UploadItemTask itemTask;

                UploadCompleteRunnable(UploadItemTask itemTask){
                    this.itemTask = itemTask;
                }
                @Override
                public void run() {
                    if (itemTask.uploadTask.callback != null){
                        itemTask.uploadTask.callback.onSuccess();
                    }
                }
            }
        }
    }

    /**
     * All methods are invoked through the Handler created in uploadImages, on the thread that
     * started the upload.
     */
    public interface UploadCallback{

        void onStart();
        boolean onResponse(String responseString);
        void onFailure();
        void onSuccess();
        void onProgress(long total, long current, boolean callbackOnUIThread);
    }

    public static Bitmap scaleBitmap(Bitmap bm){
        float width = bm.getWidth();
        float height = bm.getHeight();
        float sx;
        // For a square bitmap the height branch is used. A bitmap smaller than 1680 on its long
        // side is enlarged, because sx is then above 1.
        if (width > height){
            sx = MAX_SIDE_PX / width;
        } else {
            sx = MAX_SIDE_PX / height;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(sx,sx);
        Bitmap bitmap = Bitmap.createBitmap(bm,0,0,(int)width,(int)height,matrix,true);
        // The input bitmap is recycled, so callers must use only the returned one.
        bm.recycle();
        return bitmap;
    }
}
