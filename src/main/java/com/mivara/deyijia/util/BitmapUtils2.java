/*
 * Converts bitmaps to and from encoded bytes, crops them into circles, captures a root view, a
 * WebView or every item of a RecyclerView as a bitmap, and reads or writes image data through
 * files, streams and HTTP. The capture paths pass their bitmaps to scaleBitmap or
 * scaleViaTempFile. Both re-encode the bitmap as JPEG, read its dimensions with a bounds-only
 * decode, then decode again with an inSampleSize. downloadUrlBytes hands its stream to
 * readStreamBytes. toCircleBitmap, scaleViaTempFile and saveBitmapToFile recycle the bitmap they
 * are given, as does bitmapToJpegBytes when asked, so callers must not draw or reuse it
 * afterwards.
 */
package com.mivara.deyijia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BitmapUtils2 {

    private static final String LOG_TAG = "bitmapUtil";

    private static final int MAX_CACHE_BYTES = 2764800;

    //bitmap 转成二进制图片文件
    public static byte[] bitmapToJpegBytes(Bitmap bitmap, boolean isRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting; compress has read every pixel by the time it
        // returns, which is why recycling may follow it but not precede it.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        if (isRecycle) {
            bitmap.recycle();
        }
        byte bytes[] = out.toByteArray();
        try {
            out.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bytes;
    }

    /**
     * 裁剪为居中的圆形图片，原图会被回收
     *
     * @param bitmap
     * @return 圆形图片
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int left = 0, top = 0;
        // The diameter is the shorter side and the longer side is centred: a 400x300 bitmap gives
        // diameter 300, left 50 and top 0, while 300x400 gives diameter 300, left 0 and top 50.
        int diameter = height;
        if (width >= height ){
            left = (width - height)/2;
        }else {
            diameter = width;
            top = (height - width)/2;
        }

        // Bitmap.createBitmap with a sub-rectangle may return the source object itself when the
        // rectangle covers the whole immutable bitmap, as with an already square input; that is
        // why both recycle calls below check isRecycled first.
        Bitmap bitmapCpy = Bitmap.createBitmap(bitmap,left,top,diameter,diameter);
        // ARGB_8888 keeps an alpha channel, so the pixels outside the circle can stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmapCpy.getWidth(), bitmapCpy.getHeight(),Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmapCpy.getWidth(), bitmapCpy.getHeight());

        //消除锯齿
        paint.setAntiAlias(true);

        //设置为true使位图过滤应用（绘制时）
        paint.setFilterBitmap(true);

        //防抖动
        paint.setDither(true);

        //背景置透明
        canvas.drawARGB(0, 0, 0, 0);

        //画园
        canvas.drawCircle(bitmapCpy.getWidth()/2,bitmapCpy.getHeight()/2,bitmapCpy.getHeight()/2, paint);

        //重新设置paint和canvas
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // With SRC_IN, bitmap pixels are kept only where the circle already drew opaque pixels, so
        // the corners outside the circle stay transparent.
        canvas.drawBitmap(bitmapCpy, rect, rect, paint);

        // The input and the square crop are released here; only the new output bitmap remains
        // valid for the caller.
        if (!bitmap.isRecycled()){
            bitmap.recycle();
        }
        if (!bitmapCpy.isRecycled()){
            bitmapCpy.recycle();
        }

        return output;
    }

    /**
     * Heap limit in bytes; shotWebView compares a projected bitmap size against it.
     */
    public static long getMaxMemory() {
        return Runtime.getRuntime().maxMemory();
    }

    /**
     * Returns the response body only for HTTP 200; for any other status, a malformed URL or an I/O
     * failure, in stays null, and readStreamBytes then returns null because its read on a null
     * stream throws and is caught.
     */
    public static byte[] downloadUrlBytes(String url) {
        URL iurl = null;
        InputStream in = null;
        try {
            iurl = new URL(url);
            HttpURLConnection httpConPicture = (HttpURLConnection) iurl.openConnection();
            if (httpConPicture.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = httpConPicture.getInputStream();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return readStreamBytes(in);
    }
    //WebView截屏。
    public static Bitmap shotWebView(WebView webView) {
        //如果内存过大，直接返回null;
        Bitmap bit = Bitmap.createBitmap(webView.getWidth(), 1, Bitmap.Config.RGB_565);
        // A one-pixel-high bitmap gives the bytes per row without allocating the full capture; a
        // 1080 px wide RGB_565 view gives 2160 bytes, and a 5000 px height projects 10,800,000
        // bytes, which is compared with the heap limit before the real allocation.
        if ((bit.getRowBytes() * webView.getHeight()) >= getMaxMemory()) {
            return null;
        }

        // RGB_565 stores two bytes per pixel and no alpha, half the memory of ARGB_8888.
        bit = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.RGB_565);
        webView.draw(new Canvas(bit));

        // Passing the bitmap's own size as the limits means neither scaling branch in scaleBitmap
        // fires, so its default sample size of 2 applies and the result is decoded at about half
        // width and half height.
        return scaleBitmap(bit, bit.getWidth(), bit.getHeight());
    }

    /**
     * 获取根视图截屏.
     */
    public static Bitmap captureViewCache(View view) {
        // The root view is captured, not the view passed in, so the result covers the whole
        // hierarchy that view belongs to.
        View views = view.getRootView();
        if (!views.isDrawingCacheEnabled()) {
            views.setDrawingCacheEnabled(true);
        }
        // Destroying before building forces the cache to be redrawn from the current content
        // rather than reusing an earlier capture.
        views.destroyDrawingCache();
        views.buildDrawingCache();

        Bitmap cache = views.getDrawingCache();
        // The cache belongs to the view, so a copy is taken before caching is switched off; a null
        // cache gives a null result.
        Bitmap drawingCache = cache == null ? null : cache.copy(cache.getConfig(), false);
        views.setDrawingCacheEnabled(false);
        return drawingCache;
    }

    /**
     * WebView截屏
     *
     * @param webView
     * @return Bitmap
     */
    public static Bitmap captureWebView(WebView webView) {
        if (webView == null) {
            return null;
        }
        Bitmap bitmap;
        // An UNSPECIFIED spec lets the WebView report its full content size rather than its
        // on-screen size; the same spec is used for both axes.
        int measuredWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        webView.measure(measuredWidth, measuredWidth);
        // A WebView that measures to zero in either dimension is logged and yields null.
        if ((webView.getMeasuredWidth() > 0) && (webView.getMeasuredHeight() > 0)) {
            webView.layout(0, 0, webView.getMeasuredWidth(), webView.getMeasuredHeight());
            try {
                bitmap = Bitmap.createBitmap(webView.getMeasuredWidth(), webView.getMeasuredHeight(), Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError e) {
                // On an OutOfMemoryError the allocation is retried once after requesting garbage
                // collection; a second failure is logged and returns null.
                System.gc();
                try {
                    bitmap = Bitmap.createBitmap(webView.getMeasuredWidth(), webView.getMeasuredHeight(), Bitmap.Config.RGB_565);
                } catch (OutOfMemoryError e1) {
                    com.nostra13.universalimageloader.utils.L.e("ImageUtils.viewShot error", e1);
                    return null;
                }
            }
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            canvas.drawBitmap(bitmap, 0.0F, webView.getMeasuredHeight(), paint);
            webView.draw(canvas);
            // scaleViaTempFile recycles this capture bitmap and returns a newly decoded one.
            return scaleViaTempFile(bitmap, bitmap.getWidth(), bitmap.getHeight());
        } else {
            com.nostra13.universalimageloader.utils.L.e("ImageUtils.mWebViewShot size error");
            return null;
        }
    }

    /**
     * 从流中读取byte
     *
     * @param in
     * @return
     */
    public static byte[] readStreamBytes(InputStream in) {
        // Reads one byte per read() call until end of stream; any exception, including one from a
        // null stream, is printed and null is returned. The stream is not closed here, so the
        // caller keeps ownership of it.
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            int i = 0;
            while ((i = in.read()) != -1) {
                b.write(i);
            }
            byte[] bytes = b.toByteArray();
            b.close();
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 创建文件夹
     *
     * @param path
     */
    public static void createDirectory(String path) {
        File file = new File(path);
        if (!file.exists()) {
            // mkdir creates only the last path component, so nothing is created when a parent
            // directory is missing; its result is not checked.
            file.mkdir();
        }
    }

    /**
     * scale image, small memory used
     *
     * @param bitmap
     * @param maxWidth
     * @param maxHeight
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float maxWidth, float maxHeight) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // The size is in KB; above 1024 KB the JPEG is re-encoded at quality 90 to shrink the
        // buffer that is decoded twice below.
        int size = baos.toByteArray().length / 1024;
        if (size > 1024) {//判断baos的大小
            baos.reset();//重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);//这里压缩90%把压缩后的数据存放到baos
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        opts.inJustDecodeBounds = true;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeStream(isBm, null, opts);
        opts.inJustDecodeBounds = false;
        int imPhoneW = opts.outWidth;
        int imPhoneH = opts.outHeight;

        // The sample size starts at 2, so an image within the limits, or a square one that neither
        // branch matches, is still decoded at half size.
        int be = 2;

        if (imPhoneW > imPhoneH && imPhoneW > maxWidth) {//如果宽度大的话根据宽度固定大小缩放
            // Only the longer side is compared: a 3000x1000 image with maxWidth 1000 gives
            // inSampleSize 3, which the decoder may round down to a power of two.
            be = (int) (imPhoneW / maxWidth);
        } else if (imPhoneW < imPhoneH && imPhoneH > maxHeight) {//如果高度高的话根据高度固定大小缩放
            be = (int) (imPhoneH / maxHeight);
        }

        // Guards non-positive results, such as the negative quotient a negative limit would
        // produce, so the decode never gets a sample size below 1.
        if (be <= 0) {
            be = 1;
        }
        opts.inSampleSize = be;

        // A fresh stream is needed because the bounds pass consumed the first one.
        ByteArrayInputStream isBm2 = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        return BitmapFactory.decodeStream(isBm2, null, opts);
    }

    public static Bitmap scaleViaTempFile(Bitmap bitmap, float maxWidth, float maxHeight) {
        int size = 0;
        // The JPEG data is written to a file named temp.png in the download directory and decoded
        // back from it, which lets the full bitmap be recycled before the scaled decode.
        String fileName = MediaFiles.getDownloadDir() + "temp.png";
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileName);
            if (null != bitmap) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                // getByteCount is the in-memory pixel size, not the size of the written file.
                size = bitmap.getByteCount();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The input bitmap is recycled in finally whether or not writing succeeded, so callers
            // hand over ownership of it.
            bitmap.recycle();
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(fileName, opts);

        int imPhoneW = opts.outWidth;
        int imPhoneH = opts.outHeight;
        // Unlike scaleBitmap, the default sample size is 1, so an image matched by neither branch,
        // such as a square one, is decoded at full size.
        int be = 1;

        // Any bitmap above 10 KB in memory halves both limits: a 1080x3000 RGB_565 capture holds
        // 6,480,000 bytes, so the limits become 540 and 1500 and the portrait branch gives 3000 /
        // 1500 = 2.
        if (size > 10 * 1024) {
            maxWidth = maxWidth / 2;
            maxHeight = maxHeight / 2;
        }

        if (imPhoneW > imPhoneH && imPhoneW > maxWidth) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (imPhoneW / maxWidth);
        } else if (imPhoneW < imPhoneH && imPhoneH > maxHeight) {//如果高度高的话根据高度固定大小缩放
            be = (int) (imPhoneH / maxHeight);
        }

        if (be <= 0) {
            be = 1;
        }
        opts.inSampleSize = be;
        // Bounds mode must be switched off before this decode, or only the dimensions would be
        // read again.
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(fileName, opts);
    }

    /**
     * 读取指定文件的指定偏移和长度数据.
     *
     * @param filePath    文件路径
     * @param start       起始偏移
     * @param len         读取长度（-1 为读取到文件尾）
     * @return 二进制数据
     */
    public static byte[] readFromFile(String filePath, int start, int len) {
        byte[] data = null;
        if (filePath == null)
            return null;
        File file = new File(filePath);
        if (!file.exists()) {
            Log.i(LOG_TAG, "readFromFile: file not found");
            return null;
        }

        // With -1 the length runs to the end of the file: a 1000-byte file read from offset 200
        // gives len 800 and end 1000, which passes the checks below.
        if (len == -1) {// -1 为读取到文件尾
            len = (int) (file.length() - start);
        }
        int end = start + len;
        Log.d(LOG_TAG, "readFromFile : offset = " + start + " len = " + len + " offset + len = " + end);

        // The checks run after end is computed, so the debug line above may log values that are
        // then rejected; a negative offset, a non-positive length or a range past the file end
        // returns null.
        if (start < 0) {
            Log.e(LOG_TAG, "readFromFile invalid offset:" + start);
            return null;
        }
        if (len <= 0) {
            Log.e(LOG_TAG, "readFromFile invalid len:" + len);
            return null;
        }
        // end equal to the file length is accepted, since end is exclusive.
        if (end > (int) file.length()) {
            Log.e(LOG_TAG, "readFromFile invalid file len:" + file.length());
            return null;
        }

        try {
            // seek positions at start and readFully fills the whole array; exceptions are logged
            // rather than rethrown.
            RandomAccessFile rfile = new RandomAccessFile(filePath, "r");
            data = new byte[len];
            rfile.seek(start);
            rfile.readFully(data);
            rfile.close();
        } catch (Exception e) {
            Log.e(LOG_TAG, "readFromFile : errMsg = " + e.getMessage());
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 将bitmap保存为文件
     *
     * @param bitmap
     * @param fileName
     */
    public static void saveAsPng(Bitmap bitmap, String fileName) {
        // The file always goes directly under /sdcard with an img- prefix and .png suffix, so
        // saveAsPng(b, "x") writes /sdcard/img-x.png.
        String filePath = "/sdcard/img-" + fileName + ".png";
        try {
            FileOutputStream outputStream = new FileOutputStream(filePath);
            // PNG is lossless, so the quality argument 50 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 截取RecyclerView
     *
     * @param recyclerView
     * @return
     */
    public static Bitmap recyclerViewShot(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        Bitmap bitmap  = null;
        // Without an adapter, or when the summed item height is 0, null is returned.
        if (adapter != null) {
            int size = adapter.getItemCount();
            int height = 0;
            Paint paint = new Paint();

            /**
             * 使用LruCache进行处理
             */
            int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            // 使用最大可用内存值的1/8作为缓存的大小。
            int cacheSize = maxMemory / 8;
            // LruCache's default sizeOf counts each entry as 1, so this limit is a number of
            // entries: a 256 MB heap gives 262144 KB / 8 = 32768 items before the oldest are
            // evicted.
            LruCache<String, Bitmap> bitmaps = new LruCache<>(cacheSize);

            for (int i = 0; i < size; i++) {
                // Each position gets a new view holder bound off-screen, so items that are not
                // currently visible are rendered too.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(i));
                adapter.onBindViewHolder(holder, i);
                // Width is fixed to the RecyclerView's width and height is left unspecified, so
                // each item reports its natural height.
                holder.itemView.measure(
                        View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(), holder.itemView.getMeasuredHeight());
                holder.itemView.setDrawingCacheEnabled(true);
                holder.itemView.buildDrawingCache();
                Bitmap bitmapCache = holder.itemView.getDrawingCache();

                if (bitmapCache != null) {
                    // Bitmaps are keyed by position as a string so the second loop can draw them
                    // back in adapter order; an item without a drawing cache is not drawn, but its
                    // height still counts in the total.
                    bitmaps.put(String.valueOf(i), bitmapCache);
                }
                height += holder.itemView.getMeasuredHeight();
            }

            // An adapter with zero items gives height 0, so no bitmap is created and null is
            // returned.
            if (height <= 0) {
                return null;
            }
            // RGB_565 has no alpha; only a ColorDrawable background is painted before the items.
            bitmap = Bitmap.createBitmap(recyclerView.getMeasuredWidth(),
                    height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            Drawable bgDrawable = recyclerView.getBackground();
            if (bgDrawable instanceof ColorDrawable) {
                ColorDrawable draw = (ColorDrawable) bgDrawable;
                canvas.drawColor(draw.getColor());
            }
            height = 0;
            // Items are stacked top to bottom by their own bitmap heights, and each cached bitmap
            // is recycled right after it is drawn.
            for (int i = 0; i < size; i++) {
                Bitmap bit = bitmaps.get(String.valueOf(i));
                if (bit != null) {
                    canvas.drawBitmap(bit, 0, height, paint);
                    height += bit.getHeight();
                    bit.recycle();
                }
            }

        }
        return bitmap;
    }

    /**
     * 将bitmap保存为JPEG文件
     *
     * @param bitmap
     * @param fileName
     * @return 是否保存成功
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String fileName) {
        FileOutputStream fos = null;
        try {
            // The file is opened before the null check, so a null bitmap still creates or
            // truncates the file and then returns false; the finally block closes the stream on
            // every path.
            fos = new FileOutputStream(fileName);
            if (null == bitmap) {
                return false;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            // On success the bitmap is recycled, so the caller must not reuse it.
            bitmap.recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

}
