/*
 * Draws five star paths and stores a rating clamped to 0..5. Each star is drawn empty first, and
 * the filled part is then clipped to the rating's fraction of that star. While touchable, a down,
 * move or up event maps the touch x to a half-step rating of at least 0.5. Only changes made by
 * touch reach the listener; setRating redraws without notifying it.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars showing a rating from 0 to 5 in half steps. While touchable, a tap or drag sets the
 * rating, and the listener hears each change.
 */
public class ImageRatingView extends View {
	private static final int STAR_COUNT = 5;

	/**
	 * Told the new rating after the user changed it.
	 */
	public interface OnRatingChangedListener {
		void onRatingChanged(float star);
	}

	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path starPath = new Path();
	/**
	 * Kept within 0..5 because every write goes through setRating.
	 */
	private float rating = 0f;
	private boolean touchable = true;
	private OnRatingChangedListener listener;

	public ImageRatingView(Context context) {
		this(context, null);
	}

	public ImageRatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ARGB colour values for the filled and the empty stars.
		fillPaint.setColor(0xFFFFB400);
		emptyPaint.setColor(0xFFDDDDDD);
	}

	public float getRating() {
		return rating;
	}

	public void setRating(float rating) {
		// For example, 7 becomes 5 and -1 becomes 0. No listener call is made here.
		this.rating = Math.max(0f, Math.min(STAR_COUNT, rating));
		invalidate();
	}

	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}

	public void setOnRatingChangedListener(OnRatingChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default star is 20dp; at density 2 this asks for 200px plus horizontal padding by
		// 40px plus vertical padding, and resolveSize then applies the parent's limits.
		int defaultStar = (int) (20 * getResources().getDisplayMetrics().density);
		int width = resolveSize(defaultStar * STAR_COUNT + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(defaultStar + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	private float starSize() {
		// The smaller of cell width and content height keeps each star inside its cell; for
		// example, width 200 and height 30 with no padding give min(40, 30) = 30.
		float w = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) STAR_COUNT;
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		return Math.max(0f, Math.min(w, h));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = starSize();
		float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) STAR_COUNT;
		for (int i = 0; i < STAR_COUNT; i++) {
			float cx = getPaddingLeft() + cellWidth * i + cellWidth / 2f;
			float cy = getPaddingTop() + size / 2f;
			buildStar(cx, cy, size / 2f);
			canvas.drawPath(starPath, emptyPaint);
			// The fraction of star i to fill. With rating 2.5, stars 0 and 1 get 1, star 2 gets
			// 0.5, and stars 3 and 4 get 0.
			float fill = Math.max(0f, Math.min(1f, rating - i));
			if (fill > 0f) {
				canvas.save();
				// Clips to the left fill fraction of the star's bounding square, so a half star
				// shows its left half.
				canvas.clipRect(cx - size / 2f, cy - size / 2f, cx - size / 2f + size * fill, cy + size / 2f);
				canvas.drawPath(starPath, fillPaint);
				canvas.restore();
			}
		}
	}

	private void buildStar(float cx, float cy, float outer) {
		// Ten points alternate between the outer radius and an inner radius of 0.4, starting at
		// the top (angle π/2) and stepping 36°. y is subtracted because canvas y grows downward.
		float inner = outer * 0.4f;
		starPath.reset();
		for (int k = 0; k < 10; k++) {
			double angle = Math.PI / 2 + k * Math.PI / 5;
			float r = k % 2 == 0 ? outer : inner;
			float x = cx + (float) (r * Math.cos(angle));
			float y = cy - (float) (r * Math.sin(angle));
			if (k == 0) {
				starPath.moveTo(x, y);
			} else {
				starPath.lineTo(x, y);
			}
		}
		starPath.close();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchable) {
			return false;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
			float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) STAR_COUNT;
			// Before layout the cells have no width, and the event is consumed without changing
			// the rating.
			if (cellWidth <= 0f) {
				return true;
			}
			float raw = (event.getX() - getPaddingLeft()) / cellWidth;
			// Rounds up to a half star. With 40px cells, x = 50 gives raw 1.25, ceil(2.5)/2 = 1.5,
			// and a touch at the left edge gives 0, raised to 0.5, so touch never sets 0.
			float newRating = Math.max(0.5f, Math.min(STAR_COUNT, (float) Math.ceil(raw * 2f) / 2f));
			// Dragging within the same half star causes no repeated callbacks.
			if (newRating != rating) {
				setRating(newRating);
				if (listener != null) {
					listener.onRatingChanged(newRating);
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
