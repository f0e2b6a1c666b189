/*
 * Shows case text entries in a RecyclerView in one of two layouts: a plain list of titles, or a
 * letter-grouped list where entries whose own `position` field is 0 act as letter headings.
 * `setTexts` replaces the entries and the layout mode together and then redraws every row. Each
 * row's top and bottom divider lines are switched per row and mode, and tapping a title opens
 * `FindMyHomeCaseActivity` with that title.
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
import com.mivara.deyijia.activity.FindMyHomeCaseActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.CaseHotTextData;
import com.mivara.deyijia.util.ViewUtils;

import java.util.List;

public class CaseHotTextAdapter extends BaseRecyclerAdapter<CaseHotTextAdapter.HotTextViewHolder, CaseHotTextData> {
    private Context context;
    /**
     * True selects the plain title list and false the letter-grouped list; it changes only through
     * `setTexts`, so the items and the mode always arrive together.
     */
    private boolean titleMode;
    private String keyword;

    public CaseHotTextAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull HotTextViewHolder holder, int position) {
        final CaseHotTextData item = items.get(position);
        if (titleMode) {
            holder.contentView.setText(item.title);
            holder.letterView.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.VISIBLE);
            //修改底线显示
            if(position == 0){
                holder.topLine.setVisibility(View.VISIBLE);
                holder.bottomLine.setVisibility(View.GONE);
            }else if(position == items.size()-1){
                holder.topLine.setVisibility(View.GONE);
                holder.bottomLine.setVisibility(View.VISIBLE);
            }else{
                holder.topLine.setVisibility(View.GONE);
                holder.bottomLine.setVisibility(View.GONE);
            }
        } else {
            // The letter-grouped layout never shows the bottom line, so it is hidden before the
            // branch that handles the top line.
            holder.bottomLine.setVisibility(View.GONE);
            // This is the data's own `position` field, not the adapter position. A value of 0
            // marks a letter heading row, which shows only the letter and no top line.
            if (item.position == 0) {
                holder.letterView.setText(item.letter);
                holder.letterView.setVisibility(View.VISIBLE);
                holder.contentView.setVisibility(View.GONE);
                holder.topLine.setVisibility(View.GONE);
            } else {
                holder.contentView.setText(item.title);
                holder.letterView.setVisibility(View.GONE);
                holder.contentView.setVisibility(View.VISIBLE);
                holder.topLine.setVisibility(View.VISIBLE);

            }
        }
        // The listener is attached on every bind, heading rows included. On heading rows
        // `contentView` is GONE and a GONE view gets no touches, so only title rows open the case
        // screen.
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(FindMyHomeCaseActivity.newIntent(context, item.title));
            }
        });

    }

    @NonNull
    @Override
    public HotTextViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false applies the parent's layout params and
        // leaves attaching the view to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_find_my_home, parent, false);
        return new HotTextViewHolder(this, view);
    }


    /**
     * Replaces the contents and the mode together, then refreshes the list every time.
     */
    public void setTexts(List<CaseHotTextData> textList, boolean mode) {
        items.clear();
        items.addAll(textList);
        titleMode = mode;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class HotTextViewHolder extends RecyclerView.ViewHolder {
        private TextView letterView;
        private TextView contentView;
        private View topLine;
        private View bottomLine;

        public HotTextViewHolder(CaseHotTextAdapter adapter, View itemView) {
            super(itemView);
            letterView = (TextView) itemView.findViewById(R.id.title);
            contentView = (TextView) itemView.findViewById(R.id.content);
            topLine = itemView.findViewById(R.id.line);
            bottomLine = itemView.findViewById(R.id.line_bottom);
            // The typeface is set once when the holder is created, so rebinding a recycled row
            // does not set it again.
            ViewUtils.setSecondaryTypeface(letterView, contentView);
        }
    }
}
