/*
 * Binds a list of contractor and designer entries into RecyclerView rows, plus one trailing footer
 * row that shows a load-more or no-more area. getItemCount adds the footer to the item count, and
 * onBindViewHolder tells the footer apart by its position, so the two must change together if the
 * footer count changes. When the footer is bound while the list has items, its loading image and
 * text are kept in fields, which setRefreshing later animates and relabels. canRefresh reports
 * whether a refresh started through setRefreshing is still running. Tapping an entry opens
 * MerchantMainDetailActivity and raises the row's view count locally.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.MerchantMainDetailActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.ConstructionData;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;

public class ContractorAdapter extends BaseRecyclerAdapter<ContractorAdapter.ContractorViewHolder, ConstructionData> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Number of extra rows after the items. Both getItemCount and the footer position test in
     * onBindViewHolder read it.
     */
    private int footerCount = 1;
    /**
     * Views of the footer holder most recently bound while the list had items. They are null
     * before that and after the footer is bound with an empty list, and setRefreshing does nothing
     * while footerText is null.
     */
    private TextView footerText;
    private ImageView footerImage;
    /**
     * True between setRefreshing(true) and setRefreshing(false). canRefresh returns its negation,
     * so callers can avoid starting a second load.
     */
    private boolean refreshing = false;

    /**
     * True only once a footer has been bound while the list had items.
     */
    public boolean hasFooter() {
        return footerText != null;
    }

    public boolean canRefresh() {
        return !refreshing;
    }

    public ContractorAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(ContractorViewHolder holder, final int position) {
        // The footer is the last position. With 10 items getItemCount is 11, so position 10 is the
        // footer and every lower position maps straight to the same index in items.
        if (position == getItemCount() - footerCount) {
            // With no items the footer row is blanked by hiding both areas. The stored footer
            // views are dropped, so setRefreshing cannot touch a holder that is about to be
            // reused.
            if (items.size() == 0) {
                footerText = null;
                footerImage = null;
                holder.peripheryLayout.setVisibility(View.GONE);
                holder.noMoreLayout.setVisibility(View.GONE);
            } else {
                // Keeps this holder's footer views for setRefreshing and shows only the no-more
                // area.
                footerText = holder.footerText;
                footerImage = holder.loadingImage;
                holder.peripheryLayout.setVisibility(View.GONE);
                holder.noMoreLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Both areas are set on every bind because item rows and the footer share one layout,
            // and holders are reused between them.
            holder.noMoreLayout.setVisibility(View.GONE);
            holder.peripheryLayout.setVisibility(View.VISIBLE);
            final ConstructionData item = getItems().get(position);
            String logo = item.getLogo();
            ImageLoader2.displayImage(holder.image, logo);
            // Each badge shows only when its field is exactly "1"; null or any other value hides
            // it. The else branches reset holders that are reused.
            if (item.getOnline_pay() != null && item.getOnline_pay().equals("1")) {
                holder.payTag.setVisibility(View.VISIBLE);
            } else {
                holder.payTag.setVisibility(View.GONE);
            }
            if (item.getIs_recommend() != null && item.getIs_recommend().equals("1")) {
                holder.recommendTag.setVisibility(View.VISIBLE);
            } else {
                holder.recommendTag.setVisibility(View.GONE);
            }
            if (item.getIs_welfare() != null && item.getIs_welfare().equals("1")) {
                holder.welfareTag.setVisibility(View.VISIBLE);
            } else {
                holder.welfareTag.setVisibility(View.GONE);
            }
            holder.nameText.setText(item.getCompany_name());
            holder.followNumText.setText(item.getViews() + "次");
            // Role id "3" rows show a signed-price label, an order count and a min-max price. Role
            // id "2" rows show a design fee, a case count and the server's price range text.
            if (item.getRoleid().equals(String.valueOf(3))) {
                holder.typeText.setText("签单价");
                holder.signNumTag.setText("设计数:");
                holder.signNumText.setText(item.getOrder_nums() + "单");
                // 没数据的时候就显示暂无
                if (TextUtils.isEmpty(item.getMin_deploy_display_price())
                        || TextUtils.isEmpty(item.getMax_deploy_display_price())
                        || Integer.parseInt(item.getMax_deploy_display_price()) <= 0) {
                    // Reached when either bound is empty, or when the maximum parses to zero or
                    // less, such as max "0". With min "3" and max "8" the else branch shows "3-8"
                    // with the yuan label.
                    holder.priceRmbText.setText("暂无");
                    holder.yuanText.setVisibility(View.GONE);
                    holder.qiText.setVisibility(View.GONE);
                } else {
                    holder.priceRmbText.setText(item.getMin_deploy_display_price() + "-" + item.getMax_deploy_display_price());
                    holder.yuanText.setVisibility(View.VISIBLE);
                    holder.qiText.setVisibility(View.GONE);
                }
            } else if (item.getRoleid().equals(String.valueOf(2))) {
                holder.typeText.setText("设计费");
                holder.signNumTag.setText("案例数:");
                holder.signNumText.setText(item.getAlbumcase_nums() + "单");
                // An empty or null price range falls back to "暂无". The yuan and qi labels stay
                // hidden for this role.
                if (!TextUtils.isEmpty(item.getPrice_range())) {
                    holder.priceRmbText.setText(item.getPrice_range());
                } else {
                    holder.priceRmbText.setText("暂无");
                }
                holder.yuanText.setVisibility(View.GONE);
                holder.qiText.setVisibility(View.GONE);
            }
            // The listener captures the item and position of this bind. notifyItemChanged at the
            // end rebinds the row so the raised count appears.
            holder.peripheryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MerchantMainDetailActivity.class);
                    // Only role ids "3" and "2" put uid and roleid into the intent; any other role
                    // opens the screen without them.
                    if (item.getRoleid().equals("3")) {
                        intent.putExtra("uid", item.getUid());
                        intent.putExtra("roleid", String.valueOf(3));
                    } else if (item.getRoleid().equals("2")) {
                        intent.putExtra("uid", item.getUid());
                        intent.putExtra("roleid", String.valueOf(2));
                    }
                    // Raises the locally stored view count before opening the detail screen, so
                    // "41" becomes "42". The value must parse as an integer.
                    getItems().get(position).setViews(String.valueOf(Integer.valueOf(item.getViews()) + 1));
                    // The activity is started from the adapter's context, and the next line casts
                    // that context to Activity for the slide-in transition, so the adapter must be
                    // built with an Activity context.
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    notifyItemChanged(position);
                }
            });
        }
    }

    @Override
    public ContractorAdapter.ContractorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Items and the footer inflate the same layout. onBindViewHolder switches between its item
        // area and its footer area by visibility.
        View view = inflater.inflate(R.layout.item_contractor_designer, parent, false);
        ContractorViewHolder contractorViewHolder = new ContractorViewHolder(view, viewType);
        return contractorViewHolder;
    }


    /**
     * Acts only after a footer has been bound while the list had items. True shows the spinning
     * loading image and a refreshing label and marks a refresh as running. False stops and hides
     * the image, restores the load-more label and clears the flag.
     */
    public void setRefreshing(boolean isRefreshing) {
        if (footerText != null) {
            if (isRefreshing) {
                footerImage.setImageResource(R.drawable.uploading1);
                footerImage.setVisibility(View.VISIBLE);
                Animation mAnim = AnimationUtils.loadAnimation(context, R.anim.updating);
                footerImage.startAnimation(mAnim);
                footerText.setText("正在刷新...");
                startRefreshing();
            } else {
                footerImage.clearAnimation();
                footerImage.setVisibility(View.GONE);
                footerText.setText(R.string.pull_down_load_more);
                stopRefreshing();
            }
        }
    }

    public void stopRefreshing() {
        refreshing = false;
    }

    public void startRefreshing() {
        refreshing = true;
    }

    @Override
    public int getItemCount() {
        return items.size() + footerCount;
    }


    /**
     * Looks up every item view and footer view of the shared layout, whatever the type argument.
     * It applies the app's secondary typeface to the labels and the Arial typeface to the price.
     */
    public class ContractorViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout imageLayout;
        private ImageView image;
        private LinearLayout topLayout;
        private TextView nameText;
        private TextView signNumTag;
        private TextView signNumText;
        private TextView followNumText;
        private TextView beFollowedText;
        private TextView typeText;
        private TextView priceRmbText;
        private TextView yuanText;
        private TextView qiText;
        private TextView payTag;
        private TextView welfareTag;
        private TextView recommendTag;
        private View caseLiveLayout;
        private ImageView loadingImage;
        private View peripheryLayout;
        private View noMoreLayout;
        private TextView footerText;

        public ContractorViewHolder(View itemView, int type) {
            super(itemView);
            imageLayout = (LinearLayout) itemView.findViewById(R.id.image_layout);
            image = (ImageView) itemView.findViewById(R.id.image);
            topLayout = (LinearLayout) itemView.findViewById(R.id.top_layout);
            nameText = (TextView) itemView.findViewById(R.id.name_text);
            signNumTag = (TextView) itemView.findViewById(R.id.sign_num_tag);
            signNumText = (TextView) itemView.findViewById(R.id.sign_num_text);
            followNumText = (TextView) itemView.findViewById(R.id.follow_num_text);
            beFollowedText = (TextView) itemView.findViewById(R.id.be_followed);
            typeText = (TextView) itemView.findViewById(R.id.type_text);
            priceRmbText = (TextView) itemView.findViewById(R.id.price_rmb_text);
            yuanText = (TextView) itemView.findViewById(R.id.yuan);
            qiText = (TextView) itemView.findViewById(R.id.qi);
            payTag = (TextView) itemView.findViewById(R.id.text1);
            welfareTag = (TextView) itemView.findViewById(R.id.text2);
            recommendTag = (TextView) itemView.findViewById(R.id.text3);
            caseLiveLayout = itemView.findViewById(R.id.case_live_rl);
            loadingImage = (ImageView) itemView.findViewById(R.id.load_more_image);
            peripheryLayout = itemView.findViewById(R.id.periphery_layout);
            noMoreLayout = itemView.findViewById(R.id.case_live_no_ll);
            footerText = (TextView) itemView.findViewById(R.id.case_live_no_tv);
            ViewUtils.setSecondaryTypeface(footerText, nameText, signNumTag, signNumText, followNumText, beFollowedText, typeText, qiText, yuanText,
                    payTag, welfareTag, recommendTag
            );
            priceRmbText.setTypeface(App.arialTypeface);
        }
    }
}
