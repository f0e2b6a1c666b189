/*
 * A dialog prompting an app update from CheckUpdateData, where require_level decides the buttons:
 * 99 or more hides cancel, above 0 offers "later", and anything else offers to ignore this
 * version. The ignore choice stores the new build number on a background thread through
 * App.userManager before calling onIgnore. The OK button reports the update path and closes the
 * dialog unless require_level is exactly "99". Only the four-argument constructor sets updateData,
 * which onCreate reads.
 */
package com.mivara.deyijia.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.data.CheckUpdateData;
import com.mivara.deyijia.util.ViewUtils;

public class UpdateDialog extends Dialog {

	private CheckUpdateData updateData;
	private OnUpdateActionListener listener;

	public interface OnUpdateActionListener {
		void onIgnore();
		void onUpdate(String path);
	}

	public UpdateDialog(Context context) {
		super(context);
	}

	public UpdateDialog(Context context, int theme, OnUpdateActionListener listener, CheckUpdateData updateData) {
		super(context, theme);
		this.updateData = updateData;
		this.listener = listener;
	}

	protected UpdateDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_dialog);
		LinearLayout frameLayout = (LinearLayout) findViewById(R.id.umeng_update_frame);
		TextView contentText = (TextView) findViewById(R.id.umeng_update_content);
		TextView titleText = (TextView) findViewById(R.id.umeng_update_title);
		TextView okButton = (TextView) findViewById(R.id.umeng_update_id_ok);
		CheckBox checkBox = (CheckBox) findViewById(R.id.umeng_update_id_check);
		TextView cancelButton = (TextView) findViewById(R.id.umeng_update_id_cancel);

		ViewUtils.setSecondaryTypeface(new TextView[]{titleText, contentText, okButton, checkBox, cancelButton});

		contentText.setText(updateData.getUpdate_log());
		// A non-numeric require_level makes parseInt throw while the dialog is being created.
		final int level = Integer.parseInt(updateData.getRequire_level());
		//level >= 99：强制更新；> 0：稍后更新；其余：可忽略此版本
		if(level >= 99) {
			cancelButton.setVisibility(View.GONE);
		} else {
			if(level > 0) {
				cancelButton.setText("稍后更新");
				okButton.setText("马上更新");
			} else {
				cancelButton.setText("忽略此版本");
				okButton.setText("果断更新");
			}
		}

		// Read after the branches, so it holds the label chosen above; the click handler relies on
		// it to recognise the ignore case.
		final String cancelText = cancelButton.getText().toString();
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the ignore label stores the build number; "later" just closes the dialog.
				// new_build must parse as an integer, or the background thread throws.
				if ("忽略此版本".equals(cancelText)) {
					new Thread(new Runnable(){
						@Override
						public void run() {
							App.userManager.setIgnoreVersion(Integer.valueOf(updateData.getNew_build()));
						}
					}).start();
				}
				if(listener != null) {
					listener.onIgnore();
				}
				dismiss();
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When require_level is "99", OK leaves the dialog open while the update path is
				// reported, so a forced update cannot be closed from here.
				if (!updateData.getRequire_level().equals("99")) {
					dismiss();
				}
				if(listener != null) {
					listener.onUpdate(updateData.getUpdate_path());
				}

			}
		});

	}

}
