/*
 * Lists the user's coupons in one of three styles chosen by a status shared by every row, followed
 * by one footer row for load-more progress. Coupon rows and the footer use the same layout, and
 * bind switches between its content part and its footer part. Binding the footer stores its text
 * and icon views in adapter fields so setRefreshing can change them later; the loading flag set
 * there is what canLoadMore reports. updateData either appends a page or replaces the list.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.CouponDetailActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.CouponData;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.ViewUtils;

import java.util.ArrayList;

public class CouponAdapter4 extends BaseRecyclerAdapter<CouponAdapter4.CouponViewHolder,CouponData> {
    private LayoutInflater inflater;
    private Context context;
    private TextView footerText;
    private ImageView footerIcon;
    /**
     * Rows added after the data; it is 1, so the last position is always the footer.
     */
    private int extraCount = 1;
    /**
     * One status for the whole list, stored by updateData before its items are added.
     */
    private int couponStatus;
    private boolean loading = false;
    public CouponAdapter4(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * True only after the footer has been bound while at least one item was present.
     */
    public boolean hasFooter() {
        return null != footerText;
    }

    public boolean canLoadMore() {
        return !loading;
    }

    @Override
    public int getItemCount() {
        return items.size() + extraCount;
    }

    @Override
    public void onBindViewHolder(CouponViewHolder holder, final int position) {
        // With 10 items the count is 11 and position 10 is the footer.
        if (position == getItemCount() - extraCount) {
            // With no items the footer is collapsed and its view references dropped, so
            // setRefreshing and hasFooter then see no footer.
            if (items.size() == 0) {
                footerText = null;
                footerIcon = null;
                holder.contentView.setVisibility(View.GONE);
                holder.moreLayout.setVisibility(View.GONE);
            } else {
                footerText = holder.loadingText;
                footerIcon = holder.loadingIcon;
                holder.contentView.setVisibility(View.GONE);
                holder.moreLayout.setVisibility(View.VISIBLE);
            }
        }else {
            // Both parts are set on every bind because a recycled view may have been the footer.
            holder.moreLayout.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.VISIBLE);
            final CouponData coupon = items.get(position);
            holder.merchantName.setText(coupon.getCoupon_name());
            // Status 0 uses the active colours and hides the right icon; 1 keeps the normal price
            // icon and shows the right-side icon; 2 switches to grey text, the price-off icon and
            // the other badge images. Any other value leaves these views as they were.
            switch (couponStatus) {
                case 0:
                    holder.merchantName.setTextColor(context.getResources().getColor(R.color.black9));
                    holder.yesDueRightIcon.setVisibility(View.GONE);
                    holder.priceText.setTextColor(context.getResources().getColor(R.color.orange3));
                    holder.noDueIcon.setImageResource(R.drawable.img_coupon_no_due);
                    AppUtil.setTextWithDrawable(context, holder.priceText, R.drawable.icon_rmb_price_2, 1,coupon.getCash_amount());
                    break;
                case 1:
                    AppUtil.setTextWithDrawable(context, holder.priceText, R.drawable.icon_rmb_price_2, 1,coupon.getCash_amount());
                    holder.noDueIcon.setImageResource(R.drawable.img_coupon_no_due);
                    holder.yesDueRightIcon.setImageResource(R.drawable.img_coupon_no_due_right);
                    holder.yesDueRightIcon.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    AppUtil.setTextWithDrawable(context, holder.priceText, R.drawable.icon_rmb_price_off_2, 1,coupon.getCash_amount());
                    holder.priceText.setTextColor(context.getResources().getColor(R.color.gray14));
                    holder.merchantName.setTextColor(context.getResources().getColor(R.color.gray14));
                    holder.noDueIcon.setImageResource(R.drawable.img_coupon_yes_due);
                    holder.yesDueRightIcon.setImageResource(R.drawable.img_coupon_yes_due_right);
                    holder.yesDueRightIcon.setVisibility(View.VISIBLE);
                    break;
            }
            holder.couponTime.setText("有效期至：" + coupon.getExpire_date());
            holder.noText.setText(coupon.getCoupon_serial());
            holder.explainText.setText(coupon.getNotes());
            //点击跳转
            holder.couponLayout.setOnClickListener(new View.OnClickListener() {
                // Opens the detail screen for this coupon's id with request code 37, so the result
                // returns to the hosting activity's onActivityResult; the context must be an
                // Activity.
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, CouponDetailActivity.class);
                    intent.putExtra(CouponData.COUPON_ID, coupon.getCoupon_id());
                    ((Activity) context).startActivityForResult(intent, 37);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right,R.anim.no_ani);
                }
            });
        }
    }


    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_my_coupon, parent, false);
        return new CouponViewHolder(itemView);
    }

    /**
     * With fetchMore the page is appended after the current items; otherwise the list is cleared
     * and refilled. The status is stored first so rows bound from now on use it.
     */
    public void updateData(ArrayList<CouponData> couponData, int couponStatus, boolean fetchMore) {
        this.couponStatus = couponStatus;
        if (fetchMore) {
            appendItems(couponData);
        }else {
            clearItems();
            addItems(couponData);
        }
    }
    public void setRefreshing(boolean refreshing) {
        // Does nothing until a footer with items behind it has been bound.
        if (null == footerText) {
            return;
        }
        // true starts the spinning icon and marks loading, so canLoadMore returns false until
        // setRefreshing(false) or stopLoading clears the flag.
        if (refreshing) {
            footerIcon.setImageResource(R.drawable.uploading1);
            footerIcon.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.updating);
            footerIcon.startAnimation(animation);
            footerText.setText("正在刷新...");
            startLoading();
        }else {
            // Stopping the animation and hiding the icon return the footer to its idle load-more
            // prompt.
            footerIcon.clearAnimation();
            footerIcon.setVisibility(View.GONE);
            footerText.setText(R.string.pull_down_load_more);
            stopLoading();
        }
    }
    public void stopLoading() {
        loading = false;
    }

    public void startLoading() {
        loading = true;
    }
    /**
     * Holds both the coupon views and the footer views of the shared layout; which part shows is
     * decided on each bind.
     */
    public class CouponViewHolder extends RecyclerView.ViewHolder{
        private View couponLayout;
        private ImageView noDueIcon;
        private TextView merchantName;
        private TextView explainText;
        private TextView couponTime;
        private RelativeLayout rightLayout;
        private TextView priceText;
        private TextView toReceiveText;
        private RelativeLayout noLayout;
        private TextView receiveBtn;
        private TextView noTag;
        private TextView noText;
        private ImageView yesDueRightIcon;
        private ImageView segmentationIcon;


        private TextView loadingText;
        private final ImageView loadingIcon;
        private final View contentView;
        private final View moreLayout;

        public CouponViewHolder(View itemView) {
            super(itemView);
            couponLayout = itemView.findViewById(R.id.coupon_layout);
            noDueIcon = (ImageView) itemView.findViewById(R.id.img_coupon_no_due);
            merchantName = (TextView) itemView.findViewById(R.id.merchant_name);
            explainText = (TextView) itemView.findViewById(R.id.explain_spot_tv);

            couponTime = (TextView) itemView.findViewById(R.id.coupon_time);
            rightLayout = (RelativeLayout) itemView.findViewById(R.id.layout_right);
            priceText = (TextView) itemView.findViewById(R.id.price_tv);

            toReceiveText = (TextView) itemView.findViewById(R.id.coupon_to_receive_tv);
            noLayout = (RelativeLayout) itemView.findViewById(R.id.no_rl);
            receiveBtn = (TextView) itemView.findViewById(R.id.receive_btn);
            noTag = (TextView) itemView.findViewById(R.id.no_tag);
            noText = (TextView) itemView.findViewById(R.id.no_tv);
            yesDueRightIcon = (ImageView) itemView.findViewById(R.id.img_coupon_yes_due_right);
            segmentationIcon = (ImageView) itemView.findViewById(R.id.img_coupon_segmentation);

            loadingIcon = (ImageView) itemView.findViewById(R.id.loading_icon);
            contentView = itemView.findViewById(R.id.item_content);
            moreLayout = itemView.findViewById(R.id.more_layout);
            loadingText = (TextView) itemView.findViewById(R.id.loading_text);
            // Invisible rather than gone, so they still take up their space in the layout.
            receiveBtn.setVisibility(View.INVISIBLE);
            toReceiveText.setVisibility(View.INVISIBLE);

            ViewUtils.setSecondaryTypeface(new TextView[]{merchantName, explainText, couponTime, priceText, toReceiveText, receiveBtn, noTag, noText, loadingText});
        }
    }
}
