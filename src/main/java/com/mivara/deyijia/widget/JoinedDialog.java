/*
 * Shows a fixed message dialog from its layout, with the secondary typeface applied to its text.
 * The "yes" button simply closes it.
 */
package com.mivara.deyijia.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.util.ViewUtils;

public class JoinedDialog extends Dialog {
	
	public JoinedDialog(Context ctx) {
		super(ctx);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.joined_dialog);
		
		TextView title = (TextView) findViewById(R.id.title);
		TextView content = (TextView) findViewById(R.id.content);
		TextView yes = (TextView) findViewById(R.id.yes);
		
		// The typeface is set in code after inflation, so these views use it whatever the layout
		// declares.
		ViewUtils.setSecondaryTypeface(new TextView[]{title, content, yes});
		
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only closes the dialog; it reports nothing back to the caller.
				dismiss();
			}
		});
	}

	public JoinedDialog(Context ctx, int theme) {
		super(ctx, theme);
	}

	public JoinedDialog(Context ctx, boolean cancelable,
			OnCancelListener cancelListener) {
		super(ctx, cancelable, cancelListener);
	}

}
