/*
 * Decodes images from files or streams to a bounded size and rotates them upright according to the
 * EXIF orientation tag. The load methods combine a BitmapUtils decode with readRotation and
 * rotateBitmap, and turn any exception into null or an onFailure callback. decodeSampled and
 * decodePowerOfTwo instead read the image bounds first and then decode with a sample size,
 * throwing on I/O errors.
 */
package com.mivara.deyijia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.view.View;

import com.mivara.deyijia.App;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * 图片解码与按拍摄方向旋转的工具类
 */
public class ImageLoader {

	/**
	 * Fits the image to the screen size kept in App before rotating it.
	 */
	public static Bitmap loadScreenBitmap(String filePath) {
		try {
			Bitmap bitmap = BitmapUtils.decodeFile(filePath, App.screenWidth,
					App.screenHeight, BitmapUtils.ScaleMode.FIT);
			int degree = readRotation(filePath);

			// 按拍摄方向旋转图片
			bitmap = rotateBitmap(degree, bitmap);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap loadFitBitmap(String filePath, int w, int h) {
		try {
			Bitmap bitmap = BitmapUtils.decodeFile(filePath, w, h, BitmapUtils.ScaleMode.FIT);
			int rotation = readRotation(filePath);
			bitmap = rotateBitmap(rotation, bitmap);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void loadAsync(final View v, final InputStream stream, final String filePath,
			final LoadCallback callback) {
		// The Handler belongs to the calling thread, so the decode and all three callbacks run on
		// that thread after the current message, not on a background thread.
		Handler handler = null;
		WeakReference<Handler> weakHandler = new WeakReference<Handler>(new Handler());
		
		handler = weakHandler.get();
		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					callback.onStart(v);
					Bitmap bitmap = BitmapUtils.decodeFileOrStream(filePath, stream, App.screenWidth,
							App.screenHeight, BitmapUtils.ScaleMode.FIT);
					int degree = ImageLoader.readRotation(filePath);
					bitmap = rotateBitmap(degree, bitmap);
					callback.onSuccess(v, bitmap);
				} catch (Exception e) {
					e.printStackTrace();
					callback.onFailure(v);
				}
			}
		});
	}

	/**
	 * Samples by the smaller of the two whole-number ratios, so neither side drops below its
	 * target; for example, 4000x3000 into 1080x1920 gives ratios 3 and 1, so the sample size is 1.
	 * A ratio of 0 falls back to 1, and a zero width or height throws.
	 */
	public static Bitmap decodeSampled(String filePath, int width, int height)
			throws IOException {
		BufferedInputStream stream = new BufferedInputStream(
				new FileInputStream(new File(filePath)));
		int sampleSize = 1;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A bounds-only decode reads just the size and uses up the stream, so the stream is
		// reopened for the real decode.
		BitmapFactory.decodeStream(stream, null, options);
		stream.close();
		int outHeight = options.outHeight;
		int outWidth = options.outWidth;
		int ratioW = outWidth / width;
		int ratioH = outHeight / height;
		int ratio = ratioW < ratioH ? ratioW : ratioH;
		sampleSize = ratio > 0 ? ratio : sampleSize;

		stream = new BufferedInputStream(new FileInputStream(new File(filePath)));
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
		stream.close();
		return bitmap;
	}

	/**
	 * Only the three plain rotations map to degrees; normal, flipped or unknown orientations and
	 * an unreadable file all give 0.
	 */
	public static int readRotation(String filePath) {
		int degree = 0;
		ExifInterface exif;
		try {
			exif = new ExifInterface(filePath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	public static Bitmap decodePowerOfTwo(String filePath, int width, int height)
			throws IOException {
		BufferedInputStream stream = new BufferedInputStream(
				new FileInputStream(new File(filePath)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(stream, null, options);
		stream.close();

		int sampleSize = 0;
		int sourceWidth = options.outWidth; // 源图片实际宽度
		int sourceHeight = options.outHeight; // 源图片实际高度

		// Doubles the sample until both sides fit; for example, 4000x3000 into 1080x1920 stops at
		// shift 2 (1000x750), so inSampleSize is 4.
		while (sourceWidth >> sampleSize > width
				|| sourceHeight >> sampleSize > height) {
			sampleSize++;
		}

		stream = new BufferedInputStream(new FileInputStream(new File(filePath)));
		options.inSampleSize = (int) Math.pow(2d, sampleSize);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
		stream.close();
		return bitmap;
	}

	/**
	 * Returns the result of createBitmap even at 0 degrees; a null bitmap throws here, which the
	 * load methods above catch.
	 */
	public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
		Matrix m = new Matrix();
		m.postRotate(degree);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(),
				m, true);
		return bitmap;
	}

	public interface LoadCallback {
		void onStart(View v);

		void onSuccess(View v, Bitmap bitmap);

		void onFailure(View v);
	}
}
