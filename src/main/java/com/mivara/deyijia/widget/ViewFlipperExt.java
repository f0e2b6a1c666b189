/*
 * Cycles through child views on a timer driven by handler messages. The actual flipping state is
 * derived from three flags: whether the caller started flipping, whether the window is visible,
 * and whether the user is present. Each change to one of these funnels through
 * updateFlippingState. On a transition to active it sends a first flip message, and on a
 * transition to inactive it removes any queued ones. The interval and auto-start setting come from
 * XML attributes or setters.
 */
package com.mivara.deyijia.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RemoteViews;
import android.widget.ViewAnimator;

import com.mivara.deyijia.R;

/**
 * 滚动控件
 * 此类是基于Android原生ViewFlipper扩展
 */
@RemoteViews.RemoteView
public class ViewFlipperExt extends ViewAnimator {

    private static final String TAG = "ViewFlipper";
    private static final boolean DEBUG = false;

    /**
     * 默认的flipInterval
     */
    private static final int DEFAULT_FLIP_INTERVAL = 3000;

    /**
     * Package-private so the handler can read it; defaults to 3000 ms unless XML or
     * setFlipInterval overrides it.
     */
    int flipInterval = DEFAULT_FLIP_INTERVAL;
    private boolean autoStart = false;
    /**
     * 是否开始滚动
     */
    boolean flipping = false;

    /**
     * Records only the caller's request; flipping also needs windowVisible and userPresent to be
     * true.
     */
    private boolean started = false;
    private boolean windowVisible = false;
    /**
     * Starts true, so flipping is not blocked by presence until something clears it.
     */
    boolean userPresent = true;
    private final BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);

    public interface OnStopFlippingListener {
        void onStopFlipping();
    }

    OnStopFlippingListener stopFlippingListener;

    public ViewFlipperExt(Context context) {
        super(context);
    }

    public ViewFlipperExt(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the platform's android:flipInterval and android:autoStart through the app's
        // styleable, and recycles the TypedArray once both are read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlipper);
        flipInterval = a.getInt(R.styleable.ViewFlipper_android_flipInterval, DEFAULT_FLIP_INTERVAL);
        autoStart = a.getBoolean(R.styleable.ViewFlipper_android_autoStart, false);
        a.recycle();
    }

    /**
     * 处理消息
     */
    private final int flipMessage = 1;
    /**
     * Messages are tagged with flipMessage, so removeMessages with the same value cancels pending
     * flips.
     */
    private final Handler handler = new FlipHandler(this);

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Filter for user-presence broadcasts; it is built but not registered
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        // Only sets the started request; flipping begins once the window also reports VISIBLE.
        if (autoStart) {
            startFlipping();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Forcing visibility false on detach removes queued flip messages, so none are handled for
        // a detached view.
        windowVisible = false;
        updateFlipping();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // INVISIBLE and GONE both count as not visible and pause flipping.
        windowVisible = visibility == VISIBLE;
        updateFlippingState(false);
    }

    /**
     * How long to wait before flipping to the next view
     *
     * @param milliseconds
     *            time in milliseconds
     */
    public void setFlipInterval(int milliseconds) {
        flipInterval = milliseconds;
    }

    /**
     * Start a timer to cycle through child views
     */
    public void startFlipping() {
        started = true;
        updateFlipping();
    }

    /**
     * No more flips
     */
    public void stopFlipping() {
        started = false;
        updateFlipping();
    }

    /**
     * Flipping runs only while the window is visible, flipping is started and the user is present.
     */
    final void updateFlipping() {
        updateFlippingState(true);
    }

    final void updateFlippingState(boolean requestChange) {
        boolean newFlipping = windowVisible && started && userPresent;
        // Acts only on a transition, so calling startFlipping twice while already flipping sends
        // no second message and never runs two flip chains. For example, if started and
        // userPresent are true and the window becomes visible, newFlipping turns true and exactly
        // one message is sent.
        if (newFlipping != flipping) {
            if (newFlipping) {
                Message msg = handler.obtainMessage(flipMessage);
                handler.sendMessage(msg);
            } else {
                handler.removeMessages(flipMessage);
            }
            flipping = newFlipping;
        }
    }

    /**
     * Whether flipping has been started
     */
    public boolean isFlipping() {
        // Reports the request, not the running state, so it can return true while flipping is
        // paused by an invisible window.
        return started;
    }

    /**
     * 是否自动开始滚动
     *
     * @param autoStart
     *            开始滚动
     */
    public void setAutoStart(boolean autoStart) {
        // Takes effect only at the next attach, because autoStart is checked in
        // onAttachedToWindow.
        this.autoStart = autoStart;
    }

    public boolean getAutoStart() {
        return autoStart;
    }

    public void setOnStopFlippingListener(OnStopFlippingListener listener) {
        this.stopFlippingListener = listener;
    }

}
