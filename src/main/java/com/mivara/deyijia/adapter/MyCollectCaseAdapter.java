/*
 * Lists a user's collected cases grouped by year, mixing year header rows with case rows. The
 * library base adapter inflates the layout registered for each item type, and convert then fills
 * it according to mType.
 */
package com.mivara.deyijia.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.NewCaseDetailActivity;
import com.mivara.deyijia.data.MyCollectCaseData;

import java.util.List;

public class MyCollectCaseAdapter extends BaseMultiItemQuickAdapter<MyCollectCaseData, BaseViewHolder> {
    public static final int TYPE_TOP = 0;
    public static final int TYPE_ITEM = 1;

    public MyCollectCaseAdapter(List<MyCollectCaseData> data) {
        super(data);
        addItemType(TYPE_TOP, R.layout.item_collect_case_top);
        addItemType(TYPE_ITEM, R.layout.item_collect_case);
    }


    @Override
    protected void convert(BaseViewHolder helper, MyCollectCaseData item) {
        if (item.mType == MyCollectCaseAdapter.TYPE_TOP) {
            helper.setText(R.id.time, item.year);
        } else {
            // bt_delete is registered as a child click, so deletion is handled by whatever listens
            // for item child clicks on this adapter, not here.
            helper.addOnClickListener(R.id.bt_delete);
            helper.setText(R.id.time, item.fav_create_time);
            helper.setText(R.id.content, item.title);
            TextView mMonth = (TextView) helper.getView(R.id.month);
            mMonth.setText(item.month + "月");
            // INVISIBLE rather than GONE keeps the month column's space, so rows without a month
            // label line up with rows that show one.
            mMonth.setVisibility(item.show_month ? View.VISIBLE : View.INVISIBLE);
            helper.getView(R.id.rl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row opens the case detail screen for this case_id; mContext comes from
                    // the library base adapter.
                    mContext.startActivity(NewCaseDetailActivity.newIntent(mContext, item.case_id));
                }
            });
        }
    }
}
