/*
 * Lets the user pick when work should start from three fixed options on a wheel in a bottom sheet,
 * and reports the chosen index. The constructor fills the options, and onCreate binds them to the
 * wheel with this class as listener. onItemSelected records each scrolled position, and ok passes
 * the last recorded position to the OnWorkOpenSelectedListener before dismissing.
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
 * 开工时间选择
 *
 */
public class WorkOpenDialog extends Dialog implements View.OnClickListener, WheelView.OnItemSelectedListener {

    private OnWorkOpenSelectedListener listener;
    private Context context;
    private WheelView wheelView;
    private ArrayList<String> items = new ArrayList<String>();
    private LayoutInflater inflater;
    /**
     * Starts at 0, the first option, so confirming without scrolling reports 0. Valid values run
     * from 0 to 2.
     */
    private int selectedIndex;

    public WorkOpenDialog(Context context) {
        super(context, R.style.Theme_Dialog_ShowFillWidth_Color);
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Filled in the constructor so the list is ready before onCreate hands it to the wheel.
        items.add("马上开工");
        items.add("三个月内");
        items.add("三个月后");
    }

    @Override
    public void onItemSelected(WheelView wheelView, Object item, int position) {
        selectedIndex = position;
    }

    /**
     * Can be read at any time, including after dismiss, by callers that do not use the listener.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setListener(OnWorkOpenSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            if (listener != null) {
                listener.onSelected(selectedIndex);
            }
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_work_open);
        wheelView = (WheelView) findViewById(R.id.wheelview);
        findViewById(R.id.ok).setOnClickListener(this);

        //===========布局===========
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Fixed 240 dp tall and full screen width, anchored to the bottom of the screen.
        params.height = AppUtil.dipToPx(context, 240);
        params.width = App.screenWidth;
        getWindow().setAttributes(params);//===========布局===========

        // Two rows are visible at a time, and there is no wrap-around past the first or last
        // option.
        wheelView.setVisibleItems(2);
        wheelView.setCyclic(false);
        wheelView.setData(items);
        wheelView.setCurved(false);
        wheelView.setOnItemSelectedListener(this);

    }


    public interface OnWorkOpenSelectedListener {
        public void onSelected(int index);
    }

}
