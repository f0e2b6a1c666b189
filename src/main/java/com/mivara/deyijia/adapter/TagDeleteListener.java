/*
 * Opens a confirm dialog when a tag row's delete control is tapped; on confirm,
 * DeleteConfirmListener calls removeTagAt with the adapter position captured here.
 */
package com.mivara.deyijia.adapter;

import android.view.View;

import com.mivara.deyijia.R;
import com.mivara.deyijia.widget.ConfirmDialog;

class TagDeleteListener implements View.OnClickListener {
    final TagManagerAdapter adapter;
    final int position;

    TagDeleteListener(TagManagerAdapter tagManagerAdapter, int position) {
        this.adapter = tagManagerAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        final ConfirmDialog dialog = new ConfirmDialog(adapter.context, R.style.Dialog, Integer.valueOf(position), new DeleteConfirmListener(this), R.string.message_delete);
        dialog.show();
    }
}
