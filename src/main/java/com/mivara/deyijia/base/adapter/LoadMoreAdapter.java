/*
 * Adds two special rows to the list adapter: an optional load-more footer whose text and spinner
 * follow loadState, and a placeholder row shown when there is no data. getItemCount adds the
 * footer only when data exists, getItemViewType maps each position to the empty, footer or item
 * type, and onCreateViewHolder inflates the layout paired with that type. The footer is not bound
 * in onBindViewHolder; it updates itself through an attach listener, and setLoadState notifies the
 * last position to make that happen. Subclasses bind rows in bindItem and may supply their own
 * empty-row holder.
 */
package com.mivara.deyijia.base.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 底部加载更多的loading
 */
public abstract class LoadMoreAdapter<T> extends BaseListAdapter<T> {


    /**
     * The empty and footer types are negative, so subclass item types must avoid -12 and -11,
     * which are checked before the itemTypes lookup.
     */
    protected static final int TYPE_EMPTY = -12;
    protected static final int TYPE_ITEM = 0;
    protected static final int TYPE_LOAD_MORE = -11;
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_END = 2;


    /**
     * Parallel arrays: itemTypes[i] is inflated from layoutIds[i], so layoutIds needs at least as
     * many entries as itemTypes.
     */
    protected final int[] itemTypes; //每一种子类型
    protected final int[] layoutIds; //对应itemTypes的布局ids
    /**
     * One of STATE_IDLE, STATE_LOADING or STATE_END; change it through setLoadState so the footer
     * position is notified.
     */
    public int loadState = STATE_IDLE;

    public final boolean loadMoreEnabled;


    protected Context context;
    /**
     * 1 when load more is enabled, else 0: the footer row count subtracted in position arithmetic.
     */
    private final int loadMoreCount;
    /**
     * Loaded on first use, then reused for every footer spinner.
     */
    private Animation loadingAnimation;



    public LoadMoreAdapter(Context context, int layoutId, boolean loadMoreEnable) {
        this(context, new int[]{TYPE_ITEM}, new int[]{layoutId}, loadMoreEnable);
    }


    /**
     * Both arrays are copied, so later changes by the caller don't affect lookups; a null
     * itemTypes falls back to a single TYPE_ITEM, but layoutIds must not be null.
     */
    public LoadMoreAdapter(Context context, int[] itemTypes, int[] layoutIds, boolean loadMoreEnable) {
        this.context = context;
        //明确item类型
        if (itemTypes != null) {
            this.itemTypes = Arrays.copyOf(itemTypes, itemTypes.length);
        } else {
            this.itemTypes = new int[]{TYPE_ITEM};
        }

        this.layoutIds = Arrays.copyOf(layoutIds, layoutIds.length);
        items = new ArrayList<>();
        this.loadMoreEnabled = loadMoreEnable;
        if (loadMoreEnable) {
            this.loadMoreCount = 1;
        } else {
            this.loadMoreCount = 0;
        }
    }

    // 子类返回头部个数
    @Override
    public int getHeaderCount() {
        return 0;
    }

    // setLoadState当前加载状态
    public void setLoadState(int state) {
        // Ignores repeats and values outside 0 to 2. With 5 items and load more on, getItemCount
        // is 6 and position 5, the footer, is notified.
        if (state != loadState && state >= STATE_IDLE && state <= STATE_END) {
            loadState = state;
            notifyItemChanged(getItemCount() - 1);
        }
    }

    // 当前有数据的个数
    public int getDataCount() {

        return isEmpty() ? 0 : items.size();
    }

    protected void startLoadingAnimation(Context context, View view) {
        view.clearAnimation();
        if (loadingAnimation == null) {
            loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.updating);
        }
        view.startAnimation(loadingAnimation);
    }

    protected void stopLoadingAnimation(View view) {
        view.clearAnimation();
    }

    @Override
    public int getItemCount() {
        // The footer row is counted only when data exists; with no data the count is 1 either way,
        // and that single row is the empty placeholder.
        if (loadMoreEnabled) {
            if ((getDataCount() != 0)) {
                return getDataCount() + 1;
            }
            else return 1;
        }else {
            if ((getDataCount() != 0)) {
                return getDataCount();
            }
            else return 1;
        }
    }

    // 子类返回底部个数。
    public int getFooterCount() {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {

        if (getDataCount() == 0) {
            return TYPE_EMPTY;
        }

        // The footer is always the last position. Other positions fall through to RecyclerView's
        // default type 0, which is TYPE_ITEM.
        if (loadMoreEnabled && (position == getItemCount() - loadMoreCount)) {
            return TYPE_LOAD_MORE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        // Footer rows are not bound here at all, and the empty row is bound with a null item.
        if (itemViewType == TYPE_EMPTY) {
            bindItem(itemViewType, ((ViewHolder) holder), null, position);
        } else if (itemViewType != TYPE_LOAD_MORE) {
            ViewHolder itemHolder = ((ViewHolder) holder);
            int headerCount = getHeaderCount();
            int footerCount = getFooterCount();
            int curItemCount = getItemCount();
            // Data rows span [headerCount, itemCount - footerCount - loadMoreCount); with no
            // headers or footers, 5 items and load more on, positions 0 to 4 map to items 0 to 4,
            // and any other position gets a null item.
            if ((position >= headerCount) && (position < (curItemCount - footerCount - loadMoreCount))) {
                T item = items.get(position - headerCount);
                bindItem(itemViewType, itemHolder, item, position);
            } else {
                bindItem(itemViewType, itemHolder, null, position);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vh = null;
        if (loadMoreEnabled && viewType == TYPE_LOAD_MORE) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_bottom_more, parent, false);
            vh = new ViewHolder(view);
            final TextView txtLoadMore = vh.findViewById(R.id.txt_load_more);
            final ImageView imgLoadMore = vh.findViewById(R.id.loading);
            txtLoadMore.setTypeface(App.fallbackTypeface);
            // Runs updateFooter on every attach and detach, so the footer shows the loadState
            // current at attach time; v is the spinner image view.
            imgLoadMore.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    updateFooter(v, txtLoadMore, true);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    updateFooter(v, txtLoadMore, false);
                }
            });
        } else if (viewType == TYPE_EMPTY) {
            // A subclass may return its own empty-row holder; null falls back to the default
            // no-data layout.
            vh = onCreateCustomViewHolder(parent, viewType);
            if (vh == null) {
                View view = LayoutInflater.from(context).inflate(R.layout.trends_list_no_data, parent, false);
                vh = new ViewHolder(view);
                TextView textView = vh.findViewById(R.id.nodata_caselive_tv);
                textView.setTypeface(App.fallbackTypeface);
            }
        } else {
            // Linear search for the requested type; the layout at the matching index is inflated
            // and the type is stored in the holder.
            for (int i = 0; i < itemTypes.length; i++) {
                if (itemTypes[i] == viewType) {
                    View view = LayoutInflater.from(context).inflate(this.layoutIds[i], parent, false);
                    vh = new ViewHolder(view, viewType);
                    break;
                }
            }
        }
        // Called for every holder created here, footer and empty rows included.
        onViewHolderCreated(viewType, vh);
        return vh;
    }

    /**
     * 自定义底部加载更多
     */
    private void updateFooter(View loading, TextView text, boolean attached) {
        if (!loadMoreEnabled) return;
        // When attached, the text is shown and its wording, spinner visibility and animation
        // follow loadState; when detached, both views are hidden and the animation stops.
        if (attached) {
            text.setVisibility(View.VISIBLE);
            switch (loadState) {
                case STATE_IDLE:
                    loading.setVisibility(View.GONE);
                    text.setText(R.string.pull_down_load_more);
                    stopLoadingAnimation(loading);
                    break;
                case STATE_LOADING:
                    loading.setVisibility(View.VISIBLE);
                    text.setText(R.string.pull_down_loading);
                    startLoadingAnimation(text.getContext(), loading);
                    break;
                case STATE_END:
                    loading.setVisibility(View.GONE);
                    text.setText(R.string.load_all);
                    stopLoadingAnimation(loading);
                    break;
                default:
                    break;
            }
        } else {
            text.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
            stopLoadingAnimation(loading);
        }
    }

    protected abstract void bindItem(int itemViewType, ViewHolder vh, T item, int position);

    protected abstract void onViewHolderCreated(int viewType, ViewHolder holder);

    @NonNull
    protected ViewHolder onCreateCustomViewHolder(ViewGroup parent, int viewType) {
        return null;
    }


    /**
     * Used for every row type; it tags its item view with itself, and viewType stays -1 for
     * holders built without a type, such as the footer and the default empty row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private SparseArray<View> views;
        int viewType = -1;

        public ViewHolder(View itemView) {
            this(itemView, -1);
        }

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            this.itemView = itemView;
            views = new SparseArray<>();
            itemView.setTag(this);
            this.viewType = viewType;
        }

        public View getItemView() {
            return itemView;
        }

        /**
         * Generic so callers get a typed view without a cast; it searches the item view on each
         * call.
         */
        public <T extends View> T findViewById(int id) {
            return itemView.findViewById(id);
        }
    }

}
