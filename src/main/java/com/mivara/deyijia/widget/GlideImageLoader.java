package com.mivara.deyijia.widget;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.b_2;
import com.bumptech.glide.j_2;
import com.bumptech.glide.load.r.f.c_2;
import com.bumptech.glide.s.h_2;
import com.bumptech.glide.t.e_2;
import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.util.AppUtil;

public class GlideImageLoader{
	public static void loadImage(ImageView imageView, String imageUrl) {
		// The options are built once on first use and then shared by every later call that uses
		// App.glideOptions.
		if (App.glideOptions == null) {
			App.glideOptions = new h_2()
					.D0(R.drawable.ic_pb_default) 
					.x(R.drawable.ic_pb_default);
		}
		// An empty or null URL is still passed on, unlike the NotEmpty variants.
		b_2.D(imageView.getContext())
				.v()
				.r(imageUrl)
				.a(App.glideOptions).p1(imageView); 
	}
	
	/**
	 * Each call makes a new time-based key, so no earlier cache entry can match and the image is
	 * fetched again.
	 */
	public static void loadImageUncached(ImageView view, String url){
		b_2.D(view.getContext())
		.v()
		.r(url)
		.a(new h_2()
				.N0(false)
				 .L0(new e_2(String.valueOf(System.currentTimeMillis())))//以当前时间作为key
				  
			  	.D0(R.drawable.own_default)	//加载成功之前占位图  
				.x(R.drawable.own_default) 	//加载错误之后的错误图  
				.l())//指定图片大小，图片大小为ImageView的大小
		.p1(view); 
	}
	
	//占位图和错误图 都是人像的
	public static void loadImageDefault(ImageView view, String url){
		b_2.D(view.getContext())
		.v()
		.r(url)
		.a(new h_2()
				.D0(R.drawable.own_default)	//加载成功之前占位图  
				.x(R.drawable.own_default) 	//加载错误之后的错误图  
				.l())  //指定图片大小，图片大小为ImageView的大小    
		.p1(view);
	}
	
	/**
	 * url为空的时候不设置图片
	 * @param imageView
	 * @param imageUrl
	 * @param w
	 * @param h
	 */
	public static void loadImageNotEmpty(ImageView imageView, String imageUrl,int w,int h) {
		// An empty URL returns without touching the view, so any image already shown stays. w and
		// h do not affect the request.
		if(TextUtils.isEmpty(imageUrl)){
			return;
		}
		if (App.glideOptions == null) {
			App.glideOptions = new h_2()
					.D0(R.drawable.ic_pb_default) 
					.x(R.drawable.ic_pb_default);
		}
		b_2.D(imageView.getContext())
				.v()
				.r(imageUrl)
				.a(App.glideOptions).p1(imageView); 
	}
	
	public static void loadRoundedImage(ImageView imageView, String imageUrl,int radius) {
		if(TextUtils.isEmpty(imageUrl)){
			return;
		}
 		j_2<Drawable> request = b_2.D(imageView.getContext()).r(imageUrl);
 		h_2 option=new h_2();
 		option.N0(true);
 		  // The radius is given in dp and converted to pixels for the corner transform.
 		  request.a(h_2.Z0(new RoundedCornersTransform(AppUtil.dipToPx(imageView.getContext(), radius),0)).D0(R.drawable.ic_pb_default). 
				  x(R.drawable.ic_pb_default) 
		  )
		  .p1(imageView);  
	}
	
	public static void loadCroppedImage(ImageView imageView, String imageUrl,int radius,int w,int h) {
		if(TextUtils.isEmpty(imageUrl)){
			return;
		}
		 
 		// Same rounded request as loadRoundedImage, with an extra option applied before the corner
 		// options.
 		j_2<Drawable> request = b_2.D(imageView.getContext()).r(imageUrl).K1(c_2.m());
 		h_2 option=new h_2();
 		option.C0(w, h); 
 		option.N0(true);
 		
 		  request.a(h_2.Z0(new RoundedCornersTransform(AppUtil.dipToPx(imageView.getContext(), radius),0)).D0(R.drawable.ic_pb_default). 
				  x(R.drawable.ic_pb_default) 
		  )
		  .p1(imageView);  
	}
	
	public static void loadThumbnail(ImageView imageView, String imageUrl,int radius,int w,int h) {
		if(TextUtils.isEmpty(imageUrl)){
			return;
		}
		 
 		// Same as loadRoundedImage but through a different request builder. The local option
 		// object is not passed to the request.
 		j_2<Drawable> request = b_2.D(imageView.getContext()).w().r(imageUrl);
 		h_2 option=new h_2();
 		option.C0(w, h); 
 		option.N0(true);
 		
 		  request.a(h_2.Z0(new RoundedCornersTransform(AppUtil.dipToPx(imageView.getContext(), radius),0)).D0(R.drawable.ic_pb_default). 
				  x(R.drawable.ic_pb_default) 
		  )
		  .p1(imageView);  
	}
	
	public static void loadCenterCroppedThumbnail(ImageView imageView, String imageUrl,int radius,int w,int h) {
		if(TextUtils.isEmpty(imageUrl)){
			return;
		}
		 
 		j_2<Drawable> request = b_2.D(imageView.getContext()).w().r(imageUrl).K1(c_2.m());
 		h_2 option=new h_2();
 		option.C0(w, h); 
 		option.N0(true);
 		
 		  request.a(h_2.Z0(new RoundedCornersTransform(AppUtil.dipToPx(imageView.getContext(), radius),0)).D0(R.drawable.ic_pb_default). 
				  x(R.drawable.ic_pb_default) 
		  )
		  .p1(imageView);  
	}
	
}
