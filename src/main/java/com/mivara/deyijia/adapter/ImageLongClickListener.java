/*
 * Long-press handler for chat images: it remembers the adapter and the message string, and on long
 * press shows an OptionDialog whose buttons are handled by ImageDialogCallback.
 */
package com.mivara.deyijia.adapter;

import android.view.View;

import com.mivara.deyijia.widget.OptionDialog;

class ImageLongClickListener implements View.OnLongClickListener {
    final ChatAdapter2 adapter;
    final String imageUrl;

    ImageLongClickListener(ChatAdapter2 adapter, String imageUrl) {
        this.adapter = adapter;
        this.imageUrl = imageUrl;
    }

    @Override
    public boolean onLongClick(View view) {
        OptionDialog dialog = new OptionDialog(adapter.context, "1");
        dialog.setButtonListener(new ImageDialogCallback(this, dialog));
        dialog.show();
        // Returning true consumes the long press so it does not also count as a tap.
        return true;
    }
}
