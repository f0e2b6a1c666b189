/*
 * Turns a search answer of SearchActivity into adapter rows without fixed model classes: the
 * body's data array is kept as raw Gson objects. The adapter is told the selected type before the
 * rows arrive. An empty or broken answer ends on the empty-result view.
 */
package com.mivara.deyijia.activity;

import android.view.View;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mivara.deyijia.R;
import com.mivara.deyijia.widget.MessageToast;

import java.util.ArrayList;

/**
 * Answer of a search: the rows of its data list replace the list on screen, shown as items of
 * the selected type; no rows shows the empty result view.
 */
class SearchResponseCallback extends RequestCallBack<String> {
	final SearchActivity activity;

	SearchResponseCallback(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		activity.loadingView.setVisibility(View.GONE);
		ArrayList<JsonObject> rows = new ArrayList<JsonObject>();
		try {
			// The body must be a JSON object; an array or non-JSON body throws and leaves rows
			// empty.
			JsonElement data = JsonParser.parseString(responseInfo.result).getAsJsonObject().get("data");
			if (data != null && data.isJsonArray()) {
				JsonArray array = data.getAsJsonArray();
				for (JsonElement row : array) {
					// Non-object elements such as numbers or nulls are dropped, so a data array
					// holding one object and a 3 gives one row.
					if (row.isJsonObject()) {
						rows.add(row.getAsJsonObject());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The previous results stay in the adapter here; only the list is hidden.
		if (rows.size() == 0) {
			activity.recyclerView.setVisibility(View.GONE);
			activity.searchNullResultLayout.setVisibility(View.VISIBLE);
			return;
		}
		activity.showResultViews();
		activity.adapter.clearDatas();
		// Set before addDatas so the added rows are shown as that type.
		activity.adapter.setItemType(activity.selectedType);
		activity.adapter.addDatas(rows);
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		activity.loadingView.setVisibility(View.GONE);
		new MessageToast(activity, activity.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
	}
}
