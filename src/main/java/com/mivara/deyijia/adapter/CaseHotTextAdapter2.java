/*
 * Shows a list of letter labels and reports each tap to an optional listener as the index stored
 * in the tapped item, not the row's adapter position. setData swaps the whole list and refreshes
 * it, and the holder applies the fallback typeface once when created.
 */
package com.mivara.deyijia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.CaseHotTextData;

import java.util.List;

public class CaseHotTextAdapter2 extends BaseRecyclerAdapter<CaseHotTextAdapter2.LetterViewHolder,CaseHotTextData> {
    private Context context;
    private OnPositionClickListener listener = null;
    public CaseHotTextAdapter2(Context context){
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull LetterViewHolder holder, final int position) {
        CaseHotTextData letter = items.get(position);
        holder.titleText.setText(letter.letter);
        holder.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The item's own position field is sent, so a letter can point to any index in
                    // another list; with no listener set, taps are ignored.
                    listener.onPositionClick(items.get(position).position);
                }
            }
        });
    }

    @NonNull
    @Override
    public LetterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new LetterViewHolder(inflater.inflate(R.layout.item_find_my_home_right, parent, false));
    }

    /**
     * Replaces all items.
     */
    public void setData(List<CaseHotTextData> data){
        // data must not be null; the full refresh rebinds every row, so click handlers pick up the
        // new items.
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    public void setListener(OnPositionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    public interface OnPositionClickListener{
        void onPositionClick(int pos);
    }

    public class LetterViewHolder extends RecyclerView.ViewHolder{
        private TextView titleText;
        public LetterViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.title);
            titleText.setTypeface(App.fallbackTypeface);
        }
    }
}
