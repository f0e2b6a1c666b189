/*
 * Builds three top-anchored dialogs on CustomDialog, which inflates its layout in the constructor
 * so views can be looked up and wired before showAt positions and shows the window. The three are
 * a one-button message, a six-digit payment password entry whose result reaches the caller through
 * PaymentPasswordCallback, and a prompt that leads to the payment password settings screen. Widths
 * are the screen width minus a dip margin. Each dialog is made non-cancelable by back press and by
 * outside touch.
 */
package com.mivara.deyijia.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.PayPswSettingActivity;
import com.mivara.deyijia.manager.ActivityStack;

public class DialogUtils {

    /**
     * Width is the screen width minus 50 dp; for example 1080 px at density 3 gives 1080 - 150 =
     * 930 px. isLongText also fixes the height at 180 dp, otherwise the layout's height stays. The
     * returned dialog is already shown and closes only through its OK text.
     */
    public static Dialog showSingleButtonDialog(Context context, String message, boolean isLongText) {
        final CustomDialog dialog = new CustomDialog(context, R.layout.alert_one_button_new);
        final View contentView = dialog.findViewById(R.id.dialog_content);
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        TextView ok = (TextView) dialog.findViewById(R.id.ok_word);
        TextView msg = (TextView) dialog.findViewById(R.id.content);
        ViewUtils.setSecondaryTypeface(ok, msg);
        msg.setText(message);
        int widthMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f, context.getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180.0f, context.getResources().getDisplayMetrics());
        params.width = App.screenWidth - widthMargin;
        if (isLongText) params.height = height;
        contentView.setLayoutParams(params);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.showAt(0, 0);
        return dialog;
    }

    /**
     * The EditText psw receives the digits while six TextViews each mirror one character, and
     * money is shown after a yuan sign. The close button dismisses and then calls onCancel. The
     * forget link calls onForgetPassword without dismissing, and the sixth character calls
     * onSuccess and then dismisses.
     */
    public static void showPaymentPasswordDialog(final Context context, final PaymentPasswordCallback callback, String money) {
        final CustomDialog dialog = new CustomDialog(context, R.layout.alert_psw);
        ImageView closeButton = (ImageView) dialog.findViewById(R.id.alert_psw_close);
        TextView noticeTextView = (TextView) dialog.findViewById(R.id.notice_title);
        TextView titleTextView = (TextView) dialog.findViewById(R.id.title);
        TextView priceTextView = (TextView) dialog.findViewById(R.id.price_info);
        TextView forgetTextView = (TextView) dialog.findViewById(R.id.forget_psw);
        ViewUtils.setSecondaryTypeface(noticeTextView, titleTextView, priceTextView, forgetTextView);
        priceTextView.setText("￥" + money);
        final EditText psw = (EditText) dialog.findViewById(R.id.in_put);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                callback.onCancel();
            }
        });
        forgetTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onForgetPassword();
            }
        });

        // Tapping any digit box returns focus to the input field and asks for the keyboard; flag 1
        // is InputMethodManager.SHOW_IMPLICIT.
        final View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                psw.setFocusable(true);
                psw.setFocusableInTouchMode(true);
                psw.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) psw.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(psw, 1);
            }
        };
        final TextView psw1 = (TextView) dialog.findViewById(R.id.psw1);
        final TextView psw2 = (TextView) dialog.findViewById(R.id.psw2);
        final TextView psw3 = (TextView) dialog.findViewById(R.id.psw3);
        final TextView psw4 = (TextView) dialog.findViewById(R.id.psw4);
        final TextView psw5 = (TextView) dialog.findViewById(R.id.psw5);
        final TextView psw6 = (TextView) dialog.findViewById(R.id.psw6);
        psw1.setOnClickListener(onClickListener);
        psw2.setOnClickListener(onClickListener);
        psw3.setOnClickListener(onClickListener);
        psw4.setOnClickListener(onClickListener);
        psw5.setOnClickListener(onClickListener);
        psw6.setOnClickListener(onClickListener);
        psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                switch (s.length()) {
                    case 0:
                        psw1.setText("");
                        psw2.setText("");
                        psw3.setText("");
                        psw4.setText("");
                        psw5.setText("");
                        psw6.setText("");
                        break;
                    case 1:
                        psw1.setText(s);
                        psw2.setText("");
                        psw3.setText("");
                        psw4.setText("");
                        psw5.setText("");
                        psw6.setText("");
                        break;
                    case 2:
                        psw1.setText(s.subSequence(0, 1));
                        psw2.setText(s.subSequence(1, 2));
                        psw3.setText("");
                        psw4.setText("");
                        psw5.setText("");
                        psw6.setText("");
                        break;
                    case 3:
                        psw1.setText(s.subSequence(0, 1));
                        psw2.setText(s.subSequence(1, 2));
                        psw3.setText(s.subSequence(2, 3));
                        psw4.setText("");
                        psw5.setText("");
                        psw6.setText("");
                        break;
                    case 4:
                        psw1.setText(s.subSequence(0, 1));
                        psw2.setText(s.subSequence(1, 2));
                        psw3.setText(s.subSequence(2, 3));
                        psw4.setText(s.subSequence(3, 4));
                        psw5.setText("");
                        psw6.setText("");
                        break;
                    case 5:
                        psw1.setText(s.subSequence(0, 1));
                        psw2.setText(s.subSequence(1, 2));
                        psw3.setText(s.subSequence(2, 3));
                        psw4.setText(s.subSequence(3, 4));
                        psw5.setText(s.subSequence(4, 5));
                        psw6.setText("");
                        break;
                    case 6:
                        psw1.setText(s.subSequence(0, 1));
                        psw2.setText(s.subSequence(1, 2));
                        psw3.setText(s.subSequence(2, 3));
                        psw4.setText(s.subSequence(3, 4));
                        psw5.setText(s.subSequence(4, 5));
                        psw6.setText(s.subSequence(5, 6));
                        // onSuccess runs before dismiss and receives the full six-character text.
                        callback.onSuccess(s.toString());
                        dialog.dismiss();
                        break;
                }
            }
        });

        dialog.setCancelable(false);
        // Repeats the focus and keyboard request once the dialog is on screen, so entry can start
        // without a tap.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                psw.setFocusable(true);
                psw.setFocusableInTouchMode(true);
                psw.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) psw.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(psw, 1);
            }
        });
        dialog.showAt(0, 0);
    }

    /**
     * context must be an Activity, because the dismiss listener casts it in order to finish it.
     * The button only dismisses the dialog; all navigation happens in the dismiss listener.
     */
    public static void showSetPaymentPasswordDialog(final Context context) {
        final CustomDialog dialog = new CustomDialog(context, R.layout.alert_one_button);
        final View dialogContent = dialog.findViewById(R.id.dialog_content);
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dialogContent.getLayoutParams();
        params.width = App.screenWidth - AppUtil.dipToPx(context, 56.0f);
        dialogContent.setLayoutParams(params);
        Button confirm = (Button) dialog.findViewById(R.id.alert_confirm);
        TextView title = (TextView) dialog.findViewById(R.id.alert_title);
        ViewUtils.setSecondaryTypeface(confirm, title);
        title.setText("亲，为了保障您的资金安全，请先设置安全支付密码");
        confirm.setText("设置支付密码");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The settings screen opens only if ActivityStack does not already hold one; then
                // the current activity is finished and the slide-in transition is applied.
                // Otherwise, dismissing just closes the dialog.
                if (!ActivityStack.getInstance().containsActivity(
                        PayPswSettingActivity.class)) {
                    Intent intent = new Intent(context,
                            PayPswSettingActivity.class);
                    context.startActivity(intent);
                    ((Activity) context).finish();
                    ((Activity) context).overridePendingTransition(
                            R.anim.slide_in_from_right, R.anim.no_ani);
                }
            }
        });
        dialog.showAt(0, 0);
    }

    /**
     * A Dialog with the R.style.Dialog theme whose layout is set in the constructor, so
     * findViewById works before the dialog is shown.
     */
    public static class CustomDialog extends Dialog {
        private Window window = null;
        private int layoutRes;

        public CustomDialog(Context context, int res) {
            super(context, R.style.Dialog);
            layoutRes = res;
            setContentView(layoutRes);
            window = getWindow();
        }

        /**
         * Positions the window, blocks dismissal by outside touch, then shows it; every caller
         * here passes 0, 0, so the dialog sits flush with the top.
         */
        public void showAt(int x, int y) {
            applyWindowPosition(x, y);
            this.setCanceledOnTouchOutside(false);
            show();
        }

        /**
         * With Gravity.TOP, y offsets the window down from the top edge; the dialogWindowAnim
         * style supplies the enter and exit animations.
         */
        public void applyWindowPosition(int x, int y) {
            window.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.x = x;
            wl.y = y;
            wl.gravity = Gravity.TOP;
            window.setAttributes(wl);
        }
    }

    /**
     * onSuccess gets the six entered characters. onCancel follows the close button's dismiss, and
     * onForgetPassword leaves the dialog open.
     */
    public interface PaymentPasswordCallback {
        void onSuccess(String password);

        void onForgetPassword();

        void onCancel();
    }

}
