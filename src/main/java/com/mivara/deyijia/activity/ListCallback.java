/*
 * Serves two requests of MerchantDetailActivityOld with one class, told apart by bySupplier. With
 * false it parses and stores the merchant detail, then calls loadMerchant(true). With true it
 * refills the goods list. Both branches and the failure path stop the loading view and the
 * pull-to-refresh spinner first, so neither stays on after any answer.
 */
package com.mivara.deyijia.activity;

import android.view.View;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mivara.deyijia.R;
import com.mivara.deyijia.data.DiscountGoods;
import com.mivara.deyijia.data.GoodsMerchantDetailData;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.MessageToast;

/**
 * Answer of MerchantDetailActivityOld's requests. bySupplier: the merchant's goods list replaces
 * the shown one. Otherwise the merchant detail is shown and its goods list is asked for.
 */
class ListCallback extends RequestCallBack<String> {
	final MerchantDetailActivityOld activity;
	final boolean bySupplier;

	ListCallback(MerchantDetailActivityOld activity, boolean bySupplier) {
		this.activity = activity;
		this.bySupplier = bySupplier;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		activity.loadView.setVisibility(View.GONE);
		activity.refreshLayout.setRefreshing(false);
		if (bySupplier) {
			DiscountGoods goods = null;
			try {
				goods = DataUtil.fromJson(responseInfo.result, new TypeToken<DiscountGoods>() {
				}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared even when parsing failed, so a bad answer empties the list instead of
			// leaving stale goods on screen.
			activity.merchantAdapter.clearItems();
			if (goods != null && goods.getData() != null) {
				activity.merchantAdapter.addItems(goods.getData());
			}
			// Set whether or not any goods arrived.
			activity.loaded = true;
		} else {
			GoodsMerchantDetailData data = null;
			try {
				data = DataUtil.fromJson(responseInfo.result, new TypeToken<GoodsMerchantDetailData>() {
				}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A missing detail stops here: no goods request follows and merchantData keeps its old
			// value.
			if (data == null) {
				new MessageToast(activity, activity.getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
				return;
			}
			activity.merchantData = data;
			activity.merchantAdapter.setMerchantDetail(data);
			activity.loadMerchant(true);
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		activity.loadView.setVisibility(View.GONE);
		activity.refreshLayout.setRefreshing(false);
		new MessageToast(activity, activity.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
	}
}
