/*
 * Shows ManageLabelActivity's tags in a grid: adapter position 0 is a full-width header, and each
 * later position p shows items.get(p - 1). Tags can be edited through the activity's input,
 * deleted through TagDeleteListener and a confirm dialog, or reordered by dragging. During a drag
 * onItemMoved only moves rows on screen; the data list is reordered once, in
 * TagViewHolder.onDragFinished, which then rebinds everything and has the activity resync its
 * tags.
 */
package com.mivara.deyijia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.ManageLabelActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.widget.DragSwipeCallback;

import java.util.ArrayList;

public class TagManagerAdapter extends BaseRecyclerAdapter<TagManagerAdapter.TagViewHolder, String> implements DragSwipeCallback.ItemMoveListener {
    private LayoutInflater inflater;
    Context context;
    private GridLayoutManager gridLayoutManager;

    private void refreshLabels() {
        notifyDataSetChanged();
        ((ManageLabelActivity) context).syncTagsFromAdapter();
    }

    public TagManagerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // context must be ManageLabelActivity, and its GridLayoutManager must already exist,
        // because the span lookup is installed on it.
        gridLayoutManager = ((ManageLabelActivity) context).getLayoutManager();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The header spans every column and each tag takes one column; e.g. with 4 columns the
        // header fills a whole row and tags sit four to a row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getItemViewType(position) == 0
                        ? gridLayoutManager.getSpanCount() : 1;
            }
        });
    }

    @Override
    public boolean onItemMoved(int fromPosition, int toPosition) {
        System.out.println("onitemMove " + items.toString() + fromPosition + " " + toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }


    /**
     * position is a data index; the new row appears one position lower because of the header.
     */
    public void insertTag(int position, String tag) {
        items.add(position, tag);
        notifyItemInserted(position + 1);
    }


    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    /**
     * A swipe changes nothing.
     */
    @Override
    public void onItemSwiped(int position) {
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header row, every other position is a tag
        return position == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, final int position) {
        final int viewType = getItemViewType(position);
        if (viewType != 0) {
            if (viewType == 1) {
                // Tapping the text opens the activity's editor with the data index and the current
                // text.
                final String tag = items.get(position - 1);
                holder.tagText.setText(tag);
                holder.tagText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ManageLabelActivity) context).showInput(position - 1, tag);
                    }
                });
                // The delete listener gets the adapter position captured at this bind.
                holder.deleteLayout.setOnClickListener(new TagDeleteListener(this, position));
            }
        }
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TagViewHolder holder = null;
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_tag_manager_top, parent, false);
            holder = new TagViewHolder(this, view, viewType);
        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_tag_manager, parent, false);
            holder = new TagViewHolder(this, view, viewType);
        }
        return holder;
    }

    /**
     * Takes an adapter position, e.g. 3 removes items.get(2). The activity learns which tag is
     * going before it leaves the list, and the range notify rebinds the rows below so their click
     * listeners capture their new positions.
     */
    public void removeTagAt(int position) {
        ((ManageLabelActivity) context).removeTag(items.get(position - 1));
        items.remove(position - 1);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    /**
     * Replaces the tag at data index position, since inserting and then removing the next entry
     * swaps one for the other: restoreTag("x", 1) turns [a, b, c] into [a, x, c].
     */
    public void restoreTag(String tag, int position) {
        items.add(position, tag);
        items.remove(position + 1);
        notifyItemChanged(position + 1);
    }


    static class TagViewHolder extends RecyclerView.ViewHolder implements DragSwipeCallback.DragStateListener {
        private TextView tagText;
        private TextView topText;
        private View deleteLayout;
        private TagManagerAdapter adapter;

        public TagViewHolder(TagManagerAdapter adapter, View itemView, int viewType) {
            super(itemView);
            this.adapter = adapter;
            if (viewType == 0) {
                topText = (TextView) itemView.findViewById(R.id.top_text);
                topText.setTypeface(App.fallbackTypeface);
            } else if (viewType == 1) {
                tagText = (TextView) itemView.findViewById(R.id.tag_text);
                deleteLayout = itemView.findViewById(R.id.tag_del_layout);
                tagText.setTypeface(App.fallbackTypeface);
            }
        }

        @Override
        public void onDragStart() {
            DeyiUtils.pulseScale(tagText, 1f, 1.1f);
        }

        @Override
        public void onDragFinished(int from, int to) {
            DeyiUtils.pulseScale(tagText, 1.1f, 1f);
            // Negative positions, or a drop in the same place, leave the data unchanged.
            if (from < 0 || to < 0 || from == to) return;
            // Adapter positions are shifted by one because of the header row
            int fromIndex = from - 1;
            int toIndex = to - 1;

            ArrayList<String> dataItems = adapter.getItems();
            String movedTag = dataItems.get(fromIndex);
            // An upward move inserts first, which shifts the old entry to fromIndex + 1: [a, b, c,
            // d] dragged from 4 to 2 gives [a, d, b, c]. A downward move removes first: from 1 to
            // 3 gives [b, c, a, d].
            if (fromIndex > toIndex) {
                dataItems.add(toIndex, movedTag);
                dataItems.remove(fromIndex + 1);
            } else if (fromIndex < toIndex) {
                dataItems.remove(fromIndex);
                dataItems.add(toIndex, movedTag);
            }
            adapter.refreshLabels();
        }
    }
}
