/*
 * Binds announcement records into recycled list rows, each showing the record's title and its
 * start time turned into a relative time string. Each row is inflated once and then reused through
 * an ItemHolder kept in the view's tag.
 */
package com.mivara.deyijia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseListAdapter;
import com.mivara.deyijia.data.AnnouceData;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.ViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AnnounceAdapter extends BaseListAdapter<AnnouceData> {
    private LayoutInflater inflater;
    private Context context;

    /**
     * Fills the base list through addItems; the other constructor starts with no items, which are
     * added later.
     */
    public AnnounceAdapter(Context context, List<AnnouceData> data) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        addItems(data);
    }

    public AnnounceAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        // A null convertView means there is no row to reuse, so the layout is inflated and its
        // three text views are cached in the tag. Otherwise the cached holder is read back, which
        // avoids repeated view lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_annouce, null);
            holder = new ItemHolder();
            holder.detail = (TextView) convertView.findViewById(R.id.annouce_detail);
            holder.time = (TextView) convertView.findViewById(R.id.annouce_time);
            holder.content = (TextView) convertView.findViewById(R.id.annouce_content);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        AnnouceData data = getItem(position);
        ViewUtils.setSecondaryTypeface(new TextView[]{holder.detail, holder.time, holder.content});
        try {
            // A start_time that does not match the year-month-day hour:minute:second pattern
            // throws ParseException. The exception is printed and the time view keeps whatever
            // text it already had.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(data.getStart_time());
            holder.time.setText(DateUtils.getRelativeTimeFromDate(date, context));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.content.setText(data.getTitle());
        return convertView;
    }

    @Override
    protected void onLastItemShown() {

    }

    private class ItemHolder {
        public TextView detail;
        public TextView time;
        public TextView content;
    }
}
