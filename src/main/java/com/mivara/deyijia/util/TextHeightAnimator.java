/*
 * Animates a TextView between its measured height and the full height of all its lines, 100 px per
 * handler message with a 1 ms delay between messages. One static handler, flag and listener are
 * shared, so only one TextView animates at a time. animateTextHeight starts a sequence of steps,
 * and stopAnimation makes any pending step return early. Each completed run flips the direction
 * and reports the new state to the listener.
 */
package com.mivara.deyijia.util;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

public class TextHeightAnimator {

    private static class TextHeightHandler extends Handler {
        private boolean expanded;

        private TextView textView;
        private int stepPx = 100;
        private int collapsedHeight;
        private int currentHeight;

        private int expandedHeight;
        private int delayMs = 1;

        TextHeightHandler(TextView textView) {
            this.textView = textView;
            // The height at construction stays the collapse target for as long as this handler is
            // reused.
            this.collapsedHeight = textView.getMeasuredHeight();
            int line = textView.getLineCount();
            int lineHeight = textView.getLineHeight();
            // Expanded height is line count times line height plus vertical padding, so 8 lines of
            // 40 px with no padding give 320.
            this.expandedHeight = (line * lineHeight)
                    + textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();
        }

        @Override
        public void handleMessage(Message msg) {
            if (!animating) {
                return;
            }

            currentHeight = textView.getMeasuredHeight();
            if (!expanded) {
                // Expanding from 120 to 320 steps 120 to 220; at 220 the target is within one
                // step, so the height jumps to 320 and the state flips. At or above the target
                // nothing changes and no callback fires.
                if (currentHeight < (expandedHeight - stepPx)) {
                    textView.setHeight(currentHeight + stepPx);
                    sendEmptyMessageDelayed(1, delayMs);
                } else if (currentHeight < (expandedHeight)) {
                    textView.setHeight(expandedHeight);
                    expanded = !expanded;
                    if (callback != null) callback.onStateChanged(expanded);
                }
            } else {
                if (currentHeight > (collapsedHeight + stepPx)) {
                    textView.setHeight(currentHeight - stepPx);
                    sendEmptyMessageDelayed(1, delayMs);
                } else {
                    textView.setHeight(collapsedHeight);
                    expanded = !expanded;
                    if (callback != null) callback.onStateChanged(expanded);
                }
            }
        }
    }

    private static TextHeightHandler animHandler;
    private static boolean animating = false;
    private static HeightChangeListener callback;

    /**
     * 防止退出时有消息派发
     */
    public static void stopAnimation() {
        if (null != animHandler) {
            // A message still pending reaches the old handler, which returns at once because
            // animating is now false.
            animHandler = null;
            animating = false;
        }
    }

    /**
     * 动画效果，textView高度以100像素/次速度平滑变化
     *
     * @param textView textView
     */
    public static void animateTextHeight(TextView textView, HeightChangeListener listener) {

        // The handler, and with it its direction, is kept while the same TextView is passed again,
        // so repeated calls alternate between expanding and collapsing.
        if (null == animHandler || (null != animHandler && animHandler.textView != textView)) {
            animHandler = new TextHeightHandler(textView);
        }

        callback = listener;

        animHandler.sendEmptyMessage(1);
        animating = true;
    }

    public interface HeightChangeListener {
        void onStateChanged(boolean stateAfterChange);
    }
}
