/*
 * Binds cards for a two-column layout in which each cover's height follows its own aspect ratio,
 * within fixed bounds. The constructor works out the column width, the minimum height and shared
 * image options in advance. onBindViewHolder() sizes the cover view before handing it to
 * ImageLoader2. Taps and long presses go to an optional OnPinterestItemListener, which is attached
 * only to rows bound after it is set.
 */
package com.mivara.deyijia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.PinterestData;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.makeramen.roundedimageview.RoundedImageView;

public class PinterestAdapter extends BaseRecyclerAdapter<PinterestAdapter.PinterestViewHolder, PinterestData.PinterestEntity> {

    private LayoutInflater inflater;
    private Context context;
    private OnPinterestItemListener itemListener;

    private int itemWidth;
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    private int minHeight;

    public PinterestAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Half of the screen width after 18dp of margins; if 18dp is 54px, (1080 - 54) / 2 = 513.
        itemWidth = (App.screenWidth - AppUtil.dipToPx(context, 18.0F)) / 2;
        minHeight = context.getResources().getDimensionPixelSize(R.dimen.pubu_image_height);
        // Covers are cached in memory and on disk. The same default drawable shows while loading,
        // for an empty address and on failure.
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.ic_pb_default)
                .showImageForEmptyUri(R.drawable.ic_pb_default)
                .considerExifParams(true)
                .showImageOnFail(R.drawable.ic_pb_default)
                .cacheOnDisk(true)
                .build();
    }

    public PinterestData.PinterestEntity getItem(int position) {
        // Returns null for an empty list; when there are entries, an out-of-range position still
        // throws.
        if (items.size() > 0) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(PinterestViewHolder holder, int position) {
        PinterestData.PinterestEntity item = items.get(position);
        holder.countView.setText(item.getCount());
        holder.subjectView.setText(item.getSubject());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.coverImage.getLayoutParams();
        // Scales the cover to the column width while keeping its ratio: a 600x900 cover in a 513px
        // column gives 513 / 600 * 900 = 769.5, cut to 769. A zero width makes the result infinite
        // and the int cast yields Integer.MAX_VALUE, which the cap below cuts down. If the height
        // is also zero, the result becomes 0 and is raised to minHeight.
        int h = (int) (Float.valueOf(itemWidth) / Float.valueOf(item.getCovertWidth()) * Float.valueOf(item.getCovertHeight()));
        if (h < minHeight) {
            h = minHeight;
        }

        lp.height = h;
        lp.width = itemWidth;
        // The half-screen cap is checked after the minimum, so the cap wins when minHeight is
        // larger than half the screen.
        if (h > App.screenHeight / 2) {
            lp.height = App.screenHeight / 2;
        }

        ImageLoader2.displayImage(holder.coverImage, item.getCover(), itemWidth, displayOptions, false);
        ViewUtils.setSecondaryTypeface(new TextView[]{holder.subjectView, holder.countView});
        // Listeners are attached only when itemListener is set at bind time. They read
        // getLayoutPosition() on click, so they report where the row is now rather than where it
        // was bound.
        if (itemListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = holder.getLayoutPosition();
                    itemListener.onItemClick(holder.itemView, pos);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int pos = holder.getLayoutPosition();
                    itemListener.onItemLongClick(holder.itemView, pos);
                    // Returning false leaves the long press unconsumed, so a click may also be
                    // delivered when the finger lifts.
                    return false;
                }
            });
        }

    }

    @Override
    public PinterestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PinterestViewHolder(inflater.inflate(R.layout.item_pinterest, parent, false));
    }

    /**
     * True while no page is loading and the end of the list has not been reached.
     */
    public boolean hasMore() {
        return loadState == LOAD_NORMAL;
    }

    public void setItemListener(OnPinterestItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public interface OnPinterestItemListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    static class PinterestViewHolder extends RecyclerView.ViewHolder {
        private TextView countView;
        private RoundedImageView coverImage;
        private TextView subjectView;
        private ImageView iconView;
        private TextView zanLabel;
        public PinterestViewHolder(View itemView) {
            super(itemView);
            countView = (TextView) itemView.findViewById(R.id.zan);
            coverImage = (RoundedImageView) itemView.findViewById(R.id.imageview);
            subjectView = (TextView) itemView.findViewById(R.id.textView);
            zanLabel = (TextView) itemView.findViewById(R.id.zan);
        }
    }

    @Override
    public int getItemViewType(int i) {
        return super.getItemViewType(i);
    }

    @Override
    public int getItemCount() {
        // Counts only the entries, with no extra footer row.
        return items.size();
    }
}
