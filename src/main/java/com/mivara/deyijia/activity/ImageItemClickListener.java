/*
 * Turns a tap on one grid picture of the shown trend into a launch of PhotoViewActivity, passing
 * the trend's image list and the tapped index in one DataPhotoView extra.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.data.out.DataPhotoView;

/**
 * A tap on one picture of the trend opens all its pictures full screen at that one.
 */
class ImageItemClickListener implements AdapterView.OnItemClickListener {
	final TrendDetailActivity activity;

	ImageItemClickListener(TrendDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (activity.trend == null || activity.trend.getImages() == null) {
			return;
		}
		DataPhotoView photos = new DataPhotoView();
		photos.setImageLists(activity.trend.getImages());
		// The adapter position becomes the start index, so the grid must list pictures in
		// getImages() order; tapping the third picture opens at index 2.
		photos.setPosition(position);
		photos.setIsHide(true);
		Intent intent = new Intent(activity, PhotoViewActivity.class);
		intent.putExtra(DataPhotoView.DataPhotoView_DATA, photos);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
	}
}
