/*
 * Lists the goods shown in the inner product rows of the shopping cart screen. Each row shows a
 * product's name, parameter text and image. A tap on any of the three opens GoodsDetailsActivity
 * for that product and passes along the cart count read from the hosting ShoppingCartActivity. The
 * row count is the item count exactly, with no header or footer.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.GoodsDetailsActivity;
import com.mivara.deyijia.activity.ShoppingCartActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.DiscountGoods;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;

public class DiscountGoodsAdapter extends BaseRecyclerAdapter<DiscountGoodsAdapter.DiscountGoodsViewHolder, DiscountGoods.Product> {
    private LayoutInflater inflater;
    private Context context;

    public DiscountGoodsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(DiscountGoodsViewHolder holder, int position) {
        final DiscountGoods.Product product = items.get(position);
        // One listener per bind, capturing this row's product, is shared by the name, parameter
        // and image views so they all open the same detail screen.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes any GoodsDetailsActivity already open before starting a new one, so
                // returning does not pass through a stack of detail screens.
                ActivityStack.getInstance().finishActivitiesByClass(GoodsDetailsActivity.class);
                Intent intent = new Intent(context, GoodsDetailsActivity.class);
                intent.putExtra("DiscountGoods_id", product.getGoods_id());
                // The cast requires the adapter's context to be a ShoppingCartActivity. Any other
                // host fails here when a row is tapped.
                intent.putExtra("DiscountGoods_cart_count", ((ShoppingCartActivity) context).getTotalNumsText());
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
            }
        };
        holder.nameView.setText(product.getGoods_name());
        holder.parameterView.setText(product.getParameter());
        ImageLoader2.displayImage(holder.imageView, product.getGoods_img());
        holder.nameView.setOnClickListener(clickListener);
        holder.parameterView.setOnClickListener(clickListener);
        holder.imageView.setOnClickListener(clickListener);
    }

    @Override
    public DiscountGoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent but not attached, so RecyclerView applies the item's layout
        // parameters and adds the row itself.
        View view = inflater.inflate(R.layout.item_shopping_cart_invalid_inner, parent, false);
        return new DiscountGoodsViewHolder(viewType, view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class DiscountGoodsViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView nameView;
        private TextView parameterView;

        public DiscountGoodsViewHolder(int viewType, View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.good_icon);
            nameView = (TextView) itemView.findViewById(R.id.merchants_name_title_text);
            parameterView = (TextView) itemView.findViewById(R.id.shopping_color_text);
            ViewUtils.setSecondaryTypeface(new TextView[]{nameView, parameterView});
        }
    }
}
