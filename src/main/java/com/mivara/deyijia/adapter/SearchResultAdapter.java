/*
 * Drives the search screen's list, with one row layout of text for every kind and a mode set by
 * setItemType. In history mode the rows are plain keywords plus one extra clear row after them; in
 * the goods, merchant or groupon modes each row is a JsonObject whose shown field depends on the
 * mode. Clicks go back to SearchActivity (searchKeyword or clearHistory) or start the matching
 * detail screen with the row's id. The mode and the data list are set separately, so callers
 * should clear and refill the data when the mode changes, or rows are read with the wrong field.
 */
package com.mivara.deyijia.adapter;

import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.ActiveDetailActivity;
import com.mivara.deyijia.activity.GoodsDetailsActivity;
import com.mivara.deyijia.activity.MerchantDetailActivity;
import com.mivara.deyijia.activity.SearchActivity;
import com.mivara.deyijia.data.GWDatas;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the search screen. With item type 3 they are the typed keywords of the history,
 * followed by one row that clears it; a tap searches the keyword again. With item types 0, 1 and
 * 2 they are found goods, merchants and groupons, and a tap opens the one found.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.RowHolder> {
	public static final int TYPE_GOODS = 0;
	public static final int TYPE_MERCHANT = 1;
	public static final int TYPE_GROUPON = 2;
	public static final int TYPE_HISTORY = 3;
	/**
	 * View type of the extra clear row; it must differ from the four item types.
	 */
	private static final int VIEW_CLEAR = 4;

	private final SearchActivity activity;
	private final ArrayList<Object> datas = new ArrayList<Object>();
	/**
	 * Starts in history mode, so a new adapter shows the clear row as soon as keywords are added.
	 */
	private int itemType = TYPE_HISTORY;

	public SearchResultAdapter(SearchActivity activity) {
		this.activity = activity;
	}

	public void clearDatas() {
		datas.clear();
		notifyDataSetChanged();
	}

	/**
	 * Keywords for the history, or JsonObject rows for found items.
	 */
	public void addDatas(List<?> list) {
		if (list != null) {
			// Appends; a null list adds nothing but still redraws.
			datas.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// The history ends with its clear row.
		return itemType == TYPE_HISTORY && datas.size() > 0 ? datas.size() + 1 : datas.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Only the row just past the data, which exists only in history mode, is the clear row.
		return itemType == TYPE_HISTORY && position == datas.size() ? VIEW_CLEAR : itemType;
	}

	@Override
	public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		TextView row = new TextView(parent.getContext());
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, parent.getResources().getDisplayMetrics());
		row.setPadding(padding, padding, padding, padding);
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		// The clear row is centred; other rows keep their text at the start.
		row.setGravity(viewType == VIEW_CLEAR ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
		row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new RowHolder(row);
	}

	@Override
	public void onBindViewHolder(RowHolder holder, int position) {
		TextView row = (TextView) holder.itemView;
		if (getItemViewType(position) == VIEW_CLEAR) {
			row.setText("清除搜索记录");
			row.setOnClickListener(v -> activity.clearHistory());
			return;
		}
		final Object item = datas.get(position);
		// The row's own class picks the binding: JsonObject rows are found items, anything else is
		// shown as a keyword.
		if (item instanceof JsonObject) {
			final JsonObject found = (JsonObject) item;
			// Goods show goods_name, merchants supplier_name, and any other mode shows title.
			row.setText(text(found, itemType == TYPE_GOODS ? "goods_name" : itemType == TYPE_MERCHANT ? "supplier_name" : "title"));
			row.setOnClickListener(v -> openFound(text(found, "id")));
		} else {
			// String.valueOf also turns a null entry into the text "null" instead of failing.
			final String keyword = String.valueOf(item);
			row.setText(keyword);
			row.setOnClickListener(v -> activity.searchKeyword(keyword));
		}
	}

	/**
	 * Picks the detail screen and its extra key from the current mode; any mode but merchant or
	 * goods opens the groupon detail.
	 */
	private void openFound(String id) {
		Intent intent;
		if (itemType == TYPE_MERCHANT) {
			intent = new Intent(activity, MerchantDetailActivity.class);
			intent.putExtra("goodsMerchant_id", id);
		} else if (itemType == TYPE_GOODS) {
			intent = new Intent(activity, GoodsDetailsActivity.class);
			intent.putExtra("DiscountGoods_id", id);
		} else {
			intent = new Intent(activity, ActiveDetailActivity.class);
			intent.putExtra(GWDatas.GWDatas_id, id);
		}
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
	}

	/**
	 * The named field as text; a merchant row without supplier_name falls back to its title.
	 */
	private static String text(JsonObject row, String name) {
		// Any field other than title or id falls back to title when it is missing or JSON null; if
		// that is absent as well, the result is an empty string.
		JsonElement value = row.get(name);
		if ((value == null || value.isJsonNull()) && !"title".equals(name) && !"id".equals(name)) {
			value = row.get("title");
		}
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	static class RowHolder extends RecyclerView.ViewHolder {
		RowHolder(View itemView) {
			super(itemView);
		}
	}
}
