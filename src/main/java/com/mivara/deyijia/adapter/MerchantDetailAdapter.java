/*
 * Feeds a grid-backed RecyclerView for one merchant's page: an optional header built from a
 * SealBalconyData, then one row per TrendData that is either a text review or a single review
 * image, then a footer that reflects the base class's load state. Positions map onto items with an
 * offset of one for the header. getItemViewType, onCreateViewHolder and onBindViewHolder share
 * four view-type codes: 0 header, 1 review, 3 image, 2 footer. The constructor computes widths for
 * a three-column image layout, and the span lookup installed in onAttachedToRecyclerView sizes
 * every row in those units so images tile three per row. The setters for merchant, cash-back type
 * and card id must run before binding, because the header reads them.
 */
package com.mivara.deyijia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.LoginActivity;
import com.mivara.deyijia.activity.PhotoViewActivity;
import com.mivara.deyijia.activity.ReturnCashCardActivity;
import com.mivara.deyijia.activity.ReturnCashCardActivity1;
import com.mivara.deyijia.activity.SealBalconyActivity;
import com.mivara.deyijia.activity.SealMerchantDetailActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.SealBalconyData;
import com.mivara.deyijia.data.TrendData;
import com.mivara.deyijia.data.out.DataPhotoView;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.ImageRatingView;
import com.mivara.deyijia.widget.StateButton;
import com.makeramen.roundedimageview.RoundedImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;

/**
 * 商家详情页Adapter，包含商家信息头部、用户评价、评价图片和加载更多四种条目
 */
public class MerchantDetailAdapter extends BaseRecyclerAdapter<MerchantDetailAdapter.ViewHolder, TrendData> {
    /**
     * Number of image columns per row, used by the width math and the span lookup; bindImages
     * repeats it as a literal 3.
     */
    private static final int COLUMN_COUNT = 3;

    private LayoutInflater inflater;
    private Context context;
    /**
     * getItemCount adds the header and footer rows only when this is set.
     */
    private SealBalconyData merchant = null;
    private boolean loading = false;
    /**
     * Passed to ReturnCashCardActivity1 as the card_uniqid extra when the shop button opens that
     * screen.
     */
    private String cardUniqid;
    /**
     * A value of 1 sends the shop button to ReturnCashCardActivity1; any other value, including
     * the default 0, sends it to ReturnCashCardActivity.
     */
    private int returnCashType;
    private boolean hasData;
    private int rightMargin;

    /**
     * Total span units in one row. It is static, so every instance shares it. It starts as the
     * screen width in pixels and is replaced by the reduced column sum when the constructor
     * divides by a value above 1. Full-width rows return it from the span lookup.
     */
    public static int rowWidth = App.screenWidth;

    /**
     * 第1列为1/3屏
     */
    private int firstColumnWidth;
    /**
     * 第2列包括中间的间隔px 照顾整除
     */
    private int secondColumnWidth;
    /**
     * 第3列包括右边距，并补足与屏幕宽度的差值
     */
    private int thirdColumnWidth;

    /**
     * Side of the square single-image view, equal to half the content width. It is static, so each
     * new adapter overwrites it for every ViewHolder created afterwards.
     */
    static int bigImageWidth;

    /**
     * Side of a square grid image: one third of the usable width minus a gap. It is static and
     * rewritten by each constructor.
     */
    static int imageWidth;
    static int singleImageHeight;

    public MerchantDetailAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        rightMargin = context.getResources().getDimensionPixelSize(R.dimen.trends_image_single_margin_right);
        singleImageHeight = context.getResources().getDimensionPixelSize(R.dimen.trends_image_sigle_height);
        int marginLeft = context.getResources().getDimensionPixelSize(R.dimen.trends_image_content_left_margin);
        // Half the width left after the content margins. For example, a 1080 px screen with 40 px
        // on each side gives (1080 - 80) >> 1 = 500.
        bigImageWidth = (App.screenWidth - marginLeft - context.getResources().getDimensionPixelSize(R.dimen.trends_image_content_right_margin)) >> 1;

        float margin_left = context.getResources().getDimensionPixelSize(R.dimen.margin_left);
        float margin_right = context.getResources().getDimensionPixelSize(R.dimen.margin_right);
        float margin_edge_right = context.getResources().getDimensionPixelSize(R.dimen.margin_edge_right);

        // Worked example: a 1080 px screen with margin_left 30, margin_right 10 and
        // margin_edge_right 30 gives (1080 - 30 - 30) / 3 - 10 = 330 for imageWidth. The three
        // column widths then become 370, 340 and 370, which sum to exactly 1080.
        imageWidth = (int) Math.floor((App.screenWidth - margin_left - margin_edge_right) / COLUMN_COUNT - margin_right);
        firstColumnWidth = (int) (imageWidth + margin_left + margin_right);
        secondColumnWidth = (int) (imageWidth + margin_right);
        thirdColumnWidth = (int) (imageWidth + margin_right + margin_edge_right);
        // extra compares the column sum with the screen width. When positive it is subtracted from
        // the third column's edge margin; when negative it is added to that margin. Only the third
        // column changes.
        float extra = firstColumnWidth + secondColumnWidth + thirdColumnWidth - App.screenWidth;
        if (extra > 0) { //总和多于屏幕宽度
            thirdColumnWidth = (int) (imageWidth + margin_right + (margin_edge_right - extra));
        } else if (extra < 0) {
            thirdColumnWidth = (int) (imageWidth + margin_right + (margin_edge_right + extra));
        }
        try {
            // When the value from AppUtil.gcdRecursive is above 1, it is divided out of all three
            // widths, which shrinks the span units while keeping their ratio. For example, a
            // divisor of 10 turns 370, 340, 370 into 37, 34, 37, and rowWidth becomes 108. Any
            // exception leaves the pixel widths and rowWidth unchanged.
            int gcd = AppUtil.gcdRecursive(2, firstColumnWidth, secondColumnWidth, firstColumnWidth, secondColumnWidth, thirdColumnWidth);
            if (gcd > 1) {
                firstColumnWidth /= gcd;
                secondColumnWidth /= gcd;
                thirdColumnWidth /= gcd;
                rowWidth = firstColumnWidth + secondColumnWidth + thirdColumnWidth;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMerchant(SealBalconyData merchant) {
        this.merchant = merchant;
    }

    public void setReturnCashType(int returnCashType) {
        this.returnCashType = returnCashType;
    }

    public void setCardUniqid(String cardUniqid) {
        this.cardUniqid = cardUniqid;
    }

    /**
     * Writes into the current merchant, so setMerchant must be called first. The header shows this
     * value between the parentheses of its review heading.
     */
    public void setTotalNums(String comment) {
        merchant.total_nums = comment;
    }

    /**
     * One holder class serves all four view types. The constructor looks up only the views for its
     * own type, so fields of the other types stay null, and bind code must read only the fields
     * that match the holder's type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView topImage;
        private TextView titleText;
        private TextView vipIcon;
        private TextView gradeText;
        private TextView numberText;
        private TextView lookText;
        private ImageRatingView ratingBar;

        private TextView serviceAreaText;
        private TextView serviceItemAreaText;
        private TextView storeText;
        private TextView storeNumberText;
        private TextView storeLookText;
        private View viewDivider;

        private ImageView iconImage;
        private TextView merchantNameText;
        private TextView addressText;

        /**
         * 拨打计入开始
         **/
        private TextView callText;
        private View dividerView;

        private TextView huiText;
        private TextView discountText;
        private StateButton shopButton;
        /**
         * 拨打计入结束
         **/
        private TextView dataText;

        private TextView introTitleText;
        private TextView introText;
        private TextView commentText;

        private RoundedImageView avatarImage;
        private TextView userNameText;
        private TextView timeText;
        private TextView trendGradeText;
        private ImageRatingView evaluateRating;
        private TextView contentText;

        /**
         * 图片内容
         **/
        private RelativeLayout imageContent;
        private WeakReference<ImageView> firstImageRef;
        private ImageView firstImage;
        private WeakReference<ImageView> bigImageRef;
        private ImageView bigImage;
        private WeakReference<ImageView> imageRef;
        private ImageView image;
        private View footerView;
        private TextView footerText;
        private ImageView footerIcon;

        public ViewHolder(int viewType, View itemView) {
            super(itemView);
            if (viewType == 0) {
                this.topImage = (ImageView) itemView.findViewById(R.id.iv_top);
                this.titleText = (TextView) itemView.findViewById(R.id.tv_title);
                this.vipIcon = (TextView) itemView.findViewById(R.id.iv_j);
                this.gradeText = (TextView) itemView.findViewById(R.id.tv_grade);
                this.numberText = (TextView) itemView.findViewById(R.id.tv_number);
                this.lookText = (TextView) itemView.findViewById(R.id.tv_look);
                this.ratingBar = (ImageRatingView) itemView.findViewById(R.id.ratingBar);
                this.viewDivider = itemView.findViewById(R.id.view);
                this.serviceAreaText = (TextView) itemView.findViewById(R.id.tv_service_area);
                this.serviceItemAreaText = (TextView) itemView.findViewById(R.id.service_item_area);
                this.storeText = (TextView) itemView.findViewById(R.id.tv_store);
                this.storeNumberText = (TextView) itemView.findViewById(R.id.tv_store_number);
                this.storeLookText = (TextView) itemView.findViewById(R.id.tv_store_look);

                /**
                 * 拨打
                 * **/
                this.iconImage = (ImageView) itemView.findViewById(R.id.iv1);
                this.merchantNameText = (TextView) itemView.findViewById(R.id.tv_merchant_name);
                this.addressText = (TextView) itemView.findViewById(R.id.tv_address);
                this.callText = (TextView) itemView.findViewById(R.id.tv_call);
                this.huiText = (TextView) itemView.findViewById(R.id.tv_hui);
                this.discountText = (TextView) itemView.findViewById(R.id.tv_discount_content);
                this.dataText = (TextView) itemView.findViewById(R.id.tv_data);
                this.shopButton = (StateButton) itemView.findViewById(R.id.sbtn_shop);
                /**
                 * 拨打结束
                 * **/
                this.introTitleText = (TextView) itemView.findViewById(R.id.tv_intro);
                this.introText = (TextView) itemView.findViewById(R.id.tv_intro_content);
                this.commentText = (TextView) itemView.findViewById(R.id.tv_comment);
                this.dividerView = itemView.findViewById(R.id.view4);
                // The date view is hidden in every header, though it still receives the secondary
                // typeface along with the rest.
                dataText.setVisibility(View.GONE);
                ViewUtils.setSecondaryTypeface(new TextView[]{titleText, lookText, gradeText, vipIcon, numberText, lookText, serviceAreaText, storeText,
                        storeNumberText, storeLookText, merchantNameText, addressText, callText, huiText, discountText, dataText, introTitleText, introText, commentText});
            } else if (viewType == 1) {
                this.avatarImage = (RoundedImageView) itemView.findViewById(R.id.icon_image);
                this.userNameText = (TextView) itemView.findViewById(R.id.tv_user_name);
                this.timeText = (TextView) itemView.findViewById(R.id.tv_time);
                this.evaluateRating = (ImageRatingView) itemView.findViewById(R.id.ratingBar_evaluate);
                this.trendGradeText = (TextView) itemView.findViewById(R.id.tv_trend_grade);
                this.contentText = (TextView) itemView.findViewById(R.id.content);
                ViewUtils.setSecondaryTypeface(new TextView[]{userNameText, timeText, contentText, trendGradeText});
            } else if (viewType == 3) {
                imageContent = (RelativeLayout) itemView.findViewById(R.id.image_content);
                // Each image view is fetched through a WeakReference once and also kept in a plain
                // field. Its layout params are made square: the two grid views use imageWidth and
                // the big view uses bigImageWidth, both computed by the adapter constructor.
                firstImageRef = new WeakReference<ImageView>((ImageView) itemView.findViewById(R.id.trends_image_first));
                firstImage = firstImageRef.get();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) firstImage.getLayoutParams();
                layoutParams.width = layoutParams.height = imageWidth;

                bigImageRef = new WeakReference<ImageView>((ImageView) itemView.findViewById(R.id.trends_image_big));
                bigImage = bigImageRef.get();
                layoutParams = (RelativeLayout.LayoutParams) bigImage.getLayoutParams();
                layoutParams.width = layoutParams.height = bigImageWidth;

                imageRef = new WeakReference<ImageView>((ImageView) itemView.findViewById(R.id.trends_image));
                image = imageRef.get();
                layoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
                layoutParams.width = layoutParams.height = imageWidth;
            } else if (viewType == 2) {
                this.footerView = itemView.findViewById(R.id.load_more);
                this.footerText = (TextView) itemView.findViewById(R.id.more);
                this.footerIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
                // Footer text uses the app's fallback typeface instead of the secondary one
                // applied to the other row types.
                footerText.setTypeface(App.fallbackTypeface);
            }
        }
    }


    /**
     * Refreshes the footer from the base class's loadState. Normal hides the icon, stops its
     * animation and shows the pull-to-load text; loading shows the icon and starts the animation;
     * no-more hides the icon and shows the load-all text. On detach both views are hidden and the
     * animation is stopped. A finalType other than 2 does nothing. This runs only from the attach
     * listener set in onBindViewHolder, so a loadState change appears when the footer is next
     * attached.
     */
    private void updateFooter(View view, TextView textView, boolean attach, int finalType) {
        if (finalType == 2) {
            if (attach) {
                textView.setVisibility(View.VISIBLE);
                if (loadState == STATE_NORMAL) {
                    view.setVisibility(View.GONE);
                    textView.setText(R.string.pull_down_load_more);
                    stopLoadAnimation(view);
                }
                else if (loadState == STATE_LOADING) {
                    view.setVisibility(View.VISIBLE);
                    textView.setText(R.string.pull_down_loading);
                    startLoadAnimation(context, view);
                } else if (loadState == STATE_NO_MORE) {
                    view.setVisibility(View.GONE);
                    textView.setText(R.string.load_all);
                    stopLoadAnimation(view);
                }
            } else {
                textView.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
                stopLoadAnimation(view);
            }
        }
    }

    /**
     * Image rows sit after the header, so the item is at position - 1. A getHasDownloadDataSize of
     * 1 shows only the big square view, and a tap opens the viewer at the first image.
     */
    private void bindImages(ViewHolder viewHolder, int position) {
        final TrendData trendData = items.get(position - 1);
        if (trendData.getHasDownloadDataSize() == 1) {
            viewHolder.firstImage.setVisibility(View.GONE);
            viewHolder.bigImage.setVisibility(View.VISIBLE);
            viewHolder.image.setVisibility(View.GONE);
            viewHolder.bigImage.setOnClickListener(view -> openPhotoView(trendData, view));
            // The scale type is CENTER while loading and after failure or cancellation, and
            // switches to CENTER_CROP only once a bitmap arrives.
            ImageLoader2.displayImage(viewHolder.bigImage, trendData.getItemImage(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    viewHolder.bigImage.setScaleType(ImageView.ScaleType.CENTER);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    viewHolder.bigImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    viewHolder.bigImage.setScaleType(ImageView.ScaleType.CENTER);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    viewHolder.bigImage.setScaleType(ImageView.ScaleType.CENTER);
                }
            }, false);
        } else {
            viewHolder.bigImage.setVisibility(View.GONE);
            final ImageView target;
            // imageIndex modulo 3 chooses the view: column 0 uses firstImage, and columns 1 and 2
            // share image. This matches the widths chosen in the span lookup. For example,
            // imageIndex 4 gives 4 % 3 = 1, so the item is drawn in image as the second cell of
            // its row.
            switch (trendData.getImageIndex() % 3) {
                case 0:
                    viewHolder.image.setVisibility(View.GONE);
                    viewHolder.firstImage.setVisibility(View.VISIBLE);
                    target = viewHolder.firstImage;
                    break;
                case 1:
                case 2:
                    viewHolder.image.setVisibility(View.VISIBLE);
                    viewHolder.firstImage.setVisibility(View.GONE);
                    target = viewHolder.image;
                    break;
                default:
                    target = null;
            }
            final int imageIndex = trendData.getImageIndex();
            // imageIndex is passed as the start position, so the viewer opens on the tapped photo
            // within the item's full image list.
            target.setOnClickListener(view -> openPhotoViewAt(trendData, imageIndex, view));
            ImageLoader2.displayImage(target, trendData.getItemImage(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    target.setScaleType(ImageView.ScaleType.CENTER);

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    target.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    target.setScaleType(ImageView.ScaleType.CENTER);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    target.setScaleType(ImageView.ScaleType.CENTER);
                }
            }, false);
        }
    }

    /**
     * Both openers put the item's avatar URL and full image list into a DataPhotoView with isHide
     * set, then launch PhotoViewActivity with it under the DataPhotoViewDatas extra. This one
     * starts at index 0; openPhotoViewAt starts at the given index.
     */
    private void openPhotoView(TrendData item, View view) {
        Intent intent = new Intent(context, PhotoViewActivity.class);
        DataPhotoView dataPhotoView = new DataPhotoView();
        dataPhotoView.setAvatar_url(item.getAvatar_url());
        dataPhotoView.setPosition(0);
        dataPhotoView.setIsHide(true);
        dataPhotoView.setImageLists(item.getImages());
        intent.putExtra("DataPhotoViewDatas", dataPhotoView);
        context.startActivity(intent);
    }

    private void openPhotoViewAt(TrendData item, int position, View view) {
        Intent intent = new Intent(context, PhotoViewActivity.class);
        DataPhotoView dataPhotoView = new DataPhotoView();
        dataPhotoView.setAvatar_url(item.getAvatar_url());
        dataPhotoView.setPosition(position);
        dataPhotoView.setIsHide(true);
        dataPhotoView.setImageLists(item.getImages());
        intent.putExtra("DataPhotoViewDatas", dataPhotoView);
        context.startActivity(intent);
    }

    /**
     * Casts the layout manager to GridLayoutManager and installs a span lookup in rowWidth units.
     * Header, review and footer rows take the whole row, as does an image whose
     * getHasDownloadDataSize is 1. Other images take their column's width by imageIndex %
     * COLUMN_COUNT. With the reduced widths 37, 34 and 37, images with indexes 0, 1 and 2 exactly
     * fill one 108-unit row.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (getItemViewType(position)) {
                    case 0:
                    case 1:
                    case 2:
                        return rowWidth;
                    case 3:
                        // Step past the header row to reach the matching item.
                        position -= 1;
                        int type = items.get(position).getHasDownloadDataSize();
                        if (type == 1) {
                            return rowWidth;
                        } else {
                            switch (items.get(position).getImageIndex() % COLUMN_COUNT) {
                                case 0:
                                    return firstColumnWidth;
                                case 1:
                                    return secondColumnWidth;
                                case 2:
                                    return thirdColumnWidth;
                            }
                        }
                }
                return -1;
            }
        });
    }

    /**
     * Both checks read the loadState kept by the base adapter; isNotLoading is the negation of
     * isLoading.
     */
    public boolean isNotLoading() {
        return loadState != STATE_LOADING;
    }

    @Override
    public int getItemCount() {
        // With a merchant set, the list adds a header at position 0 and a footer at the end. For
        // example, 3 items give 5 rows: the items at positions 1 to 3 and the footer at 4.
        return merchant == null ? items.size() : items.size() + 2;
    }

    public boolean isLoading() {
        return loadState == STATE_LOADING;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer check comes first, so the last position is never read as an item; a merchant
        // header at 0 comes next. Every other position maps to items.get(position - 1), where
        // dataKind 0 is a review row and 1 is an image row. Any other dataKind yields -1, for
        // which onCreateViewHolder returns null.
        if (position == getItemCount() - 1) {
            return 2;
        } else if (merchant != null && position == 0) {
            return 0;
        } else {
            int type = items.get(position - 1).getDataKind();
            if (type == 0) {
                return 1;
            } else if (type == 1) {
                return 3;
            }
            return -1;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            if (merchant != null) {
                // is_golden must equal the string "1" to show the VIP badge; any other value,
                // including null, hides it.
                if ("1".equals(merchant.is_golden)) {
                    holder.vipIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.vipIcon.setVisibility(View.GONE);
                }

                String title = merchant.name;
                holder.titleText.setText(title);
                holder.gradeText.setText(merchant.star_avg);
                holder.gradeText.append("分");
                holder.numberText.setText("" + merchant.com_imgs_num);
                holder.merchantNameText.setText(title);
                int numberInt = merchant.branch_num;
                // A branch count of 0 or 1 hides the store count. The store look link is only made
                // visible in the other branch and is not hidden here.
                if (numberInt <= 1) {
                    holder.storeNumberText.setVisibility(View.GONE);
                } else {
                    holder.storeNumberText.setVisibility(View.VISIBLE);
                    holder.storeLookText.setVisibility(View.VISIBLE);
                    holder.storeNumberText.setText(numberInt + "家");
                }
                holder.addressText.setText(merchant.address);
                // refund_percent must be a parsable number, or parseDouble throws. Rounding up
                // makes any positive fraction count: "0.5" gives 1 and shows the cash-back
                // divider, label, button and text, while "0" or a negative value hides all four.
                double refundPercent = Double.parseDouble(merchant.refund_percent);
                int size = (int) Math.ceil(refundPercent);
                if (size > 0) {
                    holder.dividerView.setVisibility(View.VISIBLE);
                    holder.huiText.setVisibility(View.VISIBLE);
                    holder.shopButton.setVisibility(View.VISIBLE);
                    holder.discountText.setVisibility(View.VISIBLE);
                    holder.discountText.setText("下单返现" + AppUtil.formatPercent(refundPercent));
                } else {
                    holder.dividerView.setVisibility(View.GONE);
                    holder.huiText.setVisibility(View.GONE);
                    holder.shopButton.setVisibility(View.GONE);
                    holder.discountText.setVisibility(View.GONE);
                }
                // The stars show whole points only, so a star_avg of "4.7" is floored to 4 while
                // the grade text keeps 4.7.
                double floor = Math.floor(Double.parseDouble(merchant.star_avg));
                holder.ratingBar.setRating((float) floor);

                holder.serviceItemAreaText.setText(merchant.district_names);
                holder.introText.setText(merchant.intro);
                holder.shopButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = null;
                        // A logged-in user goes to the cash-back card screen chosen by
                        // returnCashType; a guest goes to LoginActivity for a result with request
                        // code 32. Each target is skipped if ActivityStack already reports it.
                        // context must be a SealMerchantDetailActivity for the casts. The slide-in
                        // transition is requested after either branch, even when nothing was
                        // started.
                        if (App.userManager.isLoggedIn()) {//处于登录状态
                            if (returnCashType == 1) {
                                if (!ActivityStack.getInstance().containsActivity(ReturnCashCardActivity1.class)) {
                                    intent = new Intent(context, ReturnCashCardActivity1.class);
                                    intent.putExtra("card_uniqid", cardUniqid);
                                }
                            } else {
                                if (!ActivityStack.getInstance().containsActivity(ReturnCashCardActivity.class)) {
                                    intent = new Intent(context, ReturnCashCardActivity.class);
                                }
                            }
                            if (intent != null) {
                                context.startActivity(intent);
                            }
                        } else {
                            if (!ActivityStack.getInstance().containsActivity(LoginActivity.class)) {
                                intent = new Intent(context,
                                        LoginActivity.class);
                                ((SealMerchantDetailActivity) context)
                                        .startActivityForResult(intent, 32);
                            }
                        }
                        ((SealMerchantDetailActivity) context).overridePendingTransition(
                                R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                });
                // The header's rating bar only displays the score; touches do not change it.
                holder.ratingBar.setTouchable(false);
                String path = merchant.logo;
                ImageLoader2.displayImage(holder.topImage, path);
                // The review heading is built in three steps: a fixed prefix, then total_nums only
                // when it is non-empty, then the closing parenthesis. An empty count therefore
                // still gives balanced parentheses.
                holder.commentText.setText("用户评价(");
                if (!TextUtils.isEmpty(merchant.total_nums)) {
                    holder.commentText.append(merchant.total_nums);
                }
                holder.commentText.append(")");
                // Phone calls go through the host activity's permission request, which receives
                // the whole merchant object.
                holder.callText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        ((SealMerchantDetailActivity) context).requestCallPermission(merchant);
                    }
                });
                // The look link scrolls the host page back to the top instead of opening a new
                // screen.
                holder.lookText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        ((SealMerchantDetailActivity) context).scrollToTop();
                    }
                });
                holder.storeLookText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(context,
                                SealBalconyActivity.class);
                        // SealBalconyActivity receives the merchant's group_id and a detailJump
                        // extra whose value repeats its key.
                        intent.putExtra("group_id", merchant.group_id);
                        intent.putExtra("detailJump", "detailJump");
                        context.startActivity(intent);

                        ((SealMerchantDetailActivity) context).overridePendingTransition(
                                R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                });
            }
        } else if (viewType == 1) {
            // Review rows use the same position - 1 offset as image rows.
            TrendData trendData = items.get(position - 1);
            String path = trendData.avatar_url;
            ImageLoader2.displayImage(holder.avatarImage, path);

            holder.contentText.setText(trendData.dealContent);
            holder.timeText.setText(trendData.create_time);
            holder.userNameText.setText(trendData.username);
            String starLevel = trendData.star_level;
            holder.trendGradeText.setText(trendData.star_level);
            holder.trendGradeText.append("分");
            // star_level is shown as text with the unit appended and is also parsed as the rating,
            // so a non-numeric value throws here. Unlike the header, it is not floored: "4.5" is
            // passed as 4.5.
            float fl = Float.parseFloat(starLevel);
            holder.evaluateRating.setRating(fl);
            holder.evaluateRating.setTouchable(false);
        } else if (viewType == 3) {
            bindImages(holder, position);
        } else if (viewType == 2) {
            TextView textView = holder.footerText;
            // The footer is refreshed through attach and detach callbacks on its icon, not
            // directly here. The icon is the view that updateFooter shows, hides and animates.
            holder.footerIcon.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    updateFooter(v, textView, true, viewType);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    updateFooter(v, textView, false, viewType);
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vh;
        // Each view type inflates its own layout, matching the lookups in the ViewHolder
        // constructor; an unknown type yields null.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_merchant_detail_top, parent, false);
            vh = new ViewHolder(viewType, view);
        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_merchant_detail_top1, parent, false);
            vh = new ViewHolder(viewType, view);
        } else if (viewType == 3) {
            View view = inflater.inflate(R.layout.trends_list_image_normal, parent, false);
            vh = new ViewHolder(viewType, view);
        } else if (viewType == 2) {
            View footerView = inflater.inflate(R.layout.item_bottom_more, parent, false);
            vh = new ViewHolder(viewType, footerView);
        } else {
            vh = null;
        }
        return vh;
    }
}
