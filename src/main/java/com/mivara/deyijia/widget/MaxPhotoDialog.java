/*
 * Dialog telling the user the photo limit has been reached, with one button that closes it. The
 * limit defaults to 5 and is replaced by the constructors that take maxSelect. onCreate writes the
 * limit into the message once.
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

/**
 * 照片选择数量上限提示对话框
 */
public class MaxPhotoDialog extends Dialog {
    private TextView contentTv;
    private TextView confirmBtn;
    /**
     * Used by the first two constructors. The other two overwrite it with maxSelect.
     */
    private int maxPhotoCount=5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_choose_dialog);
        contentTv = (TextView) findViewById(R.id.content);
        confirmBtn = (TextView) findViewById(R.id.yes);
        ViewUtils.setSecondaryTypeface(contentTv,confirmBtn);

        // The count is inserted into the fixed message text; for example, maxSelect 9 puts 9 in
        // the sentence.
        contentTv.setText("您最多选择只能选择"+ maxPhotoCount+"张照片");
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public MaxPhotoDialog(Context context) {
        super(context);
    }

    public MaxPhotoDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    public MaxPhotoDialog(Context context,int maxSelect) {
        super(context);
        this.maxPhotoCount=maxSelect;
    }

    public MaxPhotoDialog(Context context, int theme,int maxSelect) {
        super(context, theme);
        this.maxPhotoCount=maxSelect;
    }



}
