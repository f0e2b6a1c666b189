/*
 * Shows a bottom-anchored confirm sheet for deleting a picture, with an ok and a cancel button.
 * The caller registers an OnConfirmListener before showing it. onCreate wires both buttons to
 * onClick, which forwards ok to the listener and closes the dialog in either case.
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
import com.mivara.deyijia.util.AppUtil;

/**
 * 删除图片确认
 */
public class DeletePictureDialog extends Dialog implements View.OnClickListener {

    /**
     * Optional callback; when it is null, ok simply closes the dialog.
     */
    private OnConfirmListener listener;
    private Context context;
    private LayoutInflater inflater;

    public DeletePictureDialog(Context context) {
        super(context, R.style.Theme_Dialog_ShowFillWidth_Color);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }


    @Override
    public void onClick(View v) {
        // Cancel only dismisses. Ids other than the two wired buttons fall through and do nothing.
        if (v.getId() == R.id.cancle) {
            dismiss();
        } else if (v.getId() == R.id.ok) {
            // The listener runs before dismiss, so it is invoked while the dialog is still
            // showing.
            if (listener != null) {
                listener.onConfirm();
            }
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_detele_picture);
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.cancle).setOnClickListener(this);

        //===========布局===========
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Fixed 150 dp tall and 90% of the screen width stored in App; a width of 1080 px gives
        // 972 px.
        params.height = AppUtil.dipToPx(context, 150);
        params.width = (int) (App.screenWidth * 0.9);
        getWindow().setAttributes(params);//===========布局===========
    }

    public interface OnConfirmListener {
        public void onConfirm();
    }

}
