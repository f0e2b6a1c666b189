/*
 * Handles the buttons of the dialog raised by LeftShareLongClickListener for a share card. The
 * first button closes the dialog; the second rebuilds the share as a SelectContactData on the
 * adapter, opens ContactListActivity with it and closes the dialog.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Intent;

import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.ContactListActivity;
import com.mivara.deyijia.data.SelectContactData;
import com.mivara.deyijia.widget.OptionDialog;

class LeftShareDialogCallback implements OptionDialog.OnButtonClickListener {
    final LeftShareLongClickListener listener;
    final OptionDialog dialog;

    LeftShareDialogCallback(LeftShareLongClickListener listener, OptionDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onFirstClick() {
        dialog.dismiss();
    }

    @Override
    public void onSecondClick() {
        // Location shares (type "3") use the address detail as the title, others use the share
        // title. linkType must be a decimal integer string, as Integer.parseInt throws
        // NumberFormatException on null or other text.
        if ("3".equals(listener.linkType)) {
            listener.adapter.selectData = new SelectContactData(listener.detail, "", listener.imageUrl, listener.linkUrl, Integer.parseInt(listener.linkType), listener.message);
        } else {
            listener.adapter.selectData = new SelectContactData(listener.shareTitle, "", listener.imageUrl, listener.linkUrl, Integer.parseInt(listener.linkType), listener.message);
        }
        Intent intent = new Intent(listener.adapter.context, ContactListActivity.class);
        intent.putExtra("select_type", "1");
        intent.putExtra("select_data", listener.adapter.selectData);
        listener.adapter.context.startActivity(intent);
        ((Activity) listener.adapter.context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
        dialog.dismiss();
    }
}
