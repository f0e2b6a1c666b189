/*
 * Shows picked photos in a four-column grid, each cell a square ImageView sized once from the
 * screen width. BaseListAdapter holds the PhotoChooseData list; addImages, clearImages and
 * getImages only forward to it, and createItemView loads each photo from its file path.
 */
package com.mivara.deyijia.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseListAdapter;
import com.mivara.deyijia.data.PhotoChooseData;
import com.mivara.deyijia.util.ImageLoader2;

import java.util.ArrayList;

/**
 * Photos picked for a house upload, four to a row, loaded from their local paths.
 */
public class ImageAdapter extends BaseListAdapter<PhotoChooseData> {
	private final Context context;
	private final int cellSize;

	public ImageAdapter(Context context) {
		this.context = context;
		// Cell side is (screen width - 63dp) / 4; e.g. 1080 px at density 3 gives (1080 - 189) / 4
		// = 222 px.
		float spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 63, context.getResources().getDisplayMetrics());
		this.cellSize = (int) ((App.screenWidth - spacing) / 4);
	}

	public void addImages(ArrayList<PhotoChooseData> images) {
		addItems(images);
	}

	public void clearImages() {
		clearItems();
	}

	public ArrayList<PhotoChooseData> getImages() {
		return getItems();
	}

	@Override
	protected View createItemView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = (ImageView) View.inflate(context, R.layout.trends_list_image_item, null);
			// Layout params are set only on a new view; a recycled one keeps its square size.
			image.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
		}
		ImageLoader2.displayImage(image, getItem(position).getFilePath(), cellSize, true);
		return image;
	}

	/**
	 * The picked photos are all local, so there is no next page to ask for.
	 */
	@Override
	protected void onLastItemShown() {
	}
}
