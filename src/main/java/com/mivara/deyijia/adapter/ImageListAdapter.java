/*
 * Shows a list of image URLs with one ImageView per row, handing each row's URL to ImageLoader2 on
 * every bind. Rows are recycled through a holder stored in the view tag, and the base adapter
 * supplies the URL for each position.
 */
package com.mivara.deyijia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseListAdapter;
import com.mivara.deyijia.util.ImageLoader2;

public class ImageListAdapter extends BaseListAdapter<String> {
    private final LayoutInflater inflater;
    private Context context;

    public ImageListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }
    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent) {

        ImageViewHolder viewHolder;
        // The first use of a row inflates the layout and caches the ImageView in the tag; recycled
        // rows reuse that cached reference.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_cart_image_list_item, null);
            viewHolder = new ImageViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ImageViewHolder) convertView.getTag();
        }
        String url = getItem(position);

        // Called on every bind so a recycled row is pointed at its new URL.
        ImageLoader2.displayImage(viewHolder.image, url);
        return convertView;
    }

    @Override
    protected void onLastItemShown() {

    }

    private class ImageViewHolder {
        public ImageView image;
    }
}
