/*
 * Fills a list of contacts, each row showing an avatar, a user name and a role type.
 * createItemView() inflates a row only when no recycled view is passed in. It keeps the row's
 * child views in a ContactViewHolder stored as the view's tag, so recycled rows skip the lookups.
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
import com.mivara.deyijia.data.SelectContactData;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;

import java.util.List;

public class SelectContactAdapter2 extends BaseListAdapter<SelectContactData> {

    private Context context;
    private LayoutInflater inflater;

    public SelectContactAdapter2(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public SelectContactAdapter2(Context context, List<SelectContactData> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.addItems(list);
    }

    /**
     * Left empty, so reaching the last row loads nothing more.
     */
    @Override
    protected void onLastItemShown() {

    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent) {
        final ContactViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_contact_list,null);
            holder = new ContactViewHolder();
            holder.logoView = (ImageView) convertView.findViewById(R.id.image);
            holder.nameView = (TextView) convertView.findViewById(R.id.use_name);
            holder.typeView = (TextView) convertView.findViewById(R.id.type);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder set as its tag when it was first inflated.
            holder = (ContactViewHolder)convertView.getTag();
        }

        SelectContactData data = getItem(position);
        ViewUtils.setSecondaryTypeface(new TextView[]{holder.nameView,holder.typeView});
        // Passes the role id to the avatar loader along with the logo address.
        ImageLoader2.displayAvatar(holder.logoView, data.getLogo(), data.getRole_id());
        holder.nameView.setText(data.getUsername());
        holder.typeView.setText(data.getRole_type());

        return convertView;
    }

    private class ContactViewHolder {
        public ImageView logoView;
        public TextView nameView;
        public TextView typeView;
    }}
