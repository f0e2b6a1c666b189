/*
 * Renders a case page as one list: a header row, one image row per DefData item, and a footer row
 * about the author. Header and footer text, cover, logo and ids come from the hosting
 * CaseDetailActivity rather than from items, so the adapter only works when its Context is that
 * activity. getItemViewType maps positions to the three row types, onCreateViewHolder inflates one
 * layout per type, and the holder looks up only that type's views. onBindViewHolder fills them,
 * shifting item positions down by one to skip the header, and setDetailCount decides whether the
 * header's description shows.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.CaseDetailActivity;
import com.mivara.deyijia.activity.MerchantMainDetailActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.DefData;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.lang.ref.WeakReference;

/**
 * The Context is cast to CaseDetailActivity in every bind and click, and to Activity for the
 * transition, so any other Context fails with ClassCastException once rows are bound or tapped.
 */
public class CaseDetailAdapter extends BaseRecyclerAdapter<CaseDetailAdapter.CaseDetailViewHolder,DefData> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts at 1, which keeps the header description hidden until setDetailCount passes 2 or
     * more.
     */
    private int detailCount = 1;
    /**
     * Side margin in pixels for every image row, read once from a dimension resource in the
     * constructor.
     */
    private int imagePadding = 0;
    public CaseDetailAdapter(Context context){
        inflater = LayoutInflater.from(context);
        this.context = context;
        imagePadding = context.getResources().getDimensionPixelSize(R.dimen.dp_length_9_5);
    }

    /**
     * Counts only the data items, without the header and footer that getItemCount adds.
     */
    public int getDataCount() {
        return items.size();
    }
    @Override
    public void onBindViewHolder(CaseDetailViewHolder holder,final int position) {
        // With three items, positions 0 to 4 give types 0, 1, 1, 1, 2.
        int position1 = getItemViewType(position);
        if (position1 == 0) {
            // A count below 2, including the initial 1 and zero, hides the description; otherwise
            // the activity's description is shown.
            if (detailCount < 2) {
                holder.caseTopText.setVisibility(View.GONE);
            } else {
                holder.caseTopText.setVisibility(View.VISIBLE);
                holder.caseTopText.setText(((CaseDetailActivity) context).getDescription());
            }
            // A null or empty community hides the whole region row rather than showing a blank
            // name.
            String region = ((CaseDetailActivity) context).getCommunity();
            if (!TextUtils.isEmpty(region)) {
                holder.regionLayout.setVisibility(View.VISIBLE);
                holder.regionNameText.setText(region);
            } else {
                holder.regionLayout.setVisibility(View.GONE);
            }
            holder.articleTitle.setText(((CaseDetailActivity) context).getSubject());

            ImageLoader2.displayImage(holder.headImage,((CaseDetailActivity) context).getCover());
            holder.caseDetailWay.setText(((CaseDetailActivity) context).getTagsText());
        } else if (position1 == 1) {
            // Subtracting one skips the header, so adapter position 1 reads items[0].
            DefData data = items.get(position - 1);
            String titleText = data.getTitle();
            // The spacer above the title is hidden along with an empty title so no gap is left.
            if (TextUtils.isEmpty(titleText)) {
                holder.nameText.setVisibility(View.GONE);
                holder.aboveSpace.setVisibility(View.GONE);
            } else {
                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText(titleText);
                holder.aboveSpace.setVisibility(View.VISIBLE);
            }
            String imageUrl = data.getUrl();
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.caseImage.getLayoutParams();
            // A negative result leaves lp.height as the layout or an earlier bind of this recycled
            // view left it; zero or more replaces it.
            int height = AppUtil.getScreenScaledWidth(imageUrl);
            if(height >= 0){
                lp.height = height;
            }
            // Shifting left by one doubles the padding, so the image spans the screen minus both
            // side margins: a 1080 px screen with 20 px padding gives 1040.
            int width = App.screenWidth - (imagePadding << 1);
            lp.width = width;
            // Width plus the two margins adds up to App.screenWidth.
            lp.setMargins(imagePadding, 0, imagePadding, 0);
            // The full screen width, not the reduced image width, is passed as the target size.
            ImageLoader2.displayImage(holder.caseImage, imageUrl, App.screenWidth);
            // The captured bind-time position minus one is the same item index read above, so the
            // photo view opens on the tapped image.
            holder.caseImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((CaseDetailActivity) context).openPhotoView(position - 1);
                }
            });
        } else if (position1 == 2) {
            // getIsCertified must not be null here; only the exact string "1" shows the badge.
            if (((CaseDetailActivity) context).getIsCertified().equals("1")) {
                holder.vipIconText.setVisibility(View.VISIBLE);
            } else {
                holder.vipIconText.setVisibility(View.GONE);
            }
            String logo = ((CaseDetailActivity) context).getLogo();
            // Without a logo, a bundled default image is shown stretched to fill the view.
            if (!TextUtils.isEmpty(logo)) {
                ImageLoader2.displayImage(holder.roundedImage, logo);
            } else {
                holder.roundedImage.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.roundedImage.setImageResource(R.drawable.ic_case_default);
            }
            holder.caseBottomText.setText(((CaseDetailActivity) context).getAuthor());
            holder.introduceText.setText(((CaseDetailActivity) context).getIntro());
            // Tapping the avatar opens the merchant page, except when the admin id is positive and
            // both shop and role ids are zero, where the click does nothing. All three ids must be
            // numeric strings, since Integer.parseInt throws on anything else.
            holder.roundedImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Integer.parseInt(((CaseDetailActivity) context).getAdminId())>0 && Integer.parseInt(((CaseDetailActivity) context).getShopId())==0 && Integer.parseInt(((CaseDetailActivity) context).getRoleId())==0){
                    }else {
                        Intent intent = new Intent(context, MerchantMainDetailActivity.class);
                        // Only roles "3" and "2" add the uid extra (taken from the shop id) and
                        // the roleid extra; any other role starts the merchant page with no
                        // extras.
                        if (((CaseDetailActivity) context).getRoleId().equals("3")){
                            intent.putExtra("uid", ((CaseDetailActivity) context).getShopId());
                            intent.putExtra("roleid", String.valueOf(3));
                        }else if (((CaseDetailActivity) context).getRoleId().equals("2")){
                            intent.putExtra("uid", ((CaseDetailActivity) context).getShopId());
                            intent.putExtra("roleid", String.valueOf(2));
                        }
                        context.startActivity(intent);
                        ((Activity)context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);

                    }
                }
            });
        }
    }

    @Override
    public CaseDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType yields only 0, 1 or 2, so one branch always assigns the holder; any
        // other type would return null.
        CaseDetailViewHolder holder = null;
        if (viewType == 0) {
            View itemView = inflater.inflate(R.layout.case_detail_top_item, parent, false);
            holder = new CaseDetailViewHolder(context,viewType,itemView);
        } else if (viewType == 1) {
            View itemView = inflater.inflate(R.layout.case_detail_normal_item, parent, false);
            holder = new CaseDetailViewHolder(context,viewType,itemView);
        } else if (viewType == 2) {
            View itemView = inflater.inflate(R.layout.case_detail_bottom_item, parent, false);
            holder = new CaseDetailViewHolder(context,viewType,itemView);
        }
        return holder;
    }

    /**
     * Takes effect only when the header is next bound, since no refresh is triggered here.
     */
    public void setDetailCount(int detailCount) {
        this.detailCount = detailCount;
    }

    @Override
    public int getItemCount() {
        // Two extra positions for the header and footer; with no items the list still shows both,
        // at positions 0 and 1.
        return items.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        // The count is at least 2, so the last position never coincides with the header.
        if (position == getItemCount() -1) {
            return 2;
        }
        return 1;
    }
    /**
     * One holder class serves all three row types; only the fields for its own viewType are set
     * and the rest stay null, so bind must use the matching type.
     */
    static class CaseDetailViewHolder extends RecyclerView.ViewHolder{
        private ImageView headImage;
        private TextView caseTopText;
        private TextView articleTitle;
        private TextView regionTitleText;
        private TextView regionNameText;
        private View regionLayout;
        private TextView caseDetailWay;
        private RoundedImageView roundedImage;
        private TextView caseBottomText;
        private TextView introduceText;
        private TextView vipIconText;

        private ImageView caseImage;
        private TextView nameText;
        private View belowSpace;
        private View aboveSpace;
        private WeakReference<ImageView> caseImageRef;

        public CaseDetailViewHolder(Context context, int viewType, View itemView) {
            super(itemView);
            if (viewType == 0) {
                regionLayout = itemView.findViewById(R.id.region_ll);
                headImage = (ImageView) itemView.findViewById(R.id.head_img);
                caseTopText = (TextView) itemView.findViewById(R.id.case_top_tv);
                articleTitle = (TextView)itemView.findViewById(R.id.article_title);
                regionTitleText = (TextView) itemView.findViewById(R.id.region_title_text);
                regionNameText = (TextView) itemView.findViewById(R.id.region_name_text);
                caseDetailWay = (TextView) itemView.findViewById(R.id.case_detail_way);
                ViewUtils.setSecondaryTypeface(new TextView[]{articleTitle, regionTitleText, regionNameText, caseTopText, caseDetailWay});
            } else if (viewType == 1) {
                // The image view is held through the weak reference and also directly in
                // caseImage; bind uses the direct field.
                caseImageRef = new WeakReference<ImageView>((ImageView) itemView.findViewById(R.id.case_image));
                caseImage = caseImageRef.get();
                nameText = (TextView) itemView.findViewById(R.id.name_text);
                belowSpace = itemView.findViewById(R.id.below_space);
                aboveSpace = itemView.findViewById(R.id.above_space);
                // The lower spacer always shows on image rows; only the upper one varies with the
                // title.
                belowSpace.setVisibility(View.VISIBLE);
                nameText.setTypeface(App.fallbackTypeface);
            } else if (viewType == 2) {
                roundedImage = (RoundedImageView) itemView.findViewById(R.id.roundedImage);
                caseBottomText = (TextView) itemView.findViewById(R.id.case_bottom_tv);
                introduceText = (TextView) itemView.findViewById(R.id.introduce_text);
                vipIconText = (TextView) itemView.findViewById(R.id.merchant_vip_icon_text);
                ViewUtils.setSecondaryTypeface(new TextView[]{caseBottomText, vipIconText, introduceText});
            }
        }
    }
}
