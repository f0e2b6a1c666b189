/*
 * Shows a non-cancellable progress dialog with a spinning image and a status line. show() starts
 * the animation each time the dialog appears and dismiss() stops it. Closing it is left to code,
 * because back presses and outside taps are blocked.
 */
package com.mivara.deyijia.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.util.ViewUtils;

public class LoadingDialog extends Dialog {
	private ImageView animView;
	private TextView stateText;
	private Context context;
	
	public LoadingDialog(Context ctx) {
		super(ctx);
		context = ctx;
	}
	
	public LoadingDialog(Context ctx, int theme) {
		super(ctx, theme);
		context = ctx;
	}

	public LoadingDialog(Context ctx, boolean cancelable,
			OnCancelListener cancelListener) {
		super(ctx, cancelable, cancelListener);
		context = ctx;
	}
	
	/**
	 * stateText is created in onCreate, which runs on the first show(), so this must be called
	 * after the dialog has been shown.
	 */
	public void setState(String state) {
		stateText.setText(state);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// The animation is started only from show(), so the image may not exist yet if dismiss
		// runs before any show.
		if (animView != null) {
			animView.clearAnimation();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_dialog);
		
		stateText = (TextView) findViewById(R.id.state);
		animView = (ImageView) findViewById(R.id.anim_view_ed1);
		ViewUtils.setSecondaryTypeface(new TextView[]{stateText});
		
		// Both calls are needed: the first blocks the back key, the second blocks taps outside the
		// dialog.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void show() {
		super.show();
		// super.show() runs onCreate on first display, so animView is ready here. The animation
		// reloads each time because dismiss cleared the last one.
		if (animView != null) {
	        Animation animation = AnimationUtils.loadAnimation(context, R.anim.updating);  
	        animView.startAnimation(animation);
		}
	}

}
