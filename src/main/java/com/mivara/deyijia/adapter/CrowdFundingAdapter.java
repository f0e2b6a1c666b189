/*
 * Drives a RecyclerView for a crowdfunding screen hosted by CrowdFundingActivity. Position 0 is a
 * header built from headerData, and every later position shows one reward tier from items, offset
 * by headerCount. The header shows the project image, totals, remaining time or an ended label,
 * the winning number when one exists, and a button that opens the project detail. Each tier row
 * shows its price, quota, support count and a badge derived from headerData's end flag and the
 * tier's sale status, plus an image that expands and collapses. Binding the selected row pushes
 * its price text and id back to the activity.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.CrowdFundingActivity;
import com.mivara.deyijia.activity.CrowdFundingDetailActivity;
import com.mivara.deyijia.activity.TopicDetailActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.CrowdFundingData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;

import java.util.List;

/**
 * @describe 众筹 adapter
 */
public class CrowdFundingAdapter extends BaseRecyclerAdapter<CrowdFundingAdapter.CrowdFundingViewHolder,CrowdFundingData>{
    private Context context;
    private LayoutInflater inflater;
    /**
     * Adapter position of the selected tier, not an index into items. It starts at 0, which is the
     * header's position, so no tier row matches it until the user picks one.
     */
    public int selectedPosition = 0;
    private CrowdFundingData headerData;
    /**
     * Number of leading header rows. getItemCount adds it and tier binding subtracts it; for
     * example, position 3 reads items index 2.
     */
    private int headerCount=1;
    /**
     * Topic id sent to TopicDetailActivity when the rules button is tapped.
     */
    private final String topicId="264";
    public CrowdFundingAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull CrowdFundingViewHolder viewHolder, final int position) {
        final int type = getItemViewType(position);
        // The header is filled only once headerData is set. Before setHeaderData is called, the
        // header row keeps its layout's own content.
        if(type==0&& headerData !=null){ //头部视图
            final CrowdFundingData header= headerData;
            String image=header.getImage();
            ImageLoader2.displayImage(viewHolder.image, image, App.screenWidth);
            viewHolder.titleText.setText(header.getName());
            viewHolder.priceText.setText(header.getTotal_price());
            viewHolder.peopleNumberText.setText(header.getTotal_user());
            // Defaults to the ended label with the unit text hidden. These are replaced below only
            // when resttime has a non-empty first entry.
            viewHolder.dayNumberText.setText("已结束");
            viewHolder.dayText.setVisibility(View.GONE);
            List<String> resttime=header.getResttime();
            // resttime holds the number first and optional unit text second. A two-entry list
            // shows both; a one-entry list shows the number with the unit visible but empty.
            if(resttime!=null&&resttime.size()>0&&!TextUtils.isEmpty(resttime.get(0))){
                viewHolder.dayNumberText.setText(resttime.get(0));
                viewHolder.dayText.setText(resttime.size()>1?resttime.get(1):"");
                viewHolder.dayText.setVisibility(View.VISIBLE);
            }
            String winning_number=header.getWinning_number();
            // The winning-number block is shown only for a non-empty value and hidden otherwise.
            if(!TextUtils.isEmpty(winning_number)){
                viewHolder.winningNumbersLayout.setVisibility(View.VISIBLE);
                viewHolder.awardNumberText.setText(winning_number);
            }else{
                viewHolder.winningNumbersLayout.setVisibility(View.GONE);
                viewHolder.awardNumberText.setText(winning_number);
            }
            viewHolder.infoText.setText("项目简介：" +header.getBrief());
            viewHolder.angryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skips the call if a detail screen is already open. Only the project id is
                    // passed, under CrowdFundingData.ID_DATA.
                    if(!ActivityStack.getInstance().containsActivity(CrowdFundingDetailActivity.class)){
                        Intent intent=new Intent(context,CrowdFundingDetailActivity.class);
                        intent.putExtra(CrowdFundingData.ID_DATA,header.getId());
                        context.startActivity(intent);
                        ((Activity)context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                }
            });
        }else if(type==1){//中间部分视图
            // Converts the adapter position to an items index by removing the header offset.
            final CrowdFundingData item = getItems().get(position-headerCount);
            if(position==0){
                viewHolder.topRewardLayout.setVisibility(View.VISIBLE);
            }else{
                viewHolder.topRewardLayout.setVisibility(View.GONE);
            }
            // Type "1" hides the lottery image and rules button, and type "2" shows both. Any
            // other value changes neither view.
            if(item.getType().equals("1")){
                viewHolder.lotteryImage.setVisibility(View.GONE);
                viewHolder.rulesButton.setVisibility(View.GONE);
            }else if(item.getType().equals("2")){
                viewHolder.lotteryImage.setVisibility(View.VISIBLE);
                viewHolder.rulesButton.setVisibility(View.VISIBLE);
            }
            final String repaid_image=item.getRepaid_image();
            // The reward image is loaded only when a URL is present.
            if(!TextUtils.isEmpty(repaid_image)){
                ImageLoader2.displayImage(viewHolder.bottomImage, repaid_image);
            }
            viewHolder.bottomPriceText.setText(item.getPrice()); //价格
            String rest_number=item.getRest_number(); //剩余名额
            String sale_status=item.getSale_status(); //是否已经被抢光1表示已抢光
            // The badge first depends on headerData's end flag. If it is "1", the row shows a grey
            // ended badge and hides the select control. Otherwise sale_status "0" keeps the tier
            // selectable, and "1" shows the sold-out badge and hides the control. If the end flag
            // is empty, neither branch runs.
            if(!TextUtils.isEmpty(headerData.getIs_end())){//是否结束
                if(headerData.getIs_end().equals("1")){//"1" 已结束
                    AppUtil.setTextWithDrawable(context,viewHolder.bottomPriceText,R.drawable.icon_crowd_funding_price_end_bg,1, item.getPrice());
                    viewHolder.pickedUpText.setVisibility(View.VISIBLE);
                    viewHolder.pickedUpText.setText("已结束");
                    viewHolder.bottomPriceText.setTextColor(context.getResources().getColor(R.color.gray14)); //灰色
                    viewHolder.pickedUpText.setBackgroundColor(context.getResources().getColor(R.color.gray19));
                    viewHolder.shopTitleCheckBox.setVisibility(View.GONE);
                }else{
                    if(sale_status.equals("0")){// 还可以抢购
                        AppUtil.setTextWithDrawable(context,viewHolder.bottomPriceText,R.drawable.icon_croed_funding_price,1, item.getPrice());
                        viewHolder.pickedUpText.setVisibility(View.GONE);
                        viewHolder.shopTitleCheckBox.setVisibility(View.VISIBLE);
                        viewHolder.bottomPriceText.setTextColor(context.getResources().getColor(R.color.orange3)); //橙色字
                    }else if(sale_status.equals("1")){// 已抢光
                        AppUtil.setTextWithDrawable(context,viewHolder.bottomPriceText,R.drawable.icon_croed_funding_price,1, item.getPrice());
                        viewHolder.bottomPriceText.setTextColor(context.getResources().getColor(R.color.orange3));
                        viewHolder.pickedUpText.setVisibility(View.VISIBLE);
                        viewHolder.pickedUpText.setText("已抢光");
                        viewHolder.pickedUpText.setBackgroundColor(context.getResources().getColor(R.color.blue12));
                        viewHolder.shopTitleCheckBox.setVisibility(View.GONE);
                    }
                }
            }
            viewHolder.bottomInfoText.setText(item.getRepaid_plan());
            String limit_user=item.getLimit_user(); //限制人数
            String support_number=item.getSupport_number(); //支持人数
            // A limit of "0" shows an unlimited-quota text with the support count. Any other limit
            // highlights the remaining slots in a second colour; for example, rest 5 and support
            // 12 read as 5 slots left and 12 supporters.
            if(limit_user.equals("0")){
                viewHolder.supportNumberText.setText(Html.fromHtml("<font color='#969696'>无限额</font><font color='#969696'>/已有</font><font color='#969696'>"+support_number+"人支持</font>"));
            }else{
                viewHolder.supportNumberText.setText(Html.fromHtml("<font color='#969696'>仅剩</font><font color='#FF7864'>"+rest_number+"</font><font color='#969696'>个名额/已有</font><font color='#969696'>"+support_number+"人支持</font>"));
            }
            // The expanded flag is stored on the data item (0 means collapsed, anything else
            // expanded). This lets the state survive view recycling and be restored on each bind.
            if(item.getIsShown()==0){
                viewHolder.openButton.setText("展开");
                viewHolder.openButton.setSelected(false);
                viewHolder.bottomImage.setVisibility(View.GONE);
            }else{
                viewHolder.openButton.setText("收起");
                viewHolder.openButton.setSelected(true);
                viewHolder.bottomImage.setVisibility(View.VISIBLE);
            }
            // Binding the selected row reports it to the host activity. The price text set earlier
            // in this bind is read back as the support amount, and the tier id is stored, so this
            // must run after the price is set.
            if(selectedPosition==position){
                viewHolder.itemLayout.setBackgroundResource(R.drawable.item_crowd_funding_down_bg);
                viewHolder.shopTitleCheckBox.setSelected(true);
                //找到下面控件的文字传到中间控件显示
                String s= viewHolder.bottomPriceText.getText().toString().trim();
                ((CrowdFundingActivity)context).showSupportAmount(s);
                ((CrowdFundingActivity)context).setSelectedItemId(item.getId());
            }else{
                viewHolder.itemLayout.setBackgroundResource(R.drawable.item_crowd_funding_nor_bg);
                viewHolder.shopTitleCheckBox.setSelected(false);
            }
            viewHolder.shopTitleCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping another tier selects it. Tapping the selected tier resets
                    // selectedPosition to 0, which matches no tier row, so the activity's id and
                    // support text are cleared here because no bind will report a new value.
                    if(selectedPosition!=position){
                        selectedPosition=position;
                        notifyDataSetChanged();
                    }else {
                        selectedPosition=0;
                        notifyDataSetChanged();
                        ((CrowdFundingActivity)context).setSelectedItemId("");
                        ((CrowdFundingActivity)context).resetSupportText();
                    }

                }
            });
            viewHolder.openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the stored flag based on whether the image is currently shown. It then
                    // redraws only this row, so the bind above applies the new state.
                    if(viewHolder.bottomImage.isShown()){
                        item.setIsShown(0);
                    }else{
                        item.setIsShown(1);
                    }
                    notifyItemChanged(position);
                }
            });
            viewHolder.rulesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes any open TopicDetailActivity through the activity stack before the
                    // containment check, then opens the rules topic with topicId.
                    ActivityStack.getInstance().finishActivitiesByClass(TopicDetailActivity.class);
                    if(!ActivityStack.getInstance().containsActivity(TopicDetailActivity.class)){
                        Intent intent=new Intent(context,TopicDetailActivity.class);
                        intent.putExtra("id",topicId);
                        context.startActivity(intent);
                        ((CrowdFundingActivity)context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                }
            });
        }
    }
    @NonNull
    @Override
    public CrowdFundingViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Returns null for any view type other than 0 or 1. getItemViewType only produces those
        // two types.
        CrowdFundingViewHolder viewHolder = null;
        if(viewType==0){ // 头部视图
            View view=inflater.inflate(R.layout.item_crowd_funding_top,viewGroup,false);
            viewHolder = new CrowdFundingViewHolder(viewType,view);
        }else if(viewType==1){  // 中间部分视图
            View view=inflater.inflate(R.layout.item_crowd_funding_bottom,viewGroup,false);
            viewHolder = new CrowdFundingViewHolder(viewType,view);
        }
        return viewHolder;
    }

    /**
     * Holds the views for both layouts. Only the fields for its own view type are filled and the
     * rest stay null, so binding must use the fields that match getItemViewType.
     */
    public class CrowdFundingViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout winningNumbersLayout;
        private ImageView image;
        private Button angryButton;
        private TextView titleText;
        private TextView priceText;
        private TextView timeTitleText;
        private TextView timeText;
        private TextView awardNumberText;
        private TextView infoText;
        private TextView raiseText;
        private TextView yuanText;
        private TextView supportPeopleTitle;
        private TextView peopleNumberText;
        private TextView peopleText;
        private TextView dayNumberText;
        private TextView dayText;

        private LinearLayout topRewardLayout;
        private LinearLayout itemLayout;
        private ImageView bottomImage;
        private ImageView lotteryImage;
        private Button rulesButton;
        private TextView topRewardText;
        private TextView bottomPriceText;
        private TextView supportNumberText;
        private TextView shopTitleCheckBox;
        private TextView pickedUpText;
        private TextView bottomInfoText;
        private TextView openButton;
        public CrowdFundingViewHolder(int type,@NonNull View itemView) {
            super(itemView);
            if(type==0){//头部部分视图
                winningNumbersLayout=(RelativeLayout)itemView.findViewById(R.id.winning_numbers_layout);
                image=(ImageView)itemView.findViewById(R.id.imageview);
                angryButton=(Button)itemView.findViewById(R.id.angry_btn);
                titleText=(TextView)itemView.findViewById(R.id.topit_title);
                priceText=(TextView)itemView.findViewById(R.id.crowd_funding_price_text);
                timeTitleText=(TextView)itemView.findViewById(R.id.time_title_text);
                timeText=(TextView)itemView.findViewById(R.id.time_text);
                awardNumberText=(TextView)itemView.findViewById(R.id.award_number_text);
                infoText=(TextView)itemView.findViewById(R.id.top_info_text);
                raiseText=(TextView)itemView.findViewById(R.id.raise_text);
                yuanText=(TextView)itemView.findViewById(R.id.yuan_text);
                supportPeopleTitle=(TextView)itemView.findViewById(R.id.support_people_num_title);
                peopleNumberText=(TextView)itemView.findViewById(R.id.people_number_text);
                peopleText=(TextView)itemView.findViewById(R.id.people_text);
                timeTitleText=(TextView)itemView.findViewById(R.id.time_title_text);
                dayNumberText=(TextView)itemView.findViewById(R.id.day_number_text);
                dayText=(TextView)itemView.findViewById(R.id.day_text);
                ViewUtils.setSecondaryTypeface(new TextView[]{titleText,timeText, yuanText, raiseText, supportPeopleTitle, peopleText, timeTitleText,dayText,infoText});
                ViewUtils.setPrimaryTypeface(new TextView[]{peopleNumberText,dayNumberText,priceText});
            }else if(type==1){ // 中间部分视图
                topRewardLayout=(LinearLayout)itemView.findViewById(R.id.top_reward_layout);
                itemLayout=(LinearLayout)itemView.findViewById(R.id.item_layout);
                bottomImage=(ImageView)itemView.findViewById(R.id.image_bottom);
                lotteryImage=(ImageView)itemView.findViewById(R.id.lottery_draw_img);
                rulesButton=(Button)itemView.findViewById(R.id.sweepstakes_rules);
                topRewardText=(TextView)itemView.findViewById(R.id.top_reward_text);
                bottomPriceText=(TextView)itemView.findViewById(R.id.croed_funding_price_bottom_text);
                supportNumberText=(TextView)itemView.findViewById(R.id.support_number_text);
                shopTitleCheckBox=(TextView)itemView.findViewById(R.id.shop_title_cb);
                pickedUpText=(TextView)itemView.findViewById(R.id.picked_up_text);
                bottomInfoText=(TextView)itemView.findViewById(R.id.info_text);
                openButton=(TextView)itemView.findViewById(R.id.open_btn);
                ViewUtils.setSecondaryTypeface(new TextView[]{topRewardText,supportNumberText,shopTitleCheckBox,pickedUpText,bottomInfoText,openButton,rulesButton});
                // The price text uses the app's Arial typeface instead of the shared secondary
                // typeface.
                bottomPriceText.setTypeface(App.arialTypeface);
            }
        }
    }
    /**
     * Stores the header and redraws only position 0. Tier rows read headerData's end flag when
     * they bind, so they reflect a change only once they are rebound.
     */
    public void setHeaderData(CrowdFundingData headerData){
        this.headerData = headerData;
        notifyItemChanged(0);
    }
    @Override
    public int getItemCount() {
        // Adds the header to the tier count, so an empty tier list still yields one row.
        return items.size()+headerCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is a tier row.
        if(position==0) {// 第一条记录是头部
            return 0;
        }else{
            return 1;
        }
    }
}
