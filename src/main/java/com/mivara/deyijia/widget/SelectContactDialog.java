/*
 * A notice dialog that tells the user the most people they may select and closes when its button
 * is tapped. The count is given at construction or defaults to 5.
 */
package com.mivara.deyijia.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.util.ViewUtils;

public class SelectContactDialog extends Dialog{

	/**
	 * Used by the constructors that take no count.
	 */
	private int maxCount = 5;

	public SelectContactDialog(Context context) {
		super(context);
	}

	public SelectContactDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	public SelectContactDialog(Context context, int maxCount) {
		super(context);
		this.maxCount = maxCount;
	}
	
	public SelectContactDialog(Context context, int theme, int maxCount) {
		super(context, theme);
		this.maxCount = maxCount;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_contact_dialog);
		
		TextView title = (TextView) findViewById(R.id.title);
		TextView content = (TextView) findViewById(R.id.content);
		TextView yes = (TextView) findViewById(R.id.yes);

		ViewUtils.setSecondaryTypeface(new TextView[]{title, content, yes});
		
		// The count is read here in onCreate, so a constructor must set it before the dialog is
		// first shown.
		content.setText("最多选择"+maxCount+"个人");
		yes.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
	}
}
