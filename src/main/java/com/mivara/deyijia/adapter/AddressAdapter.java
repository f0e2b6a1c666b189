/*
 * Renders each AddressTree as a single text row showing its name, reusing inflated rows through a
 * holder kept in the view's tag; items come either from the list constructor or from later calls
 * on the base adapter.
 */
package com.mivara.deyijia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseListAdapter;
import com.mivara.deyijia.data.AddressesData.AddressTree;
import com.mivara.deyijia.util.ViewUtils;

import java.util.List;

public class AddressAdapter extends BaseListAdapter<AddressTree> {
    private LayoutInflater inflater;
    private Context context;

    public AddressAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

    }

    public AddressAdapter(Context context, List<AddressTree> datas) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        addItems(datas);
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent) {
        AddressViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so the layout is inflated and its
        // TextView cached in the tag once; recycled rows skip the findViewById lookup.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_string, null);
            viewHolder = new AddressViewHolder();
            viewHolder.label = (TextView) convertView.findViewById(R.id.stringid);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AddressViewHolder) convertView.getTag();
        }

        // The name is set on every bind because a recycled row still shows the previous item's
        // text.
        AddressTree item = getItem(position);
        viewHolder.label.setText(item.getName());
        // The typeface is applied on every bind, recycled rows included.
        ViewUtils.setSecondaryTypeface(new TextView[]{viewHolder.label});
        return convertView;
    }

    @Override
    protected void onLastItemShown() {

    }

    private class AddressViewHolder {
        public TextView label;
    }
}
