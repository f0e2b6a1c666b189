package com.mivara.deyijia.activity;

import android.widget.CheckBox;
import android.widget.PopupWindow;

/**
 * Closing a picker of DecorateSecurityOneActivity unchecks the box that opened it.
 */
class PickerDismissListener implements PopupWindow.OnDismissListener {
	final DecorateSecurityOneActivity activity;
	final CheckBox button;

	PickerDismissListener(DecorateSecurityOneActivity activity, CheckBox button) {
		this.activity = activity;
		this.button = button;
	}

	@Override
	public void onDismiss() {
		button.setChecked(false);
	}
}
