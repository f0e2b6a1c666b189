/*
 * Shows a centered notice with a single ok button and tells an OnDismissListener whenever the
 * dialog is closed. The ok click goes through dismiss, which is overridden to call the listener
 * after the window closes. As a result, any close routed through dismiss reaches the listener, not
 * only the button.
 */
package com.mivara.deyijia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;

/**
 * 提交
 */
public class SubmitDialog extends Dialog implements View.OnClickListener {

    private SubmitDialog.OnDismissListener listener;
    private Context context;
    private LayoutInflater inflater;

    public SubmitDialog(Context context) {
        super(context, R.style.Theme_Dialog_ShowFillWidth_Color);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setListener(OnDismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (listener!=null){
            listener.onDismissed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sumbit);
        findViewById(R.id.ok).setOnClickListener(this);
        //===========布局===========
        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Only the width is set, at 70% of App.screenWidth; the height keeps the window's default.
        params.width = (int) (App.screenWidth * 0.7);
        getWindow().setAttributes(params);//===========布局===========
    }


    public interface OnDismissListener {
        public void onDismissed();
    }

}
