/*
 * Drives a one-key appointment screen as a RecyclerView list with three row kinds: position 0 is a
 * header of two images, position 1 is a form row with a third image and name, phone, area and
 * budget inputs, and every later position shows items[position - 2]. Each item row shows one of
 * three image layouts chosen by its type: a vertical stack of images, a single image stepped with
 * previous and next arrows, or an auto-playing banner. The budget field and the submit button hand
 * off to the hosting AKeyAppoActivity, so the context passed in must be that activity. The arrows
 * of every stepper row share the one currentIndex field.
 */
package com.mivara.deyijia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.AKeyAppoActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.AKeyAppoData;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ValidationUtils;
import com.mivara.deyijia.widget.BannerImageLoader;
import com.mivara.deyijia.widget.BannerTitleLoader;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.StateButton;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.util.List;

/**
 * 一键预约
 */

public class AKeyAppoAdapter extends BaseRecyclerAdapter<AKeyAppoAdapter.AKeyViewHolder, AKeyAppoData> {
    /**
     * When the list is non-empty, indexes 0 and 1 fill the header row and index 2 fills the form
     * row. Entries the list does not hold are skipped.
     */
    public List<String> imageUrls;//头图

    /**
     * Index into an item's images for the stepper layout; one field serves every such row, so two
     * stepper rows move through the same index, and a bind resets it to 0 when it is past the end
     * of that row's list.
     */
    private int currentIndex = 0;

    /**
     * Used both to build views and as the AKeyAppoActivity callback target; the casts in the click
     * handlers throw ClassCastException if any other kind of context is passed.
     */
    private Context context;
    private LayoutInflater inflater;

    public AKeyAppoAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Asks the activity to show its price-range popup, passing budgetText as the view it works
     * with.
     */
    private void onBudgetClick(AKeyViewHolder holder, View v) {
        ((AKeyAppoActivity)context).showPriceRangePopup(holder.budgetText);
    }

    /**
     * Reads the four form fields and rejects the form with a short toast when name, area or budget
     * is empty. It then checks the phone and calls submitAppointment with name, phone and area
     * only when all checks pass.
     */
    private void onSubmitClick(AKeyViewHolder holder, View v) {
        String userName = holder.nameEdit.getText().toString();
        String userPhone = holder.phoneEdit.getText().toString();
        String house_size = holder.acreEdit.getText().toString();
        String house_investment = holder.budgetText.getText().toString();
        if (TextUtils.isEmpty(userName)
                || TextUtils.isEmpty(house_size)
                || TextUtils.isEmpty(house_investment)) {
            new MessageToast(context, "请正确填写", Toast.LENGTH_SHORT);
            return;
        }
        // checkPhone returns an error message, or null when the phone passes; the phone is not
        // tested for emptiness above, so an empty phone is left to this check.
        String errMsg = ValidationUtils.checkPhone(context,userPhone);
        if (errMsg != null) {
            new MessageToast(context, errMsg, Toast.LENGTH_SHORT);
            return;
        }
        ((AKeyAppoActivity) context).submitAppointment(userName,userPhone,house_size);
    }

    /**
     * Steps back with wrap-around: from index 0, or from an index another row left out of range,
     * it jumps to the last image. Example with 3 images: 0 goes to 2, and 2 goes to 1. centerImage
     * is redrawn directly, then a rebind is requested for the position one before the bound one.
     */
    private void onPrevImageClick(AKeyAppoData data, AKeyViewHolder holder, int position, View v) {
        if (currentIndex == 0 || currentIndex >= data.images.size()) {
            currentIndex = data.images.size()-1;
        } else {
            currentIndex--;
        }
        ImageLoader2.displayImage(holder.centerImage, data.images.get(currentIndex), App.screenWidth);
        notifyItemChanged(position - 1);
    }

    /**
     * Steps forward with wrap-around: at the last index, or any index beyond it, it goes back to
     * 0. Example with 3 images: 1 goes to 2, and 2 goes to 0.
     */
    private void onNextImageClick(AKeyAppoData data,AKeyViewHolder holder, int position, View v) {
        if (currentIndex >= data.images.size() - 1) {
            currentIndex = 0;
        } else {
            currentIndex++;
        }
        ImageLoader2.displayImage(holder.centerImage, data.images.get(currentIndex), App.screenWidth);
        notifyItemChanged(position - 1);
    }

    /**
     * Sizes the view to the full screen width and a height that AppUtil.getScreenScaledWidth
     * derives from the url, then loads the image at that width. The cast requires the ImageView's
     * parent to be a LinearLayout.
     */
    private void loadResizedImage(ImageView imageView, String url) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.height = AppUtil.getScreenScaledWidth(url);
        layoutParams.width = App.screenWidth;
        ImageLoader2.displayImage(imageView, url, layoutParams.width);
    }

    @Override
    public void onBindViewHolder(final AKeyViewHolder holder, final int position) {
        // Position alone decides the row kind (see getItemViewType), and a holder has only the
        // fields of its own kind bound, so each branch touches only those.
        final int viewType = getItemViewType(position);
        if (viewType == 0) {
            // 头图
            if (imageUrls!=null&&imageUrls.size()>0) {
                // Each url is loaded only if present, so a list with a single entry fills image1
                // and leaves image2 as the layout has it.
                if (imageUrls.get(0)!=null) {
                    loadResizedImage(holder.image1, imageUrls.get(0));
                }
                if (imageUrls.size() > 1 && imageUrls.get(1)!=null) {
                    loadResizedImage(holder.image2, imageUrls.get(1));
                }
            }
        } else if (viewType == 1) {
            // 预约
            if (imageUrls!=null&&imageUrls.size()>0) {
                // Index 2 belongs to the form row; the header uses indexes 0 and 1.
                if (imageUrls.size() > 2 && imageUrls.get(2)!=null) {
                    loadResizedImage(holder.image3, imageUrls.get(2));
                }
            }

            // Listeners are set again on every bind and capture this holder, so the handlers read
            // the fields of the row now shown.
            holder.budgetText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBudgetClick(holder, v);
                }
            });
            holder.submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSubmitClick(holder, v);
                }
            });
        } else if (viewType == 2) {
            // Item rows start at adapter position 2, so position 2 shows items[0].
            final AKeyAppoData data = items.get(position - 2);
            // data.type picks which of the three layouts is visible, and the other two are set
            // GONE so a recycled holder does not keep a previous item's layout. A type outside 0
            // to 2 changes no visibility.
            switch (data.type) {
                case 0:
                    holder.type0Layout.setVisibility(View.VISIBLE);
                    holder.type1Layout.setVisibility(View.GONE);
                    holder.type2Layout.setVisibility(View.GONE);
                    // Images from a previous bind are removed first, so rebinding a holder does
                    // not stack a second set.
                    holder.type0Layout.removeAllViews();
                    if (data.images.size() > 0) {
                        for (int i = 0; i < data.images.size(); i++) {
                            // A new ImageView has no layout params until it is added to a parent,
                            // so addView comes first and the default params it receives are then
                            // set to full width and a height from getScreenScaledWidth.
                            ImageView view = new ImageView(context);
                            holder.type0Layout.addView(view);
                            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                            layoutParams.height = AppUtil.getScreenScaledWidth(data.images.get(i));
                            layoutParams.width = App.screenWidth;
                            view.setLayoutParams(layoutParams);
                            ImageLoader2.displayImage(view, data.images.get(i), App.screenWidth);
                        }
                    }
                    break;
                case 1:
                    holder.type0Layout.setVisibility(View.GONE);
                    holder.type1Layout.setVisibility(View.VISIBLE);
                    holder.type2Layout.setVisibility(View.GONE);
                    if (data.images.size() > 0) {
                        // currentIndex may have been advanced on a row with more images; resetting
                        // it keeps get() in range. Example: index 4 on a 3-image row restarts at
                        // 0.
                        if (currentIndex >= data.images.size()) {
                            currentIndex = 0;
                        }
                        ImageLoader2.displayImage(holder.centerImage, data.images.get(currentIndex), App.screenWidth);
                        // The arrows are wired only when the list has at least one image, so the
                        // stepping handlers are given a non-empty list.
                        holder.upImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onPrevImageClick(data,holder, position, v);
                            }
                        });
                        holder.nextImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onNextImageClick(data,holder, position, v);
                            }
                        });
                    }
                    break;
                case 2:
                    holder.type0Layout.setVisibility(View.GONE);
                    holder.type1Layout.setVisibility(View.GONE);
                    holder.type2Layout.setVisibility(View.VISIBLE);
                    if (!data.images.isEmpty() && data.images.size() > 0) {
                        // The banner receives this item's image list and is started. The attach
                        // listener resumes auto-play when the row comes back into the window and
                        // stops it when the row leaves, so a detached banner does not keep
                        // cycling.
                        holder.bottomBanner.setImages(data.images);
                        holder.bottomBanner.setIndicatorGravity(6);
                        holder.bottomBanner.start();
                        holder.bottomBanner.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                            @Override
                            public void onViewAttachedToWindow(View v) {
                                if (viewType == 2) {
                                    holder.bottomBanner.startAutoPlay();
                                }
                            }

                            @Override
                            public void onViewDetachedFromWindow(View v) {
                                holder.bottomBanner.stopAutoPlay();
                            }
                        });
                    }
                    break;
            }
            // Any item row, whatever its type, also loads a header image when header_url is
            // non-empty.
            if (!TextUtils.isEmpty(data.header_url)) {
                loadResizedImage(holder.targetImage, data.header_url);
            }
        }
    }

    @Override
    public AKeyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type inflates its own layout, and the holder looks up only that layout's
        // views. getItemViewType yields only 0, 1 or 2, so every position gets a holder.
        AKeyViewHolder holder = null;

        if (viewType == 0) {
            // 头图
            View view = inflater.inflate(R.layout.item_a_key_one, parent, false);
            holder = new AKeyViewHolder(view, viewType);
        } else if (viewType == 1) {
            // 底部预约
            View view = inflater.inflate(R.layout.item_a_key_two, parent, false);
            holder = new AKeyViewHolder(view, viewType);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.item_a_key_three, parent, false);
            holder = new AKeyViewHolder(view, viewType);
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        // Two fixed rows, the header and the form, come before the items, so an empty list still
        // yields 2 rows.
        return items.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 1 are the fixed rows; every position from 2 on is an item row.
        if (position == 0) {
            return 0;
        }
        if (position == 1) {
            return 1;
        }
        return 2;
    }

    /**
     * Holds view references for all three row kinds; the constructor fills only the group matching
     * viewType, so the fields of the other kinds stay null in that holder.
     */
    static class AKeyViewHolder extends RecyclerView.ViewHolder {

        private ImageView image1;
        private ImageView image2;

        private ImageView image3;

        private TextView nameLabel;
        private EditText nameEdit;
        private TextView phoneLabel;
        private EditText phoneEdit;
        private TextView acreLabel;
        private EditText acreEdit;
        private TextView budgetLabel;
        private TextView budgetText;
        private StateButton submitButton;

        private ImageView targetImage;

        private LinearLayout type0Layout;
        private RelativeLayout type1Layout;
        private ImageView upImage;
        private ImageView centerImage;
        private ImageView nextImage;

        private RelativeLayout type2Layout;
        private Banner bottomBanner;

        public AKeyViewHolder(View view, int viewType) {
            super(view);
            if (viewType == 0) {
                image1 = (ImageView) view.findViewById(R.id.iv_image1);
                image2 = (ImageView) view.findViewById(R.id.iv_image2);
            } else if (viewType == 1) {
                image3 = (ImageView) view.findViewById(R.id.iv_image3);
                nameLabel = (TextView) view.findViewById(R.id.tv_name);
                nameEdit = (EditText) view.findViewById(R.id.ev_name);
                phoneLabel = (TextView) view.findViewById(R.id.tv_phone);
                phoneEdit = (EditText) view.findViewById(R.id.ev_phone);
                acreLabel = (TextView) view.findViewById(R.id.tv_acre);
                acreEdit = (EditText) view.findViewById(R.id.ev_acre);
                budgetLabel = (TextView) view.findViewById(R.id.tv_budget);
                budgetText = (TextView) view.findViewById(R.id.ev_budget);
                submitButton = (StateButton) view.findViewById(R.id.sbtn_submit);
            } else if (viewType == 2) {
                targetImage = (ImageView) view.findViewById(R.id.iv_tar);
                type0Layout = (LinearLayout) view.findViewById(R.id.ll_type0);
                type1Layout = (RelativeLayout) view.findViewById(R.id.ll_type1);
                upImage = (ImageView) view.findViewById(R.id.iv_up);
                centerImage = (ImageView) view.findViewById(R.id.iv_center);
                nextImage = (ImageView) view.findViewById(R.id.iv_next);
                type2Layout = (RelativeLayout) view.findViewById(R.id.ll_type2);
                bottomBanner = (Banner) view.findViewById(R.id.banner_bottom);
                // The banner is configured once per holder here, and a bind sets only its images
                // and indicator gravity. Auto-play is on with a delay of 2000 between pages.
                bottomBanner.setBannerStyle(4);
                bottomBanner.setIndicatorGravity(7);
                bottomBanner.setImageLoader(new BannerImageLoader(App.screenWidth,bottomBanner.getHeight()));
                bottomBanner.setBannerTitleLoader(new BannerTitleLoader());
                bottomBanner.setBannerAnimation(Transformer.DepthPage);
                bottomBanner.setBannerTitleTypeface(App.fallbackTypeface);
                bottomBanner.isAutoPlay(true);
                bottomBanner.setDelayTime(2000);
            }

        }
    }
}
