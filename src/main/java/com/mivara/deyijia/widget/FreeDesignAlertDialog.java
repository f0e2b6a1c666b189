/*
 * A dialog with a title, a subtitle and three buttons. Every button tap is passed to one
 * ClickListener together with the tapped view, so the listener tells the buttons apart by view id.
 */
package com.mivara.deyijia.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.util.ViewUtils;

public class FreeDesignAlertDialog extends Dialog implements View.OnClickListener{

	private ClickListener listener;
	private TextView titleView;
	private TextView subtitleView;
	private Button registerButton;
	private Button loginButton;
	private Button noKankanButton;
	private Context context;

	public FreeDesignAlertDialog(Context context, ClickListener l) {
		super(context);
		this.context = context;
		this.listener = l;
	}

	public FreeDesignAlertDialog(Context context, int theme, ClickListener l) {
		super(context, theme);
		this.context = context;
		this.listener = l;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * The dialog does not dismiss itself here; closing it after a tap is left to the listener.
	 */
	@Override
	public void onClick(View view) {
		listener.onClick(view);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_free_design);

		titleView = (TextView) findViewById(R.id.text1);
		subtitleView = (TextView) findViewById(R.id.text2);
		registerButton = (Button) findViewById(R.id.register);
		loginButton = (Button) findViewById(R.id.login);
		noKankanButton = (Button) findViewById(R.id.no_kankan);

		ViewUtils.setSecondaryTypeface(new TextView[]{loginButton, noKankanButton, registerButton, titleView, subtitleView});

		// All three buttons route through this dialog's onClick, which forwards to the listener,
		// so the listener must be non-null by the time a button is tapped.
		registerButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		noKankanButton.setOnClickListener(this);
	}
	
	public interface ClickListener{
		public void onClick(View view);
	}
}
