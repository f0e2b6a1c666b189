/*
 * Lists design entries, each shown as a cover image with a community title taken from the
 * inherited items list. Each bind loads the cover through ImageLoader2 with a listener that
 * changes the image's scale type. The image is centred while loading and after a failure or
 * cancel, and stretched to fill once the bitmap arrives. Tapping the image opens HandpickActivity
 * with the title and item id, unless ActivityStack already holds one.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.HandpickActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.MerchatDetailData;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.manager.ActivityStack;

public class DesignAdapter extends BaseRecyclerAdapter<DesignAdapter.DesignViewHolder, MerchatDetailData.CompanyLiveCase> {
    /**
     * Used to inflate rows and to start activities. It must be an Activity, because
     * openHandpickActivity casts it to apply a transition.
     */
    private Context context;

    public DesignAdapter(Context context) {
        this.context = context;
    }

    /**
     * Does nothing while ActivityStack already contains a HandpickActivity, so repeated taps start
     * at most one.
     */
    private void openHandpickActivity(String name, MerchatDetailData.CompanyLiveCase data, View v) {
        if (!ActivityStack.getInstance().containsActivity(HandpickActivity.class)) {
            Intent intent = new Intent(context, HandpickActivity.class);
            intent.putExtra("CompanyLiveCase_name", name);
            intent.putExtra("CompanyLiveCase_id", data.id);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
        }
    }

    @Override
    public void onBindViewHolder(DesignViewHolder holder, int position) {
        MerchatDetailData.CompanyLiveCase item = items.get(position);
        final String title = item.getCommunity();
        holder.tvDesign.setText(title);
        String imgUrl = item.getCover_image();
        // CENTER shows the placeholder or failed state at its natural size. FIT_XY stretches the
        // loaded bitmap to the view's bounds, which does not keep its aspect ratio.
        ImageLoader2.displayImage(holder.ivDesign, imgUrl, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String s, View view) {
                if (view != null)
                    ((ImageView)view).setScaleType(ImageView.ScaleType.CENTER);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (view != null)
                    ((ImageView)view).setScaleType(ImageView.ScaleType.FIT_XY);
            }

            @Override
            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                if (view != null)
                    ((ImageView)view).setScaleType(ImageView.ScaleType.CENTER);
            }

            @Override
            public void onLoadingStarted(String s, View view) {
                if (view != null)
                    ((ImageView)view).setScaleType(ImageView.ScaleType.CENTER);
            }
        }, false);
        // title and item are captured at bind time, so a tap opens the entry the holder showed
        // when it was last bound.
        holder.ivDesign.setOnClickListener((v)-> openHandpickActivity(title, item, v));
    }

    @Override
    public DesignViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_design, parent, false);
        return new DesignViewHolder(viewType, itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class DesignViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivDesign;
        private TextView tvDesign;

        public DesignViewHolder(int viewType, View itemView) {
            super(itemView);
            ivDesign = (ImageView) itemView.findViewById(R.id.iv_design);
            tvDesign = (TextView) itemView.findViewById(R.id.tv_design);
            tvDesign.setTypeface(App.fallbackTypeface);
        }
    }
}
