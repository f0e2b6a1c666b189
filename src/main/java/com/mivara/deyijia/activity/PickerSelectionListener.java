package com.mivara.deyijia.activity;

import android.widget.CheckBox;

import com.mivara.deyijia.data.DefData;
import com.mivara.deyijia.widget.DefDataPickerDialog;

/**
 * A picked option of DecorateSecurityOneActivity shows its title in the box and keeps its id in the
 * shared holder, which the request sends.
 */
class PickerSelectionListener implements DefDataPickerDialog.OnSelectListener {
	final DecorateSecurityOneActivity activity;
	final CheckBox button;
	final DecorateSecurityOneActivity.SelectedValue selection;

	PickerSelectionListener(DecorateSecurityOneActivity activity, CheckBox button, DecorateSecurityOneActivity.SelectedValue selection) {
		this.activity = activity;
		this.button = button;
		this.selection = selection;
	}

	@Override
	public void onSelect(DefData data) {
		button.setText(data.getTitle());
		selection.value = data.getId();
	}
}
