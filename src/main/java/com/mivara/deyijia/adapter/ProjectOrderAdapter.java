/*
 * Shows a user's design and construction orders as cards, followed by one footer row that reuses
 * the same item layout. A card hides the footer section. The last row hides the card and, when
 * there are orders, stores its loading text and icon in fields so setRefreshing can drive them
 * later. Each card maps the order type and progress to labels and a status badge, shows up to
 * three progress photos, and links to the live case, the bill and a new-post screen. The
 * refreshing flag changes only through setRefreshing, beginRefresh and finishRefresh.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.CaseLiveDetailActivity;
import com.mivara.deyijia.activity.IssueTopicActivity;
import com.mivara.deyijia.activity.MyBillActivity;
import com.mivara.deyijia.activity.PhotoViewActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.ProjectData;
import com.mivara.deyijia.data.out.DataIssue;
import com.mivara.deyijia.data.out.DataPhotoView;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;

import java.util.ArrayList;

public class ProjectOrderAdapter extends BaseRecyclerAdapter<ProjectOrderAdapter.ViewHolder, ProjectData> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * footerCount is the number of extra rows after the orders; it is added in getItemCount and
     * used to locate the footer position.
     */
    private int footerCount = 1;
    /**
     * These point into the holder last bound as the footer. They are null until that happens and
     * are reset to null when the footer is bound with no orders, which also turns setRefreshing
     * into a no-op.
     */
    private TextView footerText;
    private ImageView footerIcon;
    private boolean refreshing = false;

    private int mTeamWorkImageTempWidth = 0;
    private int mTeamWorkImageTempHeight = 0;
    private int mTeamWorkImageLiftRightMargin = 0;

    public ProjectOrderAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        mTeamWorkImageLiftRightMargin = context.getResources().getDimensionPixelSize(R.dimen.item_order_paddingLR);
        mTeamWorkImageTempHeight = context.getResources().getDimensionPixelSize(R.dimen.item_order_image_height);
        // The formula reserves four margins across the row, two of which are the right margins set
        // on the first two thumbnails. With a 1080px screen and a 30px margin, (1080 - 120) / 3 =
        // 320px per image; integer division drops any remainder.
        int temp_width_n = App.screenWidth - mTeamWorkImageLiftRightMargin * 4;
        mTeamWorkImageTempWidth = temp_width_n / 3;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves every row, so the footer and a card differ only in which sections
        // onBindViewHolder makes visible.
        final View view = inflater.inflate(R.layout.item_order, parent, false);
        return new ViewHolder(view);
    }

    /**
     * True only after the footer row has been bound while orders exist.
     */
    public boolean hasFooter() {
        return (footerText != null);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // With footerCount 1 the footer is the last row: for 4 orders getItemCount is 5, and
        // position 4 is the footer.
        if (position == getItemCount() - footerCount) {
            // With no orders, the footer shows nothing and drops its view references, so a later
            // setRefreshing call returns at once.
            if (items.size() == 0) {
                footerText = null;
                footerIcon = null;
                holder.outermostLayout.setVisibility(View.GONE);
                holder.caseLiveEmptyLayout.setVisibility(View.GONE);
            } else {
                footerText = holder.footerText;
                footerIcon = holder.footerIcon;
                holder.outermostLayout.setVisibility(View.GONE);
                holder.caseLiveEmptyLayout.setVisibility(View.VISIBLE);
            }
        } else {
            holder.caseLiveEmptyLayout.setVisibility(View.GONE);
            holder.outermostLayout.setVisibility(View.VISIBLE);

            final ProjectData data = getItems().get(position);
            String type = data.getOrder_type();
            // Order types other than "3" and "2" set no icon or tag text, so the row keeps
            // whatever those views already show.
            if (type.equals("3")) {//施工合同
                holder.progressIcon.setImageResource(R.drawable.ic_dep);
                holder.tagText.setText("您的施工合同");
                holder.imageTagText.setText("装修直播");
            } else if (type.equals("2")) {//设计合同
                holder.progressIcon.setImageResource(R.drawable.ic_des);
                holder.tagText.setText("您的设计合同");
                holder.imageTagText.setText("设计直播");
            }
            holder.orderNumberText.setText(data.getOrder_uniqid());
            String order_status = data.getStatus();
            // A construction order at progress 5, or a design order at progress 4, gets the
            // finished badge whatever its status. Otherwise status "1" gets the yellow running
            // badge and any other value gets the gray paused badge.
            if ((type.equals("3") && data.getProgress_id().equals("5")) || (type.equals("2") && data.getProgress_id().equals("4"))) {//已完成
                holder.statusText.setText("已完成");
                holder.statusText.setTextColor(Color.WHITE);
                holder.statusText.setBackgroundResource(R.drawable.shape_yellow_bg);
            } else {
                if (order_status.equals("1")) {//进行中
                    holder.statusText.setText("进行中");
                    holder.statusText.setTextColor(Color.WHITE);
                    holder.statusText.setBackgroundResource(R.drawable.shape_yellow_bg);
                } else {//暂停
                    holder.statusText.setText("已暂停");
                    holder.statusText.setTextColor(context.getResources().getColor(R.color.gray16));
                    holder.statusText.setBackgroundResource(R.drawable.shape_gray_bg);
                }
            }
            // The creation time is written only when DateUtils accepts it; otherwise timeText
            // keeps its previous content.
            if (!DateUtils.isEmptyOrInvalidDateTime(data.getCreate_time())) {
                holder.timeText.setText(data.getCreate_time());
            }

            final ArrayList<String> images = data.getImages();
            if (images != null && images.size() != 0) {
                holder.caseLiveLayout.setVisibility(View.VISIBLE);
                // The container is cleared first because a recycled holder still holds the
                // previous order's thumbnails.
                holder.imageContainer.removeAllViews();
                // At most three thumbnails are shown, however many images exist. Only the first
                // two get a right margin, so the third sits flush.
                for (int i = 0; i < images.size() && i < 3; i++) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mTeamWorkImageTempWidth, mTeamWorkImageTempHeight);
                    ImageView iv = (ImageView) inflater.inflate(R.layout.trends_list_image_item, null);
                    if (i != 2) {
                        lp.setMargins(0, 0, mTeamWorkImageLiftRightMargin, 0);
                    }
                    holder.imageContainer.addView(iv, lp);
                    ImageLoader2.displayImage(iv, images.get(i));

                    // imageIndex copies the loop counter into a final local. This lets the
                    // listener open the viewer at the tapped image, and the viewer receives the
                    // full image list, not just the three shown.
                    final int imageIndex = i;
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PhotoViewActivity.class);
                            DataPhotoView photoViewData = new DataPhotoView();
                            photoViewData.setImageLists(images);
                            photoViewData.setPosition(imageIndex);
                            photoViewData.setIsHide(true);
                            intent.putExtra("DataPhotoViewDatas", photoViewData);
                            context.startActivity(intent);
                        }
                    });
                }
            } else {
                holder.caseLiveLayout.setVisibility(View.GONE);
            }

            //进入直播
            holder.outermostLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each navigation handler does nothing when its target activity is already on
                    // the stack, so double taps do not open duplicate screens.
                    if (!ActivityStack.getInstance().containsActivity(CaseLiveDetailActivity.class)) {
                        Intent intent = new Intent(context, CaseLiveDetailActivity.class);
                        intent.putExtra("CompanyLiveCase_order_id", data.getOrder_uniqid());
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                }
            });

            //我的账单
            holder.billLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!ActivityStack.getInstance().containsActivity(MyBillActivity.class)) {
                        Intent intent = new Intent(context, MyBillActivity.class);
                        intent.putExtra("order_uniqid", data.getOrder_uniqid());
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                }
            });

            //发布动态
            holder.trendsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!ActivityStack.getInstance().containsActivity(IssueTopicActivity.class)) {
                        Intent intent = new Intent(context, IssueTopicActivity.class);
                        // The post screen is started for result with request code 8, so its result
                        // reaches the hosting Activity's onActivityResult. The order id, progress
                        // name, progress id and type travel in a DataIssue.
                        intent.putExtra("issue_type", DataIssue.newBill("my_bill_type", data.getOrder_uniqid(), data.getProgress_name(), data.getProgress_id(), type));
                        ((Activity) context).startActivityForResult(intent, 8);
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The footer row is counted even with no orders, so the list never reports zero items.
        return items.size() + footerCount;
    }

    /**
     * Does nothing until a footer with orders has been bound. Starting shows the spinning icon and
     * the refreshing label, then sets the flag; stopping clears the animation, restores the
     * load-more text and clears the flag.
     */
    public void setRefreshing(boolean refresh) {
        if (footerText == null)
            return;
        if (refresh) {
            footerIcon.setImageResource(R.drawable.uploading1);
            footerIcon.setVisibility(View.VISIBLE);
            Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.updating);
            footerIcon.startAnimation(operatingAnim);
            footerText.setText("正在刷新...");
            beginRefresh();
        } else {
            footerIcon.clearAnimation();
            footerIcon.setVisibility(View.GONE);
            footerText.setText(R.string.pull_down_load_more);
            finishRefresh();
        }
    }

    public void finishRefresh() {
        refreshing = false;
    }

    public void beginRefresh() {
        refreshing = true;
    }

    public boolean isNotRefreshing() {
        return !refreshing;
    }


    /**
     * The same holder backs cards and the footer, since every view ID comes from the one
     * item_order layout; fonts are assigned once here rather than per bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView progressIcon;
        private LinearLayout imageContainer;
        private TextView tagText;
        private TextView orderNumberText;
        private TextView statusText;
        private TextView timeText;
        private TextView imageTagText;
        private TextView moreImagesText;
        private TextView billButtonText;
        private TextView trendsButtonText;


        private ImageView unusedIcon;
        private final View caseLiveLayout;
        private final ImageView footerIcon;
        private final View outermostLayout;
        private final View caseLiveEmptyLayout;
        private TextView footerText;

        private View billLayout;
        private View trendsLayout;

        public ViewHolder(View v) {
            super(v);
            progressIcon = (ImageView) v.findViewById(R.id.progress_icon);
            imageContainer = (LinearLayout) v.findViewById(R.id.img_content);
            tagText = (TextView) v.findViewById(R.id.order_tag);
            orderNumberText = (TextView) v.findViewById(R.id.order_number);
            statusText = (TextView) v.findViewById(R.id.order_status);
            timeText = (TextView) v.findViewById(R.id.time_tag);
            imageTagText = (TextView) v.findViewById(R.id.img_tag);
            moreImagesText = (TextView) v.findViewById(R.id.img_more);
            billButtonText = (TextView) v.findViewById(R.id.go_to_bill);
            trendsButtonText = (TextView) v.findViewById(R.id.go_to_send_trends);
            billLayout = v.findViewById(R.id.go_to_bill_ll);
            trendsLayout = v.findViewById(R.id.go_to_send_trends_ll);
            caseLiveLayout = v.findViewById(R.id.case_live_rl);
            footerIcon = (ImageView) v.findViewById(R.id.loading_icon);
            outermostLayout = v.findViewById(R.id.outermost_layout);
            caseLiveEmptyLayout = v.findViewById(R.id.case_live_no_ll);
            footerText = (TextView) v.findViewById(R.id.abc_loading);
            ViewUtils.setSecondaryTypeface(new TextView[]{
                    tagText, statusText, timeText, imageTagText, moreImagesText, billButtonText, trendsButtonText, footerText});
            orderNumberText.setTypeface(App.arialTypeface);
        }
    }

}
