/*
 * Shows a featured case as one header row followed by one row for each content block. The header
 * is filled from the LocalityCaseData passed to setLocalityData, and the block rows come from the
 * base adapter's items list, shifted by one because position 0 is the header. Tapping a block
 * image opens a photo viewer over the case's block_imgs at that block's index. Tapping the
 * designer logo opens the merchant detail screen, unless that screen is already in the activity
 * stack.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.MerchantMainDetailActivity;
import com.mivara.deyijia.activity.PhotoViewActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.LocalityCaseData;
import com.mivara.deyijia.data.out.DataPhotoView;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.widget.ExpandTextView;
import com.mivara.deyijia.widget.ShapeTextView;
import com.mivara.deyijia.widget.MessageToast;
import com.makeramen.roundedimageview.RoundedImageView;

public class HandpickAdapter extends BaseRecyclerAdapter<HandpickAdapter.HandpickViewHolder, LocalityCaseData.BlockData.BlockContent> {
    // data start
    private LocalityCaseData localityData;
    // data end

    private Context context;

    private LayoutInflater inflater;
    /**
     * 10 dp in pixels, taken off each side of a block image's width.
     */
    private int padding;

    public HandpickAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        padding = AppUtil.dipToPx(context, 10.0F);
    }

    @Override
    public HandpickViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view stays null for any other type, but getItemViewType only ever returns 0 or 1.
        View view = null;
        if (viewType == 0) {
            view = inflater.inflate(R.layout.item_handpick_top, parent, false);
        } else if (viewType == 1) {
            view = inflater.inflate(R.layout.item_handpick_bottom, parent, false);
        }
        return new HandpickViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(HandpickViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            // While localityData is null, the header views keep whatever they showed before.
            if (null != localityData) {
                ImageLoader2.displayImage(holder.topImage, localityData.top_pic, App.screenWidth);
                ImageLoader2.displayAvatar(holder.designerLogo, localityData.logo);
                // The isEmpty check keeps equals from running on null; only the exact value "1"
                // shows the badge.
                if (!TextUtils.isEmpty(localityData.is_certified) && localityData.is_certified.equals("1")) {
                    holder.approveBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.approveBadge.setVisibility(View.GONE);
                }
                holder.titleView.setText(localityData.title);
                holder.companyNameView.setText(localityData.company_name);
                holder.introView.setText(localityData.intro);
                String description = localityData.description;
                // A null description leaves the expand view's earlier content in place.
                if (null != description) {
                    holder.descriptionView.setContent(description);
                }
                String area_size = localityData.area_size;
                // the trailing "2" of "m2" is shown as a small superscript
                SpannableString side = new SpannableString(area_size + "m2");
                // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. For area "120" the text is "120m2", and
                // the span covers index 4 to 5, which is just the last "2".
                side.setSpan(new SuperscriptSpan(), side.length() - 1, side.length(), 33);
                // Shrinks the superscript "2" to half size.
                side.setSpan(new RelativeSizeSpan(0.5f), side.length() - 1, side.length(), 33);
                holder.areaView.setText(side);
                holder.styleView.setText(localityData.house_style_title);
                holder.houseTypeView.setText(localityData.house_type_title);
                holder.expenditureLabel.setText(localityData.deploy_type_title);
                holder.expenditureView.setText(AppUtil.formatWan(localityData.cost_fee, 1).toString());
                // The click handler is attached again on every bind and reads localityData only
                // when tapped.
                holder.designerLogo.setOnClickListener(this::openDesignerDetail);
            }
        } else if (viewType == 1) {
            // position 0 is the header, so block items are shifted by one
            LocalityCaseData.BlockData.BlockContent data = items.get(position - 1);
            // For example, adapter position 3 reads items.get(2).
            String block_title = data.block_title;
            if (TextUtils.isEmpty(block_title)) {
                holder.bottomTitle.setVisibility(View.GONE);
            } else {
                holder.bottomTitle.setVisibility(View.VISIBLE);
                holder.bottomTitle.setText(block_title);
            }
            String subject = data.subject;
            if (TextUtils.isEmpty(subject)) {
                holder.bottomContent.setVisibility(View.GONE);
            } else {
                holder.bottomContent.setVisibility(View.VISIBLE);
                holder.bottomContent.setText(subject);
            }

            String image = data.image;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.bottomImage.getLayoutParams();
            // A negative result leaves the height set in the layout; any other value replaces it.
            int imageHeight = AppUtil.getScreenScaledWidth(image);
            if (imageHeight >= 0) {
                params.height = imageHeight;
            }
            // Doubling padding removes 10 dp from each side. For example, a 1080 px screen with 30
            // px padding gives 1020 px.
            params.width = App.screenWidth - (padding << 1);
            ImageLoader2.displayImage(holder.bottomImage, image, App.screenWidth);
            // A new listener is made on each bind and captures this row's position.
            holder.bottomImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PhotoViewActivity.class);
                    DataPhotoView photoViewData = new DataPhotoView();
                    // The same index picks the block item and the viewer image, so block_imgs must
                    // be in the same order as items.
                    photoViewData.setImageLists(localityData.block_imgs);
                    photoViewData.setPosition(position - 1);
                    photoViewData.setAvatar_url(localityData.block_imgs.get(position - 1));
                    photoViewData.setAlbumId(localityData.id);
                    photoViewData.from = "handpick";
                    photoViewData.shareWebLink = localityData.shareWebLink;
                    photoViewData.setOwner_role_id(localityData.roleid);
                    photoViewData.setOwner_uid(localityData.designer_uid);
                    photoViewData.setSubject(localityData.company_name);
                    intent.putExtra("DataPhotoViewDatas", photoViewData);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is the header, so an empty items list still shows one row.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * designer_uid must parse as a decimal int. A value of zero or below shows a message instead
     * of opening the detail screen.
     */
    private void openDesignerDetail(View view) {
        String uid = localityData.designer_uid;
        if (Integer.parseInt(uid) > 0) {
            String roleid = localityData.roleid;
            // Checking the stack stops a second merchant detail screen from being pushed on top of
            // an open one.
            if (!ActivityStack.getInstance().containsActivity(MerchantMainDetailActivity.class)) {
                Intent intent = new Intent(context, MerchantMainDetailActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("roleid", roleid);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
            }
        } else {
            new MessageToast(context, "该商家非优居网认证商家，无法查看!", Toast.LENGTH_SHORT);
        }
    }

    /**
     * This only stores the reference and does not notify the adapter, so the header shows the new
     * data at its next bind.
     */
    public void setLocalityData(LocalityCaseData localityData) {
        this.localityData = localityData;
    }

    // View start
    public class HandpickViewHolder extends RecyclerView.ViewHolder {
        // top start
        private ImageView topImage;
        private RoundedImageView designerLogo;
        private ShapeTextView approveBadge;
        private LinearLayout contentLayout;
        private ExpandTextView descriptionView;
        private ImageView quoteRightView;
        private TextView titleView;
        private TextView introView;
        private TextView handpickLabel;
        private TextView companyNameView;
        private TextView houseInfoLabel;
        private TextView informationLabel;
        private TextView houseLabel;
        private TextView houseTypeView;
        private TextView areaLabel;
        private TextView areaView;
        private TextView styleLabel;
        private TextView styleView;
        private TextView expenditureLabel;
        private TextView expenditureView;
        private TextView designStyleLabel;
        private TextView designShowView;
        // top end
        // bottom start
        private TextView bottomTitle;
        private ImageView bottomImage;
        private TextView bottomContent;
        // bottom end

        public HandpickViewHolder(View view, int viewType) {
            super(view);
            // Only the views for this holder's type are looked up. The other type's fields stay
            // null, so binding must touch only the matching set.
            if (viewType == 0) {
                topImage = view.findViewById(R.id.iv_handpick_top);
                designerLogo = view.findViewById(R.id.iv_handpick);
                approveBadge = view.findViewById(R.id.stv_approve);
                contentLayout = view.findViewById(R.id.ll_content);
                descriptionView = view.findViewById(R.id.etv_expand);
                quoteRightView = view.findViewById(R.id.qoutation_right);
                titleView = view.findViewById(R.id.tv_titles);
                introView = view.findViewById(R.id.tv_intro);
                handpickLabel = view.findViewById(R.id.tv_handpick);
                companyNameView = view.findViewById(R.id.tv_company_names);
                houseInfoLabel = view.findViewById(R.id.tv_fangwuxinxi);
                informationLabel = view.findViewById(R.id.tv_information);
                houseLabel = view.findViewById(R.id.tv_house);
                houseTypeView = view.findViewById(R.id.tv_houses);
                areaLabel = view.findViewById(R.id.tv_area);
                areaView = view.findViewById(R.id.tv_areas);
                styleLabel = view.findViewById(R.id.tv_style);
                styleView = view.findViewById(R.id.tv_styles);
                expenditureLabel = view.findViewById(R.id.tv_expenditure);
                expenditureView = view.findViewById(R.id.tv_expenditures);
                designStyleLabel = view.findViewById(R.id.tv_shejizhanshi);
                designShowView = view.findViewById(R.id.tv_design_show);
                // Header text views get the secondary typeface, while the expandable description
                // gets App.fallbackTypeface through its own setter.
                ViewUtils.setSecondaryTypeface(new TextView[]{titleView, introView, handpickLabel, companyNameView, houseInfoLabel, informationLabel, houseLabel, houseTypeView, areaLabel, areaView, styleLabel, styleView, expenditureLabel, expenditureView, designStyleLabel, designShowView});
                descriptionView.setTypefaces(App.fallbackTypeface);
            } else if (viewType == 1) {
                bottomTitle = view.findViewById(R.id.tv_bottom_title);
                bottomContent = view.findViewById(R.id.tv_bottom_content);
                bottomImage = view.findViewById(R.id.iv_bottom_center);
                // Block rows use the same secondary typeface for their title and body text.
                ViewUtils.setSecondaryTypeface(new TextView[]{bottomTitle, bottomContent});
            }

        }
    }
    // View end
}
