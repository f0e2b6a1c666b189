/*
 * Detects the soft keyboard showing or hiding by watching global layout passes of a view. Each
 * pass compares the root view height with the height of the visible display frame. When the
 * difference crosses a 128dp threshold, the tracked state flips and every registered callback is
 * told. Callbacks fire only on a state change, not on each layout pass. The listener registers
 * itself with the view tree observer in its constructor.
 */
package com.mivara.deyijia.widget;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * 监听键盘的高度变化
 */
public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    // 设定键盘面积与整个窗口高度差，超过128dp，则表明键盘被显示出来
    private static final float THRESHOLD_DP = 128;

    // 观察的view
    private final View watchedView;
    // 定义表明当前键盘显示状态的变量
    private boolean keyboardShown;
    private DisplayMetrics metrics;
    // 键盘高度
    private int keyboardHeight;
    // 判断键盘显示的高度差阈值（像素）
    private final float thresholdPx;
    // 回调
    private final List<KeyboardCallback> listeners = new LinkedList<KeyboardCallback>();

    /**
     * Starts with the keyboard assumed hidden.
     */
    public KeyboardVisibilityListener(View watchedView) {
        this(watchedView, false);
    }

    /**
     * @param watchedView   被监听的view
     * @param compactMode   键盘的初始显示状态
     */
    public KeyboardVisibilityListener(View watchedView, boolean compactMode) {
        this.watchedView = watchedView;
        // If started as shown, the first layout pass under the threshold reports a hide.
        this.keyboardShown = compactMode;

        metrics = watchedView.getResources().getDisplayMetrics();
        // The threshold is converted once to pixels, e.g. 128dp at density 3.0 gives 384px.
        thresholdPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, THRESHOLD_DP, metrics);
        watchedView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * 这里用于通知显示了Shown
     *
     * @param keyboardHeight    键盘高度
     */
    private void notifyShown(int keyboardHeight) {
        // Stored only on show, so after a hide getKeyboardHeight still returns the last shown
        // height.
        this.keyboardHeight = keyboardHeight;

        for (KeyboardCallback l : listeners) {
            // Null entries are skipped because addListener accepts null.
            if (l != null) {
                l.onKeyboardShown(keyboardHeight);
            }
        }
    }

    /**
     * 这里用于通知键盘已经隐藏
     */
    private void notifyHidden() {
        for (KeyboardCallback l : listeners) {
            if (l != null) {
                l.onKeyboardHidden();
            }
        }
    }

    /**
     * 添加回调监听器
     *
     * @param listener  监听器
     */
    public void addListener(KeyboardCallback listener) {
        listeners.add(listener);
    }

    /**
     * 取得键盘高度
     *
     * @return  键盘高度
     */
    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    /**
     * 获取键盘是否显示
     *
     * @return  如果键盘显示，则返回true
     */
    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    /**
     * 移除回调监听器
     *
     * @param listener  监听器
     */
    public void removeListener(KeyboardCallback listener) {
        listeners.remove(listener);
    }

    /**
     * 设置键盘显示状态
     */
    public void setKeyboardShown(boolean keyboardShown) {
        // Changes the state without notifying anyone; the next layout pass compares against the
        // new value.
        this.keyboardShown = keyboardShown;
    }

    /**
     * 当键盘被显示或隐藏时，这个方法会被回调
     */
    @Override
    public void onGlobalLayout() {
        // 获得screen中可显示区域
        Rect r = new Rect();
        watchedView.getWindowVisibleDisplayFrame(r);
        // 获得整个窗口高度
        int screenHeight = watchedView.getRootView().getHeight();

        // Any window area outside the visible frame, such as the status bar, also counts toward
        // the difference. Example: root 1920px and frame 72 to 1100 gives 1920 - 1028 = 892, which
        // is above 384, so the keyboard is reported shown with height 892.
        int heightDiff = screenHeight - (r.bottom - r.top);

        // 高度差超过阈值视为键盘显示，否则视为隐藏
        if (!this.keyboardShown && heightDiff > thresholdPx) {
            this.keyboardShown = true;
            notifyShown(heightDiff);
        } else if (this.keyboardShown && heightDiff <= thresholdPx) {
            this.keyboardShown = false;
            notifyHidden();
        }
    }

    /**
     * 由此组件的客户端实现，并注册通过调用KeyboardVisibilityListener.addListener(*)
     * 当键盘启动或关闭时，消息就会发送到它们那里
     */
    public interface KeyboardCallback {
        /**
         * 当键盘被显示时
         *
         * @param keyboardHeight
         */
        void onKeyboardShown(int keyboardHeight);

        /**
         * 当键盘被隐藏时
         */
        void onKeyboardHidden();
    }
}
