package com.mivara.deyijia.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * Rows of the groupon's discount list in GrouponDetailWhiteActivity. A row itself opens nothing:
 * its bill button does the work.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
	final GrouponDetailWhiteActivity activity;

	ItemClickListener(GrouponDetailWhiteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
