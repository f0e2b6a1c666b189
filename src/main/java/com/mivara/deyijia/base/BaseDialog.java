package com.mivara.deyijia.base;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the app's dialogs. DialogListener marks the screens that a dialog reports back to.
 */
public class BaseDialog extends Dialog {

	public interface DialogListener {
	}

	public BaseDialog(Context context, int themeResId) {
		super(context, themeResId);
	}
}
