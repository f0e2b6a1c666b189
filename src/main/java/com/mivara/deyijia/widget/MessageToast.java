/*
 * Toast subclass whose message constructor immediately shows a separate toast built by
 * Toast.makeText, not this instance; the other constructor only keeps the context weakly.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class MessageToast extends Toast {
	private WeakReference<Context> contextRef; 
	public MessageToast(Context context,CharSequence message, int duration) {
		super(context);
		contextRef = new WeakReference<Context>(context);
		Context context2 = contextRef.get();
		if(context2==null){
			return;
		}
		Toast.makeText(contextRef.get(), message,duration).show();
	}
	public MessageToast(Context context){
		super(context);
		contextRef = new WeakReference<Context>(context);
		Context context2 = contextRef.get();
		if(context2==null){
			return;
		}
	}
}
