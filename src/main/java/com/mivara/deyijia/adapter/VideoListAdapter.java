/*
 * Lists video topics in a RecyclerView and appends one load-more footer row after them. Row data
 * and the paging state (items, loadState and its STATE_ values) come from BaseRecyclerAdapter.
 * getItemCount and getItemViewType add the footer, onCreateViewHolder and VideoViewHolder build
 * either a video row or a footer, and onBindViewHolder fills it in. The footer redraws from
 * loadState only when it is attached to or detached from the window. Tapping a row opens
 * StrategyWebViewActivity with that row's VideosData.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.StrategyWebViewActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.VideosData;
import com.mivara.deyijia.fragment.VideoListFragment;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.ImageLoader2;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * description:视频专题adapter
 */

public class VideoListAdapter extends BaseRecyclerAdapter<VideoListAdapter.VideoViewHolder, VideosData> {
    private LayoutInflater inflater;
    private VideoListFragment listener;
    private Context context;

    public VideoListAdapter(Context context, VideoListFragment listener) {
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.context = context;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is a video row; any other type, in practice 2 from getItemViewType, inflates the
        // footer.
        VideoViewHolder viewHolder = null;
        if (viewType == 0) {
            View inflate = inflater.inflate(R.layout.strategy_item, parent, false);
            viewHolder = new VideoViewHolder(inflate, viewType);
        } else {
            View inflate = inflater.inflate(R.layout.item_bottom_more, parent, false);
            viewHolder = new VideoViewHolder(inflate, viewType);
        }
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // One extra slot holds the footer, but only when there are items: 3 videos give 4 rows
        // with the footer at position 3, and an empty list gives 0 rows and no footer.
        if (items.size() != 0) {
            return items.size() + 1;
        } else {
            return items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the last item are the footer, type 2, which is the only type updateFooter
        // acts on.
        if (position < items.size()) {
            return 0;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, int position) {

        int itemViewType = getItemViewType(position);
        if (itemViewType == 0) {
            final VideosData data = items.get(position);
            holder.titleView.setText(data.getSubject());
            holder.viewCountView.setText(data.getViews());
            holder.likeCountView.setText(data.getPraise_num());
            String cover = data.getCover();

            // The scale type follows the load: CENTER if the load is cancelled and CENTER_CROP
            // otherwise. A failed load falls back to the default drawable.
            ImageLoader2.displayImage(holder.coverImage, cover, new ImageLoadingListener() {
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    holder.coverImage.setScaleType(ImageView.ScaleType.CENTER);
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    holder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    holder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.coverImage.setImageResource(R.drawable.ic_pb_default);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    holder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            });
            ArrayList<String> keyTags = data.getKey_tags();
            // Recycled holders keep the previous row's tags, so the container is emptied before
            // this row's tags are added.
            holder.tagLayout.removeAllViews();
            if (keyTags != null && keyTags.size() > 0) {
                for (int j = 0; j < keyTags.size(); j++) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    TextView tagText = (TextView) View.inflate(context, R.layout.tv_key_tags, null);
                    // Each tag gets 5dp of space on its right and none on the other sides.
                    params.setMargins(0, 0, AppUtil.dipToPx(context, 5), 0/*leftMargin, topMarin, rightMargin, bottomMargin*/);
                    tagText.setLayoutParams(params);
                    holder.tagLayout.addView(tagText);
                    tagText.setText(keyTags.get(j));
                }
            }
            holder.welfareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The app-wide App.NO_VALUE is set to 2 before the check, so it changes even
                    // when the page is already open and nothing starts.
                    App.NO_VALUE = 2;
                    boolean containsActivity = ActivityStack.getInstance().containsActivity(StrategyWebViewActivity.class);
                    // The page starts only if none is already on ActivityStack. Its result returns
                    // to the hosting Activity under request code 49, so context must be an
                    // Activity.
                    if (!containsActivity) {
                        Intent intent = new Intent(context, StrategyWebViewActivity.class);
                        intent.putExtra("video_data", data);
                        ((Activity) context).startActivityForResult(intent, 49);
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right,
                                R.anim.no_ani);
                    }
                }
            });

        } else {
            final TextView moreText = holder.moreTextView;
            // The footer reads loadState only on attach and detach. v is bottomImage, so
            // updateFooter's rootView is that image, not the whole footer.
            holder.bottomImage.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    updateFooter(v, moreText, true, itemViewType);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    updateFooter(v, moreText, false, itemViewType);
                }
            });
        }

    }

    /**
     * Both checks compare only with STATE_LOADING, so STATE_NO_MORE still counts as able to load
     * more.
     */
    public boolean canLoadMore() {
        return loadState != STATE_LOADING;
    }

    public boolean isLoading() {
        return loadState == STATE_LOADING;
    }

    /**
     * When attached, the text is always shown, and the image is visible and animating only while
     * loading; the normal state shows the pull hint and the no-more state shows the all-loaded
     * text, both with the image hidden. When detached, text and image are hidden and the animation
     * is stopped, so it does not keep running off screen.
     */
    private void updateFooter(View rootView, TextView mTextView, boolean isAttached, int itemViewType) {
        if (itemViewType == 2) {
            if (isAttached) {
                mTextView.setVisibility(View.VISIBLE);
                if (loadState == STATE_NORMAL) {
                    rootView.setVisibility(View.GONE);
                    mTextView.setText(R.string.pull_down_load_more);
                    stopLoadAnimation(rootView);
                } else if (loadState == STATE_LOADING) {
                    rootView.setVisibility(View.VISIBLE);
                    mTextView.setText(R.string.pull_down_loading);
                    startLoadAnimation(context, rootView);
                } else if (loadState == STATE_NO_MORE) {
                    rootView.setVisibility(View.GONE);
                    mTextView.setText(R.string.load_all);
                    stopLoadAnimation(rootView);
                }
            } else {
                mTextView.setVisibility(View.GONE);
                rootView.setVisibility(View.GONE);
                stopLoadAnimation(rootView);
            }
        }
    }

    /**
     * Holds views for either row type; the fields for the other type stay null, so binding code
     * must check the view type first.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout welfareLayout;
        private ImageView coverImage;
        private TextView titleView;
        private RelativeLayout videoLayout;
        private LinearLayout tagLayout;
        private TextView viewCountView;
        private TextView likeCountView;
        private View dividerView;

        private View bottomView;
        private TextView moreTextView;
        private ImageView bottomImage;

        public VideoViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == 0) {
                welfareLayout = (RelativeLayout) itemView.findViewById(R.id.rl_item_welfare);
                videoLayout = (RelativeLayout) itemView.findViewById(R.id.video_rl);
                coverImage = (ImageView) itemView.findViewById(R.id.image);
                titleView = (TextView) itemView.findViewById(R.id.video_title);
                tagLayout = (LinearLayout) itemView.findViewById(R.id.ll_key_tag);
                viewCountView = (TextView) itemView.findViewById(R.id.tv_view_num);
                likeCountView = (TextView) itemView.findViewById(R.id.tv_like);
                dividerView = itemView.findViewById(R.id.view);
            } else {
                bottomView = itemView.findViewById(R.id.inc_load_more);
                moreTextView = (TextView) itemView.findViewById(R.id.tv_pull);
                bottomImage = (ImageView) itemView.findViewById(R.id.iv_bottom);
                // The footer text gets App.fallbackTypeface once, when the holder is created.
                moreTextView.setTypeface(App.fallbackTypeface);
            }

        }
    }


}
