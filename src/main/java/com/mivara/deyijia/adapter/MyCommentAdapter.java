/*
 * Binds the user's comments through the BaseQuickAdapter library. convert fills the title,
 * relative time and text, and draws at most one child reply as a TextView created in code. The
 * delete button is registered as a child click for the adapter's listener. Tapping the row body
 * opens NewCaseDetailActivity for the comment's loc.
 */
package com.mivara.deyijia.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.NewCaseDetailActivity;
import com.mivara.deyijia.data.MyCommentData;
import com.mivara.deyijia.util.AppUtil;

import java.util.List;

public class MyCommentAdapter extends BaseQuickAdapter<MyCommentData, BaseViewHolder> {
    private final int padding;
    private Context context;

    public MyCommentAdapter(List<MyCommentData> modules,Context context) {
        super(R.layout.item_my_comment, modules);
        this.context=context;
        // 5 dp converted to pixels once, then used as the reply's top and bottom padding on every
        // bind.
        padding = AppUtil.dipToPx(context, 5);
    }

    @Override
    protected void convert(BaseViewHolder helper, final MyCommentData item) {
        helper.setText(R.id.title, item.title);
        helper.setText(R.id.time, AppUtil.formatRelativeTime(item.create_time));
        helper.setText(R.id.reply, item.content);
        MyCommentData children = item.children;
        LinearLayout linearLayout = helper.getView(R.id.ll_add_textview);
        // Cleared on every bind, because rows are reused and would otherwise keep replies added
        // for earlier items.
        linearLayout.removeAllViews();
        if (null == children) {
            linearLayout.setVisibility(View.GONE);
        } else {
            linearLayout.setVisibility(View.VISIBLE);
            TextView tv = new TextView(context);
            tv.setTextSize(13);
            tv.setTextColor(context.getResources().getColor(R.color.ff060606));
            tv.setPadding(0, padding, 0, padding);
            String content = children.user_name + ": " + children.content;

            SpannableString spannableString = new SpannableString(content);
            // len covers the name and the colon after it. For example, user_name "Li" with content
            // "hi" gives "Li: hi" and len 3, so "Li:" is drawn in ff999999 and the rest in
            // ff060606. When the name is null or empty, len stays 0.
            int len = 0;
            if (null != children.user_name && !TextUtils.isEmpty(children.user_name)) {
                len = children.user_name.length() + 1;
            }
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.ff999999)), 0, len, Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(spannableString);
            linearLayout.addView(tv);
        }
        helper.addOnClickListener(R.id.bt_delete);
        helper.getView(R.id.swpie_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(NewCaseDetailActivity.newIntent(context, item.loc));
            }
        });
    }
}
