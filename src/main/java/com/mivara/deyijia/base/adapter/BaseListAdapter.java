/*
 * Keeps an adapter's row data in a mutable list and offers append, prepend, merge, clear and
 * replace operations that mostly end in notifyDataSetChanged rather than ranged notifications.
 * Subclasses supply the view binding and the number of header rows. getItems returns the live
 * list, so edits made through it trigger no refresh. mergeItems appends a newly fetched page and
 * skips entries already held, matching them with equals through indexOf.
 */
package com.mivara.deyijia.base.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Every change below refreshes the whole list.
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> items;

    public BaseListAdapter() {
        items = new ArrayList<>();
    }

    public void addItem(T item) {
        if (item == null) return;
        items.add(item);
        notifyDataSetChanged();
    }

    public void addItems(List<T> list) {
        if (list == null) return;
        if (list.size() == 0) return;
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 合并新数据，跳过与已有数据重叠的部分
     */
    public void mergeItems(List<T> items, boolean reverse) {
        if (items == null) return;
        if (items.size() == 0) return;
        if (this.items.size() == 0) {
            this.items.addAll(items);
        } else {
            // Finds where the current last item sits in the incoming list; for current [a, b, c]
            // and incoming [b, c, d, e] this gives 1.
            int index = items.indexOf(this.items.get(this.items.size() - 1));
            // The incoming list ends with what is already last, so nothing is new and the method
            // returns without a refresh.
            if (index == items.size() - 1) return;
            if (index < 0) {
                // With no anchor, if the incoming last item is also unknown the whole list is
                // appended; otherwise each incoming item is added only if not yet present.
                if (this.items.indexOf(items.get(items.size() - 1)) < 0) {
                    this.items.addAll(items);
                } else {
                    for (int j = 0; j < items.size(); j++) {
                        T item = items.get(j);
                        if (this.items.indexOf(item) < 0) {
                            this.items.add(item);
                        }
                    }
                }
            } else {
                // Removes the overlap up to and including the anchor from the caller's list
                // itself; in the example b and c go, and d and e are appended.
                for (int i = 0; i <= index; i++) {
                    items.remove(0);
                }
                this.items.addAll(items);
            }
        }
        if (this.items.size() > 0) {
            notifyDataSetChanged();
        }
    }

    public void addItemAtHead(T item) {
        if (item == null) return;
        items.add(0, item);
        notifyDataSetChanged();
    }

    public void addItemsAtHead(List<T> list) {
        if (list == null) return;
        if (list.size() == 0) return;
        items.addAll(0, list);
        notifyDataSetChanged();
    }

    public void clearItems() {
        int count = items.size();
        if (count > 0) {
            items.clear();
        }
        // The whole list is refreshed so rows shown for an empty list stay consistent.
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    public boolean isEmpty() {
        return items == null || items.size() == 0;
    }

    public void setItems(List<T> items, boolean updateUI) {
        if (items == null) {
            if (updateUI) notifyDataSetChanged();
            return;
        }
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    protected abstract int getHeaderCount();

}
