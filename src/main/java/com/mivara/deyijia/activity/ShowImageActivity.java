/*
 * Decodes the byte array passed in the "bitmap" intent extra and shows it in an ImageView.
 */
package com.mivara.deyijia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.mivara.deyijia.R;

public class ShowImageActivity extends Activity{
	private ImageView imageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.show);
		
		imageView = (ImageView) findViewById(R.id.id_showImage);
		
		Intent intent=getIntent();
		byte[] bis = intent.getByteArrayExtra("bitmap");
		Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
		
		// decodeByteArray returns null when the bytes are not a readable image, and the view then
		// stays empty.
		if(bitmap!=null){
			imageView.setImageBitmap(bitmap);
		}
	}
}
