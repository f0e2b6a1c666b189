/*
 * Stand-in for PhotoView 1.2.x (uk.co.senab.photoview.PhotoViewAttacher): zoom and pan for an
 * ImageView through its image matrix. The drawable is first fitted by the chosen scale type (the
 * base matrix); pinching, double taps and setScale then zoom between 1x and 3x, dragging pans
 * within the image, and a single tap on the image reports where it landed as fractions of the
 * image's width and height. Own code.
 */
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

public class PhotoViewAttacher implements IPhotoView, View.OnTouchListener {

	public interface OnPhotoTapListener {
		/** x and y are fractions (0 to 1) of the displayed image's width and height. */
		void onPhotoTap(View view, float x, float y);
	}

	static final float DEFAULT_MAX_SCALE = 3.0f;
	static final float DEFAULT_MID_SCALE = 1.75f;
	static final float DEFAULT_MIN_SCALE = 1.0f;

	private final ImageView mImageView;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	private final float[] mMatrixValues = new float[9];
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	private ScaleType mScaleType = ScaleType.FIT_CENTER;
	private OnPhotoTapListener mPhotoTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		imageView.setOnTouchListener(this);
		if (!(imageView instanceof PhotoView)) {
			imageView.setScaleType(ScaleType.MATRIX);
		}
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						float target = getScale() * factor;
						// The pinch is clamped to 1x to 3x as it happens, whereas PhotoView lets
						// it go below the minimum and springs back with an animation on release.
						if (target > DEFAULT_MAX_SCALE) {
							factor = DEFAULT_MAX_SCALE / getScale();
						} else if (target < DEFAULT_MIN_SCALE) {
							factor = DEFAULT_MIN_SCALE / getScale();
						}
						mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						checkAndDisplayMatrix();
						return true;
					}
				});
		// No fling is handled, so panning stops when the finger lifts, unlike PhotoView, which
		// keeps the image gliding after a fling.
		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Panning is refused at 1x even when the fitted image overflows the view, as under
				// CENTER_CROP, whereas PhotoView pans at any scale.
				if (mScaleDetector.isInProgress() || getScale() <= DEFAULT_MIN_SCALE) {
					return false;
				}
				mSuppMatrix.postTranslate(-distanceX, -distanceY);
				checkAndDisplayMatrix();
				ViewParent parent = mImageView.getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mPhotoTapListener != null) {
					RectF displayRect = getDisplayRect();
					if (displayRect != null && displayRect.contains(e.getX(), e.getY())) {
						float xResult = (e.getX() - displayRect.left) / displayRect.width();
						float yResult = (e.getY() - displayRect.top) / displayRect.height();
						mPhotoTapListener.onPhotoTap(mImageView, xResult, yResult);
						return true;
					}
				}
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				float next;
				if (scale < DEFAULT_MID_SCALE) {
					next = DEFAULT_MID_SCALE;
				} else if (scale < DEFAULT_MAX_SCALE) {
					next = DEFAULT_MAX_SCALE;
				} else {
					next = DEFAULT_MIN_SCALE;
				}
				// The jump is immediate, unlike PhotoView, whose double tap animates the zoom.
				setScale(next, e.getX(), e.getY());
				return true;
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (mImageView.getDrawable() == null) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			ViewParent parent = v.getParent();
			if (parent != null && getScale() > DEFAULT_MIN_SCALE) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
		boolean handled = mScaleDetector.onTouchEvent(ev);
		handled = mGestureDetector.onTouchEvent(ev) || handled;
		return handled;
	}

	@Override
	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	@Override
	public void setScale(float scale, boolean animate) {
		// The animate flag is ignored and the scale is applied at once, whereas PhotoView animates
		// when it is true.
		setScale(scale, mImageView.getWidth() / 2f, mImageView.getHeight() / 2f);
	}

	private void setScale(float scale, float focalX, float focalY) {
		scale = Math.max(DEFAULT_MIN_SCALE, Math.min(DEFAULT_MAX_SCALE, scale));
		float factor = scale / getScale();
		mSuppMatrix.postScale(factor, factor, focalX, focalY);
		checkAndDisplayMatrix();
	}

	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		return (float) Math.sqrt(mMatrixValues[Matrix.MSCALE_X] * mMatrixValues[Matrix.MSCALE_X]
				+ mMatrixValues[Matrix.MSKEW_Y] * mMatrixValues[Matrix.MSKEW_Y]);
	}

	public ScaleType getScaleType() {
		return mScaleType;
	}

	public void setScaleType(ScaleType scaleType) {
		// MATRIX is silently ignored here, unlike PhotoView, which throws IllegalArgumentException
		// for it.
		if (scaleType != null && scaleType != ScaleType.MATRIX && scaleType != mScaleType) {
			mScaleType = scaleType;
			update();
		}
	}

	/** Refits the drawable after it or the view's size changed, and resets the zoom. */
	public void update() {
		updateBaseMatrix(mImageView.getDrawable());
	}

	public RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return null;
		}
		mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getDrawMatrix().mapRect(mDisplayRect);
		return mDisplayRect;
	}

	private Matrix getDrawMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	private void checkAndDisplayMatrix() {
		checkMatrixBounds();
		mImageView.setImageMatrix(getDrawMatrix());
	}

	/** Keeps the image over the view: centred while smaller, edge to edge while larger. */
	private void checkMatrixBounds() {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return;
		}
		final float height = rect.height(), width = rect.width();
		final int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		final int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		float deltaX = 0, deltaY = 0;
		if (height <= viewHeight) {
			deltaY = (viewHeight - height) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}
		if (width <= viewWidth) {
			deltaX = (viewWidth - width) / 2 - rect.left;
		} else if (rect.left > 0) {
			deltaX = -rect.left;
		} else if (rect.right < viewWidth) {
			deltaX = viewWidth - rect.right;
		}
		mSuppMatrix.postTranslate(deltaX, deltaY);
	}

	private void updateBaseMatrix(Drawable d) {
		mSuppMatrix.reset();
		mBaseMatrix.reset();
		if (d == null) {
			mImageView.setImageMatrix(getDrawMatrix());
			return;
		}
		final float viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		final float viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		final int drawableWidth = d.getIntrinsicWidth();
		final int drawableHeight = d.getIntrinsicHeight();
		if (viewWidth <= 0 || viewHeight <= 0 || drawableWidth <= 0 || drawableHeight <= 0) {
			mImageView.setImageMatrix(getDrawMatrix());
			return;
		}
		final float widthScale = viewWidth / drawableWidth;
		final float heightScale = viewHeight / drawableHeight;
		if (mScaleType == ScaleType.CENTER) {
			mBaseMatrix.postTranslate((viewWidth - drawableWidth) / 2F, (viewHeight - drawableHeight) / 2F);
		} else if (mScaleType == ScaleType.CENTER_CROP) {
			float scale = Math.max(widthScale, heightScale);
			mBaseMatrix.postScale(scale, scale);
			mBaseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2F, (viewHeight - drawableHeight * scale) / 2F);
		} else if (mScaleType == ScaleType.CENTER_INSIDE) {
			float scale = Math.min(1.0f, Math.min(widthScale, heightScale));
			mBaseMatrix.postScale(scale, scale);
			mBaseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2F, (viewHeight - drawableHeight * scale) / 2F);
		} else {
			RectF src = new RectF(0, 0, drawableWidth, drawableHeight);
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			Matrix.ScaleToFit fit;
			if (mScaleType == ScaleType.FIT_START) {
				fit = Matrix.ScaleToFit.START;
			} else if (mScaleType == ScaleType.FIT_END) {
				fit = Matrix.ScaleToFit.END;
			} else if (mScaleType == ScaleType.FIT_XY) {
				fit = Matrix.ScaleToFit.FILL;
			} else {
				fit = Matrix.ScaleToFit.CENTER;
			}
			mBaseMatrix.setRectToRect(src, dst, fit);
		}
		mImageView.setImageMatrix(getDrawMatrix());
	}
}
