package com.mivara.deyijia.activity;

import android.widget.CheckBox;
import android.widget.PopupWindow;

/**
 * Closing a picker of FreeWeighHouseOneActivity unchecks the box that opened it.
 */
class FreeWeighHouseOneDismissListener implements PopupWindow.OnDismissListener {
	final FreeWeighHouseOneActivity activity;
	final CheckBox button;

	FreeWeighHouseOneDismissListener(FreeWeighHouseOneActivity activity, CheckBox button) {
		this.activity = activity;
		this.button = button;
	}

	@Override
	public void onDismiss() {
		button.setChecked(false);
	}
}
