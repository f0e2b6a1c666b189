/*
 * Draws a shopping cart as one flat RecyclerView list. The list starts with the `items` entries,
 * where each Product's `kind` picks a merchant header, a goods row or a per-merchant sum row.
 * After those come one clear row and then one row for each invalid merchant in `extraItems`. Taps
 * on rows never change the data here: they are passed to the hosting Context as a
 * CartActionListener, or they open GoodsDetailsActivity, which also needs that Context to be a
 * ShoppingCartActivity. Goods rows set up their quantity stepper from stock and the purchase
 * limit. `getValidMerchants` separately filters the list given to `setMerchants` down to the goods
 * that can be bought.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.GoodsDetailsActivity;
import com.mivara.deyijia.activity.ShoppingCartActivity;
import com.mivara.deyijia.base.DualDataRecyclerAdapter;
import com.mivara.deyijia.data.DiscountGoods;
import com.mivara.deyijia.data.DiscountGoods.Product;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.AddAndSubView;
import com.mivara.deyijia.widget.ConfirmDialog;

import java.util.ArrayList;

public class ShoppingCartAdapter extends DualDataRecyclerAdapter<ShoppingCartAdapter.ShoppingCartViewHolder, DiscountGoods.Product, Product> {

    private static DefaultItemAnimator recycledViewPool;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Set through `setMerchants` and read only by `getValidMerchants`, which needs it to be
     * non-null.
     */
    public ArrayList<DiscountGoods.Product> merchants;
    /**
     * Set in the constructor by casting the Context, so a Context that does not implement
     * CartActionListener fails there with a ClassCastException.
     */
    private CartActionListener listener;
    /**
     * These view types follow the list order. Types 0 to 2 come from `items`, type 3 is the single
     * clear row right after them, and type 4 covers every later position.
     */
    private static final int TYPE_MERCHANT = 0;
    private static final int TYPE_GOODS = 1;
    private static final int TYPE_SUM_PRICE = 2;
    private static final int TYPE_CLEAR = 3;
    private static final int TYPE_INVALID = 4;

    public ShoppingCartAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        listener = (CartActionListener) context;
        recycledViewPool = new DefaultItemAnimator();
    }

    private void onGoodsNumChanged(Product good, int num) {
        // The change is reported with the cart row id (`getId`), not the goods id, and the count
        // is sent as a string.
        listener.updateGoodsCount(good.getId(), String.valueOf(num));
    }

    private void showClearDialog(View view) {
        // `clearCart` runs only when the user confirms, and cancelling does nothing.
        new ConfirmDialog(context, R.style.Dialog, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(Object id) {
                listener.clearCart();
            }

            @Override
            public void onCancel() {

            }
        }, R.string.clear_sure)
                .show();
    }

    private void openInvalidInnerDetail(Product item, View view) {
        // Any open GoodsDetailsActivity is closed before the new one starts, so at most one detail
        // screen stays on the stack. The current cart count text comes from the hosting
        // ShoppingCartActivity. `openInvalidItemDetail` and `openGoodsImageDetail` take the same
        // steps.
        ActivityStack.getInstance().finishActivitiesByClass(GoodsDetailsActivity.class);
        Intent intent = new Intent(context, GoodsDetailsActivity.class);
        intent.putExtra("DiscountGoods_id", item.getGoods_id());
        intent.putExtra("DiscountGoods_cart_count", ((ShoppingCartActivity) context).getTotalNumsText());
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
    }

    private void bindInnerItem(ViewGroup parent, int position, Product product) {
        bindInvalidGoods(parent, position, product, false);
    }

    /**
     * When add is true, a new inner goods row is inflated, given full-width params and appended to
     * parent. When add is false, the existing child at position is reused and only its text and
     * image are updated, so that child must already exist.
     */
    private void bindInvalidGoods(ViewGroup parent, int position, Product product, boolean add) {
        LinearLayout llInnerInvalid;
        if (add) {
            llInnerInvalid = (LinearLayout) View.inflate(context, R.layout.item_shopping_cart_invalid_inner, null);
        } else {
            llInnerInvalid = (LinearLayout) parent.getChildAt(position);
        }

        ImageView goodsIcon = (ImageView) llInnerInvalid.findViewById(R.id.good_icon);
        TextView shoppingNameTitle = (TextView) llInnerInvalid.findViewById(R.id.merchants_name_title_text);
        TextView shoppingColor = (TextView) llInnerInvalid.findViewById(R.id.shopping_color_text);
        if (add) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            llInnerInvalid.setLayoutParams(params);
            parent.addView(llInnerInvalid);
            shoppingNameTitle.setTypeface(App.fallbackTypeface);
            shoppingColor.setTypeface(App.fallbackTypeface);
        }
        shoppingNameTitle.setText(product.getGoods_name());
        shoppingColor.setText(product.getParameter());
        ImageLoader2.displayImage(goodsIcon, product.getGoods_img());

        // The listener goes on parent, so a tap anywhere in the container opens the detail of the
        // last product bound here.
        parent.setOnClickListener(v -> openInvalidItemDetail(product, v));
    }


    private void openInvalidItemDetail(Product item, View view) {
        ActivityStack.getInstance().finishActivitiesByClass(GoodsDetailsActivity.class);
        Intent intent = new Intent(context, GoodsDetailsActivity.class);
        intent.putExtra("DiscountGoods_id", item.getGoods_id());
        intent.putExtra("DiscountGoods_cart_count", ((ShoppingCartActivity) context).getTotalNumsText());
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
    }

    private void onMerchantSelectClick(ShoppingCartViewHolder shoppingCartViewHolder, Product merchant, View view) {
        String select = "1";
        // The request asks for the opposite of what the box shows now: a selected box sends "0"
        // and an unselected one sends "1". The box itself is not changed here and follows the new
        // `select_status` when the row is bound again.
        if (shoppingCartViewHolder.shopSelectBox.isSelected()) {
            select = "0";
        }
        listener.selectMerchant(merchant.getSupplier_id(), merchant.getDiscount_id(), select);
    }

    private void onGoodsSelectClick(ShoppingCartViewHolder shoppingCartViewHolder, Product good, View view) {
        String select = "1";
        if (shoppingCartViewHolder.goodsSelectBox.isSelected()) {
            select = "0";
        }
        listener.selectGoods(good.getId(), select);
    }

    private void onDeleteGoodsClick(Product good, View view) {
        // `removeGoods` gets the cart row id and runs only after the user confirms.
        new ConfirmDialog(context, R.style.Dialog, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(Object id) {
                listener.removeGoods(good.getId());
            }

            @Override
            public void onCancel() {
            }
        }, R.string.delete_sure).show();
    }

    @Override
    public void onBindViewHolder(ShoppingCartViewHolder holder, int pos) {
        // The view type decides which holder fields were looked up. Each branch uses only the
        // fields its own type sets.
        int type = getItemViewType(pos);

        if (type == TYPE_MERCHANT) {
            Product merchant = items.get(pos);
            holder.shopTitleView.setText(merchant.getSupplier_name());
            // `select_status` must be non-null because `equals` is called on it. "1" means
            // selected, and any other value shows the box as unselected.
            if (merchant.getSelect_status().equals("1")) {
                holder.shopSelectBox.setSelected(true);
            } else {
                holder.shopSelectBox.setSelected(false);
            }
            // The listener is set before `setClickable(false)` because setting a click listener
            // makes a view clickable again. The opposite order would leave an out-of-stock
            // merchant's box clickable.
            holder.shopSelectBox.setOnClickListener(v -> onMerchantSelectClick(holder, merchant, v));

            if (merchant.isNoStore()) {
                holder.shopSelectBox.setClickable(false);
                // An out-of-stock merchant always shows as unselected, whatever its
                // `select_status` is.
                holder.shopSelectBox.setSelected(false);
            } else {
                holder.shopSelectBox.setClickable(true);
            }
        } else if (type == TYPE_GOODS) {
            Product good = items.get(pos);
            holder.goodsNameView.setText(good.getGoods_name());

            if (good.getSelect_status().equals("1")) {
                holder.goodsSelectBox.setSelected(true);
            } else {
                holder.goodsSelectBox.setSelected(false);
            }
            holder.goodsSelectBox.setOnClickListener(v -> onGoodsSelectClick(holder, good, v));

            holder.deleteButton.setOnClickListener(v -> onDeleteGoodsClick(good, v));

            holder.sellingPriceView.setText(good.getSelling_price());
            // The original price gets a yen sign here and is drawn struck through by the paint
            // flag set in the holder.
            holder.originalPriceView.setText("￥" + good.getCost_price());

            holder.paramView.setText(good.getParameter());
            ImageLoader2.displayImage(holder.goodsIconView, good.getGoods_img());
            holder.goodsIconView.setOnClickListener(v -> openGoodsImageDetail(good, v));


            // The stepper listener is replaced on every bind, so a recycled row reports changes
            // for the product it shows now.
            holder.addSubView.setOnNumChangeListener(num -> onGoodsNumChanged(good, num));

            int count = good.getGoods_buy_count();
            int stock = good.getStock();
            int limit_buy_count = good.getMax_buy();

            //判断库存和限购, 判断库存
            if (stock <= limit_buy_count) {
                // A count above stock marks the row as over the limit. For example, stock 3 and
                // count 4 show the stock notice on a yellow background, set the stepper to 0–3 and
                // turn off adding while leaving subtracting on.
                if (count > stock) {
                    //显示
                    holder.storeNullView.setText("库存数量:" + stock);
                    holder.storeNullView.setVisibility(View.VISIBLE);
                    holder.goodsItemView.setBackgroundColor(context.getResources().getColor(R.color.yellow10));

                    // A minimum of 0 lets the user step the count below the limit. With no stock
                    // left the whole stepper is disabled instead.
                    holder.addSubView.setMinNum(0);
                    holder.addSubView.setMaxNum(stock);
                    if (stock <= 0) {
                        holder.addSubView.setEnabled(false);
                    } else {
                        holder.addSubView.setAddEnable(false);
                        holder.addSubView.setSubEnable(true);
                    }
                    holder.addSubView.setNum(count);

                } else {
                    // This branch undoes what the over-limit branch may have left on a recycled
                    // row: the notice, the yellow background and the disabled stepper. Since stock
                    // is at most max_buy here, maxCount equals stock.
                    holder.goodsSelectBox.setClickable(true);
                    holder.storeNullView.setVisibility(View.GONE);
                    holder.goodsItemView.setBackgroundColor(Color.WHITE);
                    holder.deleteButton.setClickable(true);
                    int maxCount = Math.min(stock, limit_buy_count);
                    holder.addSubView.setEnabled(true);
                    holder.addSubView.setMinNum(1);
                    holder.addSubView.setMaxNum(maxCount);
                    holder.addSubView.setNum(count);
                    // For example, with stock 3 and count 3 adding is turned off, and with count 1
                    // subtracting is turned off.
                    if (count == stock) {
                        holder.addSubView.setAddEnable(false);
                    }
                    if(count == 1){
                        holder.addSubView.setSubEnable(false);
                    }
                }
            } else {

                //库存大于限购就显示限购数量
                if (count > limit_buy_count) {
                    //显示
                    holder.storeNullView.setText("限购数量:" + String.valueOf(limit_buy_count));
                    // Here max_buy is the smaller limit. For example, stock 10, max_buy 2 and
                    // count 3 show the limit notice and set the stepper to 0–2.
                    holder.storeNullView.setVisibility(View.VISIBLE);
                    holder.goodsItemView.setBackgroundColor(context.getResources().getColor(R.color.yellow10));
                    holder.addSubView.setMinNum(0);
                    holder.addSubView.setMaxNum(limit_buy_count);
                    if (limit_buy_count <= 0) {
                        holder.addSubView.setEnabled(false);
                    } else {
                        holder.addSubView.setAddEnable(false);
                        holder.addSubView.setSubEnable(true);
                    }
                    holder.addSubView.setNum(count);

                } else {
                    holder.goodsSelectBox.setClickable(true);
                    holder.storeNullView.setVisibility(View.GONE);
                    holder.goodsItemView.setBackgroundColor(Color.WHITE);
                    holder.deleteButton.setClickable(true);
                    // Stock is above max_buy in this branch, so maxCount equals limit_buy_count.
                    int maxCount = Math.min(stock, limit_buy_count);
                    holder.addSubView.setEnabled(true);
                    holder.addSubView.setMinNum(1);
                    holder.addSubView.setMaxNum(maxCount);
                    holder.addSubView.setNum(count);
                    // For example, with max_buy 2 and count 2 adding is turned off.
                    if (count == limit_buy_count) {
                        holder.addSubView.setAddEnable(false);
                    }
                    if(count == 1){
                        holder.addSubView.setSubEnable(false);
                    }
                }
            }

        }
        else if (type == TYPE_SUM_PRICE) {
            Product merchant = items.get(pos);
            // The sum row reads the merchant's total price and selected item count straight from
            // its own Product entry.
            holder.allPriceView.setText(AppUtil.formatNumberString(merchant.getTotal_price()));
            holder.cartTotalView.setText(context.getString(R.string.cart_total_goods, merchant.getSelect_nums()));

            String desc = merchant.getDiscount_name();
            String price = merchant.getDiscount_price();

            // The discount line shows only when both the name and the price are non-empty and the
            // price parses above 0. For example, "0" hides it and "15.5" shows it. A price that is
            // not numeric makes `Double.valueOf` throw a NumberFormatException.
            if (TextUtils.isEmpty(desc) || TextUtils.isEmpty(price) || Double.valueOf(price) <= 0) {
                holder.discountContent.setVisibility(View.GONE);
            } else {
                holder.discountContent.setVisibility(View.VISIBLE);
                holder.privilegeTypeView.setText(desc);
                holder.privilegeTextView.setText(AppUtil.formatNumberString(price));
            }
        } else if (type == TYPE_CLEAR) {
            // The listener is set before `setClickable` so that the false value for an empty
            // invalid list takes effect.
            holder.clearButton.setOnClickListener(this::showClearDialog);
            // The clear button and its section are active only when there are invalid merchants in
            // `extraItems`.
            if (extraItems.size() > 0) {
                holder.clearButton.setClickable(true);
                holder.efficacyContent.setVisibility(View.VISIBLE);
            } else {
                holder.clearButton.setClickable(false);
                holder.efficacyContent.setVisibility(View.GONE);
            }
        } else if (type == TYPE_INVALID) {
            // Invalid rows come after all of `items` and the clear row, hence the extra 1. For
            // example, with 5 items, position 6 is `extraItems[0]`.
            Product brand = extraItems.get(pos - items.size() - 1);
            holder.shopNameView.setText("商家：" + brand.getSupplier_name());

            ArrayList<Product> goodsList = brand.getProduct();
            int goodsCount = goodsList.size();

            holder.merchandiseLayout.getChildCount();
            // Old inner rows are removed before the goods are added, so a recycled holder does not
            // keep the previous merchant's goods.
            holder.merchandiseLayout.removeAllViews();

            for (int i = 0; i < goodsCount; i++) {
                Product goods = goodsList.get(i);

                LinearLayout llInvalid = (LinearLayout) View.inflate(context, R.layout.item_shopping_cart_invalid_inner, null);
                // The row was inflated without a parent, which drops its XML layout params, so
                // full width and wrapped height are set here.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                ImageView goodsIcon = (ImageView) llInvalid.findViewById(R.id.good_icon);
                TextView shoppingNameTitle = (TextView) llInvalid.findViewById(R.id.merchants_name_title_text);
                TextView shoppingColor = (TextView) llInvalid.findViewById(R.id.shopping_color_text);

                llInvalid.setLayoutParams(params);
                holder.merchandiseLayout.addView(llInvalid);

                shoppingNameTitle.setTypeface(App.fallbackTypeface);
                shoppingColor.setTypeface(App.fallbackTypeface);

                shoppingNameTitle.setText(goods.getGoods_name());
                shoppingColor.setText(goods.getParameter());
                ImageLoader2.displayImage(goodsIcon, goods.getGoods_img());

                // Each inner row opens the detail of its own product.
                llInvalid.setOnClickListener(v -> openInvalidInnerDetail(goods, v));
            }
        }
    }

    private void openGoodsImageDetail(Product item, View view) {
        // Tapping a goods image opens its detail screen in the same way as tapping an invalid
        // goods row.
        ActivityStack.getInstance().finishActivitiesByClass(GoodsDetailsActivity.class);
        Intent intent = new Intent(context, GoodsDetailsActivity.class);
        intent.putExtra("DiscountGoods_id", item.getGoods_id());
        intent.putExtra("DiscountGoods_cart_count", ((ShoppingCartActivity) context).getTotalNumsText());
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
    }

    @Override
    public ShoppingCartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // An unknown viewType returns null. `getItemViewType` only produces types 0 to 4.
        ShoppingCartViewHolder viewHolder = null;

        if (viewType == TYPE_MERCHANT) {
            view = inflater.inflate(R.layout.item_shopping_cart_merchant, parent, false);
            viewHolder = new ShoppingCartViewHolder(context, view, viewType);
        } else if (viewType == TYPE_GOODS) {
            view = inflater.inflate(R.layout.item_shopping_cart_goods, parent, false);
            viewHolder = new ShoppingCartViewHolder(context, view, viewType);
        }
        else if (viewType == TYPE_SUM_PRICE) {
            view = inflater.inflate(R.layout.item_shopping_cart_sum_price, parent, false);
            viewHolder = new ShoppingCartViewHolder(context, view, viewType);
        } else if (viewType == TYPE_CLEAR) {
            view = inflater.inflate(R.layout.item_shopping_cart_clear, parent, false);
            viewHolder = new ShoppingCartViewHolder(context, view, viewType);
        } else if (viewType == TYPE_INVALID) {
            view = inflater.inflate(R.layout.item_shopping_cart_invalid, parent, false);
            viewHolder = new ShoppingCartViewHolder(context, view, viewType);
        }

        return viewHolder;
    }


    /**
     * One holder class serves all five view types. The constructor looks up only the views for its
     * own type and leaves the other fields null.
     */
    public static class ShoppingCartViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout addSubContainer;
        private AddAndSubView addSubView;
        private TextView goodsSelectBox;

        private LinearLayout amountLayout;

        private TextView storeNullView;//库存数量

        private View goodsItemView;//商品底部视图
        private LinearLayout merchandiseLayout;//添加无效商品视图

        private TextView priceTagView;//价格的性质
        private Button clearButton;
        private TextView shopSelectBox; //商铺选择按钮
        private TextView shopTitleView; //店铺名字
        private TextView shopNameView;//无效商品商铺名字

        private TextView goodsNameView; //商品名字
        private TextView paramView; //商品参数
        private TextView sellingPriceView; //商品价格
        private TextView originalPriceView; //商品市场原价
        private TextView deleteButton; //删除购物商品
        private ImageView goodsIconView; //商品图标

        private View discountContent; //是否展示优惠信息
        private TextView cartTotalView; //购物车商品数量
        private TextView allPriceTagView;//计价 小计。
        private TextView allPriceView; //购物车总价
        private TextView privilegeTagView; //优惠标签
        private TextView privilegeUniTagView; //优惠标签中的￥
        private TextView privilegePriceView; //优惠金额
        private TextView privilegeTypeView; //优惠类型,如: 新客立减。
        private TextView privilegeTextView; //优惠内容,如: 300元 或是减多少元。
        private View efficacyContent;
        private TextView efficacyView;


        private RecyclerView recyclerView;


        public ShoppingCartViewHolder(Context context, View itemView, int viewType) {
            super(itemView);
            if (viewType == TYPE_MERCHANT) {
                shopTitleView = itemView.findViewById(R.id.shop_title_cb);
                shopSelectBox = itemView.findViewById(R.id.shop_title_cb_tag);
                ViewUtils.setSecondaryTypeface(shopTitleView, shopSelectBox);
            } else if (viewType == TYPE_GOODS) {
                addSubContainer = itemView.findViewById(R.id.add_sub_view);
                // The quantity stepper is built in code and added to the `add_sub_view` container,
                // once for each goods holder.
                addSubView = new AddAndSubView(context, 1);
                addSubContainer.addView(addSubView);

                goodsSelectBox = itemView.findViewById(R.id.shopping_cart_cb);
                amountLayout = itemView.findViewById(R.id.amount_linearlayout);
                storeNullView = itemView.findViewById(R.id.store_null);

                goodsItemView = itemView.findViewById(R.id.item_goods);
                goodsNameView = itemView.findViewById(R.id.merchants_name_title_text);

                sellingPriceView = itemView.findViewById(R.id.shopping_price_text);
                priceTagView = itemView.findViewById(R.id.shopping_price_tag);
                paramView = itemView.findViewById(R.id.shopping_color_text);
                originalPriceView = itemView.findViewById(R.id.shopping_original_price_text);
                deleteButton = itemView.findViewById(R.id.delete_shopping_cart_text);

                goodsIconView = (ImageView) itemView.findViewById(R.id.good_icon);

                goodsSelectBox.setVisibility(View.VISIBLE);
                amountLayout.setVisibility(View.VISIBLE);
                // This draws the market price struck through.
                originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                ViewUtils.setSecondaryTypeface(paramView, deleteButton, originalPriceView, goodsNameView, priceTagView, storeNullView);
                ViewUtils.setPrimaryTypeface(sellingPriceView);
            }
            else if (viewType == TYPE_SUM_PRICE) {
                discountContent = itemView.findViewById(R.id.discount_content);
                privilegePriceView = itemView.findViewById(R.id.privilege_price_text);
                privilegeTagView = itemView.findViewById(R.id.shop_privilege_tag);
                privilegeUniTagView = itemView.findViewById(R.id.shop_privilege_tag_uni);
                privilegeTextView = itemView.findViewById(R.id.shop_privilege_text);
                cartTotalView = itemView.findViewById(R.id.cart_total_text);
                allPriceTagView = itemView.findViewById(R.id.all_price_tag);
                allPriceView = itemView.findViewById(R.id.all_price_number_text);
                privilegeTypeView = itemView.findViewById(R.id.shop_privilege_type);
                ViewUtils.setSecondaryTypeface(shopTitleView, shopSelectBox, privilegePriceView, privilegeTagView,
                        privilegeUniTagView, privilegeTextView, cartTotalView, allPriceTagView, privilegeTypeView);
                ViewUtils.setPrimaryTypeface(allPriceView);
            } else if (viewType == TYPE_CLEAR) {
                efficacyContent = itemView.findViewById(R.id.efficacy_content);
                efficacyView = itemView.findViewById(R.id.efficacy_text);
                clearButton = itemView.findViewById(R.id.clear_btn);
                ViewUtils.setSecondaryTypeface(efficacyView, clearButton);
            } else if (viewType == TYPE_INVALID) {
                merchandiseLayout = itemView.findViewById(R.id.ll_merchandise);
                shopNameView = itemView.findViewById(R.id.tv_shop_title);
                shopNameView.setTypeface(App.fallbackTypeface);
            }
        }
    }

    /**
     * Implemented by the hosting Context. Ids and counts are passed as strings, and a selection is
     * "1" for selected or "0" for not selected.
     */
    public interface CartActionListener {
        void selectMerchant(String supplierId, String marketId, String selected);

        void selectGoods(String goodsId, String selected);

        void updateGoodsCount(String goodsId, String count);

        void clearCart();

        void removeGoods(String goodsId);
    }


    public void setMerchants(ArrayList<DiscountGoods.Product> merchants) {
        // The given list is stored as is, so `getValidMerchants` later removes products from the
        // caller's own lists.
        this.merchants = merchants;
    }

    public ArrayList<DiscountGoods.Product> getValidMerchants() {
        // Walks each merchant's product list and removes the products that cannot be bought: those
        // with `select_status` "0", zero stock, or a count above min(stock, max_buy). For example,
        // stock 5, max_buy 3 and count 4 gives 4 > 3, so that product is removed. Merchants with
        // products left are returned, or null if none are left.
        ArrayList<DiscountGoods.Product> validMerchants = new ArrayList<>();
        //商家层
        for (int i = 0; i < merchants.size(); i++) {
            //产品层
            ArrayList<DiscountGoods.Product> products = merchants.get(i).getProduct();
            for (int j = 0; j < products.size(); j++) {
                DiscountGoods.Product product = products.get(j);
                String selectStatus = product.getSelect_status();
                int stock = product.getStock();
                int count = product.getGoods_buy_count();
                int max_buy = product.getMax_buy();
                //移除未选中、没货、超出可购数量的商品
                if (selectStatus.equals("0") || stock == 0 || count > Math.min(stock, max_buy)) {
                    products.remove(j);
                    // After a removal the next product moves into index j. Stepping j back means
                    // that product is checked rather than skipped.
                    j--;
                }
            }
            if (products.size() > 0) {
                validMerchants.add(merchants.get(i));
            }
        }
        if (validMerchants.size() > 0) {
            return validMerchants;
        }
        return null;
    }


    @Override
    public int getItemCount() {
        // The 1 is the clear row, which is always there even when both lists are empty. For
        // example, 5 items and 2 invalid merchants give 8 rows.
        int count = 1 + items.size();
        count += extraItems.size();

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Within `items`, kind -1 is a goods row, kind 0 is a merchant header, and any other kind
        // is a sum row.
        if (position < items.size()) {
            Product innerGoods = items.get(position);
            int kind = innerGoods.kind;
            if(kind == -1){
                return TYPE_GOODS;
            }else if(kind == 0){
                return TYPE_MERCHANT;
            }
            return TYPE_SUM_PRICE;
        }

        // The position just after `items` is the clear row, and every later position is an invalid
        // merchant.
        if (position == items.size()) {
            return TYPE_CLEAR;
        }

        return TYPE_INVALID;
    }
}
