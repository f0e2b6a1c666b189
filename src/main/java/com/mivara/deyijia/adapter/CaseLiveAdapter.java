/*
 * Shows a two-column grid of live-case cards followed by one full-width footer row that reports
 * load-more progress. getItemCount adds the footer only when there are items, and getItemViewType
 * marks the position after the last item as TYPE_FOOTER. The span lookup installed in
 * onAttachedToRecyclerView gives that last position both columns. Case cards are filled by
 * bindCaseItem and, when tapped, close any open CaseLiveDetailActivity before opening a new one.
 * The footer reads the inherited loadState each time its icon attaches to or detaches from the
 * window, so its text and animation follow the current state as it scrolls in and out.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.CaseLiveDetailActivity;
import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.MerchatDetailData;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.manager.ActivityStack;

import java.lang.ref.WeakReference;

public class CaseLiveAdapter extends BaseRecyclerAdapter<CaseLiveAdapter.CaseLiveViewHolder, MerchatDetailData.CompanyLiveCase> {

    private Context context;
    /**
     * Target width for cover images: App.screenWidth minus AppUtil.dipToPx(context, 30). For
     * example, if the screen is 1080 px wide and dipToPx returns 90, covers load at 990 px.
     */
    private int coverWidth;
    /**
     * Case cards use view type 0, and every position past the items uses this value.
     */
    public static final int TYPE_FOOTER = 2;
    private LayoutInflater inflater;
    /**
     * Read from the RecyclerView in the constructor, so that RecyclerView must already have a
     * GridLayoutManager set, or the cast throws ClassCastException.
     */
    private GridLayoutManager gridLayoutManager;
    private ImageView placeholderView;

    public CaseLiveAdapter(Context context, RecyclerView recyclerView) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        coverWidth = App.screenWidth - AppUtil.dipToPx(context, 30.0F);
        gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The lookup calls getItemCount each time it runs, so the wide span always lands on the
        // current last position. With 5 items the count is 6: position 5 (the footer) spans 2 and
        // positions 0–4 span 1. With no items the count is 0 and no position is wide. The values
        // assume a grid of two spans.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == getItemCount() - 1 ? 2 : 1;
            }
        });
    }

    /**
     * One holder class serves both layouts. Only the fields for the holder's own view type are
     * looked up, and the rest stay null, so code must check the view type before touching a field.
     */
    public static class CaseLiveViewHolder extends RecyclerView.ViewHolder {
        public View liveBottom;
        private ImageView ivCover, ivBadge1, ivBadge2, ivBadge3, ivMore, ivMoreIcon;
        private TextView tvName, tvWay, tvArea, tvSpace, tvPrice, tvLiveTitle, tvMore;
        private LinearLayout layoutExtra;
        private View viewDivider, bottomView, spaceRight;
        private TextView tvBoutique;// 精选
        private TextView tvTop;// 置顶
        private final Context context;
        private HorizontalScrollView scrollTags;
        private LinearLayout layoutTags;
        private View layoutImage;
        private View areaLine;
        private WeakReference<ImageView> weakBadgeView;
        public View footerView;

        public CaseLiveViewHolder(Context context, View v, int viewType) {
            super(v);
            this.context = context;
            // Only type 0 gets the case-card views; any other type, including TYPE_FOOTER, is
            // treated as the footer layout.
            if (viewType == 0) {
                ivCover = (ImageView) v.findViewById(R.id.imageview_left);
                tvBoutique = (TextView) v.findViewById(R.id.boutique_text_left);
                tvTop = (TextView) v.findViewById(R.id.top_text_left);
                tvWay = (TextView) v.findViewById(R.id.case_way_left);
                tvArea = (TextView) v.findViewById(R.id.case_area_left);
                areaLine = v.findViewById(R.id.case_area_line_left);
                tvSpace = (TextView) v.findViewById(R.id.case_space_left);
                tvName = (TextView) v.findViewById(R.id.name_text_left);
                tvPrice = (TextView) v.findViewById(R.id.price_text_left);
                scrollTags = (HorizontalScrollView) v.findViewById(R.id.scroll_layout_left);
                tvLiveTitle = (TextView) v.findViewById(R.id.case_live_title_text);
                spaceRight = v.findViewById(R.id.righr_space_6);
                layoutImage = v.findViewById(R.id.layout_image);
                liveBottom = v.findViewById(R.id.case_live_bottom);
                tvMore = (TextView) v.findViewById(R.id.text_more);
                ivMore = (ImageView) v.findViewById(R.id.head_img);
                ViewUtils.setSecondaryTypeface(new TextView[]{tvBoutique, tvTop, tvWay, tvArea, tvSpace, tvName, tvLiveTitle});
                ViewUtils.setPrimaryTypeface(new TextView[]{tvPrice});
            } else {
                bottomView = v.findViewById(R.id.bottom_more_ll);
                tvMore = (TextView) v.findViewById(R.id.text_more);
                ivMoreIcon = (ImageView) v.findViewById(R.id.head_img);
                tvMore.setTypeface(App.fallbackTypeface);
            }
        }
    }

    /**
     * Fills a card's cover, name, price, house type, area and progress, and shows or hides the two
     * badges. Each field is written on every bind, in both branches, so a recycled holder never
     * keeps the previous item's image or badge state. Covers that are empty or point at the known
     * spacer image get the local background drawable instead of a network load.
     */
    private void bindCaseItem(CaseLiveViewHolder holder, MerchatDetailData.CompanyLiveCase data) {
        String coverImg = data.getCover_img();
        if (!TextUtils.isEmpty(coverImg) && !coverImg.contains("shop.example/img/spacer.gif")) {
            ImageLoader2.displayImage(holder.ivCover, coverImg, coverWidth);
        } else {
            holder.ivCover.setImageResource(R.drawable.live_case_detail_top_bg);
        }
        holder.tvName.setText(data.getCompany_name());
        holder.tvPrice.setText(data.getDisplay_price());
        holder.tvWay.setText(data.getHouse_type_text());
        // Appends a square-metre suffix, so an area of 120 shows as "120m²".
        holder.tvArea.setText(data.getArea_size() + "m\u00B2");
        holder.tvSpace.setText(data.getOrder_progress());
        // The badge shows only for exactly "1". getIs_digest and getIs_top must be non-null here,
        // because equals is called on the returned value.
        if (data.getIs_digest().equals("1")) {
            holder.tvBoutique.setVisibility(View.VISIBLE);
        } else {
            holder.tvBoutique.setVisibility(View.GONE);
        }
        if (data.getIs_top().equals("1")) {
            holder.tvTop.setVisibility(View.VISIBLE);
        } else {
            holder.tvTop.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true in every state except STATE_LOADING, including STATE_NO_MORE. A caller that
     * should stop at the end of the data must check that state separately.
     */
    public boolean canLoadMore() {
        return loadState != STATE_LOADING;
    }

    public boolean isLoading() {
        return loadState == STATE_LOADING;
    }


    @Override
    public void onBindViewHolder(final CaseLiveViewHolder holder,  int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            // In a two-column grid, even positions are the left column and hide the right spacer
            // with GONE. Odd positions keep the spacer's room with INVISIBLE.
            if (position % 2 == 0) {
                holder.spaceRight.setVisibility(View.GONE);
            } else {
                holder.spaceRight.setVisibility(View.INVISIBLE);
            }
            // Here position is below items.size(), because getItemViewType returns 0 only for
            // those positions.
            final MerchatDetailData.CompanyLiveCase data = items.get(position);
            bindCaseItem(holder, data);
            holder.layoutImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes any CaseLiveDetailActivity tracked by ActivityStack before starting
                    // the new one.
                    if (ActivityStack.getInstance().containsActivity(CaseLiveDetailActivity.class)) {
                        ActivityStack.getInstance().finishActivitiesByClass(CaseLiveDetailActivity.class);
                    }
                    if (context instanceof HomeActivity) {
                        // Sets the global App.NO_VALUE to 1 only when the adapter lives in
                        // HomeActivity.
                        App.NO_VALUE = 1;
                    }
                    Intent intent = new Intent(context, CaseLiveDetailActivity.class);
                    // Intent.putExtra accepts only Serializable or Parcelable objects, so
                    // CompanyLiveCase must be one of them.
                    intent.putExtra("CompanyLiveCase_data", data);
                    // context must be an Activity, because the next line casts it to apply the
                    // slide-in transition.
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                }
            });
        } else {
            final TextView moreText=holder.tvMore;
            // The footer text and icon are updated when the icon attaches to the window, and also
            // at bind time if the footer is already on screen.
            if (holder.ivMoreIcon.getWindowToken() != null) {
                updateFooter(holder.ivMoreIcon, moreText, true, viewType);
            }
            // The listener captures this bind's text view and view type. updateFooter reads
            // loadState when the attach or detach event fires, not when the row is bound.
            holder.ivMoreIcon.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    updateFooter(v,moreText,true,viewType);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    updateFooter(v,moreText,false,viewType);
                }
            });
        }
    }


    /**
     * Acts only for TYPE_FOOTER. On attach it shows the text and picks by loadState. STATE_NORMAL
     * hides the icon, shows the load-more prompt and stops the animation. STATE_LOADING shows the
     * icon with the loading text and starts the animation. STATE_NO_MORE hides the icon and shows
     * the all-loaded text. Any other state leaves the views as they were. On detach it hides both
     * views and stops the animation.
     */
    private void updateFooter(View v, TextView moreText,boolean isAttach,int viewType) {
        if (viewType == TYPE_FOOTER) {
            if (isAttach) {
                moreText.setVisibility(View.VISIBLE);
                if (loadState == STATE_NORMAL) {
                    v.setVisibility(View.GONE);
                    moreText.setText(R.string.pull_down_load_more);
                    stopLoadAnimation(v);
                } else if (loadState == STATE_LOADING) {
                    v.setVisibility(View.VISIBLE);
                    moreText.setText(R.string.pull_down_loading);
                    startLoadAnimation(context, v);
                } else if (loadState == STATE_NO_MORE) {
                    v.setVisibility(View.GONE);
                    moreText.setText(R.string.load_all);
                    stopLoadAnimation(v);
                }
            } else {
                moreText.setVisibility(View.GONE);
                v.setVisibility(View.GONE);
                stopLoadAnimation(v);
            }
        }
    }

    @Override
    public CaseLiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CaseLiveViewHolder holder = null;
        // Type 0 inflates the case-card layout, and any other type inflates the footer layout. The
        // view type is passed on so the holder looks up the matching views.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_case_live_bottom_layout, parent, false);
            holder = new CaseLiveViewHolder(context, view, viewType);
        } else {
            View view = inflater.inflate(R.layout.item_bottom_more, parent, false);
            holder = new CaseLiveViewHolder(context, view, viewType);
        }
        return holder;
    }


    @Override
    public int getItemCount() {
        // With 4 items this returns 5 (four cards plus the footer). With no items it returns 0, so
        // an empty list shows no footer.
        if(items.size()!=0)
            return items.size() + 1;
        else
            return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to items.size()-1 are cards, and position items.size() is the footer.
        if (position < items.size()) {
            return 0;
        } else
            return TYPE_FOOTER;

    }
}
