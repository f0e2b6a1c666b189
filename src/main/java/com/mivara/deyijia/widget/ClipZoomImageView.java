package com.mivara.deyijia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * The movable image under ClipImageBorderView. Pinching zooms it, dragging moves it and a double
 * tap switches between the fitted size and twice that. The image always covers the square clip
 * window (as wide as the view minus both horizontal paddings, centred vertically), and clip()
 * returns what lies inside that window.
 */
public class ClipZoomImageView extends ImageView implements
		ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener,
		ViewTreeObserver.OnGlobalLayoutListener {

	private static final float MAX_SCALE = 4.0f;

	private final Matrix scaleMatrix = new Matrix();
	private final float[] matrixValues = new float[9];
	private final ScaleGestureDetector scaleGestureDetector;
	private final GestureDetector gestureDetector;

	/** The scale at which the image first covers the clip window. */
	private float initScale = 1.0f;
	private boolean once = true;
	private int horizontalPadding;
	private int verticalPadding;

	private float lastX;
	private float lastY;
	private int lastPointerCount;

	public ClipZoomImageView(Context context) {
		this(context, null);
	}

	public ClipZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleGestureDetector = new ScaleGestureDetector(context, this);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float target = getScale() < initScale * 2 ? initScale * 2 : initScale;
				float factor = target / getScale();
				scaleMatrix.postScale(factor, factor, e.getX(), e.getY());
				checkBorder();
				setImageMatrix(scaleMatrix);
				return true;
			}
		});
		setOnTouchListener(this);
	}

	public void setHorizontalPadding(int horizontalPadding) {
		this.horizontalPadding = horizontalPadding;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// A new image is fitted again on the next layout pass.
		once = true;
		requestLayout();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		once = true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getViewTreeObserver().removeOnGlobalLayoutListener(this);
	}

	/**
	 * Scales the image so it just covers the clip window and centres it.
	 */
	@Override
	public void onGlobalLayout() {
		Drawable d = getDrawable();
		if (!once || d == null || getWidth() == 0) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		verticalPadding = (height - (width - 2 * horizontalPadding)) / 2;
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		if (dw <= 0 || dh <= 0) {
			return;
		}
		float clipSize = width - 2 * horizontalPadding;
		initScale = Math.max(clipSize / dw, clipSize / dh);
		scaleMatrix.reset();
		scaleMatrix.postTranslate((width - dw) / 2f, (height - dh) / 2f);
		scaleMatrix.postScale(initScale, initScale, width / 2f, height / 2f);
		setImageMatrix(scaleMatrix);
		once = false;
	}

	public final float getScale() {
		scaleMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		if (getDrawable() == null) {
			return true;
		}
		float scale = getScale();
		float factor = detector.getScaleFactor();
		// Zooming stays between the fitted size and MAX_SCALE times it.
		if (scale * factor < initScale) {
			factor = initScale / scale;
		} else if (scale * factor > initScale * MAX_SCALE) {
			factor = initScale * MAX_SCALE / scale;
		}
		scaleMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
		checkBorder();
		setImageMatrix(scaleMatrix);
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}
		scaleGestureDetector.onTouchEvent(event);

		// The drag follows the centre of all pointers.
		float x = 0;
		float y = 0;
		int pointerCount = event.getPointerCount();
		for (int i = 0; i < pointerCount; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x = x / pointerCount;
		y = y / pointerCount;
		if (pointerCount != lastPointerCount) {
			lastX = x;
			lastY = y;
		}
		lastPointerCount = pointerCount;

		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (getDrawable() != null) {
					scaleMatrix.postTranslate(x - lastX, y - lastY);
					checkBorder();
					setImageMatrix(scaleMatrix);
				}
				lastX = x;
				lastY = y;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				lastPointerCount = 0;
				break;
			default:
				break;
		}
		return true;
	}

	private RectF getMatrixRectF() {
		RectF rect = new RectF();
		Drawable d = getDrawable();
		if (d != null) {
			rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			scaleMatrix.mapRect(rect);
		}
		return rect;
	}

	/**
	 * Moves the image back so that no edge of it lies inside the clip window.
	 */
	private void checkBorder() {
		RectF rect = getMatrixRectF();
		int width = getWidth();
		int height = getHeight();
		float deltaX = 0;
		float deltaY = 0;
		if (rect.left > horizontalPadding) {
			deltaX = horizontalPadding - rect.left;
		} else if (rect.right < width - horizontalPadding) {
			deltaX = width - horizontalPadding - rect.right;
		}
		if (rect.top > verticalPadding) {
			deltaY = verticalPadding - rect.top;
		} else if (rect.bottom < height - verticalPadding) {
			deltaY = height - verticalPadding - rect.bottom;
		}
		scaleMatrix.postTranslate(deltaX, deltaY);
	}

	/**
	 * Draws the view and cuts out the square inside the clip window.
	 */
	public Bitmap clip() {
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		draw(canvas);
		int clipSize = getWidth() - 2 * horizontalPadding;
		int top = (getHeight() - clipSize) / 2;
		return Bitmap.createBitmap(bitmap, horizontalPadding, Math.max(top, 0), clipSize,
				Math.min(clipSize, getHeight()));
	}
}
