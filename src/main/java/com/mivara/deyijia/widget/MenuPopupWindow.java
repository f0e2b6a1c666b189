/*
 * Builds a full-screen popup menu with five radio choices. Each choice calls its MenuListener
 * method and then closes the menu. showMenu plays the entry animations and centres the popup on
 * the anchor's window. The overridden dismiss plays exit animations first and removes the window
 * only after the fade-out ends. While that fade runs, the animating flag makes clicks do nothing.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.util.ViewUtils;

public class MenuPopupWindow extends PopupWindow  implements View.OnClickListener  {
	private MenuListener listener;
	private View popupView;
	private Context context;
	private ImageView arrowView;
	private RadioButton styleButton, designerButton, constructionButton, trendButton,
					prototypeButton;
	private RadioGroup radioGroup;
	private LinearLayout container;
	/**
	 * True from the start to the end of the exit fade, so taps during the fade cannot fire a
	 * second listener call or a second dismiss.
	 */
	private boolean animating = false;
	
	public MenuPopupWindow(Context ctx, View anchor, MenuListener menuListener) {
		super(ctx);
		context = ctx;
		listener = menuListener;
		LayoutInflater inflater = LayoutInflater.from(ctx);
		popupView = inflater.inflate(R.layout.menu_popwindow, null);
		
		container = (LinearLayout) popupView.findViewById(R.id.ll_base);
		radioGroup = (RadioGroup) popupView.findViewById(R.id.radiogroup);
		styleButton = (RadioButton) popupView.findViewById(R.id.style);
		designerButton = (RadioButton) popupView.findViewById(R.id.designer);
		constructionButton = (RadioButton) popupView.findViewById(R.id.construction);
		trendButton = (RadioButton) popupView.findViewById(R.id.trend);
		prototypeButton = (RadioButton) popupView.findViewById(R.id.prototype);
		arrowView = (ImageView) popupView.findViewById(R.id.left_arrow);
		
		ViewUtils.setSecondaryTypeface(new TextView[]{styleButton, designerButton, constructionButton,
											trendButton, prototypeButton});

		container.setOnClickListener(this);
		styleButton.setOnClickListener(this);
		designerButton.setOnClickListener(this);
		constructionButton.setOnClickListener(this);
		trendButton.setOnClickListener(this);
		prototypeButton.setOnClickListener(this);
		arrowView.setOnClickListener(this);
		
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// A background drawable is set together with outside-touchable and focusable, so the popup
		// takes the touches and keys around its menu.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(popupView);
	}
	
	// Dismisses the window right away, without the exit animation.
	private void realDismiss() {
		super.dismiss();
	}
	
	/**
	 * Maps a choice id to its child position, 0 to 4, so the radio group's children must stay in
	 * the order style, designer, construction, trend, prototype. An unknown id changes nothing.
	 */
	public void checkItem(int id) {
		switch (id) {
		case R.id.style:
			((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
			break;
		case R.id.designer:
			((RadioButton) radioGroup.getChildAt(1)).setChecked(true);
			break;
		case R.id.construction:
			((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
			break;
		case R.id.trend:
			((RadioButton) radioGroup.getChildAt(3)).setChecked(true);
			break;
		case R.id.prototype:
			((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
			break;
		}
	}
	
	@Override
	public void dismiss() {
		// The menu slides out and the whole view fades, so the window is not removed here; the
		// fade's end handler removes it.
		radioGroup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_to_left));
		arrowView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_to_left));
		
		final Animation animation = AnimationUtils.loadAnimation(context, R.anim.popwindow_fade_out);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation arg0) {
				animating  = false;
				// Removal is posted to the handler rather than done inside onAnimationEnd, so the
				// window goes away after the animation callback has returned.
				new Handler().post(new Runnable(){
					@Override
					public void run() {
						realDismiss();
					}
					
				});
			}
		});
		popupView.startAnimation(animation);
	}

	public void showMenu(View anchor) {
		popupView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.popwindow_fade_in));
		radioGroup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_from_left));
		arrowView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.arrow_in));
		
		// Gravity.CENTER with zero offsets centres the full-screen popup; the anchor only supplies
		// the window to attach to.
		showAtLocation(anchor, Gravity.CENTER, 0, 0);
		update();
	}
	
	public interface MenuListener {
		public void onTrend();
		public void onStyle();
		public void onDesigner();
		public void onConstruction();
		public void onPrototype();
	}

	@Override
	public void onClick(View v) {
		if (animating) {
			return;
		}
		
		// Each choice calls the listener before starting the exit animation. The arrow and the
		// backdrop only close the menu.
		switch (v.getId()) {
		case R.id.style:
			listener.onStyle();
			dismiss();
			break;
		case R.id.designer:
			listener.onDesigner();
			dismiss();
			break;
		case R.id.construction:
			listener.onConstruction();
			dismiss();
			break;
		case R.id.trend:
			listener.onTrend();
			dismiss();
			break;
		case R.id.prototype:
			listener.onPrototype();
			dismiss();
			break;
		case R.id.left_arrow:
		case R.id.ll_base:
			dismiss();
			break;
		}
	}
}
