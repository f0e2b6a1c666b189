/*
 * Backs one horizontal filter row of a RecyclerView with text cells built in code, not inflated.
 * setData fills the adapter's own list, and each bound cell is coloured from its item's isSelected
 * flag. A tap rewrites those flags across the whole list, redraws every cell, then tells the
 * listener which row this adapter stands for and which option id was picked. The list and the
 * flags are the only state, and the click handlers share them.
 */
package com.mivara.deyijia.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.data.CaseTopData;

import java.util.ArrayList;

/**
 * One horizontal row of filter options (house, style, type, area or fee). Exactly one option is
 * selected and shown in orange; picking another one moves the selection and reports the row index
 * and the option's id.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

	public interface FilterSelectListener {
		void onFilterSelected(int index, String filterId);
	}

	private final Context context;
	/** Which filter row this is, handed back with each pick. */
	private final int index;
	/**
	 * Owned copy of the options; the isSelected flags of these CaseTopData objects are changed in
	 * place on each tap.
	 */
	private final ArrayList<CaseTopData> items = new ArrayList<CaseTopData>();
	private FilterSelectListener listener;

	public FilterAdapter(Context context, int index) {
		this.context = context;
		this.index = index;
	}

	/**
	 * Replaces all options; null leaves the row empty rather than failing, and the whole row is
	 * redrawn.
	 */
	public void setData(ArrayList<CaseTopData> data) {
		items.clear();
		if (data != null) {
			items.addAll(data);
		}
		notifyDataSetChanged();
	}

	public void setOnFilterSelectListener(FilterSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		TextView textView = new TextView(context);
		// 12dp and 8dp turned into pixels for the current screen, e.g. 36 and 24 px at density 3.
		int padH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
		int padV = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
		textView.setPadding(padH, padV, padH, padV);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return new FilterViewHolder(textView);
	}

	@Override
	public void onBindViewHolder(final FilterViewHolder holder, int position) {
		CaseTopData item = items.get(position);
		holder.textView.setText(item.title);
		// Colour comes only from the item's flag, so whatever flags setData brings in decide the
		// first highlight.
		holder.textView.setTextColor(ContextCompat.getColor(context, item.isSelected ? R.color.orange1 : R.color.ff010101));
		holder.textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the holder's current position rather than the bound one, since a recycled
				// holder may now show another item; NO_POSITION means it is no longer in the list.
				int pos = holder.getAdapterPosition();
				if (pos == RecyclerView.NO_POSITION) {
					return;
				}
				// Sets true for the tapped index and false for all others, e.g. tapping 2 of 4
				// gives false, false, true, false.
				for (int i = 0; i < items.size(); i++) {
					items.get(i).isSelected = i == pos;
				}
				// Every cell is rebound so that both the old and the new selection change colour.
				notifyDataSetChanged();
				if (listener != null) {
					listener.onFilterSelected(index, items.get(pos).id);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	static class FilterViewHolder extends RecyclerView.ViewHolder {
		final TextView textView;

		FilterViewHolder(TextView itemView) {
			super(itemView);
			textView = itemView;
		}
	}
}
