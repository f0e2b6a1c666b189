/*
 * Shows a crowdfunding item as a vertical list: a header row with its name and description, one
 * full-width row per description image, and a trailing row that only shows a fixed "no other data"
 * note. setCrowdFundingData fills items with the image URLs. Position 0 is the header, so image
 * rows read items at position minus one, and getItemCount adds two rows for the header and the
 * trailing note. Tapping an image asks the hosting CrowdFundingDetailActivity to open its photo
 * view at that image's index.
 */
package com.mivara.deyijia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.CrowdFundingDetailActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.CrowdFundingData;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;

public class CrowdFundingDetailAdapter extends BaseRecyclerAdapter<CrowdFundingDetailAdapter.CrowdFundingDetailViewHolder,String> {

    private LayoutInflater inflater;
    private Context context;
    private CrowdFundingData crowdFundingData;
    /**
     * Header row plus trailing note row; with 3 images the count is 5: header at 0, images at 1 to
     * 3, note at 4.
     */
    private int extraItemCount=2;//除商品介绍信息列表之外多添加的item数量

    public CrowdFundingDetailAdapter(Context context){
        this.context=context;
        this.inflater= LayoutInflater.from(context);
    }


    @Override
    public CrowdFundingDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any type other than 0 or 1, but getItemViewType only produces those two.
        CrowdFundingDetailViewHolder viewHolder=null;
        if (viewType==0){
            View itemView=inflater.inflate(R.layout.item_crowd_funding_detail_top,parent,false);
            viewHolder= new CrowdFundingDetailViewHolder(viewType,itemView);
        }else if (viewType==1){
            View itemView=inflater.inflate(R.layout.case_detail_normal_item,parent,false);
            viewHolder= new CrowdFundingDetailViewHolder(viewType,itemView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CrowdFundingDetailViewHolder holder, final int position) {
        // Until setCrowdFundingData is called the header binds nothing and keeps whatever text its
        // layout has.
        if (getItemViewType(position)==0){
            if (crowdFundingData!=null){
                holder.titleText.setText(crowdFundingData.getName());
                holder.infoText.setText(crowdFundingData.getDescription());
            }
        }else{
            // The last row is the note row; it reuses the image layout with the image hidden, and
            // because views are recycled each branch sets both visibilities.
            if (position==getItemCount()-1){
                holder.emptyText.setVisibility(View.VISIBLE);
                holder.imageView.setVisibility(View.GONE);
            }else{
                // Shifted by one for the header: position 1 reads the first URL.
                String imageUrl=items.get(position-1);
                holder.imageView.setVisibility(View.VISIBLE);
                holder.emptyText.setVisibility(View.GONE);
                LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)holder.imageView.getLayoutParams();
                // Height comes from AppUtil.getScreenScaledWidth for this URL and width is the
                // full screen width, so the row is sized before the image has loaded.
                layoutParams.height= AppUtil.getScreenScaledWidth(imageUrl);
                layoutParams.width= App.screenWidth;
                ImageLoader2.displayImage(holder.imageView,imageUrl,App.screenWidth);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CrowdFundingDetailActivity)context).openPhotoView(position-1);
                    }
                });
            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        if (position==0){
            return 0;
        }
        return 1;
    }

    /**
     * The argument must not be null, since its image list is read at once; earlier images are
     * cleared before the new ones are added.
     */
    public void setCrowdFundingData(CrowdFundingData crowdFundingData) {
        this.crowdFundingData = crowdFundingData;
        clearItems();
        addItems(crowdFundingData.getDesc_images());
    }

    @Override
    public int getItemCount() {
        return items.size()+extraItemCount;
    }

    public class CrowdFundingDetailViewHolder extends RecyclerView.ViewHolder {

        private TextView infoText;
        private TextView titleText;
        private ImageView imageView;
        private TextView emptyText;

        public CrowdFundingDetailViewHolder(int viewType,View itemView) {
            super(itemView);
            // Only the views for the given type are looked up and the other type's fields stay
            // null, which is why onBindViewHolder touches only the fields matching
            // getItemViewType.
            if (viewType==0){
                titleText=(TextView)itemView.findViewById(R.id.detail_title_text);
                infoText=(TextView)itemView.findViewById(R.id.detail_info_text);
                ViewUtils.setSecondaryTypeface(new TextView[]{infoText,titleText});
            }else if (viewType==1){
                imageView=(ImageView)itemView.findViewById(R.id.case_image);
                emptyText=(TextView)itemView.findViewById(R.id.empty_text_info);
                emptyText.setText("暂无其它数据~");
                emptyText.setTypeface(App.fallbackTypeface);
                itemView.findViewById(R.id.case_image_content).setPadding(0,0,0,0);
            }
        }
    }
}
