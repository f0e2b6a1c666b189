/*
 * Drives the search screen's grid in one of four modes: search history, hot goods, merchants or
 * activities. The mode lives in viewType; getItemViewType returns it for every position,
 * getItemCount counts the list that belongs to it, and the span lookup installed in
 * onAttachedToRecyclerView lets goods share a two-column row while every other row spans both
 * columns. setGoodsList, setMerchantList and setActiveList replace the matching list and switch
 * the mode, while history entries live in the base adapter's items. History rows call back into
 * SearchBuyActivity to run or clear searches, and taps on results open the matching detail
 * activity.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.ActiveDetailActivity;
import com.mivara.deyijia.activity.GoodsDetailsActivity;
import com.mivara.deyijia.activity.MerchantDetailActivity;
import com.mivara.deyijia.activity.SearchBuyActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.DiscountGoods;
import com.mivara.deyijia.data.GWDatas;
import com.mivara.deyijia.data.GoodsMerchantDetailData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class SearchBuyAdapter extends BaseRecyclerAdapter<SearchBuyAdapter.SearchViewHolder,String> {
    /**
     * Mode values, also used as view types; SPAN_COUNT names the two grid columns the span lookup
     * assumes.
     */
    public static final int TYPE_GOODS=0;
    public static final int TYPE_MERCHANT=1;
    public static final int TYPE_ACTIVE=2;
    public static final int TYPE_HISTORY=3;
    public static final int SPAN_COUNT=2;


    private LayoutInflater inflater;
    private Context context;
    /**
     * Starts in history mode, so the grid shows history until a result list is set.
     */
    private int viewType= TYPE_HISTORY;
    /**
     * Inner and outer horizontal padding for goods cards, in pixels once converted from 6dp and
     * 12dp.
     */
    private int gapSmall=0,gapLarge = 0;
    private int itemWidth;
    /**
     * Load-more label captured when the goods footer is bound; setFooterRefreshing writes to it.
     */
    private TextView footerText;
    private GridLayoutManager layoutManager;

    private ArrayList<GoodsMerchantDetailData> merchantList =new ArrayList<>();
    private ArrayList<GWDatas> activeList=new ArrayList<>();
    private ArrayList<DiscountGoods> goodsList = new ArrayList<>();

    public SearchBuyAdapter(Context context){
        this.context=context;
        inflater= LayoutInflater.from(context);
        // Screen width minus 30dp, used as the target width when loading goods images.
        itemWidth= App.screenWidth-AppUtil.dipToPx(context,30.0F);
        gapSmall= AppUtil.dipToPx(context,6.0F);
        gapLarge= AppUtil.dipToPx(context,12.0F);
        // The context must be a SearchBuyActivity; its grid layout manager is reused so span sizes
        // can be set on it here.
        layoutManager=((SearchBuyActivity)context).getLayoutManager();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Installed on attach so the lookup is in place on that layout manager before rows are
        // laid out.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int cate = getItemViewType(position);
                switch (cate) {
                    case TYPE_GOODS://爆款单品
                        // Goods take one of the two columns each, except the last position, which
                        // is the load-more footer and spans both; with 5 goods, positions 0 to 4
                        // fill the columns and position 5 is full width.
                        return position==getItemCount()-1?2:1;
                    case TYPE_MERCHANT://商家
                        return 2;
                    case TYPE_ACTIVE:
                        return 2;
                    case TYPE_HISTORY:
                        return 2;
                }
                // Not reached, since viewType only ever holds one of the four values above.
                return -1;
            }
        });
    }

    private void bindGoods(SearchViewHolder holder, DiscountGoods goods) {
        String goods_img = goods.getGoods_img();
        ImageLoader2.displayImage(holder.goodsImage, goods_img, itemWidth);

        // The original price gets a yuan sign and is drawn struck through by the paint flag set in
        // the holder.
        holder.costPrice.setText("￥"+goods.getCost_price());
        holder.sellingPrice.setText(goods.getSelling_price());
        holder.goodsName.setText(goods.getGoods_name());
        holder.inventoryText.setText(goods.getGoods_inventory());
        // A goods type of "1" hides the yellow tag and any other value shows it; both branches are
        // set because holders are recycled.
        if (goods.getGoods_type().equals("1")){
            holder.killTag.setVisibility(View.GONE);
        }else {
            holder.killTag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * These getters return the adapter's own lists, not copies, so a caller can append to them;
     * the grid only redraws after a notify call.
     */
    public ArrayList<DiscountGoods> getGoodsList() {
        return goodsList;
    }

    public ArrayList<GoodsMerchantDetailData> getMerchantList() {
        return merchantList;
    }

    public ArrayList<GWDatas> getActiveList(){
        return activeList;
    }

    /**
     * True only once a footer label has been captured and the adapter is in activity mode.
     */
    public boolean isActiveFooterShown() {
        return footerText != null && viewType == TYPE_ACTIVE;
    }

    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        public View headerTag;
        private TextView searchText;
        private TextView topTagText;
        private TextView loadMoreText;
        public View itemLayout;
        public View clearHistoryLayout;
        //商品item
        private RoundedImageView goodsImage;
        private LinearLayout explodeLayout;
        private TextView goodsName;
        private TextView costPrice;
        private TextView sellingPrice;
        private LinearLayout goodsLayout;
        public View killTag;
        private TextView inventoryText;
        private TextView inventoryTag;
        //清空搜索记录
        private Button clearHistoryButton;
        //活动
        private ImageView activeImage;
        private TextView activeTitle;
        private TextView activeColor;
        private TextView activeEndTime;
        //商家
        public TextView merchantName;
        public TextView merchantAddress;
        public TextView merchantPhone;
        public ImageView merchantLogo;

        /**
         * Only the views of the given type are looked up; the fields of the other types stay null
         * and are not touched when binding that type.
         */
        public SearchViewHolder(int viewType, View itemView) {
            super(itemView);
            if (viewType == TYPE_HISTORY) {//历史记录
                headerTag = itemView.findViewById(R.id.top_tag);
                searchText = (TextView) itemView.findViewById(R.id.search_text);
                topTagText = (TextView) itemView.findViewById(R.id.top_tag_tv);
                clearHistoryLayout = itemView.findViewById(R.id.clear_history_content);
                clearHistoryButton = (Button) itemView.findViewById(R.id.clear_history_btn);
                ViewUtils.setSecondaryTypeface(new TextView[]{searchText,topTagText});
            } else if (viewType == TYPE_GOODS) {//爆款商品
                goodsImage = (RoundedImageView) itemView.findViewById(R.id.imageview_left);
                // 商品名称
                goodsName = (TextView) itemView.findViewById(R.id.explode_goods_name_text_left);
                // 现在售价
                sellingPrice = (TextView) itemView.findViewById(R.id.explode_goods_price_text_left);
                // 原价
                costPrice = (TextView) itemView.findViewById(R.id.explode_goods_former_price_text_left);
                //库存空间
                inventoryText = (TextView)itemView.findViewById(R.id.inventory_text_left);
                //库存标签
                inventoryTag=(TextView) itemView.findViewById(R.id.inventory_text_tag);
                //正在加载
                loadMoreText=(TextView)itemView.findViewById(R.id.empty_text_info);
                // 包裹第一个个视图的布局
                goodsLayout = (LinearLayout) itemView.findViewById(R.id.layout_image);
                // 爆款商品详情条目
                explodeLayout = (LinearLayout) itemView.findViewById(R.id.ll_explode);
                // 黄色标志
                killTag = itemView.findViewById(R.id.left_kill_yellow);
                // Strikes through the original price for every goods card built by this holder.
                costPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                ViewUtils.setSecondaryTypeface(new TextView[]{loadMoreText,goodsName,inventoryText,inventoryTag});
                ViewUtils.setPrimaryTypeface(new TextView[]{sellingPrice,costPrice});
            } else if (viewType == TYPE_ACTIVE) {
                itemLayout=itemView.findViewById(R.id.layout_item);
                activeImage=(ImageView)itemView.findViewById(R.id.shopping_image);
                activeTitle=(TextView)itemView.findViewById(R.id.merchants_name_title_text);
                activeColor=(TextView)itemView.findViewById(R.id.shopping_color_text);
                activeEndTime=(TextView)itemView.findViewById(R.id.order_number_text);
                ViewUtils.setSecondaryTypeface(new TextView[]{activeTitle,activeColor,activeEndTime});
            } else if (viewType == TYPE_MERCHANT) {//搜索商家
                itemLayout = itemView.findViewById(R.id.layout_item);
                merchantName = (TextView) itemView.findViewById(R.id.merchant_name);
                merchantAddress = (TextView) itemView.findViewById(R.id.merchant_address);
                merchantPhone = (TextView) itemView.findViewById(R.id.merchant_phone);
                merchantLogo = (ImageView) itemView.findViewById(R.id.icon);
                ViewUtils.setSecondaryTypeface(new TextView[]{merchantName,merchantAddress,merchantPhone});
            }
        }
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, final int position) {
        final int type = getItemViewType(position);
        if (type == TYPE_HISTORY) {//历史记录
            // The history heading shows above the first entry only.
            if (position == 0) {
                holder.headerTag.setVisibility(View.VISIBLE);
            } else {
                holder.headerTag.setVisibility(View.GONE);
            }

            // The clear-history button appears under the last entry only.
            if (position == items.size() - 1) {
                holder.clearHistoryLayout.setVisibility(View.VISIBLE);
                holder.clearHistoryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((SearchBuyActivity) context).clearHistory();
                    }
                });
            } else {
                holder.clearHistoryLayout.setVisibility(View.GONE);
            }
            holder.searchText.setText(items.get(position));
            // The entry is read from items when tapped, using the position captured at bind time.
            holder.searchText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SearchBuyActivity) context).searchFor(items.get(position));
                }
            });
        } else if (type == TYPE_GOODS) {//爆款商品
            // Every position but the last is a goods card.
            if (getItemCount()-1==0||position != getItemCount() - 1) {
                holder.loadMoreText.setVisibility(View.GONE);
                holder.goodsLayout.setVisibility(View.VISIBLE);
                // Even positions are the left column and odd ones the right: left cards get 12dp
                // outside and 6dp inside, right cards the mirror, so the 6dp plus 6dp gap between
                // cards matches the 12dp outer edges.
                if (position % 2 == 0) {
                    holder.explodeLayout.setPadding(gapLarge, 0, gapSmall, 0);
                } else {
                    holder.explodeLayout.setPadding(gapSmall, 0, gapLarge, 0);
                }
                final DiscountGoods goods = goodsList.get(position);

                bindGoods(holder, goods);

                holder.goodsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any GoodsDetailsActivity already on the activity stack is finished
                        // before a new one opens, so repeated taps leave only one goods detail
                        // screen.
                        ActivityStack.getInstance().finishActivitiesByClass(GoodsDetailsActivity.class);
                        Intent intent = new Intent(context, GoodsDetailsActivity.class);
                        intent.putExtra("DiscountGoods_data", goods);
                        context.startActivity(intent);
                        ((Activity)context).overridePendingTransition(R.anim.slide_in_from_right,R.anim.no_ani);
                    }
                });
            } else {
                // Capture the footer label so setFooterRefreshing can change it without a rebind.
                footerText=holder.loadMoreText;
                holder.loadMoreText.setVisibility(View.VISIBLE);
                holder.goodsLayout.setVisibility(View.GONE);
            }
        } else if (type == TYPE_ACTIVE) {
            // Activity mode has no footer, so positions map straight onto activeList.
            final GWDatas datas = activeList.get(position);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ActiveDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The activity id goes in a Bundle under the key GWDatas.GWDatas_id.
                    bundle.putString(GWDatas.GWDatas_id, datas.getId());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                }
            });
            ImageLoader2.displayImage(holder.activeImage,datas.getCover_img(),App.screenWidth);
            holder.activeTitle.setText(datas.getTitle());
            holder.activeColor.setText(datas.getDiscount_rate());
            holder.activeEndTime.setText(datas.getEnd_time());
        } else if (type == TYPE_MERCHANT) {
            final GoodsMerchantDetailData data = merchantList.get(position);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MerchantDetailActivity.class);
                    // The merchant's uid is sent under the goodsMerchant_id key.
                    intent.putExtra("goodsMerchant_id", data.getUid());
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                }
            });
            holder.merchantName.setText(data.getSupplier_name());
            String phone = data.getPhone();
            if (!TextUtils.isEmpty(phone)) {
                holder.merchantPhone.setVisibility(View.VISIBLE);
                holder.merchantPhone.setText(phone);
            } else {
                holder.merchantPhone.setVisibility(View.GONE);
            }
            holder.merchantAddress.setText(data.getAddress());
            ImageLoader2.displayImage(holder.merchantLogo, data.getLogo());
        }
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each mode has its own layout; the holder constructor looks up only that layout's views.
        SearchViewHolder viewHolder=null;
        if (viewType==TYPE_HISTORY){
            View itemView = inflater.inflate(R.layout.item_search_historys, parent, false);
            viewHolder= new SearchViewHolder(viewType, itemView);
        }else if (viewType==TYPE_GOODS){
            View itemView=inflater.inflate(R.layout.item_merchant_detail_bottom_layout,parent,false);
            viewHolder= new SearchViewHolder(viewType,itemView);
        }else if (viewType==TYPE_ACTIVE){
            View itemView= inflater.inflate(R.layout.item_search_actives,parent,false);
            viewHolder= new SearchViewHolder(viewType,itemView);
        }else if (viewType==TYPE_MERCHANT){
            View itemView=inflater.inflate(R.layout.item_search_merchants,parent,false);
            viewHolder= new SearchViewHolder(viewType,itemView);
        }
        return viewHolder;
    }

    /**
     * A null list keeps the current goods but still switches to goods mode.
     */
    public void setGoodsList(ArrayList<DiscountGoods> datas) {
        if (datas != null) {
            goodsList.clear();
            goodsList.addAll(datas);
        }
        // setViewType notifies only when the mode changes, so new goods set while already in goods
        // mode are not redrawn by this call.
        setViewType(TYPE_GOODS);
    }

    public void setMerchantList(ArrayList<GoodsMerchantDetailData> data){
        if (data!=null){
            merchantList.clear();
            merchantList.addAll(data);
        }
        setViewType(TYPE_MERCHANT);
    }

    @Override
    public int getItemCount() {
        // Counts only the list of the current mode.
        if (viewType==TYPE_HISTORY){
            return items.size();
        }else if (viewType==TYPE_GOODS) {
            // Plus one for the load-more footer row.
            return goodsList.size()+1;
        }else if (viewType==TYPE_MERCHANT){
            return merchantList.size();
        }
        return activeList.size();
    }

    public void setActiveList(ArrayList<GWDatas> data){
        if (data!=null){
            activeList.clear();
            activeList.addAll(data);
        }
        setViewType(TYPE_ACTIVE);
    }

    /**
     * Changes only the footer's label; does nothing until a goods footer has been bound.
     */
    public void setFooterRefreshing(boolean isRefreshing){
        if (footerText!=null){
            if (isRefreshing){
                footerText.setText("正在刷新...");
            }else{
                footerText.setText(R.string.pull_down_load_more);
            }
        }
    }

    /**
     * Every position shares the current mode's view type.
     */
    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    /**
     * Each case switches mode and calls notifyDataSetChanged only when the mode differs, because
     * the whole grid changes shape; any value outside the four modes is ignored.
     */
    public void setViewType(int viewType) {
        switch (viewType){
            case TYPE_ACTIVE:
                if (this.viewType!=TYPE_ACTIVE){
                    this.viewType=TYPE_ACTIVE;
                    notifyDataSetChanged();
                }
                break;
            case TYPE_GOODS:
                if (this.viewType!=TYPE_GOODS){
                    this.viewType=TYPE_GOODS;
                    notifyDataSetChanged();
                }
                break;
            case TYPE_HISTORY:
                if (this.viewType!=TYPE_HISTORY){
                    this.viewType=TYPE_HISTORY;
                    notifyDataSetChanged();
                }
                break;
            case TYPE_MERCHANT:
                if (this.viewType!=TYPE_MERCHANT){
                    this.viewType=TYPE_MERCHANT;
                    notifyDataSetChanged();
                }
                break;
        }
    }
}
