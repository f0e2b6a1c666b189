/*
 * Decodes image files down-sampled toward a target size, and scales or center-crops bitmaps to
 * that size. decodeFile and decodeFileOrStream first read only the image bounds, pick inSampleSize
 * with calcSampleSize, then decode the pixels as RGB_565 through decodeFileStream or decodeStream.
 * scaleBitmap pairs getSourceRect with getTargetRect. FIT keeps the whole image and shrinks the
 * output to the source aspect. CROP cuts a centered region of the target aspect and fills the full
 * target size.
 */
package com.mivara.deyijia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * CROP fills the target box by cutting off the overflow, while FIT keeps the whole image
     * inside the box.
     */
    public static enum ScaleMode {
        CROP, FIT
    }


    /**
     * 计算缩放后的目标区域
     */
    public static Rect getTargetRect(int w, int h, int maxWidth,
                                     int maxHeight, ScaleMode sm) {
        if (ScaleMode.FIT == sm) {
            // When the image is wider than the box, width is the limit: a 400x200 image into
            // 100x100 gives Rect(0,0,100,50), and a 200x400 one gives Rect(0,0,50,100).
            if (w / (float) h > maxWidth / (float) maxHeight) {
                return new Rect(0, 0, maxWidth, (int) (maxWidth / (w / (float) h)));
            } else {
                return new Rect(0, 0, (int) (maxHeight * (w / (float) h)), maxHeight);
            }
        } else {
            // CROP always fills the whole box, because getSourceRect has already cut the source to
            // the box aspect.
            return new Rect(0, 0, maxWidth, maxHeight);
        }
    }

    /**
     *
     * 计算当前图片的采样比例
     * @param w 当前的图片宽度
     * @param h 当前的图片高度
     * @param maxWidth 最大宽度
     * @param maxHeight 最大高度
     * @param sm 裁剪方式（全屏适应状态下裁剪或者默认图片大小状态下裁剪）
     */
    public static int calcSampleSize(int w, int h, int maxWidth, int maxHeight, ScaleMode sm) {
        try {
            // FIT divides by the limiting side and CROP by the other side, so the decoded image
            // still covers the box. For 4000x3000 into 1000x1000, FIT gives 4000/1000 = 4 and CROP
            // gives 3000/1000 = 3. An image smaller than the box gives 0 by integer division.
            if (ScaleMode.FIT == sm) {
                if (w / (float) h > maxWidth / (float) maxHeight) {
                    return w / maxWidth;
                } else {
                    return h / maxHeight;
                }
            } else {
                if (w / (float) h > maxWidth / (float) maxHeight) {
                    return h / maxHeight;
                } else {
                    return w / maxWidth;
                }
            }
        } catch (Exception e) {
            // Integer division by a zero maxWidth or maxHeight throws ArithmeticException, which
            // lands here and returns 0. BitmapFactory treats sample sizes below 1 as 1.
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 计算需要从原图截取的区域
     */
    public static Rect getSourceRect(int w, int h, int maxWidth, int maxHeight, ScaleMode sm) {
        if (ScaleMode.CROP == sm) {
            float wh = maxWidth / (float) maxHeight;
            // A source wider than the target aspect keeps its full height, with equal strips cut
            // left and right. For 400x200 into 100x100, wh=1, width=200 and left=100, giving
            // Rect(100,0,300,200).
            if ((w / (float) h) > wh) {
                int width = (int) (h * wh);
                int left = (w - width) / 2;
                return new Rect(left, 0, width + left, h);
            } else {
                // Otherwise the full width is kept and top and bottom are cut: 200x400 gives
                // height 200 and top 100, so Rect(0,100,200,300).
                int height = (int) (w / wh);
                int top = (h - height) / 2;
                return new Rect(0, top, w, height + top);
            }
        } else {
            return new Rect(0, 0, w, h);
        }
    }

    /**
     * 按指定尺寸缩放或裁剪Bitmap
     */
    public static Bitmap scaleBitmap(Bitmap b, int maxWidth, int maxHeight,
                                     ScaleMode sm) {
        if (b == null) {
            return null;
        }
        Rect src = getSourceRect(b.getWidth(), b.getHeight(), maxWidth,
                maxHeight, sm);
        Rect dst = getTargetRect(b.getWidth(), b.getHeight(), maxWidth,
                maxHeight, sm);
        // The output has the target size in ARGB_8888, and FILTER_BITMAP_FLAG smooths the scaling.
        Bitmap scaled = Bitmap.createBitmap(dst.width(), dst.height(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(scaled);
        c.drawBitmap(b, src, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaled;
    }

    /**
     * 将文件流转换为图片
     */
    public static Bitmap decodeFileStream(Bitmap bitmap, String pathName,
                                          BitmapFactory.Options opts){
        opts.inDither = false;
        opts.inPurgeable = true;
        opts.inTempStorage = new byte[12 * 1024];
        FileInputStream is = null;
        File file = null;

        // If the file cannot be opened, the stack trace is printed and the bitmap passed in is
        // returned unchanged. From decodeFile that is the null left by the bounds-only pass.
        file = new File(pathName);
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (is != null) {
            try {
                bitmap = BitmapFactory.decodeStream(is, null, opts);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed whether decoding succeeded or threw.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return bitmap;
    }

    public static Bitmap decodeStream(InputStream is,Bitmap bitmap, String pathName,
                                        BitmapFactory.Options opts){
        opts.inDither = false;
        opts.inPurgeable = true;
        opts.inTempStorage = new byte[12 * 1024];
        // Any input stream is accepted. A null stream returns the
        // passed bitmap.

        if (is != null) {
            // The caller's stream is closed here after reading, so it cannot be reused.
            try {
                bitmap = BitmapFactory.decodeStream(is, null, opts);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return bitmap;
    }

    public static Bitmap decodeFile(String pathName, int width, int height, ScaleMode sm) {
        if (pathName == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight and returns no bitmap, so no pixel
        // memory is used before the sample size is known.
        opts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, opts);
        opts.inJustDecodeBounds = false;
        // RGB_565 uses 2 bytes per pixel instead of 4, which halves memory and drops alpha.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inSampleSize = BitmapUtils.calcSampleSize(opts.outWidth, opts.outHeight, width, height, sm);
        bitmap = BitmapUtils.decodeFileStream(bitmap,pathName, opts);
        return bitmap;
    }


    public static Bitmap decodeFileOrStream(String pathName,InputStream stream, int width, int height, ScaleMode sm) {
        // A null path returns null even when a stream is given, because the bounds are read only
        // from the path.
        if (pathName == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // Sizes are read from pathName but pixels come from stream, so both must refer to the same
        // image.
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, opts);
        opts.inJustDecodeBounds = false;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inSampleSize = BitmapUtils.calcSampleSize(opts.outWidth, opts.outHeight, width, height, sm);
        bitmap = BitmapUtils.decodeStream(stream,bitmap,pathName, opts);
        return bitmap;
    }


}
