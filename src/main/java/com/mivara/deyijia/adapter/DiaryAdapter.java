/*
 * Feeds a RecyclerView with diary entries followed by a single footer row at position
 * items.size(). Entry rows bind an image, an avatar and text. Their click handlers open a photo
 * preview, open a detail screen chosen by the entry's type, or hand edit and delete requests back
 * to the owning DiaryFragment. When there are no entries, the footer shows a full-screen empty
 * view. Otherwise the footer keeps references to its image and text, so setLoadingState can
 * animate a loading indicator and set the loading flag that canLoadMore reports. The Context must
 * be an Activity, because detail launches call overridePendingTransition on it.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.CaseDetailActivity;
import com.mivara.deyijia.activity.CaseLiveDetailActivity;
import com.mivara.deyijia.activity.PhotoViewActivity;
import com.mivara.deyijia.activity.SingleTrendActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.DiaryData;
import com.mivara.deyijia.data.out.DataPhotoView;
import com.mivara.deyijia.fragment.DiaryFragment;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.ConfirmDialog;

import java.util.ArrayList;

public class DiaryAdapter extends BaseRecyclerAdapter<DiaryAdapter.DiaryViewHolder, DiaryData> {
    public static int defaultPage = 1;
    public static int pageCount;
    private LayoutInflater inflater;
    private Context context;
    /**
     * footerImage and footerText are set only while the footer is bound with entries present. They
     * are null otherwise, which makes hasFooter false and setLoadingState do nothing.
     */
    private ImageView footerImage;
    private TextView footerText;
    private View footerView;
    /**
     * One list is reused across image clicks.
     */
    private ArrayList<String> imageUrls;
    private DiaryFragment listener;
    /**
     * Set true by setLoadingState(true) and false by setLoadingState(false); canLoadMore returns
     * its negation.
     */
    private boolean loading = false;

    /**
     * The footer row count, added to items.size() in getItemCount.
     */
    private int footerCount = 1;

    public DiaryAdapter(Context context, DiaryFragment listener) {
        this.context = context;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(final DiaryViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            // This local listener shadows the fragment field of the same name, which is why the
            // describe click uses DiaryAdapter.this.listener.
            View.OnLongClickListener listener = new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    showDeleteDialog(position);
                    return true;
                }
            };

            // Entries sit at positions 0 to items.size()-1 with no header offset, so the position
            // indexes items directly.
            final DiaryData data = getItems().get(position);

            String imageUrl = data.getImage_url();
            ImageLoader2.displayImage(holder.image, imageUrl);

            String avatarUrl = data.getAvatar_url();

            // Reload the avatar only when the bound URL changed
            if (holder.headIcon.getTag() == null || !holder.headIcon.getTag().equals(avatarUrl)) {
                ImageLoader2.displayAvatar(holder.headIcon, avatarUrl, String.valueOf(1));
                holder.headIcon.setTag(avatarUrl);
            }

            holder.describeText.setText(data.getContent());

            holder.diaryTimeText.setText(data.getAdd_time());

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is created on first use, then cleared, so the preview receives only
                    // this entry's single image.
                    if (imageUrls == null) {
                        imageUrls = new ArrayList<String>();
                    }
                    imageUrls.clear();
                    imageUrls.add(data.getImage_url());
                    Intent intentPreview = new Intent(context, PhotoViewActivity.class);
                    DataPhotoView view = new DataPhotoView();
                    view.setImageLists(imageUrls);
                    view.setIsHide(true);
                    intentPreview.putExtra("DataPhotoViewDatas", view);
                    context.startActivity(intentPreview);
                }
            });

            holder.headIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type flags are tested in order (stream, gallery, album, case, then
                    // default), and the first match picks the screen.
                    if (data.isStream()) {
                        // Each launch is skipped if an instance of the target activity is already
                        // in the ActivityStack.
                        if (!ActivityStack.getInstance().containsActivity(SingleTrendActivity.class)) {
                            Intent intent = new Intent(context, SingleTrendActivity.class);
                            intent.putExtra("id", data.getUniform_locNum());
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                        }
                    } else if (data.isGallery()) {
                        if (!ActivityStack.getInstance().containsActivity(CaseDetailActivity.class)) {
                            Intent intent = new Intent(context, CaseDetailActivity.class);
                            intent.putExtra("id", data.getUniform_locNum());
                            // Only the gallery branch adds is_old_id to the CaseDetailActivity
                            // launch.
                            intent.putExtra("is_old_id", true);
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                        }
                    } else if (data.isAlbmun()) {
                        if (!ActivityStack.getInstance().containsActivity(CaseDetailActivity.class)) {
                            Intent intent = new Intent(context, CaseDetailActivity.class);
                            intent.putExtra("id", data.getUniform_locNum());
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                        }
                    } else if (data.isCase()) {
                        if (!ActivityStack.getInstance().containsActivity(CaseLiveDetailActivity.class)) {
                            Intent intent = new Intent(context, CaseLiveDetailActivity.class);
                            // The case screen reads the same id under a different extra key.
                            intent.putExtra("CompanyLiveCase_id", data.getUniform_locNum());
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                        }
                    } else {
                        if (!ActivityStack.getInstance().containsActivity(CaseDetailActivity.class)) {
                            Intent intent = new Intent(context, CaseDetailActivity.class);
                            // The fallback branch passes getUniform_loc rather than
                            // getUniform_locNum.
                            intent.putExtra("id", data.getUniform_loc());
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                        }
                    }
                }
            });

            holder.describeText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DiaryAdapter.this.listener.showEditDialog(position);
                }
            });

            // A long press on any of these four views opens the delete confirmation for this
            // position.
            holder.image.setOnLongClickListener(listener);
            holder.headIcon.setOnLongClickListener(listener);
            holder.describeText.setOnLongClickListener(listener);
            holder.outermostLayout.setOnLongClickListener(listener);


        } else {
            // Footer row: empty-state view or load-more indicator
            if (items.size() == 0) {
                // With no entries, the footer drops its references, so hasFooter turns false and
                // loading updates are ignored.
                footerText = null;
                footerImage = null;
                holder.caseLiveNoLayout.setVisibility(View.GONE);
                holder.noDataView.setVisibility(View.VISIBLE);
            } else {
                // The references are captured so setLoadingState can update this footer later.
                footerText = holder.noDataText;
                footerImage = holder.noDataImage;
                holder.noDataView.setVisibility(View.GONE);
                holder.caseLiveNoLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public DiaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types inflate item_diary, and the holder constructor picks views by viewType.
        View view = inflater.inflate(R.layout.item_diary, parent, false);
        DiaryViewHolder viewHolder = new DiaryViewHolder(viewType, view);
        return viewHolder;
    }

    public class DiaryViewHolder extends RecyclerView.ViewHolder {
        private View outermostLayout;
        private View placeholderView;
        private LinearLayout iconLayout;
        private ImageView image;
        private ImageView icon;
        private ImageView headIcon;
        private TextView describeText;
        private TextView diaryTimeText;
        private View itemBottomLine;

        private View noDataView;
        private TextView noDataText;
        private ImageView noDataImage;
        private View caseLiveNoLayout;

        public DiaryViewHolder(int viewType, View itemView) {
            super(itemView);
            if (viewType == 0) {
                iconLayout = (LinearLayout) itemView.findViewById(R.id.icon_ll);
                image = (ImageView) itemView.findViewById(R.id.image);
                icon = (ImageView) itemView.findViewById(R.id.icon);
                headIcon = (ImageView) itemView.findViewById(R.id.head_icon);
                describeText = (TextView) itemView.findViewById(R.id.describe);
                diaryTimeText = (TextView) itemView.findViewById(R.id.diary_time);
                itemBottomLine = itemView.findViewById(R.id.iten_line_bottom);
                outermostLayout = itemView.findViewById(R.id.outermost_layout);

                ViewUtils.setSecondaryTypeface(new TextView[]{describeText, diaryTimeText});
            } else if (viewType == 1) {
                outermostLayout = itemView.findViewById(R.id.outermost_layout);

                noDataView = itemView.findViewById(R.id.no_data);
                // The empty view is sized to App.screenHeight so it fills the screen.
                noDataView.getLayoutParams().height = App.screenHeight;
                noDataImage = (ImageView) itemView.findViewById(R.id.no_data_image);
                noDataText = (TextView) itemView.findViewById(R.id.no_data_text);
                caseLiveNoLayout = itemView.findViewById(R.id.case_live_no_ll);

                // The footer reuses the entry layout, so it hides the entry part and keeps only
                // the load-more area.
                outermostLayout.setVisibility(View.GONE);
                caseLiveNoLayout.setVisibility(View.VISIBLE);

                ViewUtils.setSecondaryTypeface(new TextView[]{noDataText});
            }
        }
    }

    private void showDeleteDialog(final int position) {
        // Deletion happens only on confirm, which hands the position back to the fragment; cancel
        // does nothing.
        new ConfirmDialog(context, R.style.Dialog, Integer.valueOf(position), new ConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm(Object object) {
                listener.deleteDiary(position);
            }

            @Override
            public void onCancel() {
            }
        }, R.string.message_delete).show();
    }

    public void removeItem(int position) {
        // notifyItemRangeChanged rebinds every row from position to the end, so their listeners
        // capture the shifted positions. Example: with 5 entries, removing index 2 leaves 4
        // entries plus the footer (count 5), and the range 2 to 4 is rebound, footer included.
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    public boolean hasFooter() {
        // True only while a non-empty list's footer has been bound.
        return footerText != null;
    }

    public void setLoadingState(boolean isLoading) {
        if (footerText != null) {
            if (isLoading) {
                // Loading shows a spinning image and a loading message, and marks loading so
                // canLoadMore returns false.
                footerImage.setImageResource(R.drawable.uploading1);
                footerImage.setVisibility(View.VISIBLE);

                Animation animation = AnimationUtils.loadAnimation(context, R.anim.updating);
                footerImage.startAnimation(animation);


                footerText.setText("正在刷新...");
                startLoading();
            } else {
                // Stopping clears the animation, restores the load-more text and allows loading
                // again.
                footerImage.clearAnimation();
                footerImage.setVisibility(View.GONE);
                footerText.setText(R.string.pull_down_load_more);
                finishLoading();
            }
        }
    }

    public boolean canLoadMore() {
        return !loading;
    }

    public void startLoading() {
        loading = true;
    }

    public void finishLoading() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        // Always one more than the entry count, so an empty list still shows the footer.
        return items.size() + footerCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The row just past the last entry is the footer (type 1); all others are entries (type
        // 0).
        if (position == items.size()) {
            return 1;
        } else {
            return 0;
        }
    }
}
