/*
 * Amount-entry screen for a recharge. The typed text is checked to be a positive number, then
 * passed unchanged to ReChargeActivity under its money extra, and this screen closes. A money
 * extra on the incoming intent pre-fills the field, and a text watcher shows the clear button only
 * while the field has text.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.MessageToast;

public class ReChargeFirstActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private ImageButton backButton;
    private EditText amountEdit;
    private ImageView clearButton;
    private Button nextButton;
    /**
     * Same key string as ReChargeActivity.MONEY_EXTRA, which is the one actually used when
     * forwarding.
     */
    public static final String EXTRA_MONEY = "money";
    private TextView inputTagView;
    private String amount;

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        backButton = (ImageButton) findViewById(R.id.back_button);
        amountEdit = (EditText) findViewById(R.id.input_edt);
        inputTagView = (TextView) findViewById(R.id.input_tag);
        nextButton = (Button) findViewById(R.id.btn_next);

        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("金币充值");

        clearButton = (ImageView) findViewById(R.id.btn_del);


        ViewUtils.setSecondaryTypeface(new TextView[]{
                titleView, inputTagView, amountEdit, nextButton
        });

        clearButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        ViewUtils.setSecondaryTypeface(new TextView[]{
                titleView, amountEdit, nextButton
        });

        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                int selectionEnd = amountEdit.getSelectionEnd();
                // Non-empty text shows the clear button and unselects the field; empty text hides
                // the button, marks the field selected and makes it non-clickable.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    amountEdit.setSelected(false);
                    amountEdit.setClickable(true);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                    amountEdit.setSelected(true);
                    amountEdit.setClickable(false);
                }
            }
        });

        // Pre-fills from the caller and puts the cursor at the end of the text.
        String money = getIntent().getStringExtra(EXTRA_MONEY);
        if (!TextUtils.isEmpty(money)) {
            amountEdit.setText(money);
            amountEdit.setSelection(money.length());
        }

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.btn_del:
                amountEdit.setText("");
                break;
            case R.id.btn_next:

                amount = amountEdit.getText().toString();
                double value;
                try {
                    // Empty or unparseable text counts as 0. For example, "0", "-5" and "abc" are
                    // rejected, while "12.5" passes.
                    value = TextUtils.isEmpty(amount) ? 0 : Double.parseDouble(amount);
                } catch (NumberFormatException e) {
                    value = 0;
                }
                if (value <= 0) {
                    new MessageToast(this, "请填写金额", Toast.LENGTH_SHORT);
                    return;
                }

                // Starts ReChargeActivity only when none is in the stack; otherwise the tap does
                // nothing and this screen stays open.
                if (!(ActivityStack.getInstance().containsActivity(ReChargeActivity.class))) {
                    Intent intent = new Intent(ReChargeFirstActivity.this, ReChargeActivity.class);
                    // The raw text is forwarded, not the parsed value, so "012" is sent as "012".
                    intent.putExtra(ReChargeActivity.MONEY_EXTRA, amount);
                    startActivity(intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.activity_recharge_first);
        initViews();
    }
}
