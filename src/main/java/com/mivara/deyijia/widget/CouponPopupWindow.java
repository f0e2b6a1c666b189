/*
 * Shows a full-screen popup holding a coupon box, with a scale-in entrance and a fade-out exit.
 * showAtCenter places the popup and then calls the overridden update. That update plays the
 * entrance on the coupon layout; when it ends, it refreshes the window and fades in the detail
 * button. dismiss also plays its animation first and calls PopupWindow.dismiss only afterwards, so
 * the window stays attached until the fade ends. Both buttons report to an optional CouponListener
 * and then dismiss.
 */
package com.mivara.deyijia.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.util.AppUtil;

public class CouponPopupWindow extends PopupWindow {
    private View contentView;
    private Context context;
    private boolean animating;
    private ImageView boxImage, closeBtn, detailBtn;
    private TextView detailTv;
    private RelativeLayout couponRl;
    private RelativeLayout couponViewRl;
    private CouponListener listener;

    public CouponPopupWindow(Context context, final CouponListener listener) {
        super();

        this.context = context;
        this.listener = listener;

        contentView = LayoutInflater.from(context).inflate(R.layout.item_coupon_popwindow, null);
        couponRl = (RelativeLayout) contentView.findViewById(R.id.coupon_rl);
        couponViewRl = (RelativeLayout) contentView.findViewById(R.id.coupon_view_rl);
        boxImage = (ImageView) contentView.findViewById(R.id.img_box);
        closeBtn = (ImageView) contentView.findViewById(R.id.btn_coupon_close);
        detailBtn = (ImageView) contentView.findViewById(R.id.detail_coupon_btn);
        detailTv = (TextView) contentView.findViewById(R.id.detail_coupon_tv);

        // Applies the underlined style to the "browse more" text through AppUtil.
        AppUtil.setUnderlineText(detailTv, "我再逛逛");

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable is set so that outside touches and the back key reach
        // PopupWindow's own dismissal handling. With MATCH_PARENT sizing, the whole screen belongs
        // to the popup.
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(contentView);

        detailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener may be null. The popup still closes either way.
                if (listener != null){
                    listener.onDetail();
                }
                dismiss();
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onCancel();
                }
                dismiss();
            }
        });
    }

    public void showAtCenter(View parent) {
        showAtLocation(parent, Gravity.CENTER, 0, 0);
        // This calls the overridden update, so any call to update replays the entrance animation,
        // not just this one.
        update();
    }

    @Override
    public void update() {
        animating = true;
        Animation advertAnim = AnimationUtils.loadAnimation(context, R.anim.scaling_in_frome);
        AnimationUtils.loadAnimation(context, R.anim.scaling_in_frome);
        advertAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                // Posting defers the base update until after the animation callback has returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Calls PopupWindow's own update, which refreshes the window without
                        // starting the entrance animation again.
                        CouponPopupWindow.super.update();
                    }
                });
                detailBtn.setVisibility(View.VISIBLE);
                // Fades the detail button from fully transparent to opaque over 300 ms, after the
                // box has finished scaling in.
                PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(detailBtn, holder);
                animator.setDuration(300);
                animator.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        contentView.findViewById(R.id.coupon_rl).startAnimation(advertAnim);

    }

    @Override
    public void dismiss() {
        animating = true;
        Animation advertAnim = AnimationUtils.loadAnimation(context, R.anim.quickly_fade_out);
        advertAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                // The window is removed only here, once the fade-out on coupon_rl has ended.
                CouponPopupWindow.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        contentView.findViewById(R.id.coupon_rl).startAnimation(advertAnim);
    }

    public interface CouponListener {
        void onDetail();
        void onCancel();

    }
}
