/*
 * Screen with one input for a verification code, under a password-modify title. It focuses the
 * input and opens the keyboard after a short delay. Pressing next hides the keyboard, shows the
 * entered text in a short toast and closes the screen.
 */
package com.mivara.deyijia.activity;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.util.ViewUtils;

import java.util.Timer;
import java.util.TimerTask;

public class VarifyCodeActivity extends BaseActivity implements View.OnClickListener{
    public String className = this.getClass().getSimpleName();
    private ImageButton backButton;
    private TextView titleView;
    private EditText codeInput;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_code_activity);
        initViews();
    }

    private void initViews(){
        backButton = (ImageButton) this.findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.title);
        codeInput = (EditText) findViewById(R.id.verify_code);
        nextButton = (Button) findViewById(R.id.next);
        ViewUtils.setSecondaryTypeface(new TextView[]{titleView,codeInput,nextButton});
        titleView.setText(R.string.password_modify);
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        codeInput.setFocusable(true);
        codeInput.setFocusableInTouchMode(true);
        codeInput.requestFocus();
        // A one-shot Timer runs the keyboard toggle 500 ms later on its own thread, after
        // requestFocus above has given the input focus.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) VarifyCodeActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the current state, so it opens the keyboard only if the
                // keyboard is hidden at that moment.
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500L);
    }

    @Override
    public void hideKeyboard(){
        // Without a focused view there is no window token to pass, so nothing is hidden.
        if (getCurrentFocus() != null) {
            InputMethodManager imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every close, from either button, slides out to the right.
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_btn:
                finish();
                break;
            case R.id.next:
                // Hidden while the input still has focus, because hideKeyboard needs the focused
                // view's window token.
                hideKeyboard();
                Toast.makeText(this,codeInput.getText().toString(),Toast.LENGTH_SHORT).show();
                finish();
                break;
            default:
                break;
        }
    }
}
