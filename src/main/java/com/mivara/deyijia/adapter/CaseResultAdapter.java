/*
 * Binds a search-result list that mixes four row layouts, chosen by each item's mType: an
 * empty-result message, a case card with a merchant header, a site-live case card and a merchant
 * row. The constructor computes one image height from the screen width, and both card kinds reuse
 * it. bindCaseInfo fills the cover, title, time and descriptor fields shared by the two card
 * kinds. Clicks go to case detail, site-live detail, or a merchant or personal page chosen by role
 * in openDetailPage, and setEmptyInfo supplies the keyword and visibility used by the empty row.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.CaseLiveDetailActivity;
import com.mivara.deyijia.activity.MerchantMainDetailActivity;
import com.mivara.deyijia.activity.MyTrendsActivity;
import com.mivara.deyijia.activity.NewCaseDetailActivity;
import com.mivara.deyijia.data.CaseResultBottomData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.widget.GlideImageLoader;

import java.util.List;

/**
 * 案例集适配器
 */
public class CaseResultAdapter extends BaseMultiItemQuickAdapter<CaseResultBottomData, com.chad.library.adapter.base.BaseViewHolder> {
    //样式1
    public final static int TYPE_ZERO = 0;
    //样式2
    public final static int TYPE_HOT = 1;
    //样式3
    public final static int TYPE_MERCHANT = 2;
    //样式4
    public final static int TYPE_THREE = 3;
    //适配器的图片高度
    private final int imageHeight;
    /**
     * Picks the word in the empty message: 1 gives cases, 2 gives sites, and any other value gives
     * merchants.
     */
    private int listType;
    private String keyword;
    /**
     * Whether the empty row shows its extra text and image.
     */
    private boolean showEmptyViews;

    /**
     * The four type constants are passed here beside their layouts, and convert branches on data.mType
     * against the same constants. Any mType other than 0, 1 or 2 falls through to the last branch
     * there.
     */
    public CaseResultAdapter(List<CaseResultBottomData> datas, int listType, Context context) {
        super(datas);
        this.listType = listType;
        addItemType(TYPE_ZERO, R.layout.item_case_result_zero);
        addItemType(TYPE_HOT, R.layout.item_case_hot);
        addItemType(TYPE_MERCHANT, R.layout.merchant_main_four_item);
        addItemType(TYPE_THREE, R.layout.item_case_result_three);
        // Screen width minus 26 dp of margins, divided by 1.73 and truncated: with 1080 px and 26
        // dp at 78 px, (1080 - 78) / 1.73 = 579.19, giving 579 px.
        imageHeight = (int) ((App.screenWidth - AppUtil.dipToPx(context, 26.0F)) / 1.73);
    }

    /**
     * The cast of mContext to Activity requires the adapter to be built with an Activity context.
     */
    private void openDetailPage(CaseResultBottomData data, boolean isDesigner) {
        // Role ids "2" to "5" lead to the merchant detail page; any other role, including a null
        // roleid, leads to the personal trends page.
        if (String.valueOf(3).equals(data.roleid) ||
                String.valueOf(2).equals(data.roleid) ||
                String.valueOf(4).equals(data.roleid) ||
                String.valueOf(5).equals(data.roleid)
        ) {
            // If a merchant detail page is already on the activity stack, the current activity is
            // finished instead of opening a second one.
            if (!ActivityStack.getInstance().containsActivity(MerchantMainDetailActivity.class)) {
                Intent intent = new Intent(mContext, MerchantMainDetailActivity.class);
                // isDesigner chooses the designer's uid (logo taps on case cards) over the item's
                // own uid (merchant rows).
                intent.putExtra("uid", isDesigner ? data.designer_uid : data.mUid);
                intent.putExtra("roleid", data.roleid);
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
            } else {
                ((Activity) mContext).finish();
            }
        } else {
            Intent intent = new Intent(mContext, MyTrendsActivity.class);
            intent.putExtra("uid", isDesigner ? data.designer_uid : data.mUid);
            intent.putExtra("roleid", data.roleid);
            mContext.startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
        }
    }

    /**
     * Fills the fields shared by the case cards; each descriptor is paired with a separator line,
     * and setGone(id, true) shows a view while false removes it.
     */
    private void bindCaseInfo(com.chad.library.adapter.base.BaseViewHolder helper, CaseResultBottomData data) {
        GlideImageLoader.loadRoundedImage((ImageView) helper.getView(R.id.img), data.mCoverImg, 4);
        helper.setText(R.id.tv_collect_num, data.collect);
        helper.setText(R.id.title, data.title);
        helper.setText(R.id.time, data.create_time);
        if (TextUtils.isEmpty(data.community_name)) {
            helper.setGone(R.id.des_1, false);
            helper.setGone(R.id.line_1, false);
        } else {
            helper.setGone(R.id.des_1, true);
            helper.setGone(R.id.line_1, true);
            helper.setText(R.id.des_1, data.community_name);
        }
        if (TextUtils.isEmpty(data.mHouseTypeText)) {
            helper.setGone(R.id.des_2, false);
            helper.setGone(R.id.line_2, false);
        } else {
            helper.setGone(R.id.des_2, true);
            helper.setGone(R.id.line_2, true);
            helper.setText(R.id.des_2, data.mHouseTypeText);
        }
        // An area of "0" counts as missing, so neither "0m²" nor its separator is shown.
        if (TextUtils.isEmpty(data.area_size) || "0".equals(data.area_size)) {
            helper.setGone(R.id.des_3, false);
            helper.setGone(R.id.line_3, false);
        } else {
            helper.setGone(R.id.des_3, true);
            helper.setGone(R.id.line_3, true);
            helper.setText(R.id.des_3, data.area_size + "m²");
        }
        // line_3 sits between area and style, so it is shown only when both are present: with area
        // "90" and no style, the area branch shows it and this branch hides it again.
        if (TextUtils.isEmpty(data.mHouseStyleText)) {
            helper.setGone(R.id.des_4, false);
            helper.setGone(R.id.line_3, false);
        } else {
            helper.setGone(R.id.des_4, true);
            if (TextUtils.isEmpty(data.area_size) || "0".equals(data.area_size)) {
                helper.setGone(R.id.line_3, false);
            } else {
                helper.setGone(R.id.line_3, true);
            }
            helper.setText(R.id.des_4, data.mHouseStyleText);
        }
    }

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, CaseResultBottomData data) {
        // Empty-result row: the keyword and list label fill the no_data string, and the extra text
        // and image follow showEmptyViews.
        if (data.mType == TYPE_ZERO) {
            helper.setText(R.id.tv_content,
                    mContext.getString(R.string.no_data,
                            keyword, listType == 1 ? "案例" : listType == 2 ? "工地" : "商家"));
            helper.setGone(R.id.tv, showEmptyViews);
            helper.setGone(R.id.img, showEmptyViews);
        } else if (TYPE_HOT == data.mType) {
            ((RelativeLayout) helper.getView(R.id.rl_img)).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageHeight));
            // The recommend tag needs both the item's isShowRecommend flag and an is_recommend of
            // "1".
            helper.setGone(R.id.tv_choose, data.isShowRecommend && "1".equals(data.is_recommend));
            helper.setGone(R.id.img_shop2, "1".equals(data.is_margin));
            //商家logo
            GlideImageLoader.loadImageUncached((ImageView) helper.getView(R.id.item_sign_logo), data.mLogo);
            helper.setText(R.id.item_sign_mid_shopname, data.mUsername);
            helper.setGone(R.id.img_shop1, "1".equals(data.is_certified));
            bindCaseInfo(helper, data);
            // Tapping the merchant logo opens the designer's page, while tapping elsewhere on the
            // card opens the case detail.
            helper.getView(R.id.item_sign_logo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetailPage(data, true);
                }
            });
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(NewCaseDetailActivity.newIntent(mContext, data.id));
                }
            });
        } else if (TYPE_MERCHANT == data.mType) {
            // Site-live cards hide the collect count but otherwise reuse the case card fields,
            // with the computed height applied to the image itself.
            helper.setGone(R.id.tv_collect_num, false);
            ((ImageView) helper.getView(R.id.img)).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imageHeight));
            bindCaseInfo(helper, data);
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When a site-live detail page is already on the activity stack, the tap does
                    // nothing.
                    if (!ActivityStack.getInstance().containsActivity(CaseLiveDetailActivity.class)) {
                        Intent intent = new Intent(mContext, CaseLiveDetailActivity.class);
                        intent.putExtra("CompanyLiveCase_id", data.id);
                        mContext.startActivity(intent);
                    }
                }
            });
        } else {
            // Merchant row for any other mType: logo, name and the certified and margin badges,
            // with taps routed through openDetailPage using the item's own uid.
            GlideImageLoader.loadImageUncached((ImageView) helper.getView(R.id.item_sign_logo), data.mLogo);
            helper.setText(R.id.shop_name, data.mUsername);
            helper.setGone(R.id.img_shop, "1".equals(data.is_certified));
            helper.setGone(R.id.img_shop1, "1".equals(data.is_margin));
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetailPage(data, false);
                }
            });
        }
    }

    /**
     * Stored values take effect the next time an empty-type row is bound.
     */
    public void setEmptyInfo(String keyword, boolean showEmptyViews) {
        this.keyword = keyword;
        this.showEmptyViews = showEmptyViews;
    }
}
