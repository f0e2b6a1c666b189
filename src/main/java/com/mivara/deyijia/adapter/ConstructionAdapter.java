/*
 * Binds ConstructionData to construction_item rows: logo, company name, deposit range, order count
 * with a 个 suffix, and a wrapped row of tags. Rows are reused through a view holder stored in the
 * view's tag. The tags need the TagView's measured width, so they are built in a one-shot pre-draw
 * listener instead of directly during the bind.
 */
package com.mivara.deyijia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseListAdapter;
import com.mivara.deyijia.data.ConstructionData;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.TagView;

import java.util.ArrayList;
import java.util.List;

public class ConstructionAdapter extends BaseListAdapter<ConstructionData> {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Scratch list reused by every row's pre-draw callback. Each callback clears it first, refills
	 * it and then hands it to setTags.
	 */
	private ArrayList<TagView.Tag> tagList = new ArrayList<TagView.Tag>();

	public ConstructionAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public ConstructionAdapter(Context context, List<ConstructionData> data) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		addItems(data);
	}

	@Override
	protected View createItemView(int position, View convertView, ViewGroup parent) {
		ConstructionViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.construction_item, null);
			holder = new ConstructionViewHolder();
			// Setting the tag before the lookups works because the tag holds the same holder
			// object that is filled in next.
			convertView.setTag(holder);

			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.deposit = (TextView) convertView.findViewById(R.id.deposit);
			holder.itemNumber = (TextView) convertView.findViewById(R.id.item_number);
			holder.tagsView = (TagView) convertView.findViewById(R.id.tags_view);
		} else {
			holder = (ConstructionViewHolder) convertView.getTag();
		}
		final ConstructionData item = getItem(position);
		ViewUtils.setSecondaryTypeface(new TextView[]{holder.title, holder.deposit, holder.itemNumber, holder.tagsView});
		String logo = item.getLogo();
		ImageLoader2.displayImage(holder.image,logo);
		holder.title.setText(item.getCompany_name());

		holder.deposit.setText(item.getDeposit_range());

		holder.itemNumber.setText(item.getOrder_nums()+"个");

		// A final copy so the anonymous listener can reach this row's TagView.
		final ConstructionViewHolder finalHolder = holder;
		// The listener fires just before the next draw, when the TagView has been measured and
		// getMeasuredWidth returns its real width.
		holder.tagsView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				tagList.clear();
				String goodAtStyle = item.getGoodat_style();
				// Styles come before tech tags. "a,b" gives two tags, an empty string gives one
				// empty tag, and a null value gives no tags.
				String[] styles = goodAtStyle == null ? new String[0] : goodAtStyle.split(",");
				for (String s : styles) {
					tagList.add(new TagView.Tag(s,context.getResources().getColor(R.color.green1)));
				}
				String goodAtTech = item.getGoodat_tech();
				String[] techs = goodAtTech == null ? new String[0] : goodAtTech.split(",");
				for (String s : techs) {
					tagList.add(new TagView.Tag(s,context.getResources().getColor(R.color.green1)));
				}
				// Tags are separated by two spaces and laid out to fit the measured width.
				finalHolder.tagsView.setTags(tagList, "  ", finalHolder.tagsView.getMeasuredWidth());
				// Removing the listener makes this run once per bind instead of before every
				// frame. Returning true lets the draw go ahead.
				finalHolder.tagsView.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});

		return convertView;
	}

	@Override
	protected void onLastItemShown() {

	}

	private class ConstructionViewHolder {
		ImageView image;
		TextView title;
		TextView deposit;
		TextView itemNumber;
		TagView tagsView;
	}
}
