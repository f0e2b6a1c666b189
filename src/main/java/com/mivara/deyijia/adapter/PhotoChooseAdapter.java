/*
 * Backs a photo grid showing the chosen photos plus a trailing add cell while fewer than maxCount
 * are chosen. getCount and getItem account for that extra cell, and createItemView draws either
 * the add button or a photo. Tapping the add button starts PhotoChooseActivity for a result,
 * passing the number of photos still allowed. resetPhoto swaps the contents for a single path and
 * sets whether it loads as a thumbnail.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.PhotoChooseActivity;
import com.mivara.deyijia.base.BaseListAdapter;
import com.mivara.deyijia.data.PhotoChooseData;
import com.mivara.deyijia.data.out.DataPhoto;
import com.mivara.deyijia.util.ImageLoader2;

import java.util.List;

/**
 * 选择的图片
 */
public class PhotoChooseAdapter extends BaseListAdapter<PhotoChooseData> {

    private LayoutInflater inflater;
    // 最大的图片选择个数
    private int maxCount = 1;
    private Context context;
    // 是否加载图片
    private boolean loadImage = true;
    private String emptyText = "";

    /**
     * Passed to ImageLoader2 with each photo; only resetPhoto sets it.
     */
    private boolean thumbnail = false;

    /**
     * Both constructors convert R.integer.photo_size from dp to pixels with the screen's display
     * metrics; the int cast drops any fraction.
     */
    public PhotoChooseAdapter(Context context, List<PhotoChooseData> datas) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // 图片的宽度
        this.photoSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                context.getResources().getInteger(R.integer.photo_size),
                context.getResources().getDisplayMetrics());
        addItems(datas);
    }

    public PhotoChooseAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // 图片的宽度
        this.photoSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                context.getResources().getInteger(R.integer.photo_size),
                context.getResources().getDisplayMetrics());
    }

    private int photoSize;

    @Override
    public int getCount() {
        int realCount = super.getCount();
        // Example with maxCount 3: 1 photo gives 2 cells (photo plus add cell), 3 photos give 3
        // cells with no add cell, and more than 3 are cut to 3.
        if (realCount >= maxCount) {
            return maxCount;
        } else {
            return realCount + 1;
        }

    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent) {

        PhotoViewHolder viewHolder;
        // The underlying count, which excludes the add cell, decides which position is the add
        // cell.
        int realCount = super.getCount();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.information_grid_item, null);
            viewHolder = new PhotoViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PhotoViewHolder) convertView.getTag();
        }

        // The add cell is the position just past the last photo and exists only while the grid is
        // under maxCount.
        if (realCount < maxCount && position == realCount) {
            viewHolder.image.setImageResource(R.drawable.publish_add_bg);
            viewHolder.image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(
                            context,
                            PhotoChooseActivity.class
                    );
                    DataPhoto photoDatas = new DataPhoto();
                    // getCount() here includes the add cell, so this equals maxCount minus the
                    // photos chosen: maxCount 3 with 1 photo gives 3 - 2 + 1 = 2.
                    photoDatas.setMaxPhotoNum(maxCount - getCount() + 1);
                    // Request code 17 identifies this pick in the activity's result callback.
                    intent.putExtra("DataPhotoDatas", photoDatas);
                    ((Activity) context).startActivityForResult(intent, 17);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                }
            });
            viewHolder.image.setClickable(true);

        } else {
            PhotoChooseData photoData = getItem(position);
            // When loadImage is false, photo cells skip ImageLoader2 entirely.
            if (loadImage) {
                String imgUrl = photoData.getFilePath();
                ImageLoader2.displayImage(viewHolder.image, imgUrl, thumbnail);
            }
            // A recycled view may still hold the add-cell listener, so photo cells turn clicking
            // off.
            viewHolder.image.setClickable(false);
        }


        return convertView;
    }

    @Override
    protected void onLastItemShown() {

    }

    private class PhotoViewHolder {
        public ImageView image;
    }

    @Override
    public PhotoChooseData getItem(int position) {
        int realCount = super.getCount();
        // For the add-cell position this returns the previous item instead of indexing past the
        // real list.
        if (realCount < maxCount && position == realCount) {
            return super.getItem(position - 1);
        } else {
            return super.getItem(position);
        }
    }

    public void setLoadImage(boolean load) {
        loadImage = load;
    }

    public void resetPhoto(String path, boolean needthumbnail){
        thumbnail = needthumbnail;
        // All photos are cleared first, so afterwards the adapter holds exactly one.
        getItems().clear();
        addItem(new PhotoChooseData(path));
    }
}
