/*
 * Full-screen popup with a close button and a goto button. The goto button calls
 * GotoListener.onGoto, and either button then closes the popup. showWithAnimation fades the whole
 * content in while sliding the base layout in from the left. dismiss slides the content out to the
 * left and removes the window only after that animation ends. While it plays, the animating flag
 * makes clicks do nothing.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.util.ViewUtils;

public class ProgressPopupWindow extends PopupWindow implements View.OnClickListener{

	private Context context;
	private View contentView;
	private View closeBtn, baseLayout;
	private Button gotoBtn;
	private TextView iknowTv, infoTv;
	private boolean animating = false;
	private GotoListener listener;

	public ProgressPopupWindow(Context context, View anchor, GotoListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		contentView = LayoutInflater.from(context).inflate(
				R.layout.progress_popwindow, null);
		closeBtn = contentView.findViewById(R.id.close);
		baseLayout = contentView.findViewById(R.id.ll_base);
		iknowTv = (TextView) contentView.findViewById(R.id.iknow);
		infoTv = (TextView) contentView.findViewById(R.id.info);
		gotoBtn = (Button) contentView.findViewById(R.id.goto_btn);
		ViewUtils.setSecondaryTypeface(iknowTv, infoTv, gotoBtn);
		closeBtn.setOnClickListener(this);
		gotoBtn.setOnClickListener(this);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(contentView);

	}
	
	public void showWithAnimation(View anchor) {
		// Two animations run together: the whole content fades in while the base layout slides in
		// from the left.
		contentView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.popwindow_fade_in));
		baseLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_from_left));
		showAtLocation(anchor, Gravity.CENTER, 0, 0);
		update();
	}

	@Override
	public void dismiss() {
		Animation anim = AnimationUtils.loadAnimation(context,
				R.anim.slide_out_to_left);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animating = false;
				// Posting runs the real dismissal after the animation callback has returned.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						dismissImmediately();
					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		contentView.startAnimation(anim);
	}

	/**
	 * Bypasses the animated override and removes the window directly.
	 */
	private void dismissImmediately(){
		super.dismiss();
	}
	
	public interface GotoListener{
		void onGoto();
	}
	
	@Override
	public void onClick(View v) {
        // Blocks a second tap while the slide-out is running, which would otherwise restart the
        // animation.
        if (animating) {
            return;
        }
        // The close button has no case, so it only reaches the dismiss below. The goto button
        // requires a non-null listener.
        switch(v.getId()){
        case R.id.goto_btn:
        	listener.onGoto();
        	break;
        }
		dismiss();
	}

}
