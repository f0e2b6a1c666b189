/*
 * Runs a refund calculator dialog: the user types an area, picks a style from a drop-down built
 * from the titles in dialogData.type, then picks a price from that style's price list. The
 * calculate button multiplies the floored area by the integer price and applies max_refund_percent
 * to show a total and a refund amount. typeTitles is filled by the four-argument constructor or by
 * setDialogData, priceOptions is refilled on each style pick, and typeSelected gates the price
 * picker. The get button opens one of two card activities when logged in, or otherwise dismisses
 * the dialog and starts login through the hosting activity.
 */
package com.mivara.deyijia.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.data.SealBalconyDialogData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.StateButton;
import com.mivara.deyijia.widget.StringDropDownPopWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 计算现金dialog
 **/
public class ReturnCashDialog extends Dialog implements View.OnClickListener {
    private Context context;
    /**
     * A value of 1 selects the "返现入口" label and ReturnCashCardActivity1; every other value selects
     * "点击领取" and ReturnCashCardActivity.
     */
    private int type;
    private EditText etArea;
    private TextView etType;
    private TextView etPrice;
    private Button btnCalc;
    private ImageView ivLine;
    private TextView tv10;
    private TextView tvPrice;
    private TextView tv11;
    private TextView tvFanPrice;
    private ImageView ivBtnClose;
    private TextView tvIconFan;
    private ClickCallback callback;
    /**
     * Supplies the style titles, each style's price list and max_refund_percent; the style picker
     * and the calculate button both dereference it, so it must be set before either is tapped.
     */
    private SealBalconyDialogData dialogData;
    /**
     * Built on the first tap of the style field and reused on later taps.
     */
    private StringDropDownPopWindow kuanshiPicker;
    /**
     * Holds one entry per element of dialogData.type, in the same order, so a picker position can
     * index straight back into dialogData.type.
     */
    private List<String> typeTitles = new ArrayList<>();
    /**
     * Replaced on each style pick with that style's prices; the price picker reads it.
     */
    private List<String> priceOptions = new ArrayList<>();
    /**
     * Once set it stays true, and the price field ignores taps until then.
     */
    private boolean typeSelected;
    private int selectedTypeIndex;
    private StateButton sbtnGet;
    private SpannableString spannableText;

    /**
     * Leaves dialogData null and type 0, so setDialogData must be called before the style or
     * calculate buttons are used; type 0 takes the non-1 branches.
     */
    public ReturnCashDialog(@NonNull Context context) {
        super(context);
        this.context = context;

    }

    private void initViews() {
        etArea = (EditText) findViewById(R.id.et_arce);
        etType = (TextView) findViewById(R.id.et_kuanshi);
        etPrice = (TextView) findViewById(R.id.et_price);
        btnCalc = (Button) findViewById(R.id.btn_jisuan);
        ivLine = (ImageView) findViewById(R.id.iv_line);
        tv10 = (TextView) findViewById(R.id.tv_10);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tv11 = (TextView) findViewById(R.id.tv_11);
        tvFanPrice = (TextView) findViewById(R.id.tv_fan_price);
        ivBtnClose = (ImageView) findViewById(R.id.iv_btn_close);
        tvIconFan = (TextView) findViewById(R.id.tv_icon_fan);
        sbtnGet = (StateButton) findViewById(R.id.sbtn_get);
        ViewUtils.setSecondaryTypeface(new TextView[]{
                tvPrice, tv11, etType, etArea, etPrice, tvFanPrice});
        // Every clickable view routes to the single onClick switch below.
        sbtnGet.setOnClickListener(this);
        btnCalc.setOnClickListener(this);
        etType.setOnClickListener(this);
        etPrice.setOnClickListener(this);
        ivBtnClose.setOnClickListener(this);

    }

    // 最后一个字符(单位)使用小号灰色字体
    private SpannableString setTextSize(String text) {
        // Requires a non-empty string: for an empty one i - 1 is -1 and setSpan throws. For "960元"
        // the length is 4, so both spans cover index 3 to 4, and the AbsoluteSizeSpan flag true
        // makes the size 14 dip.
        spannableText = new SpannableString(text);
        int i = text.length();
        spannableText.setSpan(new AbsoluteSizeSpan(14, true), i - 1, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black9)), i - 1, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableText;
    }

    public void setType(int type) {
        this.type = type;
    }


    /**
     * Replaces the data and rebuilds typeTitles, but does not reset typeSelected or priceOptions;
     * unlike the constructor it expects a non-null data object with a non-null type list.
     */
    public void setDialogData(SealBalconyDialogData data) {

        dialogData = data;
        List<SealBalconyDialogData> typeList = dialogData.type;
        typeTitles.clear();
        for (int i = 0, j = typeList.size(); i < j; i++) {
            typeTitles.add(typeList.get(i).title);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_jisuan:
                String areaStr = etArea.getText().toString().trim();
                String typeStr = etType.getText().toString().trim();
                String priceStr = etPrice.getText().toString().trim();
                // Emptiness is checked here. Area must parse as a double and price as an int;
                // otherwise the same message is shown below.
                if (TextUtils.isEmpty(areaStr) || TextUtils.isEmpty(typeStr) || TextUtils.isEmpty(priceStr)) {
                    new MessageToast(context, "请正确填写", Toast.LENGTH_SHORT);
                    return;
                }
                //计算
                double areaValue;
                int priceValue;
                try {
                    // The area is floored before multiplying, and the price must be a whole
                    // number, so "80.5" lands in the catch and shows the same toast.
                    areaValue = Math.floor(Double.parseDouble(areaStr));
                    priceValue = Integer.parseInt(priceStr);
                } catch (NumberFormatException e) {
                    new MessageToast(context, "请正确填写", Toast.LENGTH_SHORT);
                    return;
                }
                // Example: area "12.7" and price "80" give 12.0 * 80 = 960. A product above the
                // int range saturates at Integer.MAX_VALUE under Java's double-to-int cast.
                int allPriceValue = (int) (areaValue * priceValue);
                //计算
                int fanPriceValue = (int) Math.floor(allPriceValue * Float.parseFloat(dialogData.max_refund_percent));
                String allPrice = allPriceValue + "元";
                String fanPrice = fanPriceValue + "元";
                tvPrice.setText(setTextSize(allPrice));
                tvFanPrice.setText(setTextSize(fanPrice));
                // The refund icon appears only after a calculation succeeds.
                tvIconFan.setVisibility(View.VISIBLE);
                break;
            case R.id.et_kuanshi:
                if (kuanshiPicker == null) {
                    kuanshiPicker = new StringDropDownPopWindow(context, etType,
                            typeTitles);
                    kuanshiPicker.setListener(new StringDropDownPopWindow.StringSelectListener() {
                        @Override
                        public void onItemPositionSelected(String item, int position) {
                            // Clearing the price text is needed because a price chosen earlier
                            // belongs to the previously selected style.
                            typeSelected = true;
                            etType.setText(item);
                            etPrice.setText("");
                            selectedTypeIndex = position;
                            priceOptions.clear();
                            // The picker position indexes dialogData.type directly, which relies
                            // on typeTitles keeping that list's order.
                            priceOptions.addAll(dialogData.type.get(position).price);


                        }

                        @Override
                        public void onItemSelected(String item) {
                        }
                    });
                }
                kuanshiPicker.showDropDown(etType);
                break;
            case R.id.et_price:
                if (!typeSelected) {
                    return;
                }
                // A fresh picker is built on each tap, so it always shows the current style's
                // priceOptions.
                StringDropDownPopWindow pricePicker = new StringDropDownPopWindow(context, etPrice,
                        priceOptions);
                pricePicker.setListener(new StringDropDownPopWindow.StringSelectListener() {
                    @Override
                    public void onItemPositionSelected(String item, int position) {
                        etPrice.setText(item);
                    }

                    @Override
                    public void onItemSelected(String item) {
                    }
                });
                pricePicker.showDropDown(etPrice);
                break;
            case R.id.iv_btn_close:
                this.dismiss();
                break;
            case R.id.sbtn_get:

                //判断是否登陆
                if (App.userManager.isLoggedIn()) {
                    Intent intent = null;
                    if (type == 1) {
                        intent = new Intent(sbtnGet.getContext(), ReturnCashCardActivity1.class);
                    } else {
                        intent = new Intent(sbtnGet.getContext(), ReturnCashCardActivity.class);
                    }
                    sbtnGet.getContext().startActivity(intent);
                } else {
                    // Closes the dialog before login opens.
                    dismiss();
                    //调用登陆
                    if (!ActivityStack.getInstance().containsActivity(LoginActivity.class)) {
                        // The casts below require the dialog to have been built with a
                        // SealBalconyActivity as its context; request code 32 lets that activity
                        // recognise the result.
                        Intent intentshouye = new Intent(context, LoginActivity.class);
                        ((SealBalconyActivity) context).startActivityForResult(intentshouye, 32);
                        ((SealBalconyActivity) context)
                                .overridePendingTransition(R.anim.slide_in_from_right,
                                        R.anim.no_ani);
                    }
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.return_cash_card);
        // Views are bound here, on the first show, so every view field stays null until the dialog
        // has been shown once.
        initViews();

    }


    @Override
    public void show() {
        // super.show() runs onCreate on the first call, and that binds sbtnGet, so the label can
        // only be set after it.
        super.show();
        if (type == 1) {
            sbtnGet.setText("返现入口");
        } else {
            sbtnGet.setText("点击领取");
        }
    }

    interface ClickCallback {
        void onClick();
    }

    /**
     * Tolerates null data, in which case typeTitles stays empty and the style picker shows
     * nothing.
     */
    public ReturnCashDialog(@NonNull Context context, int themeResId, int type1, SealBalconyDialogData data) {
        super(context, themeResId);
        this.context = context;
        dialogData = data;
        type = type1;
        if (dialogData != null) {
            List<SealBalconyDialogData> typeList = dialogData.type;
            typeTitles.clear();
            for (int i = 0, j = typeList.size(); i < j; i++) {
                typeTitles.add(typeList.get(i).title);
            }
        }
    }
}
