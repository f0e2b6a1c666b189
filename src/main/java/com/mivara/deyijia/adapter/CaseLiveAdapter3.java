/*
 * Shows a list of company live cases in a RecyclerView, followed by one extra load-more footer
 * row, and opens a detail or merchant screen when part of a row is tapped. getItemCount adds one
 * row past the items, and onBindViewHolder treats that last position as the footer, storing its
 * text and spinner views in adapter fields. setFooterLoading then drives those stored views, so it
 * has an effect only after a footer row has been bound. Every row uses the same layout,
 * item_case_normal, and visibility decides whether the content part or the footer part shows.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.CaseLiveDetailActivity;
import com.mivara.deyijia.activity.MerchantMainDetailActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.MerchatDetailData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.CenteredImageSpan;

import java.lang.ref.WeakReference;

public class CaseLiveAdapter3 extends BaseRecyclerAdapter<CaseLiveAdapter3.CaseLiveViewHolder, MerchatDetailData.CompanyLiveCase> {

    /**
     * Used for inflation, resources and starting activities; both click handlers cast it to
     * Activity, so it must be an Activity.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Created once and set on the title of every digest case, so all rows share this one span
     * instance.
     */
    private CenteredImageSpan essenceSpan;
    /**
     * Views of the most recently bound footer row; they stay null until a footer has been bound at
     * least once.
     */
    private TextView footerText;
    private ImageView footerIcon;

    public CaseLiveAdapter3(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        essenceSpan = new CenteredImageSpan(context, R.drawable.icon_case_essence, 1);
    }

    /**
     * True once a footer row has been bound, since only that step assigns footerText.
     */
    public boolean hasFooter() {
        return footerText != null;
    }

    @Override
    public void onBindViewHolder(CaseLiveViewHolder holder, int position) {
        // With no items getItemCount is 1 and nothing is bound, so the single row keeps its
        // inflated state and footerText stays null.
        if (items.size() > 0) {
            // Example: 3 items give 4 rows; position 3 is the footer and positions 0 to 2 map
            // straight to items 0 to 2.
            if (position == getItemCount() - 1) {
                // 最后一项为加载更多的footer
                footerText = holder.footerText;
                footerIcon = holder.footerIcon;
                holder.footerText.setVisibility(View.VISIBLE);
                holder.itemContent.setVisibility(View.GONE);
            } else {
                holder.itemContent.setVisibility(View.VISIBLE);
                holder.footerText.setVisibility(View.GONE);
                // 绑定正常数据
                final MerchatDetailData.CompanyLiveCase result = items.get(position);
                // A top flag of "1" shows the stick icon; any other value hides it, which also
                // clears the icon left on a recycled holder.
                if (result.getIs_top().equals("1")) {
                    holder.essenceImage.setBackgroundResource(R.drawable.icon_case_stick);
                    holder.essenceImage.setVisibility(View.VISIBLE);
                } else {
                    holder.essenceImage.setVisibility(View.GONE);
                }
                SpannableString titleSpan = new SpannableString(result.getLongTitle());
                // The essence image covers only the range from length - 1 to length, so it
                // replaces the title's last character rather than being added after it.
                if (result.getIs_digest().equals("1")) {
                    titleSpan.setSpan(essenceSpan, titleSpan.length() - 1, titleSpan.length(),
                            SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    holder.titleText.setCompoundDrawables(null, null, null, null);
                }
                holder.titleText.setText(titleSpan);
                holder.styleText.setText(result.getStyle_text());
                String coverImage = result.getCover_img();
                // The cover height is reset to the fixed max-height dimension on each bind by
                // changing the layout params object in place.
                RelativeLayout.LayoutParams iconLp = (RelativeLayout.LayoutParams) holder.coverImage.getLayoutParams();
                int maxHeight = context.getResources().getDimensionPixelSize(R.dimen.live_case_max_height);
                iconLp.height = maxHeight;
                holder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // A null or empty cover URL shows the bundled background instead of loading an
                // image.
                if (TextUtils.isEmpty(coverImage)) {
                    holder.coverImage.setImageResource(R.drawable.live_case_detail_top_bg);
                } else {
                    ImageLoader2.displayImage(holder.coverImage, coverImage, App.screenWidth);
                }
                String avatarUrl = result.getLogo();
                ImageLoader2.displayImage(holder.logoImage, avatarUrl);
                holder.priceText.setText(result.getDisplay_price());
                holder.wayText.setText(result.getService_type());
                holder.spaceText.setText(result.getHouse_type_text());
                // Listeners are created again on each bind and capture this row's result, so a
                // recycled holder opens the case it now shows.
                holder.itemContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any CaseLiveDetailActivity that ActivityStack reports is finished first,
                        // then a new one starts with the case passed as the "CompanyLiveCase_data"
                        // extra.
                        if (ActivityStack.getInstance().containsActivity(CaseLiveDetailActivity.class)) {
                            ActivityStack.getInstance().finishActivitiesByClass(CaseLiveDetailActivity.class);
                        }
                        Intent intent = new Intent(context, CaseLiveDetailActivity.class);
                        intent.putExtra("CompanyLiveCase_data", result);
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                });
                holder.logoImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The merchant page opens only when ActivityStack reports no
                        // MerchantMainDetailActivity; otherwise the tap does nothing.
                        if (!ActivityStack.getInstance().containsActivity(MerchantMainDetailActivity.class)) {
                            Intent intent = new Intent(context, MerchantMainDetailActivity.class);
                            intent.putExtra("uid", result.getSuid());
                            intent.putExtra("roleid", result.getSroleid());
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                        }
                    }
                });
            }
        }
    }

    @Override
    public CaseLiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Content rows and the footer use the same layout, so viewType is ignored here.
        View view = inflater.inflate(R.layout.item_case_normal, parent, false);
        return new CaseLiveViewHolder(context, view);
    }

    /**
     * Does nothing until a footer has been bound. true shows the spinner with the updating
     * animation and the refreshing text; false stops the animation, hides the spinner and restores
     * the pull-down text.
     */
    public void setFooterLoading(boolean isLoading) {
        if (footerText != null) {
            if (isLoading) {
                footerIcon.setVisibility(View.VISIBLE);
                Animation loadingAnim = AnimationUtils.loadAnimation(context, R.anim.updating);
                footerIcon.startAnimation(loadingAnim);
                footerText.setText("正在刷新...");
            } else {
                footerIcon.clearAnimation();
                footerIcon.setVisibility(View.GONE);
                footerText.setText(R.string.pull_down_load_more);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One more than the item count for the footer, including when the list is empty.
        return items.size() + 1;
    }

    /**
     * Looks up the row views and applies a fixed layout once per holder, so nothing here changes
     * between binds.
     */
    public static class CaseLiveViewHolder extends RecyclerView.ViewHolder {

        private final Context context;
        private final WeakReference<ImageView> caseIconRef;
        private View itemContent;
        private ImageView coverImage;
        private ImageView logoImage;
        private ImageView essenceImage;
        private TextView styleText;
        private TextView titleText;
        private TextView priceText;
        private TextView wayText;
        private TextView spaceText;
        private TextView areaText;
        private TextView colorText;
        private TextView footerText;
        private ImageView footerIcon;
        private ImageView placeholderImage;
        private View placeholderView;
        private LinearLayout merchantIconLayout;

        public CaseLiveViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            styleText = (TextView) itemView.findViewById(R.id.case_style);
            titleText = (TextView) itemView.findViewById(R.id.case_title);
            priceText = (TextView) itemView.findViewById(R.id.case_price);
            wayText = (TextView) itemView.findViewById(R.id.case_way);
            spaceText = (TextView) itemView.findViewById(R.id.case_space);
            areaText = (TextView) itemView.findViewById(R.id.case_area);
            colorText = (TextView) itemView.findViewById(R.id.case_color);

            footerText = (TextView) itemView.findViewById(R.id.list_footer_text);
            footerIcon = (ImageView) itemView.findViewById(R.id.list_footer_spinner);
            merchantIconLayout = (LinearLayout) itemView.findViewById(R.id.merchant_icon_ll);

            ViewUtils.setSecondaryTypeface(new TextView[]{priceText, wayText, spaceText, titleText, footerText, colorText});
            ViewUtils.setPrimaryTypeface(new TextView[]{areaText, styleText});

            // The cover image is reached through this weak reference, but coverImage below also
            // keeps it directly.
            caseIconRef = new WeakReference<>((ImageView) itemView.findViewById(R.id.case_icon));

            coverImage = caseIconRef.get();
            logoImage = (ImageView) itemView.findViewById(R.id.case_image);
            essenceImage = (ImageView) itemView.findViewById(R.id.case_details_essence_image);
            itemContent = itemView.findViewById(R.id.item_content);
            // Fixed visibility for this list: price and merchant icon shown, area hidden, with the
            // price and area divider lines set to match.
            priceText.setVisibility(View.VISIBLE);
            merchantIconLayout.setVisibility(View.VISIBLE);
            areaText.setVisibility(View.GONE);
            itemView.findViewById(R.id.case_price_line).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.case_area_line).setVisibility(View.GONE);
            // The style text is aligned to the left edge of the cover image view and offset by the
            // case_margin_left dimension.
            RelativeLayout.LayoutParams styleLp = (RelativeLayout.LayoutParams) styleText.getLayoutParams();
            styleLp.addRule(RelativeLayout.ALIGN_LEFT, R.id.case_icon);
            int startPadding = context.getResources().getDimensionPixelSize(R.dimen.case_margin_left);
            styleLp.setMargins(startPadding, 0, 0, 0);
            styleText.setLayoutParams(styleLp);
        }
    }
}
