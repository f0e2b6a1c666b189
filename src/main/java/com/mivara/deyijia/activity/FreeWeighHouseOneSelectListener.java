package com.mivara.deyijia.activity;

import android.widget.CheckBox;

import com.mivara.deyijia.data.DefData;
import com.mivara.deyijia.widget.DefDataPickerDialog;

/**
 * A picked option of FreeWeighHouseOneActivity shows its title in the box and keeps its id in the
 * shared holder, which the request sends.
 */
class FreeWeighHouseOneSelectListener implements DefDataPickerDialog.OnSelectListener {
	final FreeWeighHouseOneActivity activity;
	final CheckBox button;
	final FreeWeighHouseOneActivity.SelectedValue selection;

	FreeWeighHouseOneSelectListener(FreeWeighHouseOneActivity activity, CheckBox button, FreeWeighHouseOneActivity.SelectedValue selection) {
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
