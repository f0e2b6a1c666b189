/*
 * Renders a multi-type list for a merchant's shop page: case cards, photo tiles and an
 * empty-result row. The constructor registers a layout for each type, and convert picks the branch
 * by item type. Case cards get a cover of fixed height and show or hide each descriptor together
 * with its divider, depending on whether the field has content. A photo tile fetches its bitmap on
 * first bind, and calcImageHeight turns the bitmap's size into a height that is cached on the item
 * as mImgH, so later binds set that height at once. The empty row shows a no-data message built
 * from keyword and category, with visibility taken from the emptyHint set in setKeyword.
 */
package com.mivara.deyijia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.CaseLiveDetailActivity;
import com.mivara.deyijia.activity.NewCaseDetailActivity;
import com.mivara.deyijia.activity.PhotoViewActivity;
import com.mivara.deyijia.data.MerchantShopDatas;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.widget.ShapeTextView;
import com.mivara.deyijia.widget.GlideImageLoader;
import com.mivara.deyijia.widget.RoundedCornersTransform;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.List;

public class MerchantShopAdapter extends BaseMultiItemQuickAdapter<MerchantShopDatas, BaseViewHolder> {
    private String keyword;
    /**
     * Passed to setGone for the empty row's message and image.
     */
    private boolean emptyHint;
    public boolean allLoaded;
    /**
     * Cover height for case cards: the usable width divided by 1.73. For a 1080 px screen where
     * 26dp is 78 px, the usable width is 1002 and the height is (int)(1002/1.73) = 579.
     */
    private final int imageWidth;
    /**
     * The width photo tiles are scaled to: screen width minus 26dp.
     */
    private final int fullWidth;
    /**
     * Upper limit for a photo tile's height: twice the screen height.
     */
    private final int maxImageHeight;
    /**
     * 0 shows collect counts on case cards and picks the first label of the empty message. 1 picks
     * the second label, and any other value picks the third.
     */
    private int category;

    public MerchantShopAdapter(List<MerchantShopDatas> data, Context context,int category) {
        super(data);
        addItemType(TYPE_CASE, R.layout.merchant_main_four_item);
        addItemType(TYPE_PHOTO, R.layout.merchant_main_five1_item);
        addItemType(TYPE_EMPTY, R.layout.item_case_result_zero);
        imageWidth = (int) ((App.screenWidth - AppUtil.dipToPx(context, 26.0F)) / 1.73);
        fullWidth = App.screenWidth - AppUtil.dipToPx(context, 26.0F);
        maxImageHeight = App.screenHeight * 2;
        this.category=category;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final MerchantShopDatas item) {
        if (item.mType == TYPE_CASE) {
            ShapeTextView tv_collect_num = helper.getView(R.id.tv_collect_num);
            if(category==0){
                tv_collect_num.setVisibility(View.VISIBLE);
                tv_collect_num.setText(item.collect);
            }else{
                tv_collect_num.setVisibility(View.GONE);
            }

            // The recommend badge needs both isShowRecommend and is_recommend equal to "1".
            // Calling "1".equals first means a null is_recommend counts as false instead of
            // throwing.
            helper.setGone(R.id.tv_choose, item.isShowRecommend && "1".equals(item.is_recommend));
            // New layout params on every bind fix the cover height to imageWidth while filling the
            // width.
            RelativeLayout.LayoutParams img_message_LayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageWidth);
            ImageView img = helper.getView(R.id.img);
            img.setLayoutParams(img_message_LayoutParams);
            GlideImageLoader.loadRoundedImage(img, item.mCover, 4);
            helper.setText(R.id.title, item.mTitle);
            helper.setText(R.id.time, item.mCreateTime);
            // Each descriptor and its divider are shown or hidden together. des_3 is also hidden
            // when the area is "0".
            if (TextUtils.isEmpty(item.mAddress)) {
                helper.setGone(R.id.des_1, false);
                helper.setGone(R.id.line_1, false);
            } else {
                helper.setGone(R.id.des_1, true);
                helper.setGone(R.id.line_1, true);
                helper.setText(R.id.des_1, item.mAddress);
            }
            if (TextUtils.isEmpty(item.mHouseTypeText)) {
                helper.setGone(R.id.des_2, false);
                helper.setGone(R.id.line_2, false);
            } else {
                helper.setGone(R.id.des_2, true);
                helper.setGone(R.id.line_2, true);
                helper.setText(R.id.des_2, item.mHouseTypeText);
            }
            if (TextUtils.isEmpty(item.mAreaSize) || "0".equals(item.mAreaSize)) {
                helper.setGone(R.id.des_3, false);
                helper.setGone(R.id.line_3, false);
            } else {
                helper.setGone(R.id.des_3, true);
                helper.setGone(R.id.line_3, true);
                helper.setText(R.id.des_3, item.mAreaSize + "m" + "\u00B2");
            }
            // line_3 is set again here, which overrides the area branch. It shows only when both
            // area and style are present. Area "90" with empty style hides it, area "0" with a
            // style hides it, and area "90" with a style shows it.
            if (TextUtils.isEmpty(item.mStyleText)) {
                helper.setGone(R.id.des_4, false);
                helper.setGone(R.id.line_3, false);
            } else {
                helper.setGone(R.id.des_4, true);
                if (TextUtils.isEmpty(item.mAreaSize) || "0".equals(item.mAreaSize)) {
                    helper.setGone(R.id.line_3, false);
                } else {
                    helper.setGone(R.id.line_3, true);
                }

                helper.setText(R.id.des_4, item.mStyleText);
            }
            // Cases open NewCaseDetailActivity by id. Other items open CaseLiveDetailActivity,
            // unless ActivityStack already holds one.
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.isCase) {
                        mContext.startActivity(NewCaseDetailActivity.newIntent(mContext, item.id));
                    } else {
                        if (!ActivityStack.getInstance().containsActivity(CaseLiveDetailActivity.class)) {
                            Intent intent = new Intent(mContext, CaseLiveDetailActivity.class);
                            intent.putExtra("CompanyLiveCase_id", item.id);
                            mContext.startActivity(intent);
                        }
                    }
                }
            });
        } else if (TYPE_PHOTO == item.getItemType()) {
            final ImageView picView = helper.getView(R.id.img_pic);
            // Tags the view with the item it is bound to, so the async callback can tell whether
            // the view has since been rebound to another item.
            picView.setTag(R.id.img_pic, item);
            // An mImgH of 0 means the height is not known yet, so the bitmap must be fetched to
            // measure it.
            if (item.mImgH == 0) {
                RequestBuilder<Bitmap> bitmapRequest = com.bumptech.glide.Glide.with(mContext).asBitmap();
                // built but never applied to the request below
                RequestOptions unappliedOptions = new RequestOptions().skipMemoryCache(true);
                bitmapRequest
                        .apply(RequestOptions.bitmapTransform(new RoundedCornersTransform(AppUtil.dipToPx(mContext, 4.0F), 0)).placeholder(R.drawable.ic_pb_default).error(R.drawable.ic_pb_default))
                        .load(item.mCover)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                int imgW = resource.getWidth();
                                int imgH = resource.getHeight();
                                int height = calcImageHeight(imgW, imgH);
                                // The height is cached on the item even if the view has moved on,
                                // so the next bind of this item takes the direct branch.
                                item.mImgH = height;
                                // Compares references. If the recycled view now shows a different
                                // item, the bitmap is dropped so it does not land on the wrong
                                // tile.
                                if (picView.getTag(R.id.img_pic) != item) {
                                    return;
                                }
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, item.mImgH);
                                picView.setLayoutParams(layoutParams);
                                picView.setImageBitmap(resource);
                            }
                        });
            } else {
                // The known height is set before loading, so the tile has its final size while the
                // image arrives.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, item.mImgH);
                picView.setLayoutParams(layoutParams);
                GlideImageLoader.loadRoundedImage(picView, item.mCover, 4);
            }
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the tile's current layout position, not the position from bind time.
                    mContext.startActivity(PhotoViewActivity.createIntent(mContext, 1, null, helper.getLayoutPosition()));
                }
            });
        } else {
            // The no-data string is formatted with the keyword and a label chosen by category.
            helper.setText(R.id.tv, mContext.getString(R.string.no_data, keyword,category==0? "案例":(category==1?"工地":"商家")));
            helper.setGone(R.id.tv, emptyHint);
            helper.setGone(R.id.img, emptyHint);
        }
    }

    /**
     * The aspect ratio is rounded to one decimal using US symbols, so the "." always parses back.
     * Wide (ratio 2 or more) and tall (0.5 or less) images keep their natural height. Other images
     * are scaled to fullWidth. Both results are capped at maxImageHeight. Example: 800x600 gives
     * ratio 1.3, and with fullWidth 1002 the height is (int)(600/(800/1002.0)) = 751. A 1.96 ratio
     * rounds to 2.0 and keeps its natural height.
     */
    private int calcImageHeight(int imgW, int imgH) {
        float proportion = (float) imgW / (float) imgH;
        String s = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(proportion);
        float p = Float.parseFloat(s);
        int height;
        if (p >= 2 || p <= 0.5) {
            height = imgH > maxImageHeight ? maxImageHeight : imgH;
        } else {
            height = (int) ((float) imgH / ((float) imgW / (float) fullWidth));
            if (height > maxImageHeight) {
                height = maxImageHeight;
            }
        }
        return height;
    }

    public void markAllLoaded() {
        allLoaded = true;
    }

    /**
     * Only stores the values. They take effect the next time the empty row is bound, because this
     * does not notify the adapter.
     */
    public void setKeyword(String keyword, boolean emptyHint) {
        this.keyword = keyword;
        this.emptyHint = emptyHint;
    }

    /**
     * These must match the types the data items report, since convert and the constructor both use
     * them.
     */
    private static final int TYPE_CASE = 0;
    private static final int TYPE_PHOTO = 1;
    private static final int TYPE_EMPTY = 2;
}
