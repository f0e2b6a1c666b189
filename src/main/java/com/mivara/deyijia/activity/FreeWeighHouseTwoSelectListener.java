package com.mivara.deyijia.activity;

import android.widget.CheckBox;

import com.mivara.deyijia.data.DefData;
import com.mivara.deyijia.widget.DefDataPickerDialog;

/**
 * A picked option of FreeWeighHouseTwoActivity shows its title in the box and keeps its id in the
 * shared holder, which the request sends.
 */
class FreeWeighHouseTwoSelectListener implements DefDataPickerDialog.OnSelectListener {
	final FreeWeighHouseTwoActivity activity;
	final CheckBox button;
	final FreeWeighHouseTwoActivity.SelectedValue selection;

	FreeWeighHouseTwoSelectListener(FreeWeighHouseTwoActivity activity, CheckBox button, FreeWeighHouseTwoActivity.SelectedValue selection) {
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
