package com.mivara.deyijia.activity;

import android.text.Html;
import android.view.View;

import com.mivara.deyijia.R;
import com.mivara.deyijia.data.InquiresData;
import com.mivara.deyijia.util.DeyiUtils;

/**
 * First step of FreeWeighHouseOneActivity's load: the measuring requests so far. Their count goes
 * in the guarantee line and the house types load next; a failed load shows the retry view.
 */
class FreeWeighHouseOneListCallback implements DeyiUtils.RequestCallback {
	final FreeWeighHouseOneActivity activity;

	FreeWeighHouseOneListCallback(FreeWeighHouseOneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFinish() {
		activity.loadView.setVisibility(View.GONE);
		activity.errorView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onData(Object data) {
		activity.loadBuildTypes();
		if (data != null) {
			InquiresData inquiresData = (InquiresData) data;
			activity.guaranteeText.setText(Html.fromHtml(activity.getString(R.string.free_content1,
					"<font color='#ff6941'>" + inquiresData.getTotal_nums() + "</font>")));
		}
	}

	@Override
	public void onNotLoggedIn() {
		// Without a login there is no count to show, but the form still loads.
		activity.loadBuildTypes();
	}
}
