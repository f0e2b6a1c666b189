/*
 * Shows a list of local case cards followed by one load-more footer row at the last position. Each
 * card shows a cover, the company logo and name, area, price, style and type. Tapping the cover or
 * the button records a view and opens the case detail screen, and tapping the logo opens the
 * designer's merchant page when the uid is positive. The footer's text and spinner follow the
 * loadState kept by BaseRecyclerAdapter and are redrawn whenever the footer image is attached to
 * or detached from the window. The context must be an Activity, because each screen launch casts
 * it to set the transition.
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
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.HandpickDetailActivity;
import com.mivara.deyijia.activity.MerchantMainDetailActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.LocalityCaseData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.LoadDataView;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.StateButton;

/**
 * 当地live案例adapter
 */

public class LocalityCaseAdapter2 extends BaseRecyclerAdapter<LocalityCaseAdapter2.CaseViewHolder, LocalityCaseData> {

    private LayoutInflater inflater;

    private TextView footerText;
    private ImageView footerImage;

    private Context context;

    public LocalityCaseAdapter2(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Cover taps and button taps both lead to the same detail screen through openCaseDetail.
     */
    private void onCoverClick(LocalityCaseData data, View view) {
        openCaseDetail(data);
    }

    private void onTitleClick(LocalityCaseData data, View view) {
        openCaseDetail(data);
    }

    /**
     * designer_uid is parsed as an int, so it must hold a number; a non-numeric or null value
     * throws NumberFormatException. Zero or below counts as an uncertified merchant and only shows
     * a toast. When ActivityStack already holds a MerchantMainDetailActivity, the tap does
     * nothing, so a second merchant page is not opened on top.
     */
    private void onDesignerClick(LocalityCaseData data, View view) {
        String designer_uid = data.designer_uid;
        if (Integer.parseInt(designer_uid) > 0) {
            String roleid = data.roleid;
            if (!ActivityStack.getInstance().containsActivity(MerchantMainDetailActivity.class)) {
                Intent intent = new Intent(context, MerchantMainDetailActivity.class);
                intent.putExtra("uid", designer_uid);
                intent.putExtra("roleid", roleid);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
            }
        } else {
            new MessageToast(context, "该商家非示例平台认证商家，无法查看!", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Records the view with AppUtil.updateViewCount under the local_livecase key. It then finishes
     * any HandpickDetailActivity that ActivityStack tracks, so the new detail screen for this case
     * id replaces an open one rather than stacking on it.
     */
    private void openCaseDetail(LocalityCaseData data) {
        AppUtil.updateViewCount(context, "local_livecase", data.id, null);
        if (ActivityStack.getInstance().containsActivity(HandpickDetailActivity.class)) {
            ActivityStack.getInstance().finishActivitiesByClass(HandpickDetailActivity.class);
        }
        Intent intent = new Intent(context, HandpickDetailActivity.class);
        intent.putExtra("id", data.id);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
    }

    /**
     * 加载更多控件改变状态
     */
    private void updateLoadMore(View view, TextView moreTextView, boolean changeView, int viewType) {
        // Only the footer kind is handled. On attach (changeView true) the label shows and
        // loadState sets its text and the image: normal shows the pull hint with no spinner,
        // loading shows the running spinner, and no-more shows the all-loaded text. On detach both
        // are hidden and the animation is stopped, so none runs off-screen.
        if (viewType == 2) {
            if (changeView) {
                moreTextView.setVisibility(View.VISIBLE);
                if (loadState == STATE_NORMAL) {
                    view.setVisibility(View.GONE);
                    moreTextView.setText(R.string.pull_down_load_more);
                    stopLoadAnimation(view);
                } else if (loadState == STATE_LOADING) {
                    view.setVisibility(View.VISIBLE);
                    moreTextView.setText(R.string.pull_down_loading);
                    startLoadAnimation(context, view);
                } else if (loadState == STATE_NO_MORE) {
                    view.setVisibility(View.GONE);
                    moreTextView.setText(R.string.load_all);
                    stopLoadAnimation(view);
                }
            } else {
                moreTextView.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
                stopLoadAnimation(view);
            }

        }
    }

    /**
     * isIdle and isLoading are exact opposites; any state other than STATE_LOADING, including
     * STATE_NO_MORE, counts as idle.
     */
    public boolean isIdle() {
        return (this.loadState != STATE_LOADING);
    }

    public boolean isLoading() {
        return (this.loadState == STATE_LOADING);
    }

    @Override
    public void onBindViewHolder(final CaseViewHolder holder, int position) {
        final int viewType = getItemViewType(position);
        if (viewType == 0) {
            // Card rows map one-to-one onto items, since the footer is added after them.
            final LocalityCaseData data = items.get(position);

            String cover = data.cover;
            // An empty cover, or one containing the placeholder spacer path, falls back to the
            // local top background drawable; other covers load at the screen width less 20dp.
            if (!TextUtils.isEmpty(cover) && !cover.contains("home.example/img/spacer.gif")) {
                ImageLoader2.displayImage(holder.caseImage, cover,
                        App.screenWidth - AppUtil.dipToPx(context, 20.0f));
            } else {
                holder.caseImage.setImageResource(R.drawable.live_case_detail_top_bg);
            }
            ImageLoader2.displayImage(holder.logoImage, data.logo);

            holder.companyText.setText(data.company_name);

            String area_size = data.area_size;
            // The last character is the 2 of m2, which is raised and halved in size to read as
            // square metres. For area_size 120 the text becomes 120m with a small raised 2.
            SpannableString ss = new SpannableString(area_size + "m2");
            ss.setSpan(new SuperscriptSpan(), ss.length() - 1,
                    ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new RelativeSizeSpan(0.5f), ss.length() - 1,
                    ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.areaText.setText(ss);

            // The price is the deploy type title followed, with no separator, by cost_fee as
            // formatted by AppUtil.formatWan with 1 as its second argument.
            holder.priceText.setText(data.deploy_type_title
                    + AppUtil.formatWan(data.cost_fee, 1).toString());

            holder.styleText.setText(data.house_style_title);
            holder.typeText.setText(data.house_type_title);

            // Listeners capture this bind's data, so a recycled holder acts on the case it now
            // shows.
            holder.caseImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCoverClick(data, v);
                }
            });
            holder.subscribeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTitleClick(data, v);
                }
            });
            holder.logoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDesignerClick(data, v);
                }
            });
        } else if (viewType == 2) {
            // With no items the footer content is hidden, so an empty list shows no load-more
            // text.
            if (items.size() == 0) {
                holder.moreLayout.setVisibility(View.GONE);
            } else {
                holder.moreLayout.setVisibility(View.VISIBLE);
            }
            final TextView moreTextView = holder.moreTextView;
            // The footer is drawn on attach rather than here, so loadState changes made while it
            // was off-screen show when it scrolls back in.
            holder.moreImage.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    updateLoadMore(v, moreTextView, true, viewType);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    updateLoadMore(v, moreTextView, false, viewType);
                }
            });
        }

    }

    @Override
    public CaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only types 0 and 2 are inflated, the two values getItemViewType returns.
        CaseViewHolder holder = null;
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_case_album_bottom, parent, false);
            holder = new CaseViewHolder(view, viewType);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.item_bottom_more, parent, false);
            holder = new CaseViewHolder(view, viewType);
        }
        return holder;
    }


    @Override
    public int getItemCount() {
        // One extra row is added for the footer; with no items the count is 1 and position 0 is
        // the footer.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // 最后一项为加载更多
        if (position == getItemCount() - 1) {
            return 2;
        }
        return 0;
    }

    /**
     * Holds views for both row kinds. The card branch fills the card fields, and the else branch,
     * taken for any other viewType, fills the footer fields, so the rest stay null.
     */
    static class CaseViewHolder extends RecyclerView.ViewHolder {

        private View emptyView;
        private LoadDataView emptyLoadView;

        private RelativeLayout itemLayout;
        private ImageView caseImage;
        private TextView areaText;
        private TextView styleText;
        private TextView typeText;
        private TextView companyText;
        private LinearLayout imageLayout;
        private ImageView logoImage;
        private StateButton subscribeButton;
        private TextView priceText;

        private ImageView lineImage;
        private TextView liveTitleText;
        private TextView moreText;
        private HorizontalScrollView detailScroll;

        private View headerView;
        private TextView subTitleText;

        private View footerView;
        private TextView moreTextView;
        private ImageView moreImage;

        private View loadingView;
        private View moreLayout;

        public CaseViewHolder(View view, int viewType) {
            super(view);

            if (viewType == 0) {
                itemLayout = (RelativeLayout) view.findViewById(R.id.rl_item_bottom);
                caseImage = (ImageView) view.findViewById(R.id.iv_case);
                areaText = (TextView) view.findViewById(R.id.tv_area);
                styleText = (TextView) view.findViewById(R.id.tv_way);
                typeText = (TextView) view.findViewById(R.id.tv_space);
                companyText = (TextView) view.findViewById(R.id.tv_case_title);
                imageLayout = (LinearLayout) view.findViewById(R.id.ll_image);
                logoImage = (ImageView) view.findViewById(R.id.iv_four);
                subscribeButton = (StateButton) view.findViewById(R.id.sbtn_subscribe_design);
                priceText = (TextView) view.findViewById(R.id.tv_price);

                lineImage = (ImageView) view.findViewById(R.id.iv_line);
                liveTitleText = (TextView) view.findViewById(R.id.tv_live_title);
                moreText = (TextView) view.findViewById(R.id.tv_sift_more);
                detailScroll = (HorizontalScrollView) view.findViewById(R.id.hsv_detail);
                emptyLoadView = (LoadDataView) view.findViewById(R.id.ldv_null);

                // The card layout's line, live title and more link are hidden, so only the case
                // content shows.
                lineImage.setVisibility(View.GONE);
                liveTitleText.setVisibility(View.GONE);
                moreText.setVisibility(View.GONE);

                // The card's text fields get the secondary typeface, and the price gets its own.
                ViewUtils.setSecondaryTypeface(new TextView[]{areaText,styleText,moreText,typeText,companyText,liveTitleText});

                priceText.setTypeface(App.arialTypeface);
            } else {
                moreLayout = view.findViewById(R.id.ll_more);
                moreTextView = (TextView) view.findViewById(R.id.tv_label);
                moreImage = (ImageView) view.findViewById(R.id.iv_more);
                moreTextView.setTypeface(App.fallbackTypeface);
            }


        }
    }
}
