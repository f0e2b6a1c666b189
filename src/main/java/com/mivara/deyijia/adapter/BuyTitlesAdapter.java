/*
 * Renders a two-level category list in which position 0 is a fixed "全部商品" row and each later
 * position shows one top-level item from getItems(). Items with no children show an arrow. Items
 * with children show their child titles as a grid, built at bind time with two titles per row.
 * Every tap target starts GoodsCategoryListActivity with the merchant id, plus the tapped item
 * when there is one. Each tap handler casts context to Activity for the slide animation, so the
 * adapter needs an Activity context. Listeners read merchantId when tapped, so a later
 * setMerchantId call still applies to rows already bound.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.GoodsCategoryListActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.BuyTitlesData;
import com.mivara.deyijia.util.AppUtil;

public class BuyTitlesAdapter extends BaseRecyclerAdapter<BuyTitlesAdapter.BuyTitleViewHolder, BuyTitlesData> {
    /**
     * Used both to start the category screen and, cast to Activity, to set the transition
     * animation.
     */
    private Context context;
    /**
     * Null until setMerchantId is called; it is passed as the "goodsMerchant_id" extra on every
     * tap.
     */
    private String merchantId;
    private LayoutInflater inflater;

    public BuyTitlesAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

    }

    @Override
    public BuyTitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_goods_one_category, parent, false);
        return new BuyTitleViewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(BuyTitleViewHolder holder, int position) {
        // The header row sets every visibility it uses because holders are recycled, then returns
        // early so none of the data-row binding runs.
        if (position == 0) {
            holder.titleText.setText("全部商品");
            holder.nextArrow.setVisibility(View.VISIBLE);
            holder.lookText.setVisibility(View.GONE);
            holder.twoGoodsContainer.setVisibility(View.GONE);

            holder.bottomDivider.setVisibility(View.VISIBLE);
            holder.topDivider.setVisibility(View.VISIBLE);
            // A data row bound into this holder later replaces this listener, and rebinding the
            // header sets it back.
            holder.oneGoodsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, GoodsCategoryListActivity.class);
                    intent.putExtra("goodsMerchant_id", merchantId);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                }
            });
            return;
        }
        // Data rows hide both dividers, which a recycled holder may still show from the header.
        holder.bottomDivider.setVisibility(View.GONE);
        holder.topDivider.setVisibility(View.GONE);
        // Subtracts one because the header occupies position 0, so position 1 maps to item 0.
        final BuyTitlesData data = getItems().get(position - 1);
        holder.titleText.setText(data.getTitle());
        // getChild() must not be null here, and it is also read again inside the loop below.
        if (data.getChild().size() == 0) {
            holder.nextArrow.setVisibility(View.VISIBLE);
            holder.lookText.setVisibility(View.GONE);
            holder.twoGoodsContainer.setVisibility(View.GONE);
        } else {
            holder.nextArrow.setVisibility(View.GONE);
            holder.lookText.setVisibility(View.VISIBLE);
            holder.twoGoodsContainer.setVisibility(View.VISIBLE);

            // Clears child rows left by whatever item this recycled holder showed before.
            holder.twoGoodsContainer.removeAllViews();
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // One row per pair of children, rounded up; for example, 5 children give ceil(2.5) = 3
            // rows, and the last row has only a left title.
            double ceil = Math.ceil(data.getChild().size() / 2f);
            for (int i = 0; i < ceil; i++) {
                // Inflated with no parent, so the row's layout params are set explicitly on the
                // next lines.
                LinearLayout twoGoodsLayout = (LinearLayout) View.inflate(context, R.layout.item_goods_two_category, null);
                TextView twoLeft = (TextView) twoGoodsLayout.findViewById(R.id.tv_two_left_title);
                TextView twoRight = (TextView) twoGoodsLayout.findViewById(R.id.tv_two_right_title);
                twoGoodsLayout.setLayoutParams(rowParams);
                // A single params object is shared by all rows, so the 10dp top margin applies to
                // every row, including the first.
                rowParams.setMargins(0, AppUtil.pxFromDp(context, 10), 0, 0);
                holder.twoGoodsContainer.addView(twoGoodsLayout);

                //设置左侧和右侧
                final BuyTitlesData leftData = data.getChild().get(2 * i);
                twoLeft.setText(leftData.getTitle());
                // A right cell exists only when the list has an element at 2*i+1; for 5 children,
                // row 2 (i = 2) gets 4 and 5, which fails, so its right cell goes INVISIBLE.
                if (2 * i + 1 < data.getChild().size()) {
                    final BuyTitlesData rightData = data.getChild().get(2 * i + 1);
                    twoRight.setVisibility(View.VISIBLE);
                    twoRight.setText(rightData.getTitle());

                    twoRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, GoodsCategoryListActivity.class);
                            intent.putExtra("goodsMerchant_id", merchantId);
                            intent.putExtra("buy_titles_data", rightData);
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                        }
                    });
                } else {
                    // INVISIBLE rather than GONE keeps the cell's space in the row layout.
                    twoRight.setVisibility(View.INVISIBLE);
                }

                twoLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, GoodsCategoryListActivity.class);
                        intent.putExtra("buy_titles_data", leftData);
                        intent.putExtra("goodsMerchant_id", merchantId);
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                });
            }
        }
        // Tapping the row itself sends the parent item, while the child titles above send their
        // own item.
        holder.oneGoodsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GoodsCategoryListActivity.class);
                intent.putExtra("buy_titles_data", data);
                intent.putExtra("goodsMerchant_id", merchantId);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
            }
        });
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public class BuyTitleViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout twoGoodsContainer;  //两个商品title布局
        private TextView titleText, lookText; //title
        private ImageView nextArrow;  //向右箭头
        private RelativeLayout oneGoodsLayout;
        private View topDivider, bottomDivider;

        public BuyTitleViewHolder(Context context, View view) {
            super(view);
            twoGoodsContainer = (LinearLayout) view.findViewById(R.id.ll_goods_two);
            oneGoodsLayout = (RelativeLayout) view.findViewById(R.id.rl_goods_one);
            titleText = (TextView) view.findViewById(R.id.title_name);
            lookText = (TextView) view.findViewById(R.id.tv_look);
            nextArrow = (ImageView) view.findViewById(R.id.iv_next);
            bottomDivider = view.findViewById(R.id.view_title_bottom);
            topDivider = view.findViewById(R.id.view_title_top);
        }
    }

    @Override
    public int getItemCount() {
        // One extra position for the fixed "全部商品" header, so an empty list still shows one row.
        return items.size() + 1;
    }
}
