/*
 * Shows chosen photos in a four-column grid, where a last entry whose file path is ADD_ICON acts
 * as the add button. Tapping that cell calls choosePhotos with the current choices, not counting
 * the placeholder, which getChosenPhotos removes. The cell size is worked out once in the
 * constructor from the screen width and applied to every cell.
 */
package com.mivara.deyijia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseListAdapter;
import com.mivara.deyijia.data.PhotoChooseData;
import com.mivara.deyijia.util.ImageLoader2;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class PhotoChooseAdapter2 extends
        BaseListAdapter<PhotoChooseData> {
    /**
     * A file path value that marks the add-button placeholder rather than a real photo.
     */
    public static final String ADD_ICON = "add_icon";
    public String tag = this.getClass().getSimpleName();
    private Context context;
    private LayoutInflater inflater;
    private BaseActivity activity;

    public PhotoChooseAdapter2(BaseActivity activity, Context context) {
        this.context = context;
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
        // The width minus 63 dp, divided into four columns. On a 1080 px screen at density 3, 63
        // dp is 189 px, so (1080 - 189) / 4 = 222.75, which truncates to 222.
        imageSize = (int) ((App.screenWidth - TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 63,
                        context.getResources()
                                .getDisplayMetrics())) / (4.0f));
    }

    /**
     * Field initializers run before the constructor body, so this 0 does not overwrite the
     * computed size.
     */
    private int imageSize = 0;

    @Override
    protected View createItemView(final int position, View convertView, ViewGroup parent) {

        final int count = super.getCount();
        GridViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.update_rec_remark_grid_item, null);
            holder = new GridViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }

        // A size of 0 or less leaves the layout's own size on the image.
        if (imageSize > 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    imageSize, imageSize);
            holder.image.setLayoutParams(params);
        }
        String filePath = getItem(position).getFilePath();
        // The placeholder is recognised only at the last position. Every loader callback sets the
        // add drawable, so that drawable shows whether the load starts, completes, fails or is
        // cancelled.
        if (position == count - 1 && filePath.equals(ADD_ICON)) {
            ImageLoader2.displayImage(holder.image,
                    filePath, imageSize, new ImageLoadingListener() {
                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            holder.image.setImageResource(R.drawable.publish_add_bg);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            holder.image.setImageResource(R.drawable.publish_add_bg);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            holder.image.setImageResource(R.drawable.publish_add_bg);
                        }

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            holder.image.setImageResource(R.drawable.publish_add_bg);
                        }
                    });
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The selection passed on is a copy of the items with the placeholder removed.
                    choosePhotos(activity, App.maxSelectCount,
                            9, getChosenPhotos());
                }
            });
            holder.image.setClickable(true);
        } else {
            // Real photos are loaded from their path and made non-clickable. This resets any
            // recycled cell that used to be the add button.
            ImageLoader2.displayImage(holder.image, filePath, imageSize, true);
            holder.image.setClickable(false);
        }
        return convertView;
    }

    @Override
    protected void onLastItemShown() {

    }

    public ArrayList<PhotoChooseData> getChosenPhotos() {
        ArrayList<PhotoChooseData> chosenPhotos = new ArrayList<>();
        chosenPhotos.addAll(getItems());
        // Only a trailing placeholder is removed. The list must not be empty, because with no
        // items get(-1) throws an IndexOutOfBoundsException.
        if (chosenPhotos.get(getCount() - 1).getFilePath().equals(ADD_ICON)) {
            chosenPhotos.remove(getCount() - 1);
        }
        return chosenPhotos;
    }

    private static class GridViewHolder {
        public ImageView image;
    }
}
