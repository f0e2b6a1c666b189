/*
 * Feeds a RecyclerView with a company's live renovation cases, followed by one trailing footer row
 * that reports paging state. Every position before the last is bound from the inherited items list
 * as a case card; the last position is always the footer, so the row count is the number of items
 * plus one. Tapping a card's cover or button opens the case detail screen, replacing any detail
 * screen already open. Tapping the logo opens the merchant page unless one is already on the
 * activity stack. The footer redraws its text and spinner from the inherited loadState whenever
 * its loading icon attaches to or detaches from the window.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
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
import com.mivara.deyijia.data.MerchatDetailData.CompanyLiveCase;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.StateButton;

public class CompanyLiveCaseAdapter2 extends BaseRecyclerAdapter<CompanyLiveCaseAdapter2.ViewHolder, CompanyLiveCase> {
    private TextView footerText;
    private ImageView footerIcon;
    private Context mContext;
    private LayoutInflater mInflater;


    /**
     * The context must be an Activity, because the click handlers cast it to Activity to apply the
     * slide-in transition.
     */
    public CompanyLiveCaseAdapter2(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view;
        // getItemViewType only returns 0 or 2, so one of the two branches always assigns the
        // holder.
        ViewHolder holder = null;
        // 0: case item, 2: bottom "load more" footer
        if (viewType == 0) {
            view = mInflater.inflate(R.layout.item_case_handpick, parent, false);
            holder = new ViewHolder(view, viewType);

        } else if (viewType == 2) {
            view = mInflater.inflate(R.layout.item_bottom_more, parent, false);
            holder = new ViewHolder(view, viewType);

        }
        return holder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The type is recomputed from the position rather than read from the holder; the type
        // given to the holder only decided which views it looked up.
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            final CompanyLiveCase companyLiveCase = items.get(position);
            final String defaultCover = companyLiveCase.getCover_img();
            // An empty cover, or the spacer placeholder URL, falls back to the bundled drawable
            // instead of loading a remote image.
            if (TextUtils.isEmpty(defaultCover) || defaultCover.contains("jia.mivara.com/img/spacer.gif")) {
                holder.caseImage.setImageResource(R.drawable.live_case_detail_top_bg);
            } else {
                // The target width is the screen width less the pixel value dipToPx gives for
                // 20dp; if that is 60px on a 1080px screen, the cover loads at 1020px.
                int width = App.screenWidth - AppUtil.dipToPx(mContext, 20.0F);
                ImageLoader2.displayImage(holder.caseImage, defaultCover, width);
            }
            ImageLoader2.displayImage(holder.logoImage, companyLiveCase.getLogo());
            holder.priceText.setText(companyLiveCase.getDisplay_price());
            holder.titleText.setText(companyLiveCase.getCompany_name());
            String area = companyLiveCase.getArea_size();
            // Appending "m2" and marking only its last character as a half-size superscript
            // renders the unit as m². For an area of "89" the text is "89m2", length 4, so both
            // spans cover index 3 to 4, which is just the "2".
            SpannableString sBuilder = new SpannableString(area + "m2");
            int index = sBuilder.length() - 1;
            sBuilder.setSpan(new SuperscriptSpan(), index, sBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sBuilder.setSpan(new RelativeSizeSpan(0.5f), index, sBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.areaText.setText(sBuilder);
            holder.houseTypeText.setText(companyLiveCase.getHouse_type_text());
            holder.spaceText.setText(companyLiveCase.getStyle_text());
            holder.stageText.setText(companyLiveCase.getOrder_progress());

            // Each bind replaces the three click listeners, so a recycled holder always acts on
            // the case now at its position. The cover and the button lead to the same screen.
            holder.caseImage.setOnClickListener(view -> onCoverClick(companyLiveCase, view));
            holder.subscribeButton.setOnClickListener(view -> onButtonClick(companyLiveCase, view));
            holder.logoImage.setOnClickListener(view -> openMerchantDetail(companyLiveCase, view));
        } else if (viewType == 2) {
            // The footer's emptyView is hidden while there are no cases and shown once at least
            // one case is listed.
            if (items.size() == 0) {
                holder.emptyView.setVisibility(View.GONE);
            } else {
                holder.emptyView.setVisibility(View.VISIBLE);
            }

            final TextView loadingText = holder.loadingText;
            final int vType = viewType;
            // The footer is redrawn on attach and detach of the loading icon rather than at bind
            // time, so it reflects loadState at the moment the row scrolls into or out of view.
            holder.loadingIcon.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    updateFooter(v, loadingText, true, vType);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    updateFooter(v, loadingText, false, vType);
                }
            });
        }
    }

    private void onCoverClick(CompanyLiveCase companyLiveCase, View v) {
        openCaseDetail(companyLiveCase);
    }

    private void onButtonClick(CompanyLiveCase companyLiveCase, View v) {
        openCaseDetail(companyLiveCase);
    }

    private void openMerchantDetail(CompanyLiveCase companyLiveCase, View v) {
        String companyId = companyLiveCase.getSuid();
        String companySrole = companyLiveCase.getSroleid();
        // Nothing happens if a merchant page is already on the activity stack, so repeated logo
        // taps do not pile up copies.
        if (!ActivityStack.getInstance().containsActivity(MerchantMainDetailActivity.class)) {
            Intent intent = new Intent(mContext, MerchantMainDetailActivity.class);
            intent.putExtra("uid", companyId);
            intent.putExtra("roleid", companySrole);
            mContext.startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
        }
    }

    private void openCaseDetail(CompanyLiveCase companyLiveCase) {
        // Unlike the merchant page, an open case detail screen is finished first and a fresh one
        // is started with the tapped case, so the new case replaces the earlier one instead of
        // being ignored.
        if (ActivityStack.getInstance().containsActivity(CaseLiveDetailActivity.class)) {
            ActivityStack.getInstance().finishActivitiesByClass(CaseLiveDetailActivity.class);
        }
        Intent intent = new Intent(mContext, CaseLiveDetailActivity.class);
        // The whole CompanyLiveCase goes into the Intent as an extra, so it has to be Serializable
        // or Parcelable.
        intent.putExtra("CompanyLiveCase_data", companyLiveCase);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
    }


    @Override
    public int getItemCount() {
        // items + footer
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer. With 5 cases getItemCount is 6, so position 5
        // gives type 2 and positions 0 to 4 give 0; with no cases, position 0 is the footer.
        if (position == getItemCount() - 1) {
            return 2;
        }
        return 0;
    }


    // load state: 0 = idle, 1 = loading, 2 = everything loaded
    private void updateFooter(View loadingIcon, TextView textView, boolean isAdded, int viewType) {
        // Only footer rows reach the inner block. While the row is attached, the text always
        // shows, and the icon is visible and animated only during loading. Detaching hides both
        // and stops the animation.
        if (viewType == 2) {
            if (isAdded) {
                textView.setVisibility(View.VISIBLE);
                if (loadState == STATE_NORMAL) {
                    textView.setText(R.string.pull_down_load_more);
                    loadingIcon.setVisibility(View.GONE);
                    stopLoadAnimation(loadingIcon);
                } else if (loadState == STATE_LOADING) {
                    textView.setText(R.string.pull_down_loading);
                    loadingIcon.setVisibility(View.VISIBLE);
                    startLoadAnimation(mContext, loadingIcon);
                } else if (loadState == STATE_NO_MORE) {
                    textView.setText(R.string.load_all);
                    loadingIcon.setVisibility(View.GONE);
                    stopLoadAnimation(loadingIcon);
                }
            } else {
                textView.setVisibility(View.GONE);
                loadingIcon.setVisibility(View.GONE);
                stopLoadAnimation(loadingIcon);
            }
        }
    }

    /**
     * isNotLoading and isLoading read the same inherited loadState and always return opposite
     * values.
     */
    public boolean isNotLoading() {
        return (loadState != STATE_LOADING);
    }

    public boolean isLoading() {
        return (loadState == STATE_LOADING);
    }


    /**
     * One holder class serves both row types, and the type passed in decides which view IDs are
     * looked up. Card fields stay null in a footer holder, and footer fields stay null in a card
     * holder.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView priceText;
        private ImageView logoImage;
        private TextView titleText;
        private TextView areaText;
        private TextView houseTypeText;
        private TextView spaceText;
        private TextView stageText;
        private RelativeLayout bottomLayout;
        private StateButton subscribeButton;
        private ImageView caseImage;
        private TextView hintText;
        private LinearLayout imageLayout;
        private HorizontalScrollView scrollView;
        private TextView loadingText;
        private ImageView loadingIcon;
        private View headerLayout;
        private View contentLayout;
        private View footerLayout;
        private View extraLayout;
        private View emptyView;

        public ViewHolder(View v, int type) {
            super(v);
            if (type == 0) {
                bottomLayout = (RelativeLayout) v.findViewById(R.id.rl_item_bottom);
                caseImage = (ImageView) v.findViewById(R.id.iv_case);
                areaText = (TextView) v.findViewById(R.id.tv_area);
                houseTypeText = (TextView) v.findViewById(R.id.tv_way);
                spaceText = (TextView) v.findViewById(R.id.tv_space);
                stageText = (TextView) v.findViewById(R.id.tv_stage);
                titleText = (TextView) v.findViewById(R.id.tv_case_title);
                imageLayout = (LinearLayout) v.findViewById(R.id.ll_image);
                logoImage = (ImageView) v.findViewById(R.id.iv_four);
                subscribeButton = (StateButton) v.findViewById(R.id.sbtn_subscribe_design);
                priceText = (TextView) v.findViewById(R.id.tv_price);
                scrollView = (HorizontalScrollView) v.findViewById(R.id.scroll_layout_left);
                // Fonts are applied once when the holder is created, not on each bind.
                ViewUtils.setSecondaryTypeface(new TextView[]{areaText, houseTypeText, spaceText, stageText, titleText});
                priceText.setTypeface(App.arialTypeface);
            } else {
                emptyView = v.findViewById(R.id.empty_tv);
                loadingText = (TextView) v.findViewById(R.id.abc_loading);
                loadingIcon = (ImageView) v.findViewById(R.id.loading_icon);
                loadingText.setTypeface(App.fallbackTypeface);
            }
        }
    }


}
