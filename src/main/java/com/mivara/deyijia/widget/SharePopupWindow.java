/*
 * Full-screen sheet with album, camera and cancel choices. Album starts the photo picker and
 * camera starts image capture, both from the hosting activity. showWithAnimation fades the
 * backdrop in and slides the sheet up. dismiss reverses this and removes the window only once the
 * fade ends. Until then, the animating flag turns touches and clicks into no-ops and makes further
 * dismiss calls return early. The context must be an Activity, because results are requested with
 * codes 13 for the album and 11 for the camera.
 */
package com.mivara.deyijia.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.PhotoChooseActivity;
import com.mivara.deyijia.data.out.DataPhoto;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.manager.FileIntentHelper;
import com.mivara.deyijia.util.CacheDirs;
import com.mivara.deyijia.util.ViewUtils;

import java.io.File;

public class SharePopupWindow extends PopupWindow implements View.OnTouchListener, View.OnClickListener {
    private LinearLayout shareLlBase, shareLl;
    private TextView photographTv, albumTv, cancelTv;
    private Context context;
    private View contentView;
    private boolean animating = false;
    private ShareListener listener;

    /**
     * Stores the listener, then starts the animated dismissal.
     */
    public void chooseShare(ShareListener listener) {
        this.listener = listener;
        dismiss();
    }

    public interface ShareListener {
        void onShare(String type);
    }

    public SharePopupWindow(Context context, View anchor, OnDismissListener listener, ShareListener shareListener) {
        super();
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.my_home_details_popwindow, null);
        shareLlBase = (LinearLayout) contentView.findViewById(R.id.share_ll_base);
        shareLl = (LinearLayout) contentView.findViewById(R.id.share_ll);
        photographTv = (TextView) contentView.findViewById(R.id.photograph_text);
        albumTv = (TextView) contentView.findViewById(R.id.photo_album_text);
        cancelTv = (TextView) contentView.findViewById(R.id.cancel_text);
        albumTv.setOnClickListener(this);
        photographTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
        ViewUtils.setSecondaryTypeface(albumTv, photographTv, cancelTv);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(contentView);
        setTouchInterceptor(this);
        setOnDismissListener(listener);
    }

    public void showWithAnimation(View anchor) {
        shareLlBase.startAnimation(AnimationUtils.loadAnimation(context, R.anim.popwindow_fade_in));
        shareLl.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom));
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
        update();
    }

    @Override
    public void dismiss() {
        // Makes repeated calls harmless. For example, cancel calls dismiss once in onClick and
        // again in its case, and the second call returns here.
        if (animating) {
            return;
        }
        animating = true;
        // The sheet slides down while the content fades out. Only the fade has a listener, so the
        // window's removal follows the fade.
        shareLl.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_to_bottom));
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.popwindow_fade_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                // Posting runs the base dismissal after the animation callback has returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        SharePopupWindow.super.dismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        contentView.startAnimation(anim);
    }

    @Override
    public void onClick(View view) {
        if (animating) {
            return;
        }
        // The exit animation starts first, so the activity launch below happens while the sheet is
        // still sliding out.
        dismiss();
        File targetImage = null;
        switch (view.getId()) {
            case R.id.photo_album_text://相册
                // If the photo chooser is already on the activity stack, nothing is launched, so a
                // second copy is not opened.
                if (ActivityStack.getInstance().containsActivity(PhotoChooseActivity.class)) {
                    break;
                }
                Intent intent = new Intent(context, PhotoChooseActivity.class);
                DataPhoto da = new DataPhoto();
                // Limits the picker to one photo.
                da.setMaxPhotoNum(1);
                intent.putExtra("DataPhotoDatas", da);
                ((Activity) context).startActivityForResult(intent, 13);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                break;
            case R.id.photograph_text://相机
                // The capture target always has the same name in the camera cache folder, so each
                // new photo overwrites the previous temporary file.
                targetImage = new File(CacheDirs.getCacheFile("image/camer/").getPath() + "/" + "tempcamer.jpg");
                ((Activity) context).startActivityForResult(FileIntentHelper.captureImageIntent(context, targetImage), 11);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                break;

            case R.id.cancel_text://取消
                // This second dismiss does nothing, because animating is already true.
                dismiss();
                break;

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes all touches while the exit animation runs. Otherwise touches pass through to
        // the views.
        if (animating) {
            return true;
        } else {
            return false;
        }
    }
}
