/*
 * Payment dialog with cancel and exit buttons. Both buttons are forwarded to the caller's
 * PaymentClickListener, which tells them apart by view id and decides what happens next. onCreate
 * makes the content 40 dp narrower than App.screenWidth. When a message resource id is given,
 * onCreate shows that text, and hides the text view if the resolved string is empty.
 */
package com.mivara.deyijia.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.ViewUtils;

/**
 * 支付对话框
 */
public class PaymentDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView contentTv;
    private TextView contentTextTv;
    private TextView cancelBtn;
    private TextView exitBtn;
    private PaymentClickListener listener;
    /**
     * Zero, the value left by the first two constructors, means no message. Only positive ids are
     * applied.
     */
    private int messageResId;

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // The dialog does not dismiss itself here. Closing it is up to the listener, which must be
        // non-null.
        listener.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_dialog);

        View content = findViewById(R.id.dialog_content);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) content.getLayoutParams();
        // The width is the screen width minus the pixel value dipToPx returns for 40. For example,
        // if that value is 120 on a 1080-wide screen, the content is 960 wide.
        layoutParams.width = App.screenWidth - AppUtil.dipToPx(getContext(), 40.0F);
        content.setLayoutParams(layoutParams);

        contentTv = (TextView) findViewById(R.id.content);
        contentTextTv = (TextView) findViewById(R.id.content_text);
        cancelBtn = (TextView) findViewById(R.id.cancel_btn);
        exitBtn = (TextView) findViewById(R.id.exit_btn);
        ViewUtils.setSecondaryTypeface(contentTv, contentTextTv, cancelBtn, exitBtn);

        if (messageResId > 0) {
            contentTextTv.setText(messageResId);
            // The check reads the resolved text, so an empty string resource hides the view
            // instead of leaving a blank gap.
            if(TextUtils.isEmpty(contentTextTv.getText().toString())){
                contentTextTv.setVisibility(View.GONE);
            }
        }
        cancelBtn.setOnClickListener(this);
        exitBtn.setOnClickListener(this);
    }

    public PaymentDialog(Context context, PaymentClickListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    public PaymentDialog(Context context, int theme, PaymentClickListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
    }


    public PaymentDialog(Context context, int theme, PaymentClickListener listener, int messageResId) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
        this.messageResId = messageResId;
    }

    public interface PaymentClickListener {
        void onClick(View view);
    }


}
