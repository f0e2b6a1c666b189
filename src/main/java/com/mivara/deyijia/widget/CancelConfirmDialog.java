/*
 * A themed two-button dialog whose listener is given at construction and may be null. Confirm
 * calls onDialogConfirm with null and then dismisses, so the listener sees onDialogConfirm
 * followed by onDialogDismiss; cancel only dismisses.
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
 * Asks whether to leave a page that is being written. Confirm reports onDialogConfirm, and any way
 * of closing reports onDialogDismiss.
 */
public class CancelConfirmDialog extends Dialog {

	public interface CancelDialogListener {
		void onDialogConfirm(Object obj);

		void onDialogDismiss();
	}

	private final CancelDialogListener listener;

	public CancelConfirmDialog(Context context, int theme, CancelDialogListener listener) {
		super(context, theme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_exit_edit);
		// These ids must exist in dialog_exit_edit; the view with id exit is the confirm button.
		TextView content = findViewById(R.id.content);
		TextView cancel = findViewById(R.id.cancel);
		TextView confirm = findViewById(R.id.exit);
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
				if (listener != null) {
					listener.onDialogConfirm(null);
				}
				dismiss();
			}
		});
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (listener != null) {
			listener.onDialogDismiss();
		}
	}
}
