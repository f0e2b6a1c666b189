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
import com.mivara.deyijia.util.ImageLoader2;

import java.util.List;

/**
 * Square pictures of one trend, three to a row. The key names the trend the pictures belong to.
 */
public class ImageGridAdapter extends BaseListAdapter<String> {
	private final Context context;
	private final String key;
	private final int cellSize;

	public ImageGridAdapter(Context context, List<String> images, String key) {
		this.context = context;
		this.key = key;
		// Three cells with the grid's 5dp spacing on a 15dp-padded row.
		float spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
		this.cellSize = (int) ((App.screenWidth - spacing) / 3);
		addItems(images);
	}

	public String getKey() {
		return key;
	}

	@Override
	protected View createItemView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = (ImageView) View.inflate(context, R.layout.trends_list_image_item, null);
			image.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
		}
		ImageLoader2.displayImage(image, getItem(position));
		return image;
	}

	@Override
	protected void onLastItemShown() {
	}
}
