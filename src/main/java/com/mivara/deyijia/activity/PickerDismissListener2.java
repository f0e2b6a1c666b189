package com.mivara.deyijia.activity;

import android.widget.CheckBox;
import android.widget.PopupWindow;

/**
 * Closing a picker of DecorateSecurityTwoActivity unchecks the box that opened it.
 */
class PickerDismissListener2 implements PopupWindow.OnDismissListener {
	final DecorateSecurityTwoActivity activity;
	final CheckBox button;

	PickerDismissListener2(DecorateSecurityTwoActivity activity, CheckBox button) {
		this.activity = activity;
		this.button = button;
	}

	@Override
	public void onDismiss() {
		button.setChecked(false);
	}
}
