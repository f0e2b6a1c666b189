/*
 * Shows a list of cases in a narrow, full-height panel on the right edge and reports which row the
 * user tapped. The list passed to the constructor is loaded into a CaseRightAdapter in onCreate.
 * The adapter calls back onPositionSelected, which passes the position to the
 * OnCaseSelectedListener and closes the panel. updateCases can replace the adapter's rows later,
 * but only once onCreate has built the adapter.
 */
package com.mivara.deyijia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.CaseRightAdapter;
import com.mivara.deyijia.data.NewCaseDetailRightData;
import com.mivara.deyijia.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 案例列表选择
 *
 */
public class NewCaseRightDialog extends Dialog implements CaseRightAdapter.OnPositionSelectListener {
    private OnCaseSelectedListener listener;
    private Context context;
    private int index;
    private RecyclerView recyclerView;
    private LayoutInflater inflater;
    /**
     * Initial rows, read only once in onCreate.
     */
    private List<NewCaseDetailRightData> caseList;
    private CaseRightAdapter adapter;

    public NewCaseRightDialog(Context context, List<NewCaseDetailRightData> caseList) {
        super(context, R.style.Theme_Dialog_ShowFillWidth_Color);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.caseList = caseList;
    }

    @Override
    public void onPositionSelected(int position) {
        // The position is the adapter row that was tapped. The panel is dismissed whether or not a
        // listener is set.
        if (listener != null) {
            listener.onCaseSelected(position);
        }
        dismiss();
    }

    public void setListener(OnCaseSelectedListener listener) {
        this.listener = listener;
    }

    public void updateCases(List<NewCaseDetailRightData> caseList, boolean isRefresh) {
        // Before onCreate the adapter is null, so the call is dropped and the constructor list
        // still applies. With isRefresh false, nothing changes either.
        if (adapter != null && isRefresh) {
            // Copying into a fresh list turns a null argument into an empty list, which clears the
            // rows.
            List<NewCaseDetailRightData> mData = new ArrayList<NewCaseDetailRightData>();
            if (caseList != null) {
                mData.addAll(caseList);
            }
            adapter.getData().clear();
            adapter.addData(mData);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_new_case_right);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        //===========布局===========
        getWindow().setGravity(Gravity.RIGHT);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = App.screenHeight;
        // Fixed 150 dp wide and the full App.screenHeight tall, pinned to the right edge.
        params.width = AppUtil.dipToPx(context, 150);
        getWindow().setAttributes(params);//===========布局===========

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // If onCreate runs again on this instance, the adapter is kept and refilled from caseList
        // below.
        if (adapter == null) {
            adapter = new CaseRightAdapter(null);
        }
        recyclerView.setAdapter(adapter);
        adapter.setPositionListener(this);
        adapter.getData().clear();
        adapter.addData(caseList);
    }


    public interface OnCaseSelectedListener {
        public void onCaseSelected(int index);
    }
}
