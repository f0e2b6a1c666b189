/*
 * Binds shipping-address rows for a list hosted by AddressActivity, reusing row views through a
 * ViewHolder kept in each view's tag. Each row shows the consignee, phone and full address, and
 * marks the default address. Tapping a row opens CreateAddressActivity with that row's data, and
 * tapping delete passes the row's position to the AddressActionListener. When selectable is true,
 * each row also shows a selection control; tapping it or the address body moves selectedPosition
 * and redraws the list, and getSelectedItem reads the row at that position.
 */
package com.mivara.deyijia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.AddressActivity;
import com.mivara.deyijia.activity.CreateAddressActivity;
import com.mivara.deyijia.base.BaseListAdapter;
import com.mivara.deyijia.data.AddressListData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.ViewUtils;

public class AddressListAdapter extends BaseListAdapter<AddressListData> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Index of the chosen row in selectable mode. It starts at 0, so the first address counts as
     * chosen until the user taps another one.
     */
    private int selectedPosition = 0;
    /**
     * When false, the selection control is hidden and tapping the address body opens the editor
     * instead of selecting the row.
     */
    private boolean selectable;
    private AddressActionListener listener;

    /**
     * The context is later cast to AddressActivity to start the editor for a result, so this
     * adapter must be built with that activity.
     */
    public AddressListAdapter(Context context, AddressActionListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }
    @Override
    protected View createItemView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and has its children looked up. A recycled view reuses the
        // holder from its tag, so every field below is set again on each bind instead of being
        // left from the previous row.
        if (view == null) {
            view = inflater.inflate(R.layout.item_shopping_address, null);
            holder = new ViewHolder();
            holder.frontLayout = view.findViewById(R.id.front);
            holder.dividerView = view.findViewById(R.id.divider);
            holder.nameText = (TextView) view.findViewById(R.id.ad_name);
            holder.phoneText = (TextView) view.findViewById(R.id.ad_phone);
            holder.detailText = (TextView) view.findViewById(R.id.ad_content);
            holder.deleteButton = (TextView) view.findViewById(R.id.btn_del);
            holder.defaultLayout=view.findViewById(R.id.linear_default_address);
            holder.defaultText=(TextView)view.findViewById(R.id.default_address);
            holder.defaultImage=(ImageView)view.findViewById(R.id.image_default);
            holder.itemLayout=view.findViewById(R.id.relativeLayout);
            holder.addressContent=view.findViewById(R.id.address_content);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final AddressListData addressData = getItem(position);
        ViewUtils.setSecondaryTypeface(new TextView[]{holder.nameText, holder.phoneText, holder.detailText});
        // Opens the editor with this row's address only if none is already on the activity stack,
        // so rapid taps cannot stack editors. The result returns to AddressActivity under request
        // code 36.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ActivityStack.getInstance().containsActivity(CreateAddressActivity.class)){
                    Intent intent=new Intent(context,CreateAddressActivity.class);
                    intent.putExtra("data",addressData);
                    ((AddressActivity)context).startActivityForResult(intent,36);
                    ((AddressActivity)context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                }
            }
        });
        holder.nameText.setText(addressData.getConsignee());
        holder.phoneText.setText(addressData.getMobile());
        holder.detailText.setText("收货地址：" + addressData.getLongDetailAddress());
        // Reports only the bound position, so the listener has to look it up in the current list.
        // The listener is replaced on every bind, so a recycled view always reports its newest
        // position.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDelete(position);
            }
        });
        // Only the exact value "1" shows the default marker. The else branch hides it so a
        // recycled row does not keep a marker from another address.
        if(addressData.getIs_default().equals("1")){
            holder.defaultImage.setVisibility(View.VISIBLE);
        }else{
            holder.defaultImage.setVisibility(View.GONE);
        }
        // In non-selectable mode the address body behaves like the whole row and opens the editor.
        if(!selectable){
            holder.defaultLayout.setVisibility(View.GONE);
            holder.addressContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!ActivityStack.getInstance().containsActivity(CreateAddressActivity.class)){
                        Intent intent=new Intent(context,CreateAddressActivity.class);
                        intent.putExtra("data",addressData);
                        ((AddressActivity)context).startActivityForResult(intent,36);
                        ((AddressActivity)context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                }
            });
        }else{
            holder.defaultLayout.setVisibility(View.VISIBLE);
            if(selectedPosition==position){
                holder.defaultText.setSelected(true);
            }else{
                holder.defaultText.setSelected(false);
            }
            holder.defaultText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row that is already selected does nothing. Otherwise the whole
                    // list redraws so the previous row loses its selected state.
                    if(selectedPosition!=position){
                        selectedPosition=position;
                        notifyDataSetChanged();
                    }
                }
            });
            holder.addressContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(selectedPosition!=position){
                        selectedPosition=position;
                        notifyDataSetChanged();
                    }
                }
            });
        }
        return view;
    }

    private class ViewHolder {
        public View frontLayout;
        public View dividerView;
        public TextView nameText;
        public TextView phoneText;
        public TextView detailText;
        public TextView deleteButton;
        public TextView defaultText;
        public ImageView defaultImage;
        public View defaultLayout;
        public View itemLayout;
        public View addressContent;
    }

    /**
     * Returns the row at selectedPosition. With the default of 0 this is the first address, even
     * if the user never tapped one.
     */
    public AddressListData getSelectedItem() {
        return getItem(selectedPosition);
    }

    @Override
    protected void onLastItemShown() {

    }

    /**
     * Only stores the flag. Rows already bound keep their old layout until the list is rebound.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;

    }

    /**
     * Callbacks for row actions. Within this adapter, only onDelete is called.
     */
    public interface AddressActionListener {
        public void onDelete(int position);

        public void onEdit(int position);

    }

}
