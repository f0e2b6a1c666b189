/*
 * Shows a company's neighbourhood cases in a grid RecyclerView, with a load-more footer after the
 * last case. getItemCount and getItemViewType together make the footer the row after the last
 * item, and it is present only when there are items. The span lookup makes that footer wider than
 * a case cell. Case rows get their cover, name, region and case count from bindCase, and a tap
 * goes to openCaseDetail. The footer tracks the inherited loadState through attach and detach
 * callbacks on its image view, which run updateFooter.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.HandpickActivity;
import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.MerchatDetailData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;

/**
 * 邻居家装适配器
 */
public class CompanyLiveCaseAdapter extends BaseRecyclerAdapter<CompanyLiveCaseAdapter.CompanyLiveCaseViewHolder, MerchatDetailData.CompanyLiveCase> {
    /**
     * Serves both as the footer's view type and, in the span lookup, as the number of grid columns
     * the footer spans.
     */
    public static final int FOOTER_TYPE = 2;
    private GridLayoutManager gridLayoutManager;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Target width for cover images: the screen width minus 30dp.
     */
    private int imageWidth;
    private ImageView placeholderView;

    public CompanyLiveCaseAdapter(Context context, RecyclerView recyclerView) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        imageWidth = App.screenWidth - AppUtil.dipToPx(context, 30f);
        // The cast means the RecyclerView must already have a GridLayoutManager when the adapter
        // is built. The span lookup is installed on this saved instance later.
        gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
    }

    private void bindCase(CompanyLiveCaseViewHolder holder, MerchatDetailData.CompanyLiveCase data) {
        String cover_image = data.getCover_image();
        // An empty cover URL, or one that points at the spacer image, falls back to the bundled
        // placeholder drawable, so recycled rows never keep an older cover.
        if (!TextUtils.isEmpty(cover_image) && !cover_image.contains("home.example/img/spacer.gif")) {
            ImageLoader2.displayImage(holder.coverView, cover_image, imageWidth);
        } else {
            holder.coverView.setImageResource(R.drawable.live_case_detail_top_bg);
        }
        holder.communityView.setText(data.getCommunity());
        String region_title = data.getRegion_title();
        if (TextUtils.isEmpty(region_title)) {
            holder.regionView.setVisibility(View.GONE);
        } else {
            holder.regionView.setVisibility(View.VISIBLE);
            holder.regionView.setText(region_title);
        }
        // The label is reset with setText before appending, so a recycled row does not pile up
        // counts. A null count leaves just the label.
        holder.caseCountView.setText("案例数：");
        String order_num = data.getOrder_num();
        if (order_num != null) {
            holder.caseCountView.append(order_num);
        }
    }

    /**
     * Records a view count for the case before opening it. Any open HandpickActivity is closed
     * first, so only one detail screen stays on the stack. The final cast requires the context to
     * be an Activity.
     */
    private void openCaseDetail(MerchatDetailData.CompanyLiveCase data, View view) {
        AppUtil.updateViewCount(context, "community_livecase", data.getId(), null);
        if (ActivityStack.getInstance().containsActivity
                (HandpickActivity.class)) {
            ActivityStack.getInstance().finishActivitiesByClass
                    (HandpickActivity.class);
        }
        // Sets the app-wide flag only when the list is hosted by HomeActivity.
        if (context instanceof HomeActivity) {
            App.NO_VALUE = 1;
        }
        Intent intent = new Intent(context, HandpickActivity.class);
        intent.putExtra("CompanyLiveCase_name", data.getCommunity());
        intent.putExtra("CompanyLiveCase_id", data.id);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
    }

    /**
     * Receives the footer's image view as view. It shows the image and runs its animation only
     * while loading. In the normal and no-more states it hides the image and shows the matching
     * text. On detach it hides both and stops the animation.
     */
    private void updateFooter(View view, TextView footerText, boolean attached, int viewType) {
        if (viewType == FOOTER_TYPE) {
            if (attached) {
                footerText.setVisibility(View.VISIBLE);
                if (loadState == STATE_NORMAL) {
                    view.setVisibility(View.GONE);
                    footerText.setText(R.string.pull_down_load_more);
                    stopLoadAnimation(view);
                } else if (loadState == STATE_LOADING) {
                    view.setVisibility(View.VISIBLE);
                    footerText.setText(R.string.pull_down_loading);
                    startLoadAnimation(context, view);
                } else if (loadState == STATE_NO_MORE) {
                    view.setVisibility(View.GONE);
                    footerText.setText(R.string.load_all);
                    stopLoadAnimation(view);
                }
            } else {
                footerText.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
                stopLoadAnimation(view);
            }

        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The footer row spans FOOTER_TYPE (2) columns and every case cell spans 1. With 4 cases,
        // position 4 is the footer and spans 2.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == getItemCount() - 1 ? FOOTER_TYPE : 1;
            }
        });
    }

    /**
     * Exact complement of isLoading, kept as a separate check for callers.
     */
    public boolean isNotLoading() {
        return !(loadState == STATE_LOADING);
    }

    public boolean isLoading() {
        return loadState == STATE_LOADING;
    }

    @Override
    public void onBindViewHolder(CompanyLiveCaseViewHolder holder, int position) {
        final int viewType = getItemViewType(position);
        if (viewType == 0) {
            final MerchatDetailData.CompanyLiveCase data = items.get(position);
            bindCase(holder, data);
            // The listener captures this row's data and is replaced on every bind, so a recycled
            // row opens the case it currently shows.
            holder.rootLayout.setOnClickListener((view) -> {
                openCaseDetail(data, view);
            });
        } else if (viewType == FOOTER_TYPE) {
            final TextView footerText = holder.footerText;
            // The footer's text follows loadState only through attach and detach events, so it
            // refreshes when the footer scrolls into or out of the window.
            holder.footerImage.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    updateFooter(v, footerText, true, viewType);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    updateFooter(v, footerText, false, viewType);
                }
            });
        }
    }

    @Override
    public CompanyLiveCaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CompanyLiveCaseViewHolder holder = null;
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_neighbor, parent, false);
            holder = new CompanyLiveCaseViewHolder(context, view, viewType);
        } else if (viewType == FOOTER_TYPE) {
            View view = inflater.inflate(R.layout.item_bottom_more, parent, false);
            holder = new CompanyLiveCaseViewHolder(context, view, viewType);
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        // With no items the count is 0, so not even the footer appears. With 4 items it is 5, and
        // the extra row is the footer.
        int count = 0;
        if (items.size() != 0) {
            count = items.size() + 1;
        } else {
            count = items.size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position past the last item is the footer. Together with getItemCount, that means
        // only the final position.
        if (position < items.size()) {
            return 0;
        }
        return FOOTER_TYPE;
    }

    public static class CompanyLiveCaseViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootLayout;
        private ImageView coverView;
        private TextView communityView;
        private TextView regionView;
        private TextView caseCountView;
        private View footerView;
        private TextView footerText;
        private ImageView footerImage;
        private final Context context;

        public CompanyLiveCaseViewHolder(Context context, View view, int viewType) {
            super(view);
            this.context =context;
            // Only the views of the holder's own type are looked up. The other type's fields stay
            // null, and binding reads fields by the same type.
            if (viewType == 0) {
                rootLayout = (RelativeLayout) view.findViewById(R.id.rl_neighbor);
                coverView = (ImageView) view.findViewById(R.id.iv_neighbor);
                caseCountView = (TextView) view.findViewById(R.id.tv_case_number);
                communityView = (TextView) view.findViewById(R.id.tv_name_of_neighbor);
                regionView = (TextView) view.findViewById(R.id.tv_area);
                ViewUtils.setSecondaryTypeface(new TextView[]{communityView, regionView, caseCountView});
            } else if (viewType == FOOTER_TYPE) {
                footerView = view.findViewById(R.id.get_more_rl);
                footerText = (TextView) view.findViewById(R.id.item_need_loading_tv);
                footerImage = (ImageView) view.findViewById(R.id.item_need_loading_iv);
                footerText.setTypeface(App.fallbackTypeface);
            }
        }
    }
}
