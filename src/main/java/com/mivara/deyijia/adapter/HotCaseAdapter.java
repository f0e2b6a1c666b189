/*
 * Binds a case feed with four row kinds, chosen by each item's mType: a filter header, a new/hot
 * tab header, case cards, and empty rows that bind nothing. The five FilterAdapter instances are
 * created once, filled by setFilterData() and attached to the header's horizontal lists at every
 * bind. Their selections come back through onFilterSelected() and go to the OnHotCaseListener, as
 * tab switches also do. fromIndex 0 gives a collapsed header with shortcut buttons and a "more"
 * button; any other value shows every filter list at once.
 */
package com.mivara.deyijia.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.CaseHotActivity;
import com.mivara.deyijia.activity.MerchantMainDetailActivity;
import com.mivara.deyijia.activity.NewCaseDetailActivity;
import com.mivara.deyijia.data.HomeCaseData;
import com.mivara.deyijia.fragment.HotCaseListFragment;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.widget.GlideImageLoader;

import java.util.List;

public class HotCaseAdapter extends BaseMultiItemQuickAdapter<HomeCaseData, BaseViewHolder> implements View.OnClickListener, FilterAdapter.FilterSelectListener {

    public static final int TYPE_CASE = 0;
    public static final int TYPE_FILTER_HEADER = 1;
    public static final int TYPE_TAB_HEADER = 2;
    public static final int TYPE_EMPTY = 3;
    /**
     * Set to true by the "more" button and never reset here. It keeps the area and fee lists
     * visible when the header is bound again.
     */
    private boolean expanded;
    private Context context;
    private int coverHeight;
    private int halfWidth;
    private int fromIndex;
    private boolean newSelected; // 是否选择了最新
    private HotCaseListFragment host;
    private OnHotCaseListener listener = null;
    private FilterAdapter houseAdapter,typeAdapter,styleAdapter,areaAdapter,feeAdapter;
    /**
     * Set to true together with expanded, and keeps the "more" button hidden on later binds of the
     * header.
     */
    private boolean moreClicked;

    public HotCaseAdapter(List<HomeCaseData> datas, Context context, int fromIndex, boolean newSelected, HotCaseListFragment host) {
        super(datas);
        addItemType(TYPE_FILTER_HEADER, R.layout.item_case_hot_header1);
        addItemType(TYPE_TAB_HEADER, R.layout.item_case_hot_header2);
        addItemType(TYPE_CASE, R.layout.item_case_hot);
        addItemType(TYPE_EMPTY, R.layout.item_case_hot_empty);

        this.context = context;
        this.fromIndex = fromIndex;
        this.newSelected = newSelected;
        this.host = host;

        int w = App.screenWidth;
        halfWidth = w / 2;
        // The cover keeps a 1.78:1 width-to-height ratio for the screen width minus 24dp. On a
        // 1080px screen where 24dp is 72px, this gives (1080 - 72) / 1.78 = 566px after
        // truncation.
        this.coverHeight = (int) ((w - AppUtil.dipToPx(context, 24.0F)) / 1.78);
        //筛选
        houseAdapter = new FilterAdapter(context, 0);
        // The filter adapters are created once so the same instances, with their data, are reused
        // at every header bind.
        typeAdapter = new FilterAdapter(context, 1);
        styleAdapter = new FilterAdapter(context, 2);
        areaAdapter = new FilterAdapter(context, 3);
        feeAdapter = new FilterAdapter(context, 4);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final HomeCaseData item) {
        // mType picks the branch; any value other than the two headers and TYPE_EMPTY is bound as
        // a case card.
        int type = item.mType;
        if (type == TYPE_FILTER_HEADER) {
            final View layoutTop = helper.getView(R.id.ll_top);
            final View layoutMore = helper.getView(R.id.layout_more);

            final RecyclerView recyHouse = (RecyclerView) helper.getView(R.id.recy_house);
            final RecyclerView recyType = (RecyclerView) helper.getView(R.id.recy_type);
            final RecyclerView recyStyle = (RecyclerView) helper.getView(R.id.recy_style);
            final RecyclerView recyArea = (RecyclerView) helper.getView(R.id.recy_area);
            final RecyclerView recyFee = (RecyclerView) helper.getView(R.id.recy_money);
            // Area and fee stay hidden until "more" is pressed. The fromIndex branch below sets
            // the rest, and for a non-zero fromIndex it shows all five lists whatever expanded
            // says.
            recyArea.setVisibility(expanded ? View.VISIBLE : View.GONE);
            recyFee.setVisibility(expanded ? View.VISIBLE : View.GONE);
            recyType.setVisibility(View.VISIBLE);
            // fromIndex 0 shows the top shortcuts, hides the house list and shows type and style,
            // leaving area and fee to the "more" button.
            if (fromIndex == 0) {
                layoutTop.setVisibility(View.VISIBLE);
                helper.getView(R.id.case_balnk).setOnClickListener(this);
                helper.getView(R.id.case_old).setOnClickListener(this);
                helper.getView(R.id.case_my_home).setOnClickListener(this);
                recyHouse.setVisibility(View.GONE);
                recyType.setVisibility(View.VISIBLE);
                recyStyle.setVisibility(View.VISIBLE);
                if (moreClicked) {
                    layoutMore.setVisibility(View.GONE);
                } else {
                    layoutMore.setVisibility(View.VISIBLE);
                }
            } else {
                layoutTop.setVisibility(View.GONE);
                recyHouse.setVisibility(View.VISIBLE);
                recyType.setVisibility(View.VISIBLE);
                recyStyle.setVisibility(View.VISIBLE);
                recyArea.setVisibility(View.VISIBLE);
                recyFee.setVisibility(View.VISIBLE);
                layoutMore.setVisibility(View.GONE);
            }

            // Changes the bound views directly instead of rebinding. The flags it sets make later
            // binds show the same expanded state.
            layoutMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moreClicked = true;
                    layoutMore.setVisibility(View.GONE);
                    expanded = true;
                    if (fromIndex == 0) {
                        recyHouse.setVisibility(View.GONE);
                    } else {
                        recyHouse.setVisibility(View.VISIBLE);
                    }
                    recyType.setVisibility(View.VISIBLE);
                    recyStyle.setVisibility(View.VISIBLE);
                    recyArea.setVisibility(View.VISIBLE);
                    recyFee.setVisibility(View.VISIBLE);
                }
            });
            // Each list needs its own LayoutManager, because RecyclerView rejects one that is
            // already attached to another list.
            recyHouse.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            recyType.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            recyStyle.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            recyArea.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            recyFee.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            // The same adapter instances are attached at every bind, so the data given by
            // setFilterData() stays in place across rebinds.
            recyHouse.setAdapter(houseAdapter);
            recyType.setAdapter(typeAdapter);
            recyStyle.setAdapter(styleAdapter);
            recyArea.setAdapter(areaAdapter);
            recyFee.setAdapter(feeAdapter);
            // Every filter list reports its selection to this adapter, which forwards it through
            // onFilterSelected().
            houseAdapter.setOnFilterSelectListener(HotCaseAdapter.this);
            typeAdapter.setOnFilterSelectListener(HotCaseAdapter.this);
            styleAdapter.setOnFilterSelectListener(HotCaseAdapter.this);
            areaAdapter.setOnFilterSelectListener(HotCaseAdapter.this);
            feeAdapter.setOnFilterSelectListener(HotCaseAdapter.this);
        } else if (type == TYPE_TAB_HEADER) {
            final View tab1 = helper.getView(R.id.rl_new);
            final TextView tv1 = (TextView) helper.getView(R.id.tv_new);
            final View line1 = helper.getView(R.id.line_new);

            final View tab2 = helper.getView(R.id.rl_hot);
            final TextView tv2 = (TextView) helper.getView(R.id.tv_hot);
            final View line2 = helper.getView(R.id.line_hot);

            // The starting look comes from newSelected; true highlights the first tab and shows
            // its underline.
            setTabState(newSelected, tv1, tv2, line1, line2);

            // Tab clicks restyle the views at once and notify the listener, but they leave
            // newSelected unchanged.
            tab1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTabState(true, tv1, tv2, line1, line2);
                    if (listener != null) {
                        listener.onTabChanged(true);
                    }
                }
            });

            tab2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTabState(false, tv1, tv2, line1, line2);
                    if (listener != null) {
                        listener.onTabChanged(false);
                    }
                }
            });
        } else if (type != TYPE_EMPTY) {

            helper.setText(R.id.title, item.title);

            // Sets the cover container to full width and coverHeight, so every card's cover has
            // the same size before the image loads.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, coverHeight);
            helper.getView(R.id.rl_img).setLayoutParams(lp);

            ImageView img = (ImageView) helper.getView(R.id.img);
            GlideImageLoader.loadRoundedImage(img, item.mCoverImg, 4);

            ImageView logo = (ImageView) helper.getView(R.id.logo);
            TextView userName = (TextView) helper.getView(R.id.use_name);
            GlideImageLoader.loadImageUncached(logo, item.mLogo);
            userName.setText(item.mUsername);

            helper.setText(R.id.time, item.create_time);
            helper.setText(R.id.tv_collect_num, item.collect);
            // setGone(id, true) shows a view and false hides it, so the recommend badge shows only
            // when is_recommend is "1".
            helper.setGone(R.id.tv_choose, "1".equals(item.is_recommend));

            // Each of the first three descriptions shows with its separator only when its text is
            // non-empty. The area gets an "m²" suffix, so "90" shows as "90m²".
            if (!TextUtils.isEmpty(item.community_name)) {
                helper.setGone(R.id.des_1, true);
                helper.setGone(R.id.line_1, true);
                helper.setText(R.id.des_1, item.community_name);
            } else {
                helper.setGone(R.id.des_1, false);
                helper.setGone(R.id.line_1, false);
            }

            if (!TextUtils.isEmpty(item.mHouseTypeText)) {
                helper.setGone(R.id.des_2, true);
                helper.setGone(R.id.line_2, true);
                helper.setText(R.id.des_2, item.mHouseTypeText);
            } else {
                helper.setGone(R.id.des_2, false);
                helper.setGone(R.id.line_2, false);
            }

            if (!TextUtils.isEmpty(item.area_size)) {
                helper.setGone(R.id.des_3, true);
                helper.setGone(R.id.line_3, true);
                helper.setText(R.id.des_3, item.area_size + "m\u00b2");
            } else {
                helper.setGone(R.id.des_3, false);
                helper.setGone(R.id.line_3, false);
            }

            // Runs after the area block and overrides line_3. That separator shows only when there
            // is a style text and area_size is non-empty and not "0": area "90" with a style shows
            // it, while area "0" hides it.
            if (TextUtils.isEmpty(item.mHouseStyleText)) {
                helper.setGone(R.id.des_4, false);
                helper.setGone(R.id.line_3, false);
            } else {
                helper.setGone(R.id.des_4, true);
                if (!TextUtils.isEmpty(item.area_size) && !"0".equals(item.area_size)) {
                    helper.setGone(R.id.line_3, true);
                } else {
                    helper.setGone(R.id.line_3, false);
                }
                helper.setText(R.id.des_4, item.mHouseStyleText);
            }
            
            // Each badge hides only when its flag is exactly "0"; any other value, including null,
            // shows it.
            helper.setGone(R.id.img_shop1, !"0".equals(item.is_certified));
            helper.setGone(R.id.img_shop2, !"0".equals(item.is_margin));
            // Tapping a card opens the case detail for item.id. The avatar and the name below both
            // open the designer page with uid and roleid extras.
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(NewCaseDetailActivity.newIntent(context, item.id));
                }
            });

            userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MerchantMainDetailActivity.class);
                    intent.putExtra("uid", item.designer_uid);
                    intent.putExtra("roleid", item.roleid);
                    context.startActivity(intent);
                }
            });
            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MerchantMainDetailActivity.class);
                    intent.putExtra("uid", item.designer_uid);
                    intent.putExtra("roleid", item.roleid);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * true gives the first tab the dark color and its underline and greys out the second tab;
     * false does the reverse.
     */
    private void setTabState(boolean selected, TextView tv1, TextView tv2, View line1, View line2) {
        tv1.setTextColor(androidx.core.content.ContextCompat.getColor(context, selected ? R.color.ff010101 : R.color.ff84888f));
        tv2.setTextColor(androidx.core.content.ContextCompat.getColor(context, selected ? R.color.ff84888f : R.color.ff010101));
        line1.setVisibility(selected ? View.VISIBLE : View.GONE);
        line2.setVisibility(selected ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets which tab a later bind of the tab header highlights; it does not redraw a header
     * already on screen.
     */
    public void setNewSelected(boolean newSelected) {
        this.newSelected = newSelected;
    }

    public void setOnHotCaseListener(OnHotCaseListener listener) {
        this.listener = listener;
    }

    /**
     * Hands each filter list of the given item to the row adapter of the same name. Position 0 is
     * only touched when getItemCount() is above zero.
     */
    public void setFilterData(HomeCaseData data) {
        if(this.houseAdapter != null){
            this.houseAdapter.setData(data.house);
        }
        if(this.typeAdapter != null){
            this.typeAdapter.setData(data.type);
        }
        if(this.styleAdapter != null){
            this.styleAdapter.setData(data.style);
        }
        if(this.areaAdapter != null){
            this.areaAdapter.setData(data.area);
        }
        if(this.feeAdapter != null){
            this.feeAdapter.setData(data.fee);
        }
        if (getItemCount() > 0) {
            notifyItemChanged(0);
        }
    }
    
    @Override
    public void onFilterSelected(int positionType, String conditionId) {
        if (this.listener != null) { 
            this.listener.onFilterChanged(positionType, conditionId);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the shortcut buttons of the fromIndex 0 header are registered here. The first two
        // open CaseHotActivity with 1 or 2, and the third calls host.openFindMyHome() when a host
        // was given.
        switch (v.getId()) {
            case R.id.case_balnk:
                this.context.startActivity(CaseHotActivity.newIntent(context, 1));
                break;
            case R.id.case_old:
                this.context.startActivity(CaseHotActivity.newIntent(context, 2));
                break;
            case R.id.case_my_home:
                if (host != null) {
                    host.openFindMyHome();
                }
                break;
        }
    }
    
    /**
     * Receives filter choices and tab switches from the two header rows.
     */
    public interface OnHotCaseListener {
        /**
         * 点击 筛选
         */
        void onFilterChanged(int positionType, String conditionId);
        /**
         * 切换 最新、热门 tab
         * true- 最新
         * false- 热门
         */
        void onTabChanged(boolean state);
    }
}
