/*
 * Shows merchants in a RecyclerView with single-choice selection and one trailing footer row that
 * reports the paging state. getItemCount adds one to the item count, and getItemViewType gives 0
 * to merchant rows and 2 to the last position; creation and binding branch on that value. The
 * chosen merchant is kept as a list position, which the click handler, clearItems and
 * getSelectedId share. Every merchant-row bind passes that position to the hosting
 * F2FMerchanantListActivity through updateNextButton, so the adapter must be built with that
 * activity as its context.
 */
package com.mivara.deyijia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.F2FMerchanantListActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.GoodsMerchantDetailData;
import com.mivara.deyijia.util.ImageLoader2;

public class F2fMerchantAdapter extends BaseRecyclerAdapter<F2fMerchantAdapter.ViewHolder, GoodsMerchantDetailData> {
    /**
     * Holds a list position, not a merchant id, and starts at NO_SELECTION so no row is ticked at
     * first.
     */
    private int selectedPosition = -2;
    private static final int NO_SELECTION = -2;
    private Context context;
    private LayoutInflater inflater;

    public F2fMerchantAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Sets the footer from loadState. The attach listener calls it with status true and the detach
     * listener with false, and holder is the footer's image view. For example, attaching while
     * loadState is STATE_LOADING shows the image, sets pull_down_loading and starts the animation.
     * Detaching hides both views and stops the animation. Only type 2 is handled.
     */
    private void updateLoadMore(View holder, TextView loadMoreText, boolean status, int type) {
        if (type == 2) {
            if (status) {
                loadMoreText.setVisibility(View.VISIBLE);
                if (loadState == STATE_NORMAL) {
                    holder.setVisibility(View.GONE);
                    loadMoreText.setText(R.string.pull_down_load_more);
                    stopLoadAnimation(holder);
                } else if (loadState == STATE_LOADING) {
                    holder.setVisibility(View.VISIBLE);
                    loadMoreText.setText(R.string.pull_down_loading);
                    startLoadAnimation(context, holder);
                } else if (loadState == STATE_NO_MORE) {
                    holder.setVisibility(View.GONE);
                    loadMoreText.setText(R.string.load_all);
                    stopLoadAnimation(holder);
                }
            } else {
                loadMoreText.setVisibility(View.GONE);
                holder.setVisibility(View.GONE);
                stopLoadAnimation(holder);
            }
        }
    }

    @Override
    public void clearItems() {
        // Reset before clearing, so a stale position does not tick a row of the next list.
        selectedPosition = NO_SELECTION;
        super.clearItems();
    }

    /**
     * Maps NO_SELECTION (-2) to -1; any other value is the selected row's position.
     */
    public int getSelectedId() {
        return selectedPosition == NO_SELECTION ? -1 : selectedPosition;
    }

    /**
     * True whenever no load is running, including in STATE_NO_MORE.
     */
    public boolean hasMore() {
        return loadState != STATE_LOADING;
    }

    public boolean isLoading() {
        return loadState == STATE_LOADING;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final int viewType = getItemViewType(position);
        if (viewType == 0) {
            GoodsMerchantDetailData item = items.get(position);
            ImageLoader2.displayImage(holder.iconView, item.getLogo());
            holder.merchantNameText.setText(item.getSupplier_name());
            if (selectedPosition == position) {
                holder.selectImage.setImageResource(R.drawable.photo_selected_bg);
            } else {
                holder.selectImage.setImageResource(R.drawable.ic_unselected);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // previous is saved before selectedPosition changes, so the old row can be
                    // redrawn. Tapping row 3 while row 1 is selected sets 3 and refreshes row 1,
                    // then row 3. Tapping row 3 again sets NO_SELECTION and refreshes only row 3.
                    int previous=selectedPosition;
                    //取消选择这家商家
                    if (selectedPosition == position) {
                        selectedPosition = NO_SELECTION;
                    }//选择这家商家
                    else {
                        selectedPosition = position;
                        notifyItemChanged(previous);
                    }
                    notifyItemChanged(position);

                }
            });
            ((F2FMerchanantListActivity) context).updateNextButton(selectedPosition);
        } else {
            final TextView loadMoreText = holder.loadMoreText;
            // The footer's content is set only when its image attaches to or detaches from the
            // window, so it shows the loadState of that moment, not of binding.
            holder.loadMoreImage.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    updateLoadMore(v, loadMoreText, true, viewType);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    updateLoadMore(v, loadMoreText, false, viewType);
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        ViewHolder viewHolder;
        if (viewType == 0) {
            itemView = inflater.inflate(R.layout.item_search_f2f_merchants, parent, false);
            viewHolder = new ViewHolder(itemView, viewType);
        } else {
            itemView = inflater.inflate(R.layout.item_bottom_more, parent, false);
            viewHolder = new ViewHolder(itemView, viewType);
        }
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return (items.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < items.size()) {
            return 0;
        } else {
            return 2;
        }
    }

    /**
     * Only the views for the holder's view type are looked up; the rest stay null. The private
     * itemView field hides RecyclerView.ViewHolder's own, so holder.itemView in this adapter is
     * the item_f2f child, and that child receives the click listener.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView merchantNameText;
        private ImageView selectImage;
        private View itemView;
        private View loadMoreView;
        private TextView loadMoreText;
        private ImageView loadMoreImage;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == 0) {
                iconView = (ImageView) itemView.findViewById(R.id.icon);
                merchantNameText = (TextView) itemView.findViewById(R.id.merchant_name);
                selectImage = (ImageView) itemView.findViewById(R.id.select_img);
                this.itemView = itemView.findViewById(R.id.item_f2f);
                merchantNameText.setTypeface(App.fallbackTypeface);
            } else {
                loadMoreView = itemView.findViewById(R.id.load_more);
                loadMoreText = (TextView) itemView.findViewById(R.id.load_more_text);
                loadMoreImage = (ImageView) itemView.findViewById(R.id.image);
                loadMoreText.setTypeface(App.fallbackTypeface);
            }
        }
    }
}
