/*
 * A two-button confirmation dialog. Its message comes from a string resource or a plain string
 * given at construction. Tapping either button reports to a ConfirmListener and then dismisses the
 * dialog. The confirm button hands back the tag object passed at construction, so the listener
 * receives whatever object the caller attached.
 */
package com.mivara.deyijia.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.util.ViewUtils;

public class ConfirmDialog extends Dialog{

	public ConfirmDialog(Context context) {
		super(context);
	}

	public ConfirmDialog(Context context, int theme, ConfirmListener l) {
		super(context, theme);
		this.listener = l;
	}

	public ConfirmDialog(Context context, int theme, ConfirmListener l, String content) {
		super(context, theme);
		this.listener = l;
		message = content;
	}

	private String title;
	private String message = null;
	/**
	 * -1 means no resource was given; onCreate applies the resource only when this differs from
	 * -1.
	 */
	private int messageRes = -1;
	private ConfirmListener listener;
	public ConfirmDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	public ConfirmDialog(Context context, String title) {
		super(context);
		this.title = title;
	}
	
	public void setListener(ConfirmListener l) {
		this.listener = l;
	}

	/**
	 * Returned unchanged to onConfirm; it stays null unless the five-argument constructor sets it.
	 */
	private Object tag;

	public ConfirmDialog(Context context, int theme, ConfirmListener l, int messageRes) {
		super(context, theme);
		this.listener = l;
		this.messageRes = messageRes;
	}

	public ConfirmDialog(Context context, int theme, Object tag, ConfirmListener l, int messageRes) {
		super(context, theme);
		this.tag = tag;
		this.listener = l;
		this.messageRes = messageRes;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_exit_edit);
		
		TextView content = findViewById(R.id.content);
		// The resource is applied first, so a non-empty message string, checked next, wins when
		// both are set.
		if (messageRes != -1)
			content.setText(messageRes);
		if (!TextUtils.isEmpty(message))
			content.setText(message);
		TextView cancel = findViewById(R.id.cancel);
		TextView exit = findViewById(R.id.exit);
		ViewUtils.setSecondaryTypeface(new TextView[]{content, cancel, exit});
		// A listener must be set, through a constructor or setListener, before either button is
		// tapped; it is called before the dialog closes.
		cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				listener.onCancel();
				ConfirmDialog.this.dismiss();
			}
		});
		exit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				listener.onConfirm(tag);
				ConfirmDialog.this.dismiss();
			}
		});
	}
	
	public interface ConfirmListener{
		public void onConfirm(Object tag);
		public void onCancel();
	}
}
