// Stand-in for umeng share (com.umeng.socialize, not served by any registry): an image to share, from
// a file or a URL.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class UMImage {
	public enum CompressStyle {
		SCALE, QUALITY
	}

	public CompressStyle compressStyle = CompressStyle.SCALE;
	public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
	private Object source;

	public UMImage(Context context, File file) {
		source = file;
	}

	public UMImage(Context context, String url) {
		source = url;
	}
}
