/*
 * Lets the user pick four small counts from four wheel pickers in a bottom sheet and returns them
 * as strings. onCreate fills the item lists and binds each wheel to this class. Every scroll lands
 * in onItemSelected, which stores the wheel's current value in the matching selectedN field. Ok
 * then hands all four fields to the OnTypesSelectedListener and dismisses. The fields start at
 * "1", the first item of every list, so confirming without scrolling reports four ones.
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
import com.mivara.deyijia.widget.WheelView;

import java.util.ArrayList;

/**
 * 房屋户型选择
 *
 */
public class HouseTypeDialog extends Dialog implements View.OnClickListener, WheelView.OnItemSelectedListener {

    private OnTypesSelectedListener listener;
    private Context context;
    private WheelView wheelView1, wheelView2, wheelView3, wheelView4;
    /**
     * Backing lists, filled only in onCreate. Afterwards itemsOne holds 1 to 6, itemsTwo holds 1
     * to 3 and itemsThree holds 1 to 4.
     */
    private ArrayList<String> itemsOne = new ArrayList<String>();
    private ArrayList<String> itemsTwo = new ArrayList<String>();
    private ArrayList<String> itemsThree = new ArrayList<String>();
    private LayoutInflater inflater;
    /**
     * Current value of each wheel, kept as the shown text rather than as an index.
     */
    private String selected1 = "1", selected2 = "1", selected3 = "1", selected4 = "1";

    public HouseTypeDialog(Context context) {
        super(context, R.style.Theme_Dialog_ShowFillWidth_Color);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onItemSelected(WheelView wheelView, Object item, int position) {
        // The wheel's view id picks which field to update, and a wheel with any other id is
        // ignored. The value is read from the wheel itself rather than from the item argument.
        switch (wheelView.getId()) {
            case R.id.wheelview1:
                selected1 = (String) wheelView1.getSelectedItemData();
                break;
            case R.id.wheelview2:
                selected2 = (String) wheelView2.getSelectedItemData();
                break;
            case R.id.wheelview3:
                selected3 = (String) wheelView3.getSelectedItemData();
                break;
            case R.id.wheelview4:
                selected4 = (String) wheelView4.getSelectedItemData();
                break;
        }
    }

    public void setListener(OnTypesSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only the ok button is wired to this listener, so this is the one click that has an
        // effect.
        if (v.getId() == R.id.ok) {
            if (listener != null) {
                listener.onTypesSelected(selected1, selected2, selected3, selected4);
            }
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_house_type);
        // The loop adds "1", "2" and "3" to all three lists. The lines after it extend the first
        // list up to "6" and the third up to "4".
        for (int i = 0; i < 3; i++) {
            itemsOne.add((i + 1) + "");
            itemsTwo.add((i + 1) + "");
            itemsThree.add((i + 1) + "");
        }
        itemsOne.add("4");
        itemsOne.add("5");
        itemsOne.add("6");
        itemsThree.add("4");
        wheelView1 = (WheelView) findViewById(R.id.wheelview1);
        wheelView2 = (WheelView) findViewById(R.id.wheelview2);
        wheelView3 = (WheelView) findViewById(R.id.wheelview3);
        wheelView4 = (WheelView) findViewById(R.id.wheelview4);
        wheelView1.setVisibleItems(3);
        wheelView2.setVisibleItems(3);
        wheelView3.setVisibleItems(3);
        wheelView4.setVisibleItems(3);
        wheelView1.setCyclic(false);
        wheelView2.setCyclic(false);
        wheelView3.setCyclic(false);
        wheelView4.setCyclic(false);
        wheelView1.setData(itemsOne);
        wheelView2.setData(itemsTwo);
        // The third wheel shares itemsTwo, so it offers 1 to 3 like the second wheel; itemsThree
        // goes to the fourth wheel.
        wheelView3.setData(itemsTwo);
        wheelView4.setData(itemsThree);

        wheelView1.setCurved(false);
        wheelView2.setCurved(false);
        wheelView3.setCurved(false);
        wheelView4.setCurved(false);
        wheelView1.setOnItemSelectedListener(this);
        wheelView2.setOnItemSelectedListener(this);
        wheelView3.setOnItemSelectedListener(this);
        wheelView4.setOnItemSelectedListener(this);

        findViewById(R.id.ok).setOnClickListener(this);

        //===========布局===========
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Fixed 245 dp tall, full width taken from App.screenWidth, anchored to the bottom of the
        // screen.
        params.height = AppUtil.dipToPx(context, 245);
        params.width = App.screenWidth;
        getWindow().setAttributes(params);//===========布局===========
    }


    public interface OnTypesSelectedListener {
        public void onTypesSelected(String type1, String type2, String type3, String type4);
    }

}
