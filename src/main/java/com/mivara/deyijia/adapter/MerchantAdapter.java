/*
 * Lists merchants grouped under category headings, followed by one load-more footer row, all built
 * from the same item_merchant layout with parts shown or hidden per row. When the footer is bound
 * its icon and text are captured into adapter fields; setRefreshing later uses those captured
 * views to show a spinning icon with a refreshing label, or the pull-to-load-more text, and
 * hasFooter reports whether such views are held. The refreshing flag, read through canRefresh,
 * lets the caller avoid starting a second load while one is running. Tapping a merchant opens
 * MerchantDetailActivity for its supplier id.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.MerchantDetailActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.GoodsMerchantDetailData;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;

public class MerchantAdapter extends BaseRecyclerAdapter<MerchantAdapter.MerchantViewHolder,GoodsMerchantDetailData> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Views of the currently bound footer; null until a footer is bound, and reset to null when
     * the footer is bound with an empty list.
     */
    private TextView footerText;
    private ImageView footerIcon;
    /**
     * Recomputed on every bind from the previous item, so the result does not depend on the order
     * rows are bound in.
     */
    private String lastCategoryTitle;
    /**
     * The single footer row after the merchants.
     */
    private int extraItemCount=1;
    /**
     * True from startRefreshing until stopRefreshing; canRefresh returns its negation.
     */
    private boolean refreshing=false;

    public MerchantAdapter(Context context){
        this.context=context;
        this.inflater= LayoutInflater.from(context);
    }


    /**
     * True only while footer views are captured, i.e. the footer was last bound with a non-empty
     * list.
     */
    public boolean hasFooter(){
        return footerText!=null;
    }

    public boolean canRefresh(){
        return !refreshing;
    }

    public class MerchantViewHolder extends RecyclerView.ViewHolder{

        public TextView merchantName;
        public TextView merchantAddress;
        public TextView merchantPhone;
        public TextView subTitle;
        public ImageView logo;

        private View itemContent;
        private View merchantLayout;
        private View moreLayout;
        private View bottomLine;
        private View divTitle;
        private ImageView footerIcon;
        private TextView footerText;

        /**
         * One holder type serves both merchant rows and the footer, so every view is looked up
         * whatever role the row will play.
         */
        public MerchantViewHolder(View itemView) {
            super(itemView);
            merchantName=(TextView)itemView.findViewById(R.id.merchant_name);
            merchantAddress=(TextView)itemView.findViewById(R.id.merchant_address);
            merchantPhone=(TextView)itemView.findViewById(R.id.merchant_phone);
            subTitle=(TextView)itemView.findViewById(R.id.sub_title);
            logo=(ImageView)itemView.findViewById(R.id.icon);
            itemContent=itemView.findViewById(R.id.item_content);
            divTitle=itemView.findViewById(R.id.merchant_div_title);
            bottomLine=itemView.findViewById(R.id.bottom_line);
            merchantLayout=itemView.findViewById(R.id.merchant_layout);
            moreLayout=itemView.findViewById(R.id.more_layout);
            footerIcon=(ImageView)itemView.findViewById(R.id.footer_icon);
            footerText=(TextView)itemView.findViewById(R.id.empty_text_info);
            ViewUtils.setSecondaryTypeface(new TextView[]{merchantName,subTitle,merchantAddress,footerText});
        }
    }

    @Override
    public MerchantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView=inflater.inflate(R.layout.item_merchant,parent,false);
        MerchantViewHolder holder= new MerchantViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(MerchantViewHolder holder, final int position) {
        // The footer sits at position items.size(); with 4 merchants, positions 0 to 3 are
        // merchants and 4 is the footer.
        if (position==getItemCount()-extraItemCount){
            // With no merchants the footer is hidden entirely and the captured views are dropped,
            // so setRefreshing then has nothing to update.
            if (items.size()==0){
                footerText=null;
                footerIcon=null;
                holder.itemContent.setVisibility(View.GONE);
                holder.moreLayout.setVisibility(View.GONE);
            }else{
                // Keep this holder's views so later setRefreshing calls can change the footer
                // without a rebind.
                footerText=holder.footerText;
                footerIcon=holder.footerIcon;
                holder.itemContent.setVisibility(View.GONE);
                holder.moreLayout.setVisibility(View.VISIBLE);
            }
        }else {//条目布局
            holder.moreLayout.setVisibility(View.GONE);
            holder.itemContent.setVisibility(View.VISIBLE);
            final GoodsMerchantDetailData merchant = items.get(position);
            if (position==0){
                // The first merchant compares against this placeholder string, so its heading is
                // shown unless its own title is that same string.
                lastCategoryTitle="null";
            }else{
                lastCategoryTitle = getItems().get(position - 1).getCateids_title();
            }
            String currentCategoryTitle = merchant.getCateids_title();
            // Consecutive merchants of the same category share one heading: titles A, A, B show a
            // heading at positions 0 and 2 only.
            if (lastCategoryTitle.equals(currentCategoryTitle)){
                holder.divTitle.setVisibility(View.GONE);
                holder.bottomLine.setVisibility(View.GONE);
            }else{
                holder.bottomLine.setVisibility(View.VISIBLE);
                holder.divTitle.setVisibility(View.VISIBLE);
                lastCategoryTitle=currentCategoryTitle;
                holder.subTitle.setText(currentCategoryTitle);
            }
            holder.merchantName.setText(merchant.getSupplier_name());
            holder.merchantAddress.setText(merchant.getAddress());
            String phone=merchant.getPhone();
            // TextUtils.isEmpty treats null and "" alike, so a missing phone hides the phone line.
            if (!TextUtils.isEmpty(phone)){
                holder.merchantPhone.setVisibility(View.VISIBLE);
                holder.merchantPhone.setText(phone);
            }else {
                holder.merchantPhone.setVisibility(View.GONE);
            }
            ImageLoader2.displayImage(holder.logo,merchant.getLogo());
            holder.merchantLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context must be an Activity, since the click casts it to set the
                    // slide-in transition.
                    Intent intent=new Intent(context,MerchantDetailActivity.class);
                    intent.putExtra("goodsMerchant_id",merchant.getSupplier_id());
                    context.startActivity(intent);
                    ((Activity)context).overridePendingTransition(R.anim.slide_in_from_right,R.anim.no_ani);
                }
            });
        }
    }

    /**
     * Acts only while footer views are held; without them the refreshing flag is left as it was.
     */
    public void setRefreshing(boolean refreshing) {
        if (footerText != null) {
            if (refreshing) {
                footerIcon.setImageResource(R.drawable.uploading1);
                footerIcon.setVisibility(View.VISIBLE);
                // The icon spins with the updating animation until clearAnimation is called on the
                // false path.
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.updating);
                footerIcon.startAnimation(animation);
                footerText.setText("正在刷新...");
                startRefreshing();
            } else {
                footerIcon.clearAnimation();
                footerIcon.setVisibility(View.GONE);
                footerText.setText(R.string.pull_down_load_more);
                stopRefreshing();
            }
        }
    }

    public void stopRefreshing() {
        // Called from setRefreshing(false) or directly by the caller, re-allowing canRefresh.
        refreshing = false;
    }
    public void startRefreshing() {
        refreshing = true;
    }

    @Override
    public int getItemCount() {
        // One extra position for the footer, so an empty list still yields one row.
        return items.size()+extraItemCount;
    }
}
