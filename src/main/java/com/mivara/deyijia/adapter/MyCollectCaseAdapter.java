package com.mivara.deyijia.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.b.a.b_2;
import com.chad.library.b.a.e_2;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.NewCaseDetailActivity;
import com.mivara.deyijia.data.MyCollectCaseData;

import java.util.List;

public class MyCollectCaseAdapter extends b_2<MyCollectCaseData, e_2> {
    public static final int TYPE_TOP = 0;
    public static final int TYPE_ITEM = 1;

    public MyCollectCaseAdapter(List<MyCollectCaseData> data) {
        super(data);
        Q1(TYPE_TOP, R.layout.item_collect_case_top);
        Q1(TYPE_ITEM, R.layout.item_collect_case);
    }


    @Override
    protected void l0(e_2 helper, MyCollectCaseData item) {
        // Top rows show only the year. Other rows also fill in the title and month label and open
        // the case when tapped.
        if (item.mType == MyCollectCaseAdapter.TYPE_TOP) {
            helper.x0(R.id.time, item.year);
        } else {
            helper.P(R.id.bt_delete);
            helper.x0(R.id.time, item.fav_create_time);
            helper.x0(R.id.content, item.title);
            TextView mMonth = (TextView) helper.W(R.id.month);
            // The month number followed by the month character, e.g. 3 becomes "3月".
            mMonth.setText(item.month + "月");
            // INVISIBLE rather than GONE keeps the label's space in the layout when the month is
            // hidden.
            mMonth.setVisibility(item.show_month ? View.VISIBLE : View.INVISIBLE);
            helper.W(R.id.rl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    u.startActivity(NewCaseDetailActivity.newIntent(u, item.case_id));
                }
            });
        }
    }
}
