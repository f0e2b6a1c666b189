/*
 * Binds FocusData items to list rows that show each item's cover image and, when label mode is on,
 * its tag text. The base list adapter asks createItemView for each row. That method inflates one
 * of two layouts, caches the looked-up views in a CaseImageHolder stored as the row's tag, and
 * rebinds those cached views whenever a recycled row comes back.
 */
package com.mivara.deyijia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseListAdapter;
import com.mivara.deyijia.data.FocusData;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;

public class CaseImageAdapter extends BaseListAdapter<FocusData> {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Assigned only in the constructor, so every row this adapter inflates uses the same layout,
	 * and a recycled holder always has the views the current mode needs.
	 */
	private boolean showLabel;

	public CaseImageAdapter(Context context, boolean showLabel) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.showLabel = showLabel;
	}

	@Override
	protected View createItemView(final int position, View convertView,
			ViewGroup parent) {
		CaseImageHolder holder;
		View view;
		FocusData data;
		if (convertView == null) {
			holder = new CaseImageHolder();
			// Only the labelled layout has a text view, so holder.label stays null in the other
			// mode and is written only under the same flag further down.
			if (showLabel) {
				view = inflater.inflate(R.layout.item_case_image_list_item,
						null);
				holder.image = (ImageView) view.findViewById(R.id.image);
				holder.label = (TextView) view.findViewById(R.id.textView);
				ViewUtils.setSecondaryTypeface(new TextView[]{holder.label});
			} else {
				view = inflater.inflate(R.layout.item_case_web_image_list_item,
						null);
				holder.image = (ImageView) view.findViewById(R.id.image);
			}
			holder.endDivider = view.findViewById(R.id.end);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (CaseImageHolder) view.getTag();
		}
		data = getItem(position);
		String url = null;
		if (showLabel) {
			holder.label.setText(data.getTagval());
			url = data.getCover_img();
		} else {
			url = data.getCover_img();
		}
		ImageLoader2.displayImage(holder.image, url, null, false);
		// Rows are recycled, so the divider is set both ways on every bind. With 5 items, only
		// position 4 shows it.
		if (position == getCount() - 1) {
			holder.endDivider.setVisibility(View.VISIBLE);
		} else {
			holder.endDivider.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	protected void onLastItemShown() {

	}

	private class CaseImageHolder {
		public ImageView image;
		public TextView label;
		public View endDivider;
	}

}
