/*
 * Stand-in for PhotoView 1.2.x (uk.co.senab.photoview.PhotoView): an ImageView that zooms and pans
 * through a PhotoViewAttacher. The scale type given is the attacher's fitting; the view itself
 * draws through its image matrix. Own code, only the members the app calls.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView implements IPhotoView {

	private PhotoViewAttacher mAttacher;
	private ScaleType mPendingScaleType;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}

	public PhotoView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		super.setScaleType(ScaleType.MATRIX);
		mAttacher = new PhotoViewAttacher(this);
		if (null != mPendingScaleType) {
			setScaleType(mPendingScaleType);
			mPendingScaleType = null;
		}
	}

	public IPhotoView getIPhotoViewImplementation() {
		return mAttacher;
	}

	@Override
	public void setScale(float scale, boolean animate) {
		// The animate flag is passed on, but this attacher ignores it and zooms at once, unlike
		// PhotoView, which animates when it is true.
		mAttacher.setScale(scale, animate);
	}

	@Override
	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		mAttacher.setOnPhotoTapListener(listener);
	}

	@Override
	public ScaleType getScaleType() {
		return mAttacher != null ? mAttacher.getScaleType() : super.getScaleType();
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		if (null != mAttacher) {
			// MATRIX is ignored here, unlike PhotoView, which throws for it.
			mAttacher.setScaleType(scaleType);
		} else {
			mPendingScaleType = scaleType;
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (null != mAttacher) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (null != mAttacher) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		if (null != mAttacher) {
			mAttacher.update();
		}
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		if (changed && null != mAttacher) {
			mAttacher.update();
		}
		return changed;
	}
}
