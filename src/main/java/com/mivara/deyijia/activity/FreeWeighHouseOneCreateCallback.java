/*
 * Hides the loading view on either outcome, then reads the id from the JSON body. Any parse
 * problem, including a missing or non-integer "id", keeps the user on this screen with an
 * apply_for_failed toast.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mivara.deyijia.R;
import com.mivara.deyijia.widget.MessageToast;

import org.json.JSONObject;

/**
 * Answer of measure-house/create: the new request's id opens the second step
 * (FreeWeighHouseTwoActivity, which reads it as the int extra "id") in place of this screen.
 */
class FreeWeighHouseOneCreateCallback extends RequestCallBack<String> {
	final FreeWeighHouseOneActivity activity;

	FreeWeighHouseOneCreateCallback(FreeWeighHouseOneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		activity.loadView.setVisibility(View.GONE);
		int id;
		try {
			id = new JSONObject(responseInfo.result).getInt("id");
		} catch (Exception e) {
			new MessageToast(activity, activity.getString(R.string.apply_for_failed), Toast.LENGTH_SHORT);
			return;
		}
		Intent intent = new Intent(activity, FreeWeighHouseTwoActivity.class);
		intent.putExtra("id", id);
		activity.startActivity(intent);
		// Finishing this screen takes step one off the back stack. The transition override comes
		// after startActivity and finish so the slide-in animation applies to this switch.
		activity.finish();
		activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		// Nothing else changes on a network failure, so the filled form can be submitted again.
		activity.loadView.setVisibility(View.GONE);
		new MessageToast(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT);
	}
}
