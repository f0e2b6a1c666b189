/*
 * Handles the buttons of the dialog raised by ImageLongClickListener. The first button only closes
 * the dialog; the second forwards the pressed image to another contact by storing a
 * SelectContactData in the adapter and opening ContactListActivity, then closes the dialog.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Intent;

import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.ContactListActivity;
import com.mivara.deyijia.data.SelectContactData;
import com.mivara.deyijia.widget.OptionDialog;

class ImageDialogCallback implements OptionDialog.OnButtonClickListener {
    final ImageLongClickListener listener;
    final OptionDialog dialog;

    ImageDialogCallback(ImageLongClickListener listener, OptionDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onFirstClick() {
        dialog.dismiss();
    }

    @Override
    public void onSecondClick() {
        // The image forward uses the fixed title "图片", type 100 and the image message string as
        // the last field.
        listener.adapter.selectData = new SelectContactData("图片", null, null, null, 100, listener.imageUrl);
        Intent intent = new Intent(listener.adapter.context, ContactListActivity.class);
        intent.putExtra("select_type", "1");
        intent.putExtra("select_data", listener.adapter.selectData);
        listener.adapter.context.startActivity(intent);
        ((Activity) listener.adapter.context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
        dialog.dismiss();
    }
}
