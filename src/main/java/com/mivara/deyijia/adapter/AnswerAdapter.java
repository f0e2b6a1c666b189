/*
 * Binds question entries into a RecyclerView list with three row kinds: answered questions with a
 * discussion count, an avatar pile and an optional cover image; unanswered questions with an
 * invite button; and a trailing footer row that shows paging state. getItemCount adds the footer
 * slot only when items exist. getItemViewType picks the row kind from answer_num, and
 * onCreateViewHolder and the holder constructor inflate and look up the matching views. Clicks
 * lead to AnswerActivity (with or without a result), to LoginActivity, or to the owning fragment's
 * inviteUser. Footer text and the loading animation follow the inherited loadState each time the
 * footer image attaches to or detaches from the window.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.AnswerActivity;
import com.mivara.deyijia.activity.LoginActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.AnaswerData;
import com.mivara.deyijia.fragment.AnswerFragment;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.PileLayout;
import com.mivara.deyijia.widget.StateButton;
import com.mivara.deyijia.widget.MessageToast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * 问答模块问题类型Adapter
 */
public class AnswerAdapter extends BaseRecyclerAdapter<AnswerAdapter.AnswerViewHolder, AnaswerData.DataEntity> {

    /**
     * Used for inflation, strings and starting activities; the casts to Activity in the navigation
     * helpers require it to be an Activity.
     */
    private Context context;
    /**
     * Receives inviteUser calls from the consult button of unanswered rows.
     */
    private AnswerFragment inviteCallback;
    private LayoutInflater inflater;
    /**
     * Paging flag held for the caller through setHasMore and hasMore; nothing else in this class
     * reads it.
     */
    private boolean hasMore;

    public AnswerAdapter(Context context, AnswerFragment callback) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.inviteCallback = callback;
    }

    /**
     * One extra slot is reserved for the footer row, but only when there is at least one item, so
     * an empty list shows no footer: 5 items give a count of 6, and 0 items give 0.
     */
    @Override
    public int getItemCount() {
        if (items.size() == 0) {
            return items.size();
        } else {
            return items.size() + 1;
        }
    }

    /**
     * Inflates the layout for the type chosen by getItemViewType: 0 is an answered question, 1 an
     * unanswered question with a consult button, 2 the footer; the holder then looks up only that
     * layout's views, so its other fields stay null.
     */
    @Override
    public AnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        AnswerViewHolder answerViewHolder = null;
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_ques_ans_type1, parent, false);
            answerViewHolder = new AnswerViewHolder(view, viewType);

        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_ques_ans_type2, parent, false);
            answerViewHolder = new AnswerViewHolder(view, viewType);

        } else if (viewType == 2) {
            View footView = inflater.inflate(R.layout.item_bottom_more, parent, false);
            answerViewHolder = new AnswerViewHolder(footView, viewType);
        }
        return answerViewHolder;
    }

    @Override
    public void onBindViewHolder(AnswerViewHolder holder, int position) {
        // The footer position never reaches items.get, because getItemViewType returns 2 for the
        // last slot before any item is read.
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            final AnaswerData.DataEntity dataEntity = items.get(position);
            holder.contentText.setText(dataEntity.content);
            holder.titleText.setText(dataEntity.title);
            String answerCount = dataEntity.answer_num;
            // answer_num arrives as text, and parseInt throws NumberFormatException on null or
            // non-numeric values; type 0 covers anything except the exact string "0", so a value
            // like "00" lands here but parses to 0 and hides the discussion views.
            int count = Integer.parseInt(answerCount);
            if (count > 0) {
                holder.discussCount.setText(context.getString(R.string.discuss_content, answerCount));
                List<AnaswerData.DataEntity> answerEntities = dataEntity.answer_data;
                if (answerEntities.size() > 0) {
                    // The pile is cleared before adding because a recycled holder still carries
                    // the avatars of the row it showed before.
                    holder.avatarPile.clear();
                    for (int i = 0; i < answerEntities.size(); i++) {
                        //向头像布局内添加子View
                        holder.avatarPile.addAvatar(answerEntities.get(i).avatar_url);
                    }
                }
                //刷新，防止View叠加
                holder.avatarPile.refresh();
                holder.discussCount.setVisibility(View.VISIBLE);
                holder.avatarPile.setVisibility(View.VISIBLE);
            } else {
                holder.discussCount.setVisibility(View.GONE);
                holder.avatarPile.setVisibility(View.GONE);
            }
            List<String> images = dataEntity.images;
            // Only the first image is used as the cover; a null or empty list, or an empty first
            // URL, hides the cover view.
            String urlStr = "";
            if (images != null && images.size() > 0) {
                urlStr = images.get(0);
            }
            if (!TextUtils.isEmpty(urlStr)) {
                holder.coverImage.setVisibility(View.VISIBLE);
                // The scale type follows the load: CENTER when cancelled, CENTER_CROP while
                // loading, when loaded and on failure, with a default drawable set on failure.
                ImageLoader2.displayImage(holder.coverImage, urlStr, new ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        holder.coverImage.setScaleType(ImageView.ScaleType.CENTER);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        holder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        holder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        holder.coverImage.setImageResource(R.drawable.ic_pb_default);
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        holder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                });
            } else {
                holder.coverImage.setVisibility(View.GONE);
            }
            // Opening an answered question first updates its view count; the detail screen is then
            // opened for a result from that update's callback.
            holder.clickItem.setOnClickListener(view -> onAskAnswerClick(dataEntity, position, view));
        } else if (viewType == 1) {
            final AnaswerData.DataEntity dataEntity = items.get(position);
            holder.questionTitle.setText(dataEntity.title);
            // Unanswered rows show the invite count, formatted into the discuss_content1 string,
            // in place of the discussion count.
            holder.inviteCount.setText(context.getString(R.string.discuss_content1, dataEntity.invite_num));
            List<String> images = dataEntity.images;
            String urlStr = "";
            if (images != null && images.size() > 0) {
                urlStr = images.get(0);
            }
            if (!TextUtils.isEmpty(urlStr)) {
                holder.consultCoverImage.setVisibility(View.VISIBLE);
                // Same cover handling as the answered row, applied to this layout's own image
                // view.
                ImageLoader2.displayImage(holder.consultCoverImage, urlStr, new ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        holder.consultCoverImage.setScaleType(ImageView.ScaleType.CENTER);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        holder.consultCoverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        holder.consultCoverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        holder.consultCoverImage.setImageResource(R.drawable.ic_pb_default);
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        holder.consultCoverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                });
            } else {
                holder.consultCoverImage.setVisibility(View.GONE);
            }
            // Tapping the row opens the detail without expecting a result, while the consult
            // button goes through the login and invite checks.
            holder.itemContainer.setOnClickListener(view -> openAnswerDetail(dataEntity, view));
            holder.consultButton.setOnClickListener(v -> onInviteClick(dataEntity, position, v));
        } else if (viewType == 2) {
            TextView moreText = holder.moreText;
            // The footer reacts to attach and detach of its image view, so its text and animation
            // reflect loadState at the moment it scrolls into or out of view; v is that image
            // view, and updateFooter shows, hides and animates it.
            holder.moreImage.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    updateFooter(v, moreText, true, viewType);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    updateFooter(v, moreText, false, viewType);
                }
            });
        }
    }

    /**
     * Acts only for type 2. On attach, STATE_NORMAL hides the spinner image and shows the
     * load-more prompt, STATE_LOADING shows and animates it, and STATE_NO_MORE hides it and shows
     * the all-loaded text. On detach, both views are hidden and the animation is stopped.
     */
    private void updateFooter(View footView, TextView footText, boolean isAttached, int type) {
        if (type == 2) {
            if (isAttached) {
                footText.setVisibility(View.VISIBLE);
                if (loadState == STATE_NORMAL) {
                    footView.setVisibility(View.GONE);
                    footText.setText(R.string.pull_down_load_more);
                    stopLoadAnimation(footView);
                } else if (loadState == STATE_LOADING) {
                    footView.setVisibility(View.VISIBLE);
                    footText.setText(R.string.pull_down_loading);
                    startLoadAnimation(context, footView);
                } else if (loadState == STATE_NO_MORE) {
                    footView.setVisibility(View.GONE);
                    footText.setText(R.string.load_all);
                    stopLoadAnimation(footView);
                }
            } else {
                footText.setVisibility(View.GONE);
                footView.setVisibility(View.GONE);
                stopLoadAnimation(footView);
            }
        }
    }

    /**
     * Complement of isLoading; both read the inherited loadState that also drives the footer.
     */
    public boolean isNotLoading() {
        return loadState != STATE_LOADING;
    }

    public boolean isLoading() {
        return loadState == STATE_LOADING;
    }


    /**
     * Returns 2 for the last position (the footer slot added by getItemCount), 1 when answer_num
     * is exactly "0", and 0 otherwise. With no items it returns -1, while getItemCount is then 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.size() > 0) {
            if (position == getItemCount() - 1) {
                return 2;
            }
            final String count = items.get(position).answer_num;
            if ("0".equals(count)) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return -1;
        }
    }


    /**
     * Holds the views of one of the three layouts; which fields are set depends on the type given
     * to the constructor, so binding code must touch only that type's fields.
     */
    static class AnswerViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private PileLayout avatarPile;
        private TextView discussCount;
        private ImageView coverImage;
        private TextView contentText;
        private View clickItem;
        private TextView questionTitle;
        private View itemContainer;
        private TextView inviteCount;
        private StateButton consultButton;
        private ImageView consultCoverImage;
        private View footerView;
        private TextView moreText;
        private ImageView moreImage;

        public AnswerViewHolder(View view, int type) {
            super(view);
            if (type == 0) {
                titleText = (TextView) view.findViewById(R.id.tv_title);
                avatarPile = (PileLayout) view.findViewById(R.id.plieLayout);
                discussCount = (TextView) view.findViewById(R.id.tv_discuss);
                contentText = (TextView) view.findViewById(R.id.tv_content);
                coverImage = (ImageView) view.findViewById(R.id.iv_image);
                clickItem = view.findViewById(R.id.cl_item);
                // The secondary typeface is applied once, when the holder is created, rather than
                // on each bind.
                ViewUtils.setSecondaryTypeface(new TextView[]{titleText, discussCount, contentText});
            } else if (type == 1) {
                questionTitle = (TextView) view.findViewById(R.id.tv_title);
                itemContainer = view.findViewById(R.id.cl_item);
                inviteCount = (TextView) view.findViewById(R.id.tv_discuss);
                consultCoverImage = (ImageView) view.findViewById(R.id.iv_image);
                consultButton = (StateButton) view.findViewById(R.id.btn_consult);
                ViewUtils.setSecondaryTypeface(new TextView[]{questionTitle, inviteCount});
            } else if (type == 2) {
                footerView = view.findViewById(R.id.fl_footer);
                moreText = (TextView) view.findViewById(R.id.attention_more);
                moreImage = (ImageView) view.findViewById(R.id.attention_more_image);
                // Footer text uses the app's fallback typeface instead of the secondary one used
                // by the question rows.
                moreText.setTypeface(App.fallbackTypeface);
            }

        }
    }

    /**
     * Resets App.NO_VALUE before counting the view; the detail activity starts from the
     * updateViewCount callback, so it opens only when that callback runs.
     */
    private void onAskAnswerClick(AnaswerData.DataEntity dataEntity, int position, View view) {
        App.NO_VALUE = 0;
        AppUtil.updateViewCount(context, "ask_answer",dataEntity.id, () -> {
            openAnswerForResult(dataEntity, position);
        });
    }

    /**
     * Plain start without a result; unlike openAnswerForResult, no row position is passed.
     */
    private void openAnswerDetail(AnaswerData.DataEntity dataEntity, View view) {
        Intent intent = new Intent(context, AnswerActivity.class);
        intent.putExtra("anaswerData", dataEntity);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
    }

    private void onInviteClick(AnaswerData.DataEntity dataEntity, int position, View v) {
        // A user who is signed in by neither the normal nor the third-party login is sent to
        // LoginActivity instead of inviting.
        if (!App.userManager.isLoggedIn() && !App.userManager.isThirdLogin()) {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
        } else {
            // An is_invite of 0 means no invite has been sent yet, and the fragment handles it
            // with the question id, tags and row position; any other value only shows a toast.
            if (dataEntity.is_invite == 0) {
                inviteCallback.inviteUser(dataEntity.id, dataEntity.tags_text, position);
            } else {
                new MessageToast(this.context, "您已召唤成功", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * The row position travels as a String under the key "positoin", and the result comes back
     * with request code 52 to the Activity's onActivityResult.
     */
    private void openAnswerForResult(AnaswerData.DataEntity dataEntity, int position) {
        Intent intent = new Intent(context, AnswerActivity.class);
        intent.putExtra("anaswerData", dataEntity);
        intent.putExtra("positoin", String.valueOf(position));
        ((Activity) context).startActivityForResult(intent, 52);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean hasMore() {
        return hasMore;
    }
}
