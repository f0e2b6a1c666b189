/*
 * Feeds a RecyclerView list of merchants from SealBalconyData items, in one of two row layouts
 * chosen by jumpType. By default the list opens with a banner carousel of FocusData entries and a
 * bar showing the area and price filters, then has one row per merchant, then a load-more footer;
 * when jumpType equals "detailJump" only the merchant rows and the footer remain. getItemCount,
 * getItemViewType, onCreateViewHolder and onBindViewHolder all branch on the same jumpType test,
 * so it must not change between those calls. Taps go back to the hosting SealBalconyActivity,
 * which context is cast to, and the footer follows the base adapter's loadState.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.SealBalconyActivity;
import com.mivara.deyijia.activity.SealMerchantDetailActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.FocusData;
import com.mivara.deyijia.data.SealBalconyData;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.BannerImageLoader;
import com.mivara.deyijia.widget.BannerTitleLoader;
import com.mivara.deyijia.widget.CenterDrawableTextView;
import com.mivara.deyijia.widget.StateButton;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class BalconyAdapter extends BaseRecyclerAdapter<BalconyAdapter.BalconyViewHolder, SealBalconyData> {

    /**
     * Used for inflation, for starting activities and for casts to Activity and
     * SealBalconyActivity, so taps work only when it is that activity.
     */
    private Context context;
    private LayoutInflater inflater;
    private List<FocusData> focusItems = new ArrayList<>();
    /**
     * Banner entries shown on row 0; setBanners replaces them wholesale and openFocusDetail reads
     * them with a one-based index.
     */
    private ArrayList<FocusData> bannerList = new ArrayList<FocusData>();

    /**
     * Labels for the two filter buttons on row 1; assigning these public fields directly does not
     * redraw the row, while setArea and setPriceFilter do.
     */
    public String area = "全武汉";
    public String priceFilter = "不限";

    /**
     * View type of the load-more footer; 0 is the banner, 1 the filter bar and 2 a merchant row.
     */
    private static final int VIEW_TYPE_MORE = 3;

    public BalconyAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Passed unchanged as the card_uniqid extra when a merchant row opens its detail screen; null
     * until setCardUniqid is called.
     */
    private String cardUniqid;// 商家详情中引用
    /**
     * "detailJump" drops the banner and filter rows; any other value, null included, keeps them.
     */
    private String jumpType;
    /**
     * Sent as a decimal string in the isSbtnStatue extra, e.g. 2 becomes "2"; it is 0 until
     * setSbtnStatus is called.
     */
    private int sbtnStatus;

    /**
     * Handles a banner tap. The index is treated as one-based, so index 1 opens bannerList.get(0);
     * with no banners nothing happens, otherwise the slide-in transition is applied through the
     * Activity cast of context.
     */
    private void openFocusDetail(int position) {
        if (!bannerList.isEmpty()) {
            FocusData focusData = bannerList.get(position - 1);
            AppUtil.openFocusAddress(context, focusData);
            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
        }

    }

    /**
     * Call-button handler for default-mode rows; it casts context to SealBalconyActivity, so any
     * other host throws ClassCastException.
     */
    private void openBalconyDetail(SealBalconyData data, View view) {
        SealBalconyActivity sealBalconyActivity = (SealBalconyActivity) context;
        sealBalconyActivity.callCompany(data);
    }

    /**
     * Call-button handler for detailJump rows; it does the same as openBalconyDetail.
     */
    private void openSealDetail(SealBalconyData data, View view) {
        SealBalconyActivity sealBalconyActivity = (SealBalconyActivity) context;
        sealBalconyActivity.callCompany(data);
    }

    /**
     * Sets the footer icon (view) and text for the current loadState. When the footer is shown,
     * normal hides the icon and shows the pull-to-load hint, loading shows the icon and starts its
     * animation, and no-more hides the icon and shows the all-loaded text. When it is hidden, both
     * views go and the animation stops. Any viewType other than VIEW_TYPE_MORE does nothing, and
     * so does a loadState outside those three states.
     */
    private void updateLoadMoreFooter(View view, TextView textView, boolean isVisible, int viewType) {
        if (viewType == VIEW_TYPE_MORE) {
            if (isVisible) {
                textView.setVisibility(View.VISIBLE);
                if (loadState == STATE_NORMAL) {
                    view.setVisibility(View.GONE);
                    textView.setText(R.string.pull_down_load_more);
                    stopLoadAnimation(view);
                } else if (loadState == STATE_LOADING) {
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
     * Exact opposite of isLoading; both read the base adapter's loadState.
     */
    public boolean isNotLoading() {
        return loadState != STATE_LOADING;
    }

    public boolean isLoading() {
        return loadState == STATE_LOADING;
    }

    @Override
    public int getItemCount() {
        // Default mode adds the banner and filter rows to the merchants, detailJump adds none, and
        // the pre-increment then adds the footer. E.g. 5 merchants give 8 rows (footer at 7) by
        // default and 6 rows (footer at 5) in detailJump mode.
        int count;
        if (!"detailJump".equals(jumpType)) {
            count = items.size() + 2;
        } else {
            count = items.size();
        }
        return ++count;
    }

    @Override
    public void onBindViewHolder(final BalconyViewHolder holder, int position) {
        // Each branch reads only the holder fields that its view type looked up in the
        // constructor; the other fields are null.
        final int viewType = getItemViewType(position);
        if (!"detailJump".equals(jumpType)) {
            if (viewType == 0) {
                // With no banners the carousel is not set up, so setBanners must supply entries
                // before this row shows anything.
                if (!bannerList.isEmpty()) {
                    holder.banner.setImages(bannerList);
                    // Replaces the indicator gravity set in the holder constructor.
                    holder.banner.setIndicatorGravity(6);
                    holder.banner.setOnBannerClickListener((position1) -> {
                        openFocusDetail(position1);
                    });
                    holder.banner.start();
                    // Autoplay follows window attachment: attaching starts it and detaching stops
                    // it. Each bind of this row adds another listener.
                    holder.banner.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View v) {
                            holder.banner.startAutoPlay();
                        }

                        @Override
                        public void onViewDetachedFromWindow(View v) {
                            holder.banner.stopAutoPlay();
                        }
                    });
                }
            } else if (viewType == 1) {
                // Row 1 shows the current filter labels. Tapping either one scrolls the host list
                // to the top, then opens popup 0 for the area or popup 1 for the price.
                holder.placeText.setText(area);
                holder.typeText.setText(priceFilter);
                holder.placeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((SealBalconyActivity) context).scrollToTop();
                        ((SealBalconyActivity) context).showPopup(0);
                    }
                });
                holder.typeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((SealBalconyActivity) context).scrollToTop();
                        ((SealBalconyActivity) context).showPopup(1);
                    }
                });
            } else if (viewType == 2) {
                // Minus two skips the banner and filter rows, so position 2 reads items.get(0).
                final SealBalconyData data = items.get(position - 2);
                String refund_percent = data.refund_percent;
                // The discount value and its fan label appear together only when refund_percent is
                // non-empty; null or "" hides both.
                if (!TextUtils.isEmpty(refund_percent)) {
                    holder.fanText.setVisibility(View.VISIBLE);
                    holder.discountText.setVisibility(View.VISIBLE);
                    holder.discountText.setText(refund_percent);
                } else {
                    holder.discountText.setVisibility(View.GONE);
                    holder.fanText.setVisibility(View.GONE);
                }
                holder.merchantName.setText(data.name);
                holder.addressText.setText(data.address);
                String path = data.logo;
                // Only onLoadingComplete, the callback that receives a Bitmap, stretches the logo with FIT_XY. The
                // other three callbacks set CENTER.
                ImageLoader2.displayImage(holder.logoImage, path, new ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        if (view != null) {
                            ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        if (view != null) {
                            ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        if (view != null) {
                            ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER);
                        }
                    }

                    @Override
                    public void onLoadingStarted(String s, View view) {
                        if (view != null) {
                            ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER);
                        }
                    }
                }, false);
                // Hands this row's data to the host activity's callCompany.
                holder.callButton.setOnClickListener((view) -> {
                    openBalconyDetail(data, view);
                });

                // Opens the merchant detail screen with request code 1, so the result returns to
                // SealBalconyActivity; the extras carry the merchant id, cardUniqid and sbtnStatus
                // as a string.
                holder.merchantItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, SealMerchantDetailActivity.class);
                        intent.putExtra("id", data.id);
                        intent.putExtra("card_uniqid", cardUniqid);
                        intent.putExtra("isSbtnStatue", sbtnStatus + "");
                        ((SealBalconyActivity) context).startActivityForResult(intent, 1);
                        ((SealBalconyActivity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                });
            } else if (viewType == VIEW_TYPE_MORE) {
                // The footer state is applied when the icon attaches to or detaches from the
                // window, not at bind time, so a loadState change while the footer stays on screen
                // appears only after it is attached again. Every attach runs all listeners added
                // by earlier binds.
                final TextView view = holder.moreText;
                holder.moreIcon.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        updateLoadMoreFooter(v, view, true, viewType);
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        updateLoadMoreFooter(v, view, false, viewType);
                    }
                });
            }
        } else {
            if (viewType == 2) {
                // detailJump mode has no header rows, so position indexes items directly.
                final SealBalconyData data = items.get(position);
                String refund_percent = data.refund_percent;
                if (!TextUtils.isEmpty(refund_percent)) {
                    holder.fanText.setVisibility(View.VISIBLE);
                    holder.discountText.setVisibility(View.VISIBLE);
                    holder.discountText.setText(refund_percent);
                } else {
                    holder.discountText.setVisibility(View.GONE);
                    holder.fanText.setVisibility(View.GONE);
                }
                holder.merchantName.setText(data.name);
                holder.addressText.setText(data.address);
                String path = data.logo;
                // Same scale-type handling as the default-mode row: FIT_XY once a bitmap arrives,
                // CENTER otherwise.
                ImageLoader2.displayImage(holder.logoImage, path, new ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        if (view != null) {
                            ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        if (view != null) {
                            ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        if (view != null) {
                            ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER);
                        }
                    }

                    @Override
                    public void onLoadingStarted(String s, View view) {
                        if (view != null) {
                            ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER);
                        }
                    }
                }, false);
                // openSealDetail calls callCompany just as openBalconyDetail does.
                holder.callButton.setOnClickListener((view) -> {
                    openSealDetail(data, view);
                });

                // Same extras and request code as the default-mode row.
                holder.merchantItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, SealMerchantDetailActivity.class);
                        intent.putExtra("id", data.id);
                        intent.putExtra("card_uniqid", cardUniqid);
                        intent.putExtra("isSbtnStatue", sbtnStatus + "");
                        ((SealBalconyActivity) context).startActivityForResult(intent, 1);
                        ((SealBalconyActivity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                });
            } else if (viewType == VIEW_TYPE_MORE) {
                // Footer handled the same way as in default mode.
                final TextView view = holder.moreText;
                holder.moreIcon.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        updateLoadMoreFooter(v, view, true, viewType);
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        updateLoadMoreFooter(v, view, false, viewType);
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Mirrors getItemCount. Default mode maps 0 to the banner, 1 to the filter bar, the last
        // position to the footer and every other position to a merchant; detailJump maps only the
        // last position to the footer. With no merchants in default mode the count is 3 and
        // position 2 is the footer.
        if (!"detailJump".equals(jumpType)) {
            if (position == 0) {
                return 0;
            } else if (position == 1) {
                return 1;
            } else {
                if (position == getItemCount() - 1) {
                    return VIEW_TYPE_MORE;
                } else {
                    return 2;
                }
            }
        } else {
            if (position == getItemCount() - 1) {
                return VIEW_TYPE_MORE;
            } else {
                return 2;
            }
        }

    }

    @Override
    public BalconyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // Inflates the layout for each type getItemViewType can return in the current mode; the
        // holder constructor looks up views by the same type.
        if (!"detailJump".equals(jumpType)) {
            if (viewType == 0) {
                View view = inflater.inflate(R.layout.item_balcony_top, parent, false);
                return new BalconyViewHolder(viewType, view);
            } else if (viewType == 1) {
                View view = inflater.inflate(R.layout.item_balcony_center, parent, false);
                return new BalconyViewHolder(viewType, view);
            } else if (viewType == 2) {
                View view = inflater.inflate(R.layout.item_balcony_bottom, parent, false);
                return new BalconyViewHolder(viewType, view);
            } else if (viewType == VIEW_TYPE_MORE) {
                View view = inflater.inflate(R.layout.item_bottom_more, parent, false);
                return new BalconyViewHolder(viewType, view);
            }
        } else {
            if (viewType == 2) {
                View view = inflater.inflate(R.layout.item_balcony_bottom, parent, false);
                return new BalconyViewHolder(viewType, view);
            } else if (viewType == VIEW_TYPE_MORE) {
                View view = inflater.inflate(R.layout.item_bottom_more, parent, false);
                return new BalconyViewHolder(viewType, view);
            }
        }
        // Reached only when viewType does not fit the current mode, e.g. 0 or 1 while jumpType is
        // "detailJump".
        return null;
    }

    /**
     * Copies the given entries into bannerList in place of the old ones. The list is redrawn only
     * when the new list is non-empty; an empty list clears bannerList with no notify, and a null
     * argument throws from addAll.
     */
    public void setBanners(List<FocusData> focusDatas) {
        bannerList.clear();
        bannerList.addAll(focusDatas);
        if (bannerList.size() > 0) {
            notifyDataSetChanged();
        }
    }

    public void setCardUniqid(String cardUniqid) {
        this.cardUniqid = cardUniqid;
    }

    /**
     * Sets the mode read by getItemCount and getItemViewType. No notify is issued here, so the
     * RecyclerView sees the new layout only after a later notify.
     */
    public void setJumpType(String user_sign) {
        this.jumpType = user_sign;
    }

    public void setSbtnStatus(int sbtnStatus) {
        this.sbtnStatus = sbtnStatus;
    }

    /**
     * Updates the area label and rebinds position 1, which is the filter bar in default mode.
     */
    public void setArea(String area) {
        this.area = area;
        notifyItemChanged(1);

    }

    /**
     * Same as setArea, for the price label.
     */
    public void setPriceFilter(String priceFilter) {
        this.priceFilter = priceFilter;
        notifyItemChanged(1);
    }

    /**
     * Holds the views of one row type; the constructor looks up only the fields for the type it is
     * given, and the rest stay null.
     */
    static class BalconyViewHolder extends RecyclerView.ViewHolder {
        private Banner banner;
        private ImageView headerImage;
        private TextView fourBalconyText;
        private TextView textOne;
        private TextView textTwo;
        private TextView textThree;
        private TextView textFour;
        private View line;
        private ImageView iconFirst;
        private ImageView iconSecond;
        private ImageView iconThird;
        private ImageView iconFourth;
        private ImageView iconFifth;
        private ImageView iconSixth;
        private ImageView iconSeventh;
        private CenterDrawableTextView placeText;
        private CenterDrawableTextView typeText;
        private ImageView logoImage;
        private View merchantItem;
        private TextView merchantName;
        private TextView discountText;
        private TextView addressText;
        private TextView fanText;
        private StateButton callButton;
        private View bottomLayout;
        private TextView moreText;
        private ImageView moreIcon;

        public BalconyViewHolder(int viewType, View itemView) {
            super(itemView);
            if (viewType == 0) {
                banner = (Banner) itemView.findViewById(R.id.iv_banner);
                headerImage = (ImageView) itemView.findViewById(R.id.appCompatImageView3);
                fourBalconyText = (TextView) itemView.findViewById(R.id.tv_four_balcony);
                line = itemView.findViewById(R.id.line2);
                iconFirst = (ImageView) itemView.findViewById(R.id.iv_1);
                iconSecond = (ImageView) itemView.findViewById(R.id.iv1);
                iconThird = (ImageView) itemView.findViewById(R.id.iv2);
                iconFourth = (ImageView) itemView.findViewById(R.id.iv3);
                iconFifth = (ImageView) itemView.findViewById(R.id.iv_2);
                iconSixth = (ImageView) itemView.findViewById(R.id.iv_3);
                iconSeventh = (ImageView) itemView.findViewById(R.id.iv_4);
                textOne = (TextView) itemView.findViewById(R.id.tv1);
                textTwo = (TextView) itemView.findViewById(R.id.tv2);
                textThree = (TextView) itemView.findViewById(R.id.tv3);
                textFour = (TextView) itemView.findViewById(R.id.tv4);
                // Carousel setup, done once per holder: style, indicator gravity, image and title
                // loaders, page transform, title font, and autoplay with 2000 ms between pages.
                banner.setBannerStyle(4);
                banner.setIndicatorGravity(7);
                // The image loader gets the screen width and whatever height the banner reports
                // while the holder is being built.
                banner.setImageLoader(new BannerImageLoader(App.screenWidth, banner.getHeight()));
                banner.setBannerTitleLoader(new BannerTitleLoader());
                banner.setBannerAnimation(Transformer.DepthPage);
                banner.setBannerTitleTypeface(App.fallbackTypeface);
                banner.isAutoPlay(true);
                banner.setDelayTime(2000);
                ViewUtils.setSecondaryTypeface(new TextView[]{textOne, fourBalconyText, textTwo, textThree, textFour});

            } else if (viewType == 1) {
                placeText = (CenterDrawableTextView) itemView.findViewById(R.id.place);
                typeText = (CenterDrawableTextView) itemView.findViewById(R.id.type);
                ViewUtils.setSecondaryTypeface(new TextView[]{placeText, typeText});
            } else if (viewType == 2) {
                logoImage = (ImageView) itemView.findViewById(R.id.iv_left);
                merchantItem = itemView.findViewById(R.id.item_balcony_bottom);
                merchantName = (TextView) itemView.findViewById(R.id.tv_name);
                discountText = (TextView) itemView.findViewById(R.id.tv_discount);
                addressText = (TextView) itemView.findViewById(R.id.tv_address);
                fanText = (TextView) itemView.findViewById(R.id.tv_fan);
                callButton = (StateButton) itemView.findViewById(R.id.sbtn_call);
                ViewUtils.setSecondaryTypeface(new TextView[]{merchantName, discountText, addressText, fanText});
            } else {
                // Any other type is treated as the load-more footer.
                bottomLayout = itemView.findViewById(R.id.bottom_layout);
                moreText = (TextView) itemView.findViewById(R.id.load_text);
                moreIcon = (ImageView) itemView.findViewById(R.id.load_icon);
                moreText.setTypeface(App.fallbackTypeface);
            }
        }
    }
}
