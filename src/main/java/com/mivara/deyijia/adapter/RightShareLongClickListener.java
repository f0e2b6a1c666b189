/*
 * Long-press handler for share cards on the right side, holding the values parsed in
 * onBindViewHolder and showing an OptionDialog handled by RightShareDialogCallback.
 */
package com.mivara.deyijia.adapter;

import android.view.View;

import com.mivara.deyijia.widget.OptionDialog;

class RightShareLongClickListener implements View.OnLongClickListener {
    final ChatAdapter2 adapter;
    /**
     * Values are fixed at bind time and read later by the dialog callback when the second button
     * is pressed.
     */
    final String linkType;
    final String detail;
    final String imageUrl;
    final String linkUrl;
    final String message;
    final String shareTitle;

    RightShareLongClickListener(ChatAdapter2 adapter, String linkType, String detail, String imageUrl, String linkUrl, String message, String shareTitle) {
        this.adapter = adapter;
        this.linkType = linkType;
        this.detail = detail;
        this.imageUrl = imageUrl;
        this.linkUrl = linkUrl;
        this.message = message;
        this.shareTitle = shareTitle;
    }

    @Override
    public boolean onLongClick(View view) {
        OptionDialog dialog = new OptionDialog(adapter.context, "1");
        dialog.setButtonListener(new RightShareDialogCallback(this, dialog));
        dialog.show();
        // Returning true consumes the long press so the card's click listener does not run too.
        return true;
    }
}
