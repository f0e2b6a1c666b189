package com.mivara.deyijia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.chad.library.b.a.b_2;
import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.data.MyCollectPictureData;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.widget.GlideImageLoader;

import java.util.List;

/**
 * 我的收藏 - 效果图适配器
 */
public class CollectPictureAdapter extends b_2<MyCollectPictureData, com.chad.library.b.a.e_2> {
    /**
     * 标题
     */
    public static final int TYPE_TOP = 0;
    /**
     * 效果图
     */
    public static final int TYPE_PICTURE = 1;

    /**
     * Side length of each square picture cell in pixels.
     */
    private int itemWidth;    // item 宽度
    public boolean editMode;

    public CollectPictureAdapter(List<MyCollectPictureData> data, Context mContext) {
        super(data);
        // 添加两种布局类型
        Q1(TYPE_TOP, R.layout.item_collect_picture_top);
        Q1(TYPE_PICTURE, R.layout.item_collect_picture);
        // 根据屏幕宽度及 margin 值获得 item 的宽度
        itemWidth = (App.screenWidth - AppUtil.dipToPx(mContext, 8.0F)) / 4;
    }

    @Override
    protected void l0(com.chad.library.b.a.e_2 helper, MyCollectPictureData data) {
        // 根据 itemData 中的 view type 区分两种不同的 item
        if (data.mType == TYPE_TOP) {
            y1(helper);
            helper.x0(R.id.time, AppUtil.formatDateLabel(data.create_time));
        } else {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(itemWidth, itemWidth);
            RelativeLayout layout = (RelativeLayout) helper.W(R.id.rl_content);
            layout.setLayoutParams(params);
            ImageView img = (ImageView) helper.W(R.id.img);
            ImageView choose = (ImageView) helper.W(R.id.choose);
            GlideImageLoader.loadRoundedImage(img, data.image_url, 0);
            helper.P(R.id.rl_content);
            // The check mark shows only in edit mode and only for selected pictures, so leaving
            // edit mode hides all of them.
            if (editMode) {
                choose.setVisibility(data.isSelect ? View.VISIBLE : View.GONE);
            } else {
                choose.setVisibility(View.GONE);
            }
        }
    }
}
