/*
 * Shows a full-screen ad described by the AdData passed in the launching intent, then sends the
 * user to HomeActivity. The ad image is fetched through AdManager, and on success it is shown
 * either as an animated GIF or as a static image, after which a once-per-second Handler countdown
 * begins. When the countdown drops below one, or the countdown area is tapped, jumpToHome opens
 * HomeActivity; tapping the ad opens HomeActivity and then the ad's focus address. The finishing
 * flag and the weak reference to this activity are shared by all these paths, and the countdown
 * checks both before each tick so that it stops once any path has started leaving.
 */
package com.mivara.deyijia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.data.AdData;
import com.mivara.deyijia.data.FocusData;
import com.mivara.deyijia.manager.AdManager;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.FileUtils;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.widget.ImageUtils;
import com.gyf.barlibrary.ImmersionBar;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 广告页
 */
public class AdPageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Only one of these two views is made visible, chosen by whether play_imgs names a GIF file.
     */
    private GifImageView gifView;
    private ImageView imageView;
    private View timeLayout;
    private TextView jumpText;
    private TextView jumpTimeText;

    // 广告位数据
    private AdData adData;

    // 广告页面停留时间，秒
    private int countdown;

    /**
     * Assigned in onCreate before the download starts, because the countdown reads it on every
     * tick; onClick clears it to stop the countdown.
     */
    private WeakReference<Context> contextRef = null;


    // 倒计时
    private Handler handler = new Handler(new Handler.Callback() {
        // Each message is one tick: it decrements countdown and then either leaves or schedules
        // the next tick one second later. Example: countdown 3 shows 3, then 2 after one second, 1
        // after two seconds, and at three seconds it reaches 0 and jumpToHome runs.
        @Override
        public boolean handleMessage(Message msg) {
            boolean running = contextRef.get() != null;
            // A cleared reference or a set finishing flag ends the loop here, because no further
            // tick is posted.
            if (running & !finishing) {
                countdown--;
                if (countdown < 1) {
                    // 跳转主界面
                    jumpToHome();
                } else {
                    // 更新倒计时显示
                    jumpTimeText.setText(String.valueOf(countdown));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // handleMessage repeats its own check of the reference and finishing
                            // before it acts on this message.
                            if ((contextRef.get() != null) || !finishing) {
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }, 1000);
                }
            }
            return true;
        }
    });

    // 跳转主界面
    private void jumpToHome() {
        // 已在跳转则直接关闭
        if (finishing) {
            // A second skip tap, or a tick arriving after a jump has begun, only closes this
            // screen and does not start another HomeActivity.
            finish();
            return;
        }

        // Set before startActivity so that any tick still pending stops in handleMessage.
        finishing = true;
        Intent intent = new Intent();
        intent.putExtra("start", true);
        intent.setClass(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * True once any path has begun leaving this screen; it is set by finish, jumpToHome and the ad
     * tap.
     */
    boolean finishing;

    @Override
    public void finish() {
        // Because this goes through every call to finish, the countdown also stops when the screen
        // is closed by other means.
        finishing = true;
        super.finish();
    }

    /**
     * Guards only the ad taps; repeated skip taps are handled by the finishing check in
     * jumpToHome.
     */
    boolean clicked = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.time_layout:
                // 跳转主界面
                jumpToHome();
                break;
            case R.id.test_img:
            case R.id.test_gif:

                // 防连点
                if (clicked) {
                    break;
                }
                clicked = true;

                FocusData focusData = new FocusData();
                focusData.setJump_url(adData.getJump_url());
                focusData.setUrl_address(adData.getUrl_address());
                // 因为这里还要转界面，所以不要让倒计时接着走
                // 把weakReference释放
                contextRef.clear();
                finishing = true;
                Intent intent = new Intent();
                intent.putExtra("start", true);
                intent.setClass(this, HomeActivity.class);
                // HomeActivity is started first and the focus address opened second, and both are
                // issued before this screen finishes.
                startActivity(intent);
                // 跳转指定界面
                AppUtil.openFocusAddress(this, focusData);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_pager);
        /** 设置沉浸状态栏 */
        ImmersionBar.with(this)
                .statusBarColor(android.R.color.transparent)
                .statusBarDarkFont(true)
                .init();
        // 取广告位数据
        adData = (AdData) this.getIntent().getSerializableExtra("data");
        // The intent must carry an AdData under "data", since getCountdown is called on it
        // directly; this value is the number of seconds used for static images.
        countdown = adData.getCountdown();
        gifView = (GifImageView) findViewById(R.id.test_gif);
        imageView = (ImageView) findViewById(R.id.test_img);
        timeLayout = findViewById(R.id.time_layout);
        jumpText = (TextView) findViewById(R.id.jump_tv);
        jumpTimeText = (TextView) findViewById(R.id.jump_time);
        // 设置字体
        jumpText.setTypeface(App.fallbackTypeface);
        jumpTimeText.setTypeface(App.arialTypeface);
        gifView.setOnClickListener(this);
        imageView.setOnClickListener(this);
        // 设置时间点击事件
        timeLayout.setOnClickListener(this);
        final String playImgs = adData.getPlay_imgs();
        // Decided from the image path alone, before the download, and it picks the display branch
        // in onSuccess3.
        final boolean isGif = FileUtils.isGifFile(playImgs);
        // 显示广告图片
        contextRef = new WeakReference<Context>(this);

        AdManager.getInstance().downloadImageWithCallback(adData.getPlay_imgs(),
                new AdManager.AdCallback() {
                    @Override
                    public void onSuccess3(Uri localUri) {
                        if (isGif) {
                            if (playImgs != null) {
                                RelativeLayout.LayoutParams params =
                                        (RelativeLayout.LayoutParams) gifView.getLayoutParams();
                                // Heights below zero leave the layout height as it is; the width
                                // is always set to the screen width.
                                int height = AppUtil.getScreenScaledWidth(playImgs);
                                if (height >= 0) {
                                    params.height = height;
                                }
                                params.width = App.screenWidth;
                            }


                            GifDrawable gifFromFile = null;

                            try {
                                // If the file cannot be decoded, gifFromFile stays null, the
                                // background is cleared, and the countdown from AdData is kept.
                                gifFromFile = new GifDrawable(new File(localUri.getPath()));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // setBackground only exists from API 16, so older devices use the
                            // deprecated setBackgroundDrawable.
                            if (Build.VERSION.SDK_INT >= 16) {
                                gifView.setBackground(gifFromFile);
                            } else {
                                gifView.setBackgroundDrawable(gifFromFile);
                            }
                            gifView.setVisibility(View.VISIBLE);

                            if (gifFromFile != null) {
                                // For a GIF, the ad stays up for the whole seconds of one
                                // animation loop. For example, a 4500 ms GIF gives 4500 / 1000 =
                                // 4. A GIF shorter than one second gives 0, and the first tick
                                // then leaves at once.
                                countdown = (int) Math.floor(gifFromFile.getDuration() / 1000);
                            }
                        } else {
                            if (playImgs != null) {
                                RelativeLayout.LayoutParams params =
                                        (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                                params.width = App.screenWidth;
                            }
                            ImageLoader2.displayImage(imageView, localUri.getPath(), new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {

                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    // Clears the image content so that the loaded bitmap is shown
                                    // only as the view's background.
                                    imageView.setImageDrawable(null);
                                    if (Build.VERSION.SDK_INT >= 16) {
                                        imageView.setBackground(ImageUtils.bitmapToDrawable(bitmap));
                                    } else {
                                        imageView.setBackgroundDrawable(ImageUtils.bitmapToDrawable(bitmap));
                                    }
                                }
                            }, true);
                            imageView.setVisibility(View.VISIBLE);
                        }

                        // Shows the starting count at once; the first tick is posted one second
                        // later, so the countdown only begins after the image download succeeds.
                        jumpTimeText.setText(String.valueOf(countdown));

                        // 发起计时
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if ((contextRef.get() != null) || !finishing) {
                                    handler.sendEmptyMessage(0);
                                }
                            }
                        }, 1000);
                    }

                    @Override
                    public void onStart() {
                    }

                    // No countdown is started here, so onSuccess3 is the only path that begins the
                    // timer.
                    @Override
                    public void onFailure() {
                    }
                }
        );
    }
}
