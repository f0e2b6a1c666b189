/*
 * Static helpers that start Glide loads of a URL into an ImageView, each request tied to the
 * view's context. loadImage and loadImageNotEmpty share one lazily built option set held in
 * App.glideOptions. The other helpers build options per call, choosing among placeholders, a
 * time-based cache signature and a rounded-corner transform sized in dp. The helpers that check
 * the URL return early on null or empty, so the view keeps whatever it already shows.
 */
package com.mivara.deyijia.widget;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.util.AppUtil;

public class GlideImageLoader{
	public static void loadImage(ImageView imageView, String imageUrl) {
		// Built on first use and then reused by every later call here and in loadImageNotEmpty, so
		// a change to App.glideOptions elsewhere affects both.
		if (App.glideOptions == null) {
			App.glideOptions = new RequestOptions()
					.placeholder(R.drawable.ic_pb_default) 
					.error(R.drawable.ic_pb_default);
		}
		Glide.with(imageView.getContext())
				.asBitmap()
				.load(imageUrl)
				.apply(App.glideOptions).into(imageView); 
	}
	
	public static void loadImageUncached(ImageView view, String url){
		// A signature from the current millisecond gives each call a new cache key, so earlier
		// cached results for this URL are not matched. skipMemoryCache(false) leaves the memory
		// cache on, so the fresh result is still stored.
		Glide.with(view.getContext())
		.asBitmap()
		.load(url)
		.apply(new RequestOptions()
				.skipMemoryCache(false)
				 .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))//以当前时间作为key
				  
			  	.placeholder(R.drawable.own_default)	//加载成功之前占位图  
				.error(R.drawable.own_default) 	//加载错误之后的错误图  
				.dontAnimate())//指定图片大小，图片大小为ImageView的大小
		.into(view); 
	}
	
	//占位图和错误图 都是人像的
	public static void loadImageDefault(ImageView view, String url){
		// Same as loadImageUncached but without the time signature, so repeated loads of one URL
		// can be served from cache.
		Glide.with(view.getContext())
		.asBitmap()
		.load(url)
		.apply(new RequestOptions()
				.placeholder(R.drawable.own_default)	//加载成功之前占位图  
				.error(R.drawable.own_default) 	//加载错误之后的错误图  
				.dontAnimate())  //指定图片大小，图片大小为ImageView的大小    
		.into(view);
	}
	
	/**
	 * url为空的时候不设置图片
	 * @param imageView
	 * @param imageUrl
	 * @param w
	 * @param h
	 */
	public static void loadImageNotEmpty(ImageView imageView, String imageUrl,int w,int h) {
		// A null or empty URL returns before any Glide call, so no placeholder is set either.
		if(TextUtils.isEmpty(imageUrl)){
			return;
		}
		if (App.glideOptions == null) {
			App.glideOptions = new RequestOptions()
					.placeholder(R.drawable.ic_pb_default) 
					.error(R.drawable.ic_pb_default);
		}
		Glide.with(imageView.getContext())
				.asBitmap()
				.load(imageUrl)
				.apply(App.glideOptions).into(imageView); 
	}
	
	public static void loadRoundedImage(ImageView imageView, String imageUrl,int radius) {
		if(TextUtils.isEmpty(imageUrl)){
			return;
		}
 		// The radius is given in dp and converted to pixels with the view's context before the
 		// rounded-corner transform is built. The placeholder and error image are set on the
 		// options that bitmapTransform returns.
 		RequestBuilder<Drawable> request = Glide.with(imageView.getContext()).load(imageUrl);
 		RequestOptions option=new RequestOptions();
 		option.skipMemoryCache(true);
 		  request.apply(RequestOptions.bitmapTransform(new RoundedCornersTransform(AppUtil.dipToPx(imageView.getContext(), radius),0)).placeholder(R.drawable.ic_pb_default). 
				  error(R.drawable.ic_pb_default) 
		  )
		  .into(imageView);  
	}
	
	public static void loadCroppedImage(ImageView imageView, String imageUrl,int radius,int w,int h) {
		if(TextUtils.isEmpty(imageUrl)){
			return;
		}
		 
 		// Unlike loadRoundedImage, this adds a cross-fade when the image arrives.
 		RequestBuilder<Drawable> request = Glide.with(imageView.getContext()).load(imageUrl).transition(DrawableTransitionOptions.withCrossFade());
 		RequestOptions option=new RequestOptions();
 		option.override(w, h); 
 		option.skipMemoryCache(true);
 		
 		  request.apply(RequestOptions.bitmapTransform(new RoundedCornersTransform(AppUtil.dipToPx(imageView.getContext(), radius),0)).placeholder(R.drawable.ic_pb_default). 
				  error(R.drawable.ic_pb_default) 
		  )
		  .into(imageView);  
	}
	
	public static void loadThumbnail(ImageView imageView, String imageUrl,int radius,int w,int h) {
		if(TextUtils.isEmpty(imageUrl)){
			return;
		}
		 
 		// Uses asDrawable with no transition, so the image appears without the cross-fade used by
 		// loadCroppedImage and loadCenterCroppedThumbnail.
 		RequestBuilder<Drawable> request = Glide.with(imageView.getContext()).asDrawable().load(imageUrl);
 		RequestOptions option=new RequestOptions();
 		option.override(w, h); 
 		option.skipMemoryCache(true);
 		
 		  request.apply(RequestOptions.bitmapTransform(new RoundedCornersTransform(AppUtil.dipToPx(imageView.getContext(), radius),0)).placeholder(R.drawable.ic_pb_default). 
				  error(R.drawable.ic_pb_default) 
		  )
		  .into(imageView);  
	}
	
	public static void loadCenterCroppedThumbnail(ImageView imageView, String imageUrl,int radius,int w,int h) {
		if(TextUtils.isEmpty(imageUrl)){
			return;
		}
		 
 		RequestBuilder<Drawable> request = Glide.with(imageView.getContext()).asDrawable().load(imageUrl).transition(DrawableTransitionOptions.withCrossFade());
 		RequestOptions option=new RequestOptions();
 		option.override(w, h); 
 		option.skipMemoryCache(true);
 		
 		  request.apply(RequestOptions.bitmapTransform(new RoundedCornersTransform(AppUtil.dipToPx(imageView.getContext(), radius),0)).placeholder(R.drawable.ic_pb_default). 
				  error(R.drawable.ic_pb_default) 
		  )
		  .into(imageView);  
	}
	
}
