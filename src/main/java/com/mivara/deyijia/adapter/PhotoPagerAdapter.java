/*
 * Supplies full-screen zoomable photo pages to a ViewPager. The photos come either from
 * PhotoViewData URLs or, in choose mode, from PhotoChooseData file paths. The constructor used
 * sets chooseMode, and getCount and instantiateItem read only the list that mode selects. Each
 * page is a freshly inflated photo_view_adapter view. Its root is added to the container and also
 * returned as the page key, which isViewFromObject compares by identity and destroyItem removes.
 * Glide loads the image into the PhotoView, and photo taps go to the listener passed in.
 */
package com.mivara.deyijia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.PhotoViewActivity;
import com.mivara.deyijia.data.PhotoChooseData;
import com.mivara.deyijia.data.PhotoViewData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPagerAdapter extends PagerAdapter {

    /**
     * Picks which list is live. The other list stays null, so a mode must only be used with the
     * constructor that sets it.
     */
    private boolean chooseMode = false;
    private List<PhotoChooseData> chooseList;
    private Animation loadingAnimation;

    /**
     * Per-page references gathered during instantiateItem. The holder is not kept after that
     * method returns.
     */
    static class PhotoItemHolder {
        private WeakReference<View> itemViewRef;
        private View itemView;
        private WeakReference<PhotoView> photoViewRef;
        private PhotoView photoView;
        private ImageView.ScaleType scaleType;
        private View loadingView;
    }

    private List<PhotoViewData> photoList;
    private Context context;
    private PhotoViewAttacher.OnPhotoTapListener tapListener;

    public PhotoPagerAdapter(Context context, List<PhotoViewData> photoList, PhotoViewAttacher.OnPhotoTapListener tapListener) {
        this.context = context;
        // A null list is replaced by an empty one, so getCount returns 0 instead of failing.
        if (photoList != null) {
            this.photoList = photoList;
        } else {
            this.photoList = new ArrayList<>();
        }
        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.updating);
        this.tapListener = tapListener;
    }

    public PhotoPagerAdapter(Context context, List<PhotoChooseData> photoList, PhotoViewAttacher.OnPhotoTapListener tapListener, boolean chooseMode) {
        this.context = context;
        this.chooseMode = chooseMode;
        if (photoList != null) {
            this.chooseList = photoList;
        } else {
            this.chooseList = new ArrayList<>();
        }
        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.updating);
        this.tapListener = tapListener;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        if (chooseMode) {
            return chooseList.size();
        } else {
            return photoList.size();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Defers to PagerAdapter, whose default reports every page as unchanged, so
        // notifyDataSetChanged does not rebuild pages that already exist.
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A new view is inflated for every page, and nothing is recycled between positions.
        final PhotoItemHolder holder = new PhotoItemHolder();
        holder.itemViewRef = new WeakReference<>(LayoutInflater.from(context).inflate(R.layout.photo_view_adapter, null));
        holder.itemView = holder.itemViewRef.get();
        holder.loadingView = holder.itemView.findViewById(R.id.anim_view_load);
        holder.photoViewRef = new WeakReference<>((PhotoView) holder.itemView.findViewById(R.id.big_photo));
        holder.photoView = holder.photoViewRef.get();
        holder.scaleType = holder.photoView.getScaleType();
        container.addView(holder.itemView);
        holder.photoView.setAdjustViewBounds(true);
        //限制PhotoView的最大宽度
        holder.photoView.setMaxWidth(App.screenWidth);
        holder.photoView.getIPhotoViewImplementation().setOnPhotoTapListener(tapListener);
        // Tapping the loading view stops its animation and closes the host screen, which requires
        // context to be a PhotoViewActivity.
        holder.loadingView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                holder.loadingView.clearAnimation();
                ((PhotoViewActivity) context).finish();
            }
        });
        String imageUrl = "";
        // position indexes whichever list chooseMode selects.
        if (chooseMode) {
            PhotoChooseData itemData = chooseList.get(position);
            imageUrl = itemData.getFilePath();
        } else {
            PhotoViewData itemData = photoList.get(position);
            imageUrl = itemData.url;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.photoView
                .getLayoutParams();
        // Fixes the photo's layout width to App.screenWidth, the same value used as its maximum
        // width above.
        lp.width = App.screenWidth;
        holder.photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Glide takes either a URL or a local file path as a string, so both modes share this one
        // load call.
        Glide.with(context).load(imageUrl).into((holder.photoView));
        return holder.itemView;
    }
}
