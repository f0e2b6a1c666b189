/*
 * Shows hot search words as tappable text rows and passes a tapped word to an
 * OnHotWordClickListener. setHotWords replaces the inherited items list as a whole and redraws the
 * list.
 */
package com.mivara.deyijia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.util.ViewUtils;

import java.util.ArrayList;

public class SearchHotAdapter extends BaseRecyclerAdapter<SearchHotAdapter.HotViewHolder, String> {

    private Context context;
    /**
     * Optional. Taps do nothing while it is null.
     */
    private OnHotWordClickListener clickListener;

    public SearchHotAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull final HotViewHolder holder, final int position) {
        holder.wordView.setText(items.get(position));
        // The click reads items at tap time using the position captured at bind. This depends on
        // the rows being rebound after the list changes, which setHotWords triggers with a full
        // refresh.
        holder.wordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onWordClick(items.get(position));
            }
        });
    }

    @Override
    @NonNull
    public HotViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_search_case_hot, parent, false);
        HotViewHolder holder = new HotViewHolder(itemView, viewType);
        return holder;
    }

    public void setHotWords(ArrayList<String> hots) {
        // Clears the list first, so passing null leaves the list empty.
        items.clear();
        if (hots != null) {
            items.addAll(hots);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnHotWordClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class HotViewHolder extends RecyclerView.ViewHolder {
        private TextView wordView;

        public HotViewHolder(View itemView, int viewType) {
            super(itemView);
            wordView = (TextView) itemView.findViewById(R.id.word_text);
            ViewUtils.setSecondaryTypeface(new TextView[]{wordView});
        }
    }

    /**
     * Receives the text of the tapped word.
     */
    public interface OnHotWordClickListener {
        void onWordClick(String word);
    }
}
