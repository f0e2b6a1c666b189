/*
 * Stand-in for PhotoView 1.2.x (uk.co.senab.photoview.IPhotoView): the zoom controls shared by
 * PhotoView and its PhotoViewAttacher. Only the members the app calls.
 */
package uk.co.senab.photoview;

public interface IPhotoView {

	/** Zooms to the given scale (1 = fitted), around the middle of the view. */
	void setScale(float scale, boolean animate);

	void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener);
}
