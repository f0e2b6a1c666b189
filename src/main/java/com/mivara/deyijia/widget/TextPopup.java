/*
 * Shows one text message in an AlignTextView popup, centred horizontally and placed 60dp below the
 * top of the anchor's window. The text is either a string resource formatted with the content or
 * the content as given. dismiss delays closing until a fade-out ends. While that exit runs, the
 * touch interceptor swallows touches.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;

import me.codeboy.android.aligntextview.AlignTextView;

public class TextPopup extends PopupWindow implements View.OnTouchListener{

    private Context context;
    private View contentView;
    private AlignTextView textView;
    private int xOffset;
    private int yOffset;

    private boolean dismissing = false;

    /**
     * A contentId above zero selects a format resource with content as its argument; otherwise
     * content is shown unchanged.
     */
    public TextPopup(View parent, Context context, String content, int contentId) {
        super(parent);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.simple_popwindow,null);
        textView = (AlignTextView) contentView.findViewById(R.id.pop_tv);
        textView.setTypeface(App.fallbackTypeface);
        if(contentId > 0){
            this.textView.setText(context.getString(contentId, content));
        }else{
            this.textView.setText(content);
        }

        // Pixel units pass through applyDimension unchanged, so this is minus half of
        // App.screenWidth, e.g. -540 for 1080.
        this.xOffset = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, App.screenWidth >> 1, context.getResources().getDisplayMetrics());
        // 60dp converted to pixels, e.g. 120px at density 2.0.
        this.yOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60.0F, context.getResources().getDisplayMetrics());
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with outside touches off.
        this.setFocusable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(false);
        this.setContentView(contentView);
        this.setTouchInterceptor(this);
    }

    private void dismissNow() {
        super.dismiss();
    }

    public void showAt(View anchorView) {
        contentView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_from_top));
        // The y offset is measured from the top of the anchor's window, and the x offset stays 0
        // because the popup is centred horizontally.
        showAtLocation(anchorView, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, yOffset);
        update();
    }

    @Override
    public void dismiss() {
        // Flags the exit so that onTouch swallows touches until the fade-out has finished.
        dismissing = true;
        contentView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_to_top));
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.popwindow_fade_out);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
                dismissing = true;
            }
            @Override public void onAnimationEnd(Animation animation) {
                dismissing = false;
                // Closing is posted so the window is removed after the animation callback returns.
                new Handler().post(new Runnable() {
                    @Override public void run() {
                        dismissNow();
                    }
                });
            }
            @Override public void onAnimationRepeat(Animation animation) { }
        });
        contentView.startAnimation(fadeOutAnimation);
    }

    /**
     * Returning dismissing consumes touches only during the exit animation.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return  dismissing;
    }
}
