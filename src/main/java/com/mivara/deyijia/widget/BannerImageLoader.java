/*
 * Feeds a banner carousel. createImageView inflates each page's ImageView and forces it to the
 * width and height passed to the constructor. displayImage then fills the view according to the
 * item's runtime type. FocusData covers and strings starting with "http" load through
 * ImageLoader2, other strings are parsed as a Uri, and Integers are used as drawable resource ids.
 * Any other type leaves the view unchanged.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.data.FocusData;
import com.mivara.deyijia.util.ImageLoader2;
import com.youth.banner.loader.ImageLoader;

public class BannerImageLoader extends ImageLoader {
	private int imageWidth;
	private int imageHeight;

	public BannerImageLoader(int imageWidth, int imageHeight) {
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}

	@Override
	public void displayImage(Context context, Object path, ImageView imageView) {
		// 支持FocusData、String和Integer三种类型
		if (path instanceof FocusData) {
			ImageLoader2.displayImage(imageView, ((FocusData) path).getCover_img());
		} else if (path instanceof String) {
			if (((String) path).startsWith("http")) {
				ImageLoader2.displayImage(imageView, (String) path);
			} else {
				Uri uri = Uri.parse((String) path);
				imageView.setImageURI(uri);
			}
		} else if (path instanceof Integer) {
			imageView.setImageResource((Integer) path);
		}
	}

	@Override
	public ImageView createImageView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		//给ImageView指定固定大小，防止默认自适应
		View view = inflater.inflate(R.layout.image_view_fix, null);
		ImageView imageView = (ImageView) view;
		// Inflating with a null root drops the layout root's own size attributes, so these params
		// alone fix the size, in pixels or as a LayoutParams constant.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(imageWidth, imageHeight);
		imageView.setLayoutParams(params);
		return imageView;
	}
}
