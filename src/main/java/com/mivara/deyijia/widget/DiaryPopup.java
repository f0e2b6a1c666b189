/*
 * Builds a bottom PopupWindow with an EditText and a save Button side by side. show records the
 * entry position, fills in its text, puts the cursor at the end, tells the listener to stop
 * scrolling, and opens the box at the bottom of parent. Save reports the remembered position with
 * the typed text and then dismisses. Every dismissal, whether by save, an outside tap or back,
 * turns scrolling back on through the dismiss listener. The listener is called without a null
 * check, so it must be non-null.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * Box at the bottom of the diary list for changing the text of one entry. Saving hands the new
 * text on for that position; the list must hold still while the box is open.
 */
public class DiaryPopup extends PopupWindow {

	public interface DiaryPopupListener {
		void onContentChanged(int position, String content);

		/**
		 * Called with false when the box opens and with true on every dismissal.
		 */
		void onCanScrollChanged(boolean canScrollAble);
	}

	private final DiaryPopupListener listener;
	private final EditText contentEdit;
	/**
	 * Set by show and read by the save button, so the text is saved against the entry the box was
	 * opened for.
	 */
	private int position;

	public DiaryPopup(Context context, DiaryPopupListener listener) {
		super(context);
		this.listener = listener;
		// 10dp converted to pixels for this screen's density, for example 20px at density 2.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);
		content.setBackgroundColor(Color.WHITE);
		content.setPadding(padding, padding, padding, padding);
		contentEdit = new EditText(context);
		// Zero width with weight 1 lets the edit take all the width the button leaves.
		content.addView(contentEdit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button save = new Button(context);
		save.setText("保存");
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is passed as typed, without trimming, and may be empty.
				DiaryPopup.this.listener.onContentChanged(position, contentEdit.getText().toString());
				dismiss();
			}
		});
		content.addView(save, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(content);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A background drawable is set so that outside touches can close the popup.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The window resizes when the soft keyboard opens, so the box at the bottom stays above
		// it.
		setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// This also runs after save, so scrolling is turned back on however the box
				// closes.
				DiaryPopup.this.listener.onCanScrollChanged(true);
			}
		});
	}

	/**
	 * Opens the box over parent for the entry at position, filled with its current text.
	 */
	public void show(View parent, int position, String content) {
		this.position = position;
		contentEdit.setText(content);
		// Puts the cursor after the existing text, ready for more typing.
		contentEdit.setSelection(contentEdit.getText().length());
		// Scrolling is turned off before the popup is shown, so the list cannot move while the box
		// is open.
		listener.onCanScrollChanged(false);
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
}
