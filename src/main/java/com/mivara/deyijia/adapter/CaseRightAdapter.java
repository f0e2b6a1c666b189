/*
 * Shows a list of section titles with a check mark on the selected one, keeping a single
 * selection. A row tap reports that row's scrollPosition to the registered listener, clears the
 * mark on the previously tapped row and marks the tapped one.
 */
package com.mivara.deyijia.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivara.deyijia.R;
import com.mivara.deyijia.data.NewCaseDetailRightData;

import java.util.List;

public class CaseRightAdapter extends BaseQuickAdapter<NewCaseDetailRightData, BaseViewHolder> {
    /**
     * Adapter position of the last tapped row, or -1 before any tap; rows already marked selected
     * in the initial data are not tracked here.
     */
    private int selectedPosition=-1;
    private OnPositionSelectListener positionListener=null;
    public CaseRightAdapter(List<NewCaseDetailRightData> data) {
        super(R.layout.item_new_case_right, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final NewCaseDetailRightData item) {
        helper.setText(R.id.tv, item.title);
        ImageView img = helper.getView(R.id.img);
        img.setVisibility(item.isSelected?View.VISIBLE:View.GONE);
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = helper.getLayoutPosition();
                if(positionListener!=null){
                    // The listener receives the item's scrollPosition, not the adapter position.
                    positionListener.onPositionSelected(item.scrollPosition);
                }
                // Tapping the same row again clears it and then re-marks it, so it stays selected.
                if(selectedPosition!=-1){
                    getData().get(selectedPosition).isSelected=false;
                    notifyItemChanged(selectedPosition);
                }
                item.isSelected=true;
                notifyItemChanged(position);
                selectedPosition=position;
            }
        });
    }

    public void setPositionListener(OnPositionSelectListener positionListener) {
        this.positionListener = positionListener;
    }

    public interface OnPositionSelectListener{
        void onPositionSelected(int position);
    }
}
