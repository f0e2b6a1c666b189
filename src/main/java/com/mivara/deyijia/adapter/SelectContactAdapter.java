/*
 * Fills a ListView of selectable contacts through BaseListAdapter; each row shows an avatar,
 * username, role type and a check box. Items come from addItems, which the two-argument
 * constructor calls. createItemView reuses rows through a holder stored in the view's tag and
 * fills them from the item at that position.
 */
package com.mivara.deyijia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseListAdapter;
import com.mivara.deyijia.data.SelectContactData;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;

import java.util.List;

public class SelectContactAdapter extends BaseListAdapter<SelectContactData>
{
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Public field holding the runtime class's simple name: SelectContactAdapter, unless a
	 * subclass is used.
	 */
	public String tag = getClass().getSimpleName();
	public SelectContactAdapter(Context context,List<SelectContactData> datas) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		addItems(datas);
	}
	
	public SelectContactAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	protected View createItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.select_contact_list_item, null);
			holder = new ViewHolder();
			holder.checkBox= (CheckBox) convertView.findViewById(R.id.select);
			holder.logoView= (ImageView) convertView.findViewById(R.id.image);
			holder.nameText= (TextView) convertView.findViewById(R.id.name_text);
			holder.typeText= (TextView) convertView.findViewById(R.id.type);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		SelectContactData item = getItem(position);
		// SelectContactActivity fills its lists with null slots (it has no contact source); a slot
		// is an empty row.
		if (item == null) {
			return convertView;
		}
		// The typeface is set on every bind of a non-null item, not only when the row is inflated.
		ViewUtils.setSecondaryTypeface(new TextView[]{holder.nameText,holder.typeText});
		ImageLoader2.displayAvatar(holder.logoView,item.getLogo(),item.getRole_id());
		holder.nameText.setText(item.getUsername());
		holder.typeText.setText(item.getRole_type());
		// The box only mirrors item.isSelect(); nothing in this adapter writes a change back to
		// the item.
		holder.checkBox.setChecked(item.isSelect());

		return convertView;
	}
	
	private class ViewHolder
	{
		public TextView typeText;
		public TextView nameText;
		public CheckBox checkBox;
		public ImageView logoView;
	}

	/**
	 * Left empty, so reaching the last row loads nothing more.
	 */
	@Override
	protected void onLastItemShown()
	{
	}
}
