/*
 * Binds collected pictures as two row kinds: date header rows that span the whole grid width, and
 * square picture cells a quarter of the screen wide. The public editMode flag decides whether a
 * picture cell may show its selection mark.
 */
package com.mivara.deyijia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.data.MyCollectPictureData;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.widget.GlideImageLoader;

import java.util.List;

/**
 * 我的收藏 - 效果图适配器
 */
public class CollectPictureAdapter extends BaseMultiItemQuickAdapter<MyCollectPictureData, com.chad.library.adapter.base.BaseViewHolder> {
    /**
     * 标题
     */
    public static final int TYPE_TOP = 0;
    /**
     * 效果图
     */
    public static final int TYPE_PICTURE = 1;

    /**
     * For example, with a 1080 px screen and 8 dp equal to 24 px, each cell is (1080 - 24) / 4 =
     * 264 px.
     */
    private int itemWidth;    // item 宽度
    public boolean editMode;

    public CollectPictureAdapter(List<MyCollectPictureData> data, Context mContext) {
        super(data);
        // 添加两种布局类型
        addItemType(TYPE_TOP, R.layout.item_collect_picture_top);
        addItemType(TYPE_PICTURE, R.layout.item_collect_picture);
        // 根据屏幕宽度及 margin 值获得 item 的宽度
        itemWidth = (App.screenWidth - AppUtil.dipToPx(mContext, 8.0F)) / 4;
    }

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, MyCollectPictureData data) {
        // 根据 itemData 中的 view type 区分两种不同的 item
        if (data.mType == TYPE_TOP) {
            // Makes the header fill a whole row instead of taking a single column.
            setFullSpan(helper);
            helper.setText(R.id.time, AppUtil.formatDateLabel(data.create_time));
        } else {
            RelativeLayout layout = (RelativeLayout) helper.getView(R.id.rl_content);
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            // Width and height both use itemWidth, so every picture cell is square.
            params.width = itemWidth;
            params.height = itemWidth;
            layout.setLayoutParams(params);
            ImageView img = (ImageView) helper.getView(R.id.img);
            ImageView choose = (ImageView) helper.getView(R.id.choose);
            GlideImageLoader.loadRoundedImage(img, data.image_url, 0);
            // Taps on the cell body go to the library's child-click listener.
            helper.addOnClickListener(R.id.rl_content);
            // The mark shows only in edit mode and only for a selected item; outside edit mode it
            // is always hidden, so a recycled cell never keeps an old mark.
            if (editMode) {
                choose.setVisibility(data.isSelect ? View.VISIBLE : View.GONE);
            } else {
                choose.setVisibility(View.GONE);
            }
        }
    }
}
