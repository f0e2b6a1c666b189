/*
 * A calculator dialog for a refund estimate. The user picks a width type from data.type, then one
 * of that type's prices, and enters an area. The calculate button then shows a total and a refund
 * derived from data.max_refund_percent. For a logged-in user the get button opens one of two card
 * screens, chosen by returnMode; otherwise it closes the dialog and starts the login screen. Views
 * exist only after onCreate, which runs on the first show, so their setup and the button label
 * depend on that order.
 */
package com.mivara.deyijia.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.LoginActivity;
import com.mivara.deyijia.activity.ReturnCashCardActivity;
import com.mivara.deyijia.activity.ReturnCashCardActivity1;
import com.mivara.deyijia.activity.SealBalconyActivity;
import com.mivara.deyijia.data.SealBalconyDialogData;
import com.mivara.deyijia.manager.ActivityStack;

import java.util.ArrayList;
import java.util.List;

public class ReturnCashDialog extends Dialog implements View.OnClickListener{

    private ImageView closeImage;
    private StateButton getButton;
    private EditText areaEdit;
    private TextView widthText;
    private TextView priceEdit;
    private Button calcButton;
    private ImageView lineImage;
    private TextView label10;
    private TextView resultPriceText;
    private TextView label11;
    private TextView refundPriceText;
    private TextView refundIconText;

    private StringDropDownPopWindow pickerPopup;
    private Context context;
    private SealBalconyDialogData data;
    /**
     * typeTitles holds one title per entry of data.type in the same order, so a picker position
     * indexes data.type directly; priceOptions holds the prices of the type picked last.
     */
    private List<String> typeTitles = new ArrayList<>();
    private List<String> priceOptions = new ArrayList<>();
    /**
     * The price picker stays closed until a width type has been picked, since priceOptions is
     * empty before that.
     */
    private boolean hasSelectedWidth;
    private int returnMode;
    private int selectedIndex;
    private PickCallback callback;

    public ReturnCashDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    private void initViews(){
        areaEdit = findViewById(R.id.et_arce);
        widthText = findViewById(R.id.et_kuanshi);
        priceEdit = findViewById(R.id.et_price);
        calcButton = findViewById(R.id.btn_jisuan);
        lineImage = findViewById(R.id.iv_line);
        label10 = findViewById(R.id.tv_10);
        resultPriceText = findViewById(R.id.tv_price);
        label11 = findViewById(R.id.tv_11);
        refundPriceText = findViewById(R.id.tv_fan_price);
        closeImage = findViewById(R.id.iv_btn_close);
        refundIconText = findViewById(R.id.tv_icon_fan);
        getButton = findViewById(R.id.sbtn_get);
        getButton.setOnClickListener(this);
        calcButton.setOnClickListener(this);
        widthText.setOnClickListener(this);
        priceEdit.setOnClickListener(this);
        closeImage.setOnClickListener(this);
    }

    public void setReturnMode(int mode){
        returnMode = mode;
    }

    /**
     * data and data.type must be non-null; the title list is rebuilt, not appended to.
     */
    public void setData(SealBalconyDialogData data){
        this.data = data;
        List<SealBalconyDialogData> type = data.type;
        typeTitles.clear();
        for (int i = 0, n=type.size(); i < n; i++) {
            typeTitles.add(type.get(i).title);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_jisuan:
                String areaStr = areaEdit.getText().toString().trim();
                String widthStr = widthText.getText().toString().trim();
                String priceString = priceEdit.getText().toString().trim();
                if(TextUtils.isEmpty(areaStr) || TextUtils.isEmpty(widthStr) || TextUtils.isEmpty(priceString)){
                    new MessageToast(context, "请正确填写", Toast.LENGTH_SHORT);
                    return;
                }
                double area;
                int price;
                try {
                    area = Double.parseDouble(areaStr);
                    // The price must parse as a whole number, so a decimal price gets the same
                    // prompt as an empty field.
                    price = Integer.parseInt(priceString);
                } catch (NumberFormatException e) {
                    new MessageToast(context, "请正确填写", Toast.LENGTH_SHORT);
                    return;
                }
                // Area is floored before multiplying, and the result is truncated to int. For area
                // 12.7, price 300 and max_refund_percent 0.1 this gives 12 × 300 = 3600 and a
                // refund of floor(3600 × 0.1) = 360.
                int result = (int) (Math.floor(area) * price);
                float percent = Float.parseFloat(data.max_refund_percent);
                int refund = (int) Math.floor(result * percent);
                resultPriceText.setText(result+"");
                refundPriceText.setText(refund+"");
                refundIconText.setVisibility(View.VISIBLE);
                break;
            case R.id.et_kuanshi:
                // The width picker is built on the first tap and reused for later taps.
                if(pickerPopup == null){
                    pickerPopup = new StringDropDownPopWindow(context, widthText, typeTitles);
                    pickerPopup.setListener(new StringDropDownPopWindow.StringSelectListener() {
                        @Override
                        public void onItemSelected(String value) {
                        }

                        @Override
                        public void onItemPositionSelected(String value, int position) {
                            hasSelectedWidth = true;
                            widthText.setText(value);
                            // Choosing a width clears the previous price and reloads priceOptions
                            // from that type, so a price from another width cannot remain.
                            priceEdit.setText("");
                            selectedIndex = position;
                            priceOptions.clear();
                            priceOptions.addAll(data.type.get(position).price);
                        }
                    });
                }
                pickerPopup.showDropDown(widthText);
                break;
            case R.id.et_price:
                if(!hasSelectedWidth) return;
                // Unlike the width picker, the price picker is built anew on each tap from the
                // current priceOptions.
                StringDropDownPopWindow priceDropDown = new StringDropDownPopWindow(context, priceEdit, priceOptions);
                priceDropDown.setListener(new StringDropDownPopWindow.StringSelectListener() {
                    @Override
                    public void onItemSelected(String value) {

                    }

                    @Override
                    public void onItemPositionSelected(String value, int position) {
                        priceEdit.setText(value);
                    }
                });
                priceDropDown.showDropDown(priceEdit);
                break;
            case R.id.iv_btn_close:
                dismiss();
                break;
            case R.id.sbtn_get:
                if (App.userManager.isLoggedIn()) {//领取
                    Intent intent;
                    // Mode 1 opens ReturnCashCardActivity1 and any other mode opens
                    // ReturnCashCardActivity; show() picks the button label by the same test.
                    if (returnMode == 1) {
                        intent = new Intent(getButton.getContext(), ReturnCashCardActivity1.class);
                    }else {
                        intent = new Intent(getButton.getContext(), ReturnCashCardActivity.class);
                    }
                    getButton.getContext().startActivity(intent);
                } else {//登录
                    dismiss();
                    // The login screen is started only if it is not already on the activity stack.
                    // context must be a SealBalconyActivity, since it is cast to one to start
                    // login for result with request code 32.
                    if (!ActivityStack.getInstance().containsActivity(LoginActivity.class)) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        ((SealBalconyActivity)context).startActivityForResult(intent, 32);
                        ((SealBalconyActivity)context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.return_cash_card);
        initViews();
    }

    @Override
    public void show() {
        // The label is set after super.show() because getButton is only found in onCreate, which
        // the first show triggers.
        super.show();
        if(returnMode == 1){
            getButton.setText("返现入口");
        }else{
            getButton.setText("点击领取");
        }
    }

    /**
     * With null data the title list stays empty, and data must be set through setData before a
     * width is picked or the calculation is used.
     */
    public ReturnCashDialog(@NonNull Context context, int themeResId, int mode, SealBalconyDialogData data) {
        super(context, themeResId);
        this.context = context;
        this.data = data;
        returnMode = mode;
        if (data != null){
            List<SealBalconyDialogData> type = data.type;
            typeTitles.clear();
            for (int i = 0, n=type.size(); i < n; i++) {
                typeTitles.add(type.get(i).title);
            }
        }
    }

    interface PickCallback{
        void onTriggered();
    }

}
