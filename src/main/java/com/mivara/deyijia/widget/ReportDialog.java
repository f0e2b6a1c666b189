/*
 * Shows a message in the app's Dialog style with one exit button; a tap on exit closes the dialog
 * and then calls the optional ReportConfirmListener.
 */
package com.mivara.deyijia.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.util.ViewUtils;

public class ReportDialog extends Dialog {

    private Context context;
    private ReportConfirmListener listener;
    /**
     * Read only in onCreate, so only the constructor can supply it before the dialog is first
     * shown.
     */
    private String message;

    public ReportDialog(Context context) {
        super(context, R.style.Dialog);
        this.context = context;
    }

    public ReportDialog(Context context, String message) {
        super(context, R.style.Dialog);
        this.context = context;
        this.message = message;
    }

    public void setListener(ReportConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_popwindow);
        TextView contentView = (TextView) findViewById(R.id.content);
        TextView exitView = (TextView) findViewById(R.id.exit);

        // A null or empty message leaves the layout's own text in place.
        if (message != null && !message.equals("")) {
            contentView.setText(message);
        }
        ViewUtils.setSecondaryTypeface(new TextView[] { contentView,
                exitView });
        exitView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismiss comes before onConfirm, so the listener runs with the dialog already
                // closing.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    public interface ReportConfirmListener {
        void onConfirm();
    }
}
