package com.mivara.deyijia.activity;

import android.widget.CheckBox;

import com.mivara.deyijia.data.DefData;
import com.mivara.deyijia.widget.DefDataPickerDialog;

/**
 * A picked option of DecorateSecurityTwoActivity shows its title in the box and keeps its id in the
 * shared holder, which the request sends.
 */
class PickerSelectionListener2 implements DefDataPickerDialog.OnSelectListener {
	final DecorateSecurityTwoActivity activity;
	final CheckBox button;
	final DecorateSecurityTwoActivity.SelectedValue selection;

	PickerSelectionListener2(DecorateSecurityTwoActivity activity, CheckBox button, DecorateSecurityTwoActivity.SelectedValue selection) {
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
