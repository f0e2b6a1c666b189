/*
 * Lists AMapLocationBean places in a RecyclerView in one of two modes, fixed at construction. In
 * mode 0 the host is MapActivity: the row at selectedPosition shows a check icon, the first row
 * gets a location icon and accent colour with no detail line, and tapping a row selects it and
 * moves the map camera there. In any other mode the host is LocationSearchActivity: names and
 * addresses are highlighted against searchKeyword, and tapping a row returns that place as the
 * result and closes the activity.
 */
package com.mivara.deyijia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.LocationSearchActivity;
import com.mivara.deyijia.activity.MapActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.AMapLocationBean;
import com.mivara.deyijia.util.AppUtil;

/**
 * Describe：定位 adapter
 */

public class LocationSearchAdapter extends BaseRecyclerAdapter<LocationSearchAdapter.LocationViewHolder, AMapLocationBean> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Defaults to 0, so in mode 0 the first row is checked until another row is tapped.
     */
    public int selectedPosition = 0;
    /**
     * Characters highlighted in search mode, supplied through setSearchKeyword.
     */
    private char[] searchKeyword;
    private int mode;//0 表示展示选中状态，1 表示文字高亮显示

    /**
     * Click handling casts the context to MapActivity in mode 0 and to LocationSearchActivity
     * otherwise, so the mode must match the host activity.
     */
    public LocationSearchAdapter(Context context,int mode) {
        this.context = context;
        this.mode = mode;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull LocationViewHolder locationViewHolder, final int position) {
        // Rows are bound only for view type 0, the only type onCreateViewHolder builds.
        if (getItemViewType(position) == 0) {
            final AMapLocationBean item = items.get(position);
            String name = item.getName();
            String detailAddress = item.getDetailAddress();
            if (mode==0){
                if(selectedPosition==position){
                    locationViewHolder.checkIcon.setVisibility(View.VISIBLE);
                }else{
                    locationViewHolder.checkIcon.setVisibility(View.GONE);
                }
                // The first row gets the location drawable and accent colour with no detail line.
                // The else branch restores colours, the drawable and detail visibility so a
                // recycled first-row view does not keep that styling.
                if(position==0){
                    AppUtil.setTextWithDrawable(context,locationViewHolder.nameText, R.drawable.icon_titlelocation,1,null);
                    locationViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.orange2));
                    locationViewHolder.detailText.setVisibility(View.GONE);
                }else{
                    locationViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.black9));
                    locationViewHolder.detailText.setTextColor(context.getResources().getColor(R.color.gray16));
                    locationViewHolder.detailText.setVisibility(View.VISIBLE);
                    locationViewHolder.nameText.setCompoundDrawables(null,null,null,null);
                }
                locationViewHolder.detailText.setText(detailAddress);
                locationViewHolder.nameText.setText(name);
            }else{//选择文字高亮显示方式
                // Clears the check icon and the name drawable so only the highlighted text shows.
                locationViewHolder.checkIcon.setVisibility(View.GONE);
                locationViewHolder.nameText.setCompoundDrawables(null,null,null,null);
                locationViewHolder.detailText.setText(AppUtil.highlightChars(context.getResources().getColor(R.color.orange2),detailAddress,searchKeyword));
                locationViewHolder.nameText.setText(AppUtil.highlightChars(context.getResources().getColor(R.color.orange2),name,searchKeyword));
            }
            locationViewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mode==0){//定位
                        // Redraws the whole list so the previously checked row loses its icon.
                        selectedPosition=position;
                        notifyDataSetChanged();
                        ((MapActivity)context).moveCameraTo(item.getLatitude(),item.getLongitude());
                    }else{//搜索
                        // Returns the chosen place under "amap_data" with result code 1, then
                        // finishes the search activity.
                        Intent intent=new Intent(context, MapActivity.class);
                        intent.putExtra("amap_data",item);
                        ((LocationSearchActivity)context).setResult(1,intent);
                        ((LocationSearchActivity)context).finish();
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public LocationViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Returns null for any view type other than 0.
        LocationViewHolder viewHolder = null;
        if(viewType==0){
            View view=inflater.inflate(R.layout.item_map_search,viewGroup,false);
            viewHolder = new LocationViewHolder(view,viewType);
        }
        return viewHolder;
    }

    /**
     * Only stores the reference. Rows already on screen keep their old highlighting until they are
     * rebound.
     */
    public void setSearchKeyword(char[] searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    static class LocationViewHolder extends RecyclerView.ViewHolder{
        private View rootLayout;
        private TextView nameText;
        private TextView detailText;
        private ImageView checkIcon;
        public LocationViewHolder(View itemView, int type) {
            super(itemView);
            if(type==0) {
                rootLayout=itemView.findViewById(R.id.rl_map_search);
                nameText=itemView.findViewById(R.id.tv_address_name);
                detailText=itemView.findViewById(R.id.tv_address_detail);
                checkIcon=itemView.findViewById(R.id.iv_check);
            }
        }
    }

    @Override
    public int getItemCount() {
        // There is no header here, so the count equals the number of places.
        return items.size();
    }


}
