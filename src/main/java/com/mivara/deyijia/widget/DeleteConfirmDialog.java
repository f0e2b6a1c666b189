/*
 * Builds a confirm dialog from the dialog_exit_edit layout in onCreate. A message resource, if one
 * was given, replaces the layout's text. Cancel only dismisses. Confirm dismisses first and then
 * calls onConfirm(null) on the listener, if one was given.
 */
package com.mivara.deyijia.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.util.ViewUtils;

/**
 * Asks whether to go ahead with a deletion or with dropping an unfinished page. Confirm tells the
 * listener and closes; cancel only closes.
 */
public class DeleteConfirmDialog extends Dialog {

	public interface OptionDialogListener {
		/**
		 * This class always passes null here, so listeners cannot rely on the argument.
		 */
		void onConfirm(Object object);
	}

	private final OptionDialogListener listener;
	/** -1 keeps the layout's own question. */
	private int messageRes = -1;

	public DeleteConfirmDialog(Context context, int theme, OptionDialogListener listener) {
		super(context, theme);
		this.listener = listener;
	}

	/**
	 * messageRes is a string resource id, applied with setText when the dialog is created.
	 */
	public DeleteConfirmDialog(Context context, int theme, OptionDialogListener listener, int messageRes) {
		this(context, theme, listener);
		this.messageRes = messageRes;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_exit_edit);
		TextView content = findViewById(R.id.content);
		TextView cancel = findViewById(R.id.cancel);
		// The confirm button is the view with id exit in this layout.
		TextView confirm = findViewById(R.id.exit);
		if (messageRes != -1) {
			content.setText(messageRes);
		}
		ViewUtils.setSecondaryTypeface(new TextView[]{content, cancel, confirm});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is already closed when the listener runs, so the listener can go
				// straight on to another screen or dialog.
				dismiss();
				if (listener != null) {
					// Always null; see onConfirm.
					listener.onConfirm(null);
				}
			}
		});
	}
}
