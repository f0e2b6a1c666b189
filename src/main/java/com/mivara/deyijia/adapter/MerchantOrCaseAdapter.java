/*
 * ListView adapter that draws either merchant rows or case-title rows. The mode is fixed when the
 * adapter is constructed, and the one-argument constructor leaves it in merchant mode. Items are
 * cast to `GoodsMerchantDetailData` or `BuyTitlesData` according to the mode, so the list contents
 * must match it or binding throws a ClassCastException. Row views are reused through a holder
 * stored as the view tag, and in case mode a single selected index decides which row shows its
 * check mark.
 */
package com.mivara.deyijia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseListAdapter;
import com.mivara.deyijia.data.BuyTitlesData;
import com.mivara.deyijia.data.GoodsMerchantDetailData;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;

public class MerchantOrCaseAdapter<T> extends BaseListAdapter<T> {
    private boolean caseMode;
    private Context context;
    private LayoutInflater inflater;
    /**
     * -1 means no row is selected. `setSelectedPosition` only stores the index, and rows show the
     * change the next time they are drawn.
     */
    private int selectedPosition = -1;

    public MerchantOrCaseAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent) {
        if(!caseMode) {
            MerchantOrCaseViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_merchant, null);

                holder = new MerchantOrCaseViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.merchant_name);
                holder.addressView = (TextView) convertView.findViewById(R.id.merchant_address);
                holder.phoneView = (TextView) convertView.findViewById(R.id.merchant_phone);
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);

                ViewUtils.setSecondaryTypeface(holder.nameView, holder.addressView);

                // The holder is kept as the view's tag, so a recycled row reuses it and skips the
                // `findViewById` lookups.
                convertView.setTag(holder);
            } else {
                holder = (MerchantOrCaseViewHolder) convertView.getTag();
            }

            GoodsMerchantDetailData merchant = (GoodsMerchantDetailData) getItem(position);
            holder.nameView.setText(merchant.getSupplier_name());
            holder.addressView.setText(merchant.getAddress());

            String phone = merchant.getPhone();
            // The phone line is hidden for a null or empty phone and shown again otherwise. This
            // is needed because a recycled row may still be hidden from an earlier merchant.
            if (!TextUtils.isEmpty(phone)) {
                holder.phoneView.setVisibility(View.VISIBLE);
                holder.phoneView.setText(phone);
            } else {
                holder.phoneView.setVisibility(View.GONE);
            }
            ImageLoader2.displayImage(holder.iconView, merchant.getLogo());
        }else{
                MerchantOrCaseViewHolder holder;
                if(convertView == null){
                    holder = new MerchantOrCaseViewHolder();
                    convertView = inflater.inflate(R.layout.case_list_content,null);
                    holder.nameView = (TextView) convertView.findViewById(R.id.right_tv);
                    holder.iconView = (ImageView) convertView.findViewById(R.id.case_check);
                    // Case rows use `checkView`, which is the `case_check` image, as the selection
                    // mark.
                    holder.checkView = (ImageView) convertView.findViewById(R.id.case_check);
                    ViewUtils.setSecondaryTypeface(holder.nameView);
                    convertView.setTag(holder);
                }else{
                    holder = (MerchantOrCaseViewHolder) convertView.getTag();
                }
                BuyTitlesData data = (BuyTitlesData) getItem(position);
                holder.nameView.setText(data.getByname());
                // For example, with selectedPosition 2 only the third row shows its check mark,
                // and with -1 no row shows one.
                if(position == selectedPosition){
                    holder.checkView.setVisibility(View.VISIBLE);
                }else{
                    holder.checkView.setVisibility(View.GONE);
                }

        }
        return convertView;
    }

    @Override
    protected void onLastItemShown() {

    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /**
     * Passing true for mode gives case rows using `case_list_content`, and false gives merchant
     * rows using `item_merchant`.
     */
    public MerchantOrCaseAdapter(Context context, boolean mode){
        caseMode = mode;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    private class MerchantOrCaseViewHolder {
        public TextView nameView;
        public TextView addressView;
        public TextView phoneView;
        public ImageView iconView;
        public ImageView checkView;
    }
}
