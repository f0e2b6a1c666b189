package com.mivara.deyijia.adapter;

import com.mivara.deyijia.widget.ConfirmDialog;

/**
 * On confirm, removes the row the originating TagDeleteListener was bound to. Cancelling leaves
 * the list unchanged.
 */
class DeleteConfirmListener implements ConfirmDialog.ConfirmListener {

    final TagDeleteListener listener;

    DeleteConfirmListener(TagDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConfirm(Object entity) {
        listener.adapter.removeTagAt(listener.position);
    }

    @Override
    public void onCancel() {

    }
}
