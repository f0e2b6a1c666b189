/*
 * Lists one column of titles in a ListView through BaseListAdapter and highlights the row at
 * selectedPosition. Each item is read as BuyTitlesData or as a plain String, depending on
 * stringMode, which is fixed when the adapter is built. createItemView reuses recycled rows
 * through a holder stored in the view's tag and restyles every row on each call.
 * setSelectedPosition repaints the whole list.
 */
package com.mivara.deyijia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseListAdapter;
import com.mivara.deyijia.data.BuyTitlesData;
import com.mivara.deyijia.util.ViewUtils;

/**
 * T is not checked: createItemView casts each item to String when stringMode is true and to
 * BuyTitlesData otherwise, so the list must hold only the matching type.
 */
public class BuyListAdapter<T> extends BaseListAdapter<T> {

    /**
     * Starts at 0, so the first row is highlighted before any call to setSelectedPosition.
     */
    private int selectedPosition = 0;
    private boolean stringMode;
    private Context context;
    private LayoutInflater inflater;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * notifyDataSetChanged makes the ListView call createItemView again for the visible rows,
     * which moves the highlight.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public BuyListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public BuyListAdapter(Context context, boolean stringMode) {
        this.stringMode = stringMode;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Left empty, so reaching the last row loads nothing more.
     */
    @Override
    protected void onLastItemShown() {
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.buy_list_second_title, null);
            holder.leftText= (TextView) convertView.findViewById(R.id.left_tv);
            holder.verticalLine= convertView.findViewById(R.id.vertical_line);
            ViewUtils.setSecondaryTypeface(new TextView[]{holder.leftText});
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set background, divider visibility and text colour, so a recycled row
        // never keeps another row's style. For example, with selectedPosition 2, row 2 turns white
        // with its vertical line hidden, and rows 0, 1 and 3 go back to gray17 with gray14 text.
        if (selectedPosition == position) {
            holder.leftText.setBackgroundColor(0xFFFFFFFF);
            holder.verticalLine.setVisibility(View.INVISIBLE);
            if (!stringMode) {
                holder.leftText.setTextColor(context.getResources().getColor(R.color.black9));
            } else {
                holder.leftText.setTextColor(context.getResources().getColor(R.color.orange2));
            }
        } else {
            holder.verticalLine.setVisibility(View.VISIBLE);
            holder.leftText.setBackgroundColor(context.getResources().getColor(R.color.gray17));
            holder.leftText.setTextColor(context.getResources().getColor(R.color.gray14));
        }
        if (!stringMode) {
            BuyTitlesData item = (BuyTitlesData) getItem(position);
            holder.leftText.setText(item.getTitle());
        } else {
            String item = (String) getItem(position);
            holder.leftText.setText(item);
        }
        return convertView;
    }


    private class ViewHolder {
        public TextView tertiaryText;
        public TextView secondaryText;
        public TextView leftText;
        public View verticalLine;
    }
}
