/*
 * Adds a single copy item to the long-press menu of a MenuTextView. Clicking it reads the view's
 * text at that moment, puts it on the clipboard as plain text, and shows a short toast.
 */
package com.mivara.deyijia.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

/**
 * The long-press menu of a MenuTextView: one item that copies its text.
 */
class MenuContextListener implements View.OnCreateContextMenuListener {
	private final MenuTextView textView;

	MenuContextListener(MenuTextView textView) {
		this.textView = textView;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Group, id and order are all 0, since this is the menu's only item.
		menu.add(0, 0, 0, "复制").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Context context = textView.getContext();
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				// The clip label is null; the text is taken when the item is clicked, not when the
				// menu is built.
				clipboard.setPrimaryClip(ClipData.newPlainText(null, textView.getText()));
				Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
				return true;
			}
		});
	}
}
