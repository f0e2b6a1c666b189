/*
 * Lists welfare offers as cards with a cover image, badges, title, rights text, remaining stock
 * and a claim button, followed by one footer row that shows the paging state. Rows before
 * items.size() use view type 0 and the one extra row uses type 2; onCreateViewHolder, the view
 * holder and onBindViewHolder all branch on this type. The footer text and spinner follow the
 * inherited loadState each time the footer enters or leaves the window. Both the claim button and
 * the card open the offer's detail screen with request code 24, which calls for an Activity as the
 * Context.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.WelfareDetailWhiteActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.GWDatas;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.CenteredImageSpan;
import com.mivara.deyijia.widget.StateButton;

public class WelfareAdapter extends BaseRecyclerAdapter<WelfareAdapter.WelfareViewHolder, GWDatas> {

    private Context context;
    /**
     * Built once per adapter from the "new" and "official" drawables, with alignment argument 1
     * passed to CenteredImageSpan.
     */
    private CenteredImageSpan newBadge;
    private CenteredImageSpan officialBadge;
    private LayoutInflater inflater;
    /**
     * The same value that getItemViewType returns for the footer row.
     */
    public static int footerType = 2;


    public WelfareAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        newBadge = new CenteredImageSpan(context, R.drawable.icon_new, 1);
        officialBadge = new CenteredImageSpan(context, R.drawable.icon_official, 1);

    }

    /**
     * Returns true whenever the adapter is not loading, including the no-more state.
     */
    public boolean hasMore() {
        return loadState != STATE_LOADING;
    }

    public boolean isLoading() {
        return loadState == STATE_LOADING;
    }

    @Override
    public void onBindViewHolder(WelfareViewHolder holder, int position) {

        // Type 0 is an offer card; any other type is the footer.
        final int viewType = getItemViewType(position);
        if (viewType == 0) {
            final GWDatas gwData = items.get(position);
            // Only the string "1" shows a badge; other values hide it, and a null value would
            // throw.
            if (gwData.getIs_new().equals("1")) {
                holder.newBadge.setVisibility(View.VISIBLE);
            } else {
                holder.newBadge.setVisibility(View.GONE);
            }
            if (gwData.getIs_official().equals("1")) {
                holder.officialBadge.setVisibility(View.VISIBLE);
            } else {
                holder.officialBadge.setVisibility(View.GONE);
            }

            holder.title.setText(gwData.getTitle());
            holder.price.setText(gwData.getRights());

            // The landscape cover URL is read from the field directly.
            final String img_url = gwData.cover_img_transverse;

            // 设置图片
            ImageLoader2.displayImage(holder.cover, img_url);

            // Stock left is the parsed maximum minus the number taken; for a maximum of "50" and
            // 12 taken the text is "剩余38份". A non-numeric maximum throws NumberFormatException.
            int remaining = Integer.parseInt(gwData.getMax_nums())
                    - gwData.getNum();
            holder.prePrice.setText("剩余" + remaining + "份");

            // Sold out takes priority: the button is disabled as "已抢光" whatever the release flag;
            // otherwise a release flag of 0 enables "报名领取", and any other value disables it as
            // "已领取".
            if (gwData.getSold_out() == 1) {
                holder.getButton.setText("已抢光");
                holder.getButton.setEnabled(false);
            } else {
                if (gwData.getIs_released_to_user() == 0) {
                    holder.getButton.setText("报名领取");
                    holder.getButton.setEnabled(true);
                } else {
                    holder.getButton.setEnabled(false);
                    holder.getButton.setText("已领取");
                }
            }

            // The lambdas capture this row's gwData, so each rebind sets new listeners for the new
            // offer.
            holder.getButton.setOnClickListener(v -> {
                openDetailOnGet(gwData, v);
            });

            holder.itemLayout.setOnClickListener(v -> {
                openDetailOnItem(gwData, v);
            });
        } else {
            // The footer text view is captured so the attach listener can update it together with
            // the loading icon it receives.
            final TextView footerText = holder.footerText;
            // Footer: refresh the load state whenever the loading icon enters or leaves the window
            holder.footerIcon.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

                @Override
                public void onViewDetachedFromWindow(View arg0) {
                    updateFooter(arg0, footerText, false, viewType);
                }

                @Override
                public void onViewAttachedToWindow(View arg0) {
                    updateFooter(arg0, footerText, true, viewType);
                }
            });
        }
    }

    /**
     * Passes only the offer id in a Bundle under the GWDatas_id key, starts the detail screen for
     * a result and slides it in from the right.
     */
    private void openDetailOnGet(GWDatas gwData, View v) {
        Intent intent = new Intent(context, WelfareDetailWhiteActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(GWDatas.GWDatas_id, gwData.getId());
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, 24);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
    }

    /**
     * Has the same effect as the claim button, so tapping the card or the button opens the same
     * detail screen.
     */
    private void openDetailOnItem(GWDatas gwData, View v) {
        Intent intent = new Intent(context, WelfareDetailWhiteActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(GWDatas.GWDatas_id, gwData.getId());
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, 24);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
    }

    /**
     * Acts only for the footer type 2; v is the loading icon and t is the footer text.
     */
    private void updateFooter(View v, TextView t, boolean show, int viewtype) {
        if (viewtype == 2) {
            if (show) {
                t.setVisibility(View.VISIBLE);
                // Normal state hides the spinner and asks for more; loading shows and animates it;
                // no-more hides it and reports that all items are loaded.
                if (loadState == STATE_NORMAL) {
                    v.setVisibility(View.GONE);
                    t.setText(R.string.pull_down_load_more);
                    stopLoadAnimation(v);
                } else if (loadState == STATE_LOADING) {
                    v.setVisibility(View.VISIBLE);
                    t.setText(R.string.pull_down_loading);
                    startLoadAnimation(context, v);
                } else if (loadState == STATE_NO_MORE) {
                    v.setVisibility(View.GONE);
                    t.setText(R.string.load_all);
                    stopLoadAnimation(v);
                }
            } else {
                // When the footer leaves the window both views are hidden and the animation stops.
                t.setVisibility(View.GONE);
                v.setVisibility(View.GONE);
                stopLoadAnimation(v);
            }
        }
    }

    @Override
    public WelfareViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        WelfareViewHolder welfareViewHolder = null;
        // Type 0 inflates an offer card; every other type inflates the bottom "more" footer.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.welfare_item, viewGroup, false);
            welfareViewHolder = new WelfareViewHolder(view, viewType);
        } else {
            View view = inflater.inflate(R.layout.item_bottom_more, viewGroup, false);
            welfareViewHolder = new WelfareViewHolder(view, viewType);
        }
        return welfareViewHolder;
    }

    @Override
    public int getItemCount() {
        // The footer row is added only when there are items, so an empty list shows no rows at
        // all, for example 5 items give 6 rows.
        if (items.size() != 0) {
            return items.size() + 1;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the last item, which is only the single footer position, get type 2.
        if (position < items.size()) {
            return 0;
        } else {
            return 2;
        }
    }

    /**
     * Holds the views for either row kind; the fields for the other kind stay null, so they may
     * only be used for the matching view type.
     */
    public static class WelfareViewHolder extends RecyclerView.ViewHolder {

        private View itemLayout;
        private TextView title;
        private ImageView cover;
        private TextView price;
        private ImageView officialBadge;
        private ImageView newBadge;
        private StateButton getButton;
        private TextView prePrice;
        private View footerView;
        private TextView footerText;
        private ImageView footerIcon;

        /**
         * The view type passed in decides which set of views is looked up; it must match the
         * layout inflated for that type.
         */
        public WelfareViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == 0) {
                cover = (ImageView) itemView.findViewById(R.id.image);
                newBadge = (ImageView) itemView.findViewById(R.id.iv_new);
                officialBadge = (ImageView) itemView.findViewById(R.id.iv_official);
                itemLayout = itemView.findViewById(R.id.rl_item_welfare);
                price = (TextView) itemView.findViewById(R.id.price);
                prePrice = (TextView) itemView.findViewById(R.id.pre_price);
                title = (TextView) itemView.findViewById(R.id.title);
                getButton = (StateButton) itemView.findViewById(R.id.get);

                ViewUtils.setSecondaryTypeface(new TextView[]{price, prePrice, title, getButton});
            } else {
                // The footer uses the fallback typeface, not the secondary one used on the cards.
                footerView = itemView.findViewById(R.id.foot_more);
                footerText = (TextView) itemView.findViewById(R.id.more_textview);
                footerIcon = (ImageView) itemView.findViewById(R.id.icon_loading_more);
                footerText.setTypeface(App.fallbackTypeface);
            }
        }
    }
}
