package com.mivara.deyijia.activity;

import android.widget.CheckBox;
import android.widget.PopupWindow;

/**
 * Closing a picker of FreeWeighHouseTwoActivity unchecks the box that opened it.
 */
class FreeWeighHouseTwoDismissListener implements PopupWindow.OnDismissListener {
	final FreeWeighHouseTwoActivity activity;
	final CheckBox button;

	FreeWeighHouseTwoDismissListener(FreeWeighHouseTwoActivity activity, CheckBox button) {
		this.activity = activity;
		this.button = button;
	}

	@Override
	public void onDismiss() {
		button.setChecked(false);
	}
}
