/*
 * Binds a case-detail screen built from NewCaseDetailData rows, each drawn with the layout
 * registered for its item type: a top banner, an info header, text and title rows, article images
 * with label tags placed on them, a header with nothing bound, and case cards. The constructor
 * works out every pixel size once from App.screenWidth and App.screenHeight. convert then
 * dispatches on getItemType to the matching branch. Article rows load their bitmap asynchronously;
 * when it arrives, adjustImageHeight sizes the container and calls addImageTags to lay the labels
 * over the image. Card rows hand their text fields to bindCaseInfo and their avatar taps to
 * openDesignerPage.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.MerchantMainDetailActivity;
import com.mivara.deyijia.activity.MyTrendsActivity;
import com.mivara.deyijia.activity.NewCaseDetailActivity;
import com.mivara.deyijia.data.NewCaseDetailData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.widget.GlideImageLoader;
import com.mivara.deyijia.widget.RoundedCornersTransform;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.List;

public class CaseDetailAdapter2 extends BaseMultiItemQuickAdapter<NewCaseDetailData, BaseViewHolder> {

    /**
     * Values returned by getItemType; each is registered with its own layout in the constructor,
     * so a new type needs both a constant and an addItemType call.
     */
    public static final int TYPE_TOP_PIC = 0;
    public static final int TYPE_INFO = 1;
    public static final int TYPE_TEXT = 2;

    public static final int TYPE_TITLE = 3;
    public static final int TYPE_ARTICLE = 4;
    public static final int TYPE_LIKE_HEADER = 5;
    public static final int TYPE_CARD = 6;


    private LayoutInflater inflater;
    private int imageHeight;
    private int topPicHeight;
    /**
     * Pixel sizes used when placing tags. maxLayoutHeight caps image and tag heights at twice the
     * screen height. contentWidth is the screen width minus 26dp. halfScreenWidth decides whether
     * a tag is left- or right-anchored. tagHeight and tagTopOffset size each tag and raise it.
     */
    private final int maxLayoutHeight, contentWidth, halfScreenWidth, tagHeight, tagTopOffset;

    public CaseDetailAdapter2(Context context, List<NewCaseDetailData> data) {
        super(data);
        addItemType(TYPE_TOP_PIC, R.layout.item_case_detail_zero);
        addItemType(TYPE_INFO, R.layout.item_case_detail_one);
        addItemType(TYPE_TEXT, R.layout.item_case_detail_two);
        addItemType(TYPE_TITLE, R.layout.item_case_detail_three);
        addItemType(TYPE_ARTICLE, R.layout.item_case_detail_four);
        addItemType(TYPE_LIKE_HEADER, R.layout.item_case_detail_five);
        addItemType(TYPE_CARD, R.layout.item_case_hot);
        this.mContext = context;
        // Example on a 1080-pixel-wide screen where dipToPx gives 78px for 26dp: contentWidth is
        // 1002, imageHeight is 1002/1.73 = 579, and topPicHeight is 1080/1.78 = 606.
        imageHeight = (int) ((App.screenWidth - AppUtil.dipToPx(context, 26F)) / 1.73);
        topPicHeight = (int) (App.screenWidth / 1.78);
        maxLayoutHeight = App.screenHeight * 2;
        contentWidth = App.screenWidth - AppUtil.dipToPx(mContext, 26F);
        halfScreenWidth = App.screenWidth / 2;
        tagHeight = AppUtil.dipToPx(mContext, 20F);
        tagTopOffset = AppUtil.dipToPx(mContext, 10);
        inflater = LayoutInflater.from(context);
    }


    /**
     * Maps each tag point from the original image's coordinates (imageinfo.w by imageinfo.h) to
     * the displayed size contentWidth by adjustHeight, then adds one tag view per point into
     * mTagLayout. Nothing is added when the list is empty or either imageinfo dimension is not
     * positive, which also keeps the divisions away from zero.
     */
    private void addImageTags(ArrayList<NewCaseDetailData.ImageData> data, NewCaseDetailData.ImageInfo imageinfo, float contentWidth, float adjustHeight, RelativeLayout mTagLayout) {
        if (data != null) {
            int xPos = 0, yPos = 0;
            if (data.size() > 0 && imageinfo != null && imageinfo.w > 0 && imageinfo.h > 0) {
                for (int i = 0; i < data.size(); i++) {
                    float x = data.get(i).x;
                    float y = data.get(i).y;
                    // Example: with imageinfo.w 2000, contentWidth 1002 and x 1500, xPos is 751;
                    // on a 1080-pixel screen that is past halfScreenWidth 540, so the tag is
                    // right-anchored with rightMargin 1002 - 751 = 251.
                    xPos = (int) (x * contentWidth / imageinfo.w);
                    yPos = (int) (y * adjustHeight / imageinfo.h);
                    // Points that land at or below the height cap are dropped, matching the cap
                    // adjustImageHeight puts on the container.
                    if (yPos < maxLayoutHeight) {
                        View titleLayout = null;
                        // The layout chosen here and the anchoring below use the same xPos test
                        // against half the screen width, so a left-style layout is always
                        // left-anchored and a right-style one right-anchored.
                        if (xPos < halfScreenWidth) {
                            titleLayout = inflater.inflate(R.layout.activity_new_case_xy_title1, null);
                        } else {
                            titleLayout = inflater.inflate(R.layout.activity_new_case_xy_title4, null);
                        }
                        ((TextView) titleLayout.findViewById(R.id.title)).setText(data.get(i).title);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, tagHeight);
                        // The tag is tagHeight (20dp) tall and is raised by 10dp, so its vertical
                        // centre sits on the point.
                        params.topMargin = yPos - tagTopOffset;
                        if (xPos < halfScreenWidth) {
                            params.leftMargin = xPos;
                        } else {
                            // Right-hand tags are pinned to the parent's right edge so they extend
                            // leftwards from the point; the margin uses the field contentWidth,
                            // not the float parameter of the same name.
                            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            params.rightMargin = this.contentWidth - xPos;
                        }
                        titleLayout.setLayoutParams(params);
                        mTagLayout.addView(titleLayout);
                    }
                }
            }
        }
    }

    /**
     * Role ids "2" to "5" open the merchant page; any other value, null included, opens
     * MyTrendsActivity. Both targets receive uid and roleid as extras. If
     * MerchantMainDetailActivity is already on ActivityStack, the current activity is finished
     * instead of starting another copy. mContext must be an Activity for the transition and finish
     * casts.
     */
    private void openDesignerPage(NewCaseDetailData item) {
        if (String.valueOf(3).equals(item.roleid) || String.valueOf(2).equals(item.roleid) || String.valueOf(4).equals(item.roleid) || String.valueOf(5).equals(item.roleid)) {
            boolean containsActivity = ActivityStack.getInstance().containsActivity(MerchantMainDetailActivity.class);
            if (!containsActivity) {
                Intent intent = new Intent(mContext, MerchantMainDetailActivity.class);
                intent.putExtra("uid", item.designer_uid);
                intent.putExtra("roleid", item.roleid);
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.slide_in_from_right,
                        R.anim.no_ani);
            } else {
                ((Activity) mContext).finish();
            }
        } else {
            Intent intent = new Intent(mContext, MyTrendsActivity.class);
            intent.putExtra("uid", item.designer_uid);
            intent.putExtra("roleid", item.roleid);
            mContext.startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.slide_in_from_right,
                    R.anim.no_ani);
        }
    }

    /**
     * Each optional field des_1 to des_4 is hidden together with its separator line when empty;
     * BaseViewHolder.setGone shows the view for true and removes it for false. Area "0" counts as
     * empty; any other area gets a square-metre suffix, so "90" becomes 90m².
     */
    private void bindCaseInfo(BaseViewHolder helper, NewCaseDetailData item) {
        //案例信息
        //缩略图
        GlideImageLoader.loadRoundedImage((ImageView) helper.getView(R.id.img), item.mCoverImg, 4);
        helper.setText(R.id.tv_collect_num, item.collect);
        //标题
        helper.setText(R.id.title, item.title);
        //发布时间
        helper.setText(R.id.time, item.create_time);
        //小区名
        if (TextUtils.isEmpty(item.community_name)) {
            helper.setGone(R.id.des_1, false);
            helper.setGone(R.id.line_1, false);
        } else {
            helper.setGone(R.id.des_1, true);
            helper.setGone(R.id.line_1, true);
            helper.setText(R.id.des_1, item.community_name);
        }
        //户型
        if (TextUtils.isEmpty(item.mHouseTypeText)) {
            helper.setGone(R.id.des_2, false);
            helper.setGone(R.id.line_2, false);
        } else {
            helper.setGone(R.id.des_2, true);
            helper.setGone(R.id.line_2, true);
            helper.setText(R.id.des_2, item.mHouseTypeText);
        }
        //使用面积
        if (TextUtils.isEmpty(item.area_size) || "0".equals(item.area_size)) {
            helper.setGone(R.id.des_3, false);
            helper.setGone(R.id.line_3, false);
        } else {
            helper.setGone(R.id.des_3, true);
            helper.setGone(R.id.line_3, true);
            helper.setText(R.id.des_3, item.area_size + "m\u00B2");
        }
        //风格
        if (TextUtils.isEmpty(item.mHouseStyleText)) {
            helper.setGone(R.id.des_4, false);
            // This block runs after the area block and calls setGone for line_3 again. Its area_size
            // check therefore sets line_3's final state.
            helper.setGone(R.id.line_3, false);
        } else {
            helper.setGone(R.id.des_4, true);
            if (TextUtils.isEmpty(item.area_size) || "0".equals(item.area_size)) {
                helper.setGone(R.id.line_3, false);
            } else {
                helper.setGone(R.id.line_3, true);
            }
            helper.setText(R.id.des_4, item.mHouseStyleText);
        }
    }

    private void adjustImageHeight(int bitmapWidth, int bitmapHeight, NewCaseDetailData item, RelativeLayout mContentLayout, RelativeLayout mTagLayout) {
        // The width/height ratio is rounded to one decimal with US symbols, so parseFloat always
        // reads a '.' separator. For example, a 1000x510 bitmap gives 1.96, which formats as
        // "2.0", so that image counts as wide.
        float bitmapScale = Float.parseFloat(new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)).format((float) bitmapWidth / (float) bitmapHeight));
        ArrayList<NewCaseDetailData.ImageData> data = item.image_xy;
        float contentWidth = (float) this.contentWidth;
        float adjustHeight;
        //长图或者宽图高度适配
        float imageScale = bitmapWidth / contentWidth;
        // Very wide or very tall images (ratio 2 or more, or 0.5 or less) keep their own pixel
        // height, capped at maxLayoutHeight. All others are scaled to fill contentWidth: a
        // 1503x1002 bitmap into a width of 1002 gives imageScale 1.5 and height 668.
        if (bitmapScale >= 2 || bitmapScale <= 0.5) {
            adjustHeight = bitmapHeight > this.maxLayoutHeight ? this.maxLayoutHeight : bitmapHeight;
        } else {
            adjustHeight = (int) (bitmapHeight / imageScale);
            adjustHeight = adjustHeight > this.maxLayoutHeight ? this.maxLayoutHeight : adjustHeight;
        }
        // Tags are placed against the final, capped height so their positions match the visible
        // container; that height is also stored on the item as mImgH.
        addImageTags(data, item.imageinfo, contentWidth, adjustHeight, mTagLayout);
        item.mImgH = (int) adjustHeight;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) adjustHeight);
        mContentLayout.setLayoutParams(params);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final NewCaseDetailData item) {
        //顶部图片
        if (item.getItemType() == TYPE_TOP_PIC) {
            ImageView photo = (ImageView) helper.getView(R.id.img_top);
            // The banner height is fixed at topPicHeight (screen width / 1.78), whatever the
            // image's size.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topPicHeight);
            photo.setLayoutParams(layoutParams);
            GlideImageLoader.loadRoundedImage(photo, item.top_pic, 0);
        }
        //标题，信息
        else if (item.getItemType() == TYPE_INFO) {
            helper.setText(R.id.title, item.title);
            helper.setText(R.id.tv_name, item.mUsername);
            helper.setText(R.id.time, item.create_time);
            helper.setText(R.id.des_1, item.community_name);
            helper.setText(R.id.des_2, item.area_size);
            helper.setText(R.id.des_3, item.mHouseTypeText);
            helper.setText(R.id.des_4, item.mHouseStyleText);
            helper.setText(R.id.des_5, item.cost_fee + "万");
            // Badges show unless the flag is exactly "0", so a null flag also shows them; card
            // rows below use the opposite test and show a badge only for "1".
            helper.setGone(R.id.img_shop1, !"0".equals(item.is_certified));
            helper.setGone(R.id.img_shop2, !"0".equals(item.is_margin));
            GlideImageLoader.loadImageDefault((ImageView) helper.getView(R.id.img_logo), item.top_pic);
            // Unlike card rows, a logo tap here always opens the merchant page without checking
            // roleid or ActivityStack.
            helper.getView(R.id.img_logo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MerchantMainDetailActivity.class);
                    intent.putExtra("uid", item.designer_uid);
                    intent.putExtra("roleid", item.roleid);
                    mContext.startActivity(intent);
                }
            });
        }
        //文本
        else if (item.getItemType() == TYPE_TEXT) {
            helper.setText(R.id.tv_text, item.title);
        }
        //标题
        else if (item.getItemType() == TYPE_TITLE) {
            helper.setText(R.id.content, item.title);
        }
        //图片及标签
        else if (item.getItemType() == TYPE_ARTICLE) {
            final ImageView imageView = helper.getView(R.id.img);
            helper.setText(R.id.tv, "安居坊@" + item.mUsername);
            final RelativeLayout contentLayout = helper.getView(R.id.rl_content);
            final RelativeLayout mTagLayout = helper.getView(R.id.add_img);
            // Tag views are cleared at bind time because this holder may be recycled from another
            // article. The item stored as a tag lets the async load tell whether the holder still
            // shows this item.
            mTagLayout.removeAllViews();
            mTagLayout.setTag(R.id.add_img, item);

            RequestBuilder<Bitmap> multiTransform = Glide.with(mContext).asBitmap();
            RequestOptions requestOptions = new RequestOptions().skipMemoryCache(true);
            multiTransform.apply(RequestOptions.bitmapTransform(new RoundedCornersTransform(AppUtil.dipToPx(mContext, 2F), 0))
                    .placeholder(R.drawable.ic_pb_default)
                    .error(R.drawable.ic_pb_default))
                    .load(item.top_pic)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            // The bitmap is dropped if the holder has since been rebound to
                            // another item, so a late load cannot resize or tag the wrong row.
                            if (mTagLayout.getTag(R.id.add_img) != item) {
                                return;
                            }
                            // Cleared again so that a second load for the same item does not add a
                            // duplicate set of tags.
                            mTagLayout.removeAllViews();
                            int bitmapWidth = bitmap.getWidth();
                            int bitmapHeight = bitmap.getHeight();
                            adjustImageHeight(bitmapWidth, bitmapHeight, item, contentLayout, mTagLayout);
                            imageView.setImageBitmap(bitmap);
                        }
                    });

            // Taps on the image go to the adapter's child-click listener rather than being handled
            // here.
            helper.addOnClickListener(R.id.img);
        }
        else if (item.getItemType() == TYPE_LIKE_HEADER) {
        }
        else if (item.getItemType() == TYPE_CARD) {

            RelativeLayout lineLayout = (RelativeLayout) helper.getView(R.id.rl_img);
            // The card image area is fixed at imageHeight, which is the content width divided by
            // 1.73.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageHeight);
            lineLayout.setLayoutParams(params);

            //主封图是否精选
            helper.setGone(R.id.tv_choose, "1".equals(item.is_recommend));
            //主封图是否加入保证金
            helper.setGone(R.id.img_shop2, "1".equals(item.is_margin));

            //设计师头像
            GlideImageLoader.loadImageUncached((ImageView) helper.getView(R.id.img_logo), item.logo);
            //用户名称
            helper.setText(R.id.tv_name, item.mUsername);
            //加入商家标识
            helper.setGone(R.id.img_shop1, "1".equals(item.is_certified));

            //案例信息
            bindCaseInfo(helper, item);

            // Avatar taps route by role through openDesignerPage; taps anywhere else on the card
            // open that case's detail page by its id.
            helper.getView(R.id.img_logo).setOnClickListener(new View.OnClickListener() {// img_logo
                @Override
                public void onClick(View v) {
                    openDesignerPage(item);

                }
            });
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(NewCaseDetailActivity.newIntent(mContext, item.id));
                }
            });
        }
    }
}
