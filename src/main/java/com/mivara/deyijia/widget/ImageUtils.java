/*
 * Converts images between Bitmap, Drawable, byte arrays and InputStreams, all in memory. The
 * Drawable and stream variants are built from the Bitmap ones. A Drawable is first rasterised by
 * drawableToBitmap and then encoded as PNG bytes or a JPEG stream. Decoding goes through
 * BitmapFactory before the result is wrapped in a BitmapDrawable.
 */
package com.mivara.deyijia.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ImageUtils {

    /** 
     * Bitmap转换成PNG字节数组
     */

    public static byte[] toPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so Bitmap.compress ignores the quality value and transparency is kept.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }
    
    /** 
     * Bitmap转换成JPEG字节流
     */

    public static InputStream toJpegStream(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG has no alpha channel, so transparent pixels do not survive this conversion.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return new ByteArrayInputStream(stream.toByteArray());
    }

    /** 
     * Bitmap转换成PNG字节流
     */

    public static InputStream toPngStream(Bitmap bitmap, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // quality has no effect for PNG, so the output does not depend on it.
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, stream);
        return new ByteArrayInputStream(stream.toByteArray());
    }

    /** 
     * 字节数组转换成字节流
     */
    public static InputStream bytesToStream(byte[] bytes) {
        return new ByteArrayInputStream(bytes);
    }

    /** 
     * 字节数组转换成Bitmap
     */
    public static Bitmap bytesToBitmap(byte[] bytes) {
        // An empty array returns null without calling the decoder, and a null array throws on
        // length. Bytes that cannot be decoded also make decodeByteArray return null.
        if (bytes.length != 0) {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } else {
            return null;
        }
    }

    /** 
     * 字节数组转换成Drawable
     */
    public static Drawable bytesToDrawable(byte[] bytes) {
        return bitmapToDrawable(bytesToBitmap(bytes));
    }

    /** 
     * Drawable转换成PNG字节数组
     */

    public static byte[] drawableToBytes(Drawable drawable) {
        return toPngBytes(drawableToBitmap(drawable));
    }

    /** 
     * Drawable转换成JPEG字节流
     */

    public static InputStream drawableToStream(Drawable drawable) {
        return toJpegStream(drawableToBitmap(drawable));
    }

    /** 
     * 字节流转换成Bitmap
     */

    public static Bitmap streamToBitmap(InputStream stream) {
        return BitmapFactory.decodeStream(stream);
    }

    /** 
     * 字节流转换成字节数组
     */

    public static byte[] streamToBytes(InputStream stream) {
        byte[] imageByte = new byte[1024];

        // Read in chunks of up to 1024 bytes. Returns null if reading throws, and the stream is
        // left open.
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        try {
            int count;
            // read may return fewer than 1024 bytes, so only count bytes are copied on each pass;
            // -1 ends the loop at end of stream.
            while ((count = stream.read(imageByte, 0, 1024)) != -1) {
                result.write(imageByte, 0, count);
            }
            return result.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 
     * 字节流转换成Drawable
     */

    public static Drawable streamToDrawable(InputStream stream) {
        return bitmapToDrawable(streamToBitmap(stream));
    }

    /** 
     * bitmap转换成Drawable
     */
    public static Drawable bitmapToDrawable(Bitmap bitmap) {
        return new BitmapDrawable(null, bitmap);
    }

    /** 
     * Drawable转换成Bitmap
     */

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Transparent or translucent drawables get ARGB_8888 to keep alpha, while opaque ones use
        // RGB_565 at half the memory. A drawable without an intrinsic size reports -1, which
        // createBitmap rejects with IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                        drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Overwrites the caller's drawable bounds with its intrinsic size so it fills the new
        // bitmap.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
