/*
 * Drives the question-detail list. Row 0 shows the question held in answerData, and each later row
 * maps to items.get(position - 1). That entry's data kind picks one of three rows for an answer:
 * its text block, one image cell, or its praise/comment/favourite footer. The last row is a
 * load-more footer, or an empty-state row when there are no items. The constructor derives image
 * sizes and grid column widths from the screen width into static fields that view holders and the
 * span lookup read, so an adapter must exist before any holder. Click handlers call the hosting
 * AnswerActivity, whose trend list the adapter is rebuilt from after praise, favourite or delete
 * requests.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.AnswerActivity;
import com.mivara.deyijia.activity.AnswerHomeActivity;
import com.mivara.deyijia.activity.LoginActivity;
import com.mivara.deyijia.activity.MyTrendsActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.AnaswerData;
import com.mivara.deyijia.data.TrendData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.ConfirmDialog;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.StateButton;
import com.makeramen.roundedimageview.RoundedImageView;

import com.lidroid.xutils.exception.HttpException;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The context given to the constructor is cast to AnswerActivity and to Activity in many handlers,
 * so it must be an AnswerActivity.
 */
public class AnswerDetailAdapter extends BaseRecyclerAdapter<AnswerDetailAdapter.AnswerViewHolder, TrendData>  {
    private LayoutInflater inflater;
    private boolean hasMoreData;

    /**
     * One holder class serves every row kind, and it looks up only the views of its own kind, so
     * the fields of other kinds stay null for that holder.
     */
    static class AnswerViewHolder extends RecyclerView.ViewHolder {
        // 头部
        private RoundedImageView avatarView; // 用户的图片
        private TextView usernameText; // 用户名
        private TextView dateText; // 回答的发布时间
        private TextView titleText; // 问题的标题
        private TextView summaryText; // 问题的简介
        private RelativeLayout imageListLayout; // 添加问题图片
        private StateButton concernButton; // 关注问题或者是召唤答人或者是已关注
        private TextView concernText;// 关注几人
        private TextView answerNumText; // 回答多少条
        private TextView hotOrderText; // 按热度排序
        private TextView timeOrderText;//点击时间排序

        // 居中的部分
        private View centerLayout; // 点击某一个回答条目跳转到答案的详情界面
        private ImageView centerIcon; // 头像图片
        private TextView centerNameText;//名字
        private TextView roleText; //身份
        private ImageView askUserIcon; //is_ask_user 不为0时显示
        private TextView centerTimeText;//时间
        private TextView centerContentText; // 具体答案
        private TextView expandText;//全文   点击全文，展开摘要
        private ImageView shareIcon; // 分享按钮

        // Image卡片
        private RelativeLayout imageContentLayout;//图片容器
        private WeakReference<ImageView> firstImageRef; // 第一列图
        private ImageView firstImage;
        private WeakReference<ImageView> bigImageRef;//大图
        private ImageView bigImage;
        private WeakReference<ImageView> singleImageRef;//右侧小图
        private ImageView singleImage;

        // 下半部
        private TextView praiseText; // 赞
        private TextView discussText; // 评论数量
        private TextView favoriteText; // 收藏
        private TextView deleteText; // 删除（自己的删除）
        private View bottomLayout; // 跳转

        private View moreView;//加载更多布局
        private TextView loadMoreText; // 提示去加载更多的文本
        private ImageView loadMoreIcon; // 加载更多的图标

        /**
         * viewType selects which views are found; the empty-state kind keeps no views at all.
         */
        public AnswerViewHolder(View view, int viewType) {
            super(view);

            if (viewType == kindHeader) { // 头部
                avatarView = (RoundedImageView) view.findViewById(R.id.iv_avatar);
                usernameText =view.findViewById(R.id.tv_user_name_discuss);
                dateText = (TextView) view.findViewById(R.id.tv_date);
                titleText = (TextView) view.findViewById(R.id.tv_discuss_title);
                summaryText = (TextView) view.findViewById(R.id.tv_discuss_summary);
                imageListLayout = (RelativeLayout) view.findViewById(R.id.rl_list_img);
                concernButton = (StateButton) view.findViewById(R.id.btn_concern);
                concernText = (TextView) view.findViewById(R.id.tv_concern);
                answerNumText = (TextView) view.findViewById(R.id.tv_anaswer_num);
                hotOrderText = (TextView) view.findViewById(R.id.tv_hot);
                timeOrderText =view.findViewById(R.id.tv_time);

                ViewUtils.setSecondaryTypeface(usernameText, dateText,
                        titleText,summaryText, answerNumText, hotOrderText, timeOrderText,concernText);
            } else if (viewType == kindEmpty){
                //无数据的显示
            } else if (viewType == kindCenter) { // cl_center 部分
                centerLayout  = view.findViewById(R.id.cl_center);
                centerIcon = (ImageView) view.findViewById(R.id.icon_image);
                centerNameText = (TextView) view.findViewById(R.id.tv_name_center);
                roleText = (TextView) view.findViewById(R.id.tv_role);
                askUserIcon =view.findViewById(R.id.iv_deyi_answer);
                centerTimeText = (TextView) view.findViewById(R.id.tv_time_center);
                centerContentText = (TextView) view.findViewById(R.id.content);
                expandText =view.findViewById(R.id.tv_all);
                shareIcon =view.findViewById(R.id.iv_share);

                ViewUtils.setSecondaryTypeface(centerNameText, roleText, centerTimeText,
                        centerContentText,expandText);
            } else if (viewType == kindImage) { // Image卡片
                imageContentLayout = (RelativeLayout) view.findViewById(R.id.image_content);
                // The image sizes read here are static values set by the adapter constructor, so a
                // holder built before any adapter would size its images to 0.
                firstImageRef = new WeakReference<ImageView>((ImageView) view.findViewById(R.id.trends_image_first));
                firstImage = firstImageRef.get();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) firstImage.getLayoutParams();
                // The first-column image is forced to a smallImageSize square, matching the column
                // width computed in the constructor.
                lp.height = lp.width = smallImageSize;

                bigImageRef = new WeakReference<ImageView>(
                        (ImageView) view.findViewById(R.id.trends_image_big));
                bigImage = bigImageRef.get();
                RelativeLayout.LayoutParams bigImageParams = (RelativeLayout.LayoutParams) bigImage
                        .getLayoutParams();
                // The full-width image becomes a bigImageSize square, half of the usable content
                // width.
                bigImageParams.height = bigImageParams.width = bigImageSize;

                singleImageRef = new WeakReference<ImageView>((ImageView) view.findViewById(R.id.trends_image));
                singleImage = singleImageRef.get();
                RelativeLayout.LayoutParams singleImageParams = (RelativeLayout.LayoutParams) singleImage
                        .getLayoutParams();
                // The right-side image uses the same small square size as the first column, so all
                // three grid columns show equal images.
                singleImageParams.height = singleImageParams.width = smallImageSize;
            } else if (viewType == kindBottom) { // 卡片的下半部分
                praiseText = (TextView) view.findViewById(R.id.praise_text);
                discussText = (TextView) view.findViewById(R.id.discuss_text);
                favoriteText = (TextView) view.findViewById(R.id.favorite_text);
                deleteText = (TextView) view.findViewById(R.id.delete_text);
                bottomLayout = view.findViewById(R.id.cl_bottom);

                ViewUtils.setSecondaryTypeface(praiseText, discussText,
                        favoriteText, deleteText);
            } else if (viewType == kindMore) { // 正在加载更多
                moreView = view.findViewById(R.id.item_bottommore);
                loadMoreText = (TextView) view.findViewById(R.id.textview_more);
                loadMoreIcon = (ImageView) view.findViewById(R.id.itemmore_loading);

                // Only the load-more text uses App.fallbackTypeface; the other kinds use the
                // secondary typeface helper.
                loadMoreText.setTypeface(App.fallbackTypeface);
            }
        }
    }

    /**
     * Question shown in the header row. While it is null the header binds nothing, and the
     * answer-opening handlers read its title, so it must be set before answer rows are tapped.
     */
    private AnaswerData.DataEntity answerData;

    /**
     * Row kinds returned by getItemViewType. kindHeader is -1, the same value getItemViewType
     * falls back to for an unknown data kind.
     */
    private static final int kindHeader = -1;//头部布局
    private static final int kindEmpty = 0; // 无数据的显示
    private static final int kindCenter = 1; // 居中回答
    private static final int kindImage = 2; // 图片卡片
    private static final int kindBottom = 3; // 回答底部

    private static final int kindMore = 5; // 加载更多

    /**
     * Number of grid spans a full row covers. It starts at the screen width in pixels, and the
     * constructor replaces it with the sum of the three reduced column widths; being static, the
     * latest adapter's value holds for all.
     */
    public static int fullSpan = App.screenWidth;
    /**
     * Span widths of the three image columns, in the same units as fullSpan; an image cell's
     * column is its image index modulo 3.
     */
    private int firstColumnWidth;
    private int secondColumnWidth;
    private int thirdColumnWidth;

    static int bigImageSize; // 大图支持选择的方形大小
    static int smallImageSize; // 九宫格图  选择的小方形大小
    private static int singleImageMaxHeight; // 单一图片最多显示的高度
    private static int imageMarginRight;
    private static int imageMarginBottom;
    static int singleImageHeight;
    private static int singleImageMarginRight;
    private static int singleImageMaxWidth;
    Context context;

    /**
     * View ids for up to nine question images, so RelativeLayout rules can place each image below
     * or to the right of an earlier one; their count caps the question grid at nine.
     */
    private static int[] imageIds = {
            R.id.trends_id0, R.id.trends_id1, R.id.trends_id2,
            R.id.trends_id3, R.id.trends_id4, R.id.trends_id5,
            R.id.trends_id6, R.id.trends_id7, R.id.trends_id8};
    private static int multiImageSize; // 多张图片的尺寸


    /**
     * Computes all image and column sizes from App.screenWidth and dimension resources. The
     * results are stored in static fields, so every adapter and holder shares the values from the
     * most recent construction.
     */
    public AnswerDetailAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        singleImageMarginRight = context.getResources().getDimensionPixelSize(R.dimen.trends_image_single_margin_right);
        singleImageHeight = context.getResources().getDimensionPixelSize(R.dimen.trends_image_sigle_height);
        singleImageMaxHeight = context.getResources().getDimensionPixelSize(R.dimen.trends_image_sigle_height);

        int contentLeftMargin = context.getResources().getDimensionPixelSize(R.dimen.trends_image_content_left_margin);
        int contentRightMargin = context.getResources().getDimensionPixelSize(R.dimen.trends_image_content_right_margin);
        // Half of the width left after both content margins; e.g. 1080 px with margins of 40 each
        // gives (1080 - 80) >> 1 = 500.
        bigImageSize = (App.screenWidth - contentLeftMargin - contentRightMargin) >> 1;

        // left + right + content + edgeRight = screenWidth
        int left = context.getResources().getDimensionPixelSize(R.dimen.margin_left);
        int right = context.getResources().getDimensionPixelSize(R.dimen.margin_right);
        int edgeRight = context.getResources().getDimensionPixelSize(R.dimen.margin_edge_right);
        // Divides the width between the left and edge margins by three, subtracts the right gap
        // and floors to whole pixels; e.g. screenWidth 1080, left 30, edgeRight 30, right 10 gives
        // (1080 - 60) / 3 - 10 = 330.
        int columnSize = (int) Math.floor((App.screenWidth - left - edgeRight) / 3f - right);
        smallImageSize = columnSize;
        // Each column width counts its image plus the margins beside it, so the three widths sum
        // to about the screen width; with the numbers above they are 370, 340 and 370, which sum
        // to 1080.
        firstColumnWidth = left + columnSize + right;
        secondColumnWidth = right + columnSize;
        thirdColumnWidth = edgeRight + columnSize + right;
        // offset is how far the floored widths miss the screen width. When the sum is too large,
        // the third column is narrowed by that excess so a row still fits.
        float offset = firstColumnWidth + secondColumnWidth + thirdColumnWidth - App.screenWidth;
        if (offset > 0)
            thirdColumnWidth = (int) (edgeRight + -offset + columnSize + right);
        else if (offset < 0)
            thirdColumnWidth = (int) (edgeRight + offset + columnSize + right);

        // 获取第一、二、三列宽度的最大公约数
        try {
            // When the helper returns a divisor c above 1, all three widths are divided by it,
            // which keeps their ratio while making span counts small. E.g. with c = 10,
            // 370/340/370 become 37/34/37 and fullSpan becomes 108. If c is 1 or the helper
            // throws, the pixel widths and the earlier fullSpan stay.
            int c = AppUtil.gcdRecursive(2, firstColumnWidth, secondColumnWidth, firstColumnWidth, secondColumnWidth, thirdColumnWidth);
            if (c > 1) {
                firstColumnWidth = firstColumnWidth / c;
                secondColumnWidth = secondColumnWidth / c;
                thirdColumnWidth = thirdColumnWidth / c;
                fullSpan = firstColumnWidth + secondColumnWidth + thirdColumnWidth;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The 3dp right and bottom margins separate the question's images from each other.
        imageMarginBottom = AppUtil.dipToPx(context, 3);
        imageMarginRight = AppUtil.dipToPx(context, 3);
        // A single question image is drawn at half of singleImageMaxWidth, and grid images are a
        // third of the screen width less 10dp, minus the 3dp right margin.
        singleImageMaxWidth = App.screenWidth - AppUtil.dipToPx(context, 10);
        multiImageSize = (App.screenWidth - AppUtil.dipToPx(context, 10)) / 3 - imageMarginRight;
    }

    /**
     * 添加问题图片，单张图片时限制图片的宽度和最大高度
     */
    private void addImages(AnswerViewHolder holder, final List<String> images) {
        int width;
        int size;
        // Does nothing for a null list. One image is drawn alone with a scaled, clamped height;
        // two or more become squares, in a 2x2 grid for exactly four and three per row otherwise.
        if (null != images) {
            RelativeLayout.LayoutParams lp;
            if (images.size() == 1) {
                int height;
                // The width is fixed first because the height is derived from it.
                lp = new RelativeLayout.LayoutParams(singleImageMaxWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
                ImageView sigleImageView = (ImageView) View.inflate(context, R.layout.trends_list_image_item, null);
                height = AppUtil.getHeightByRatio(images.get(0), (float) lp.width);
                // The height comes from AppUtil.getHeightByRatio for that width. A negative
                // result, or one at or above singleImageMaxHeight, is replaced by the maximum.
                if (height < singleImageMaxHeight && height >= 0) {
                    lp.height = height;
                } else {
                    lp.height = singleImageMaxHeight;
                }
                // Tapping opens the photo preview at index 0. images is cast to ArrayList for the
                // call, so the list passed in must be one.
                sigleImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((AnswerActivity) context).previewPhotos(0, 0, (ArrayList) images);
                    }
                });
                // The margins are set on the same params object the view gets on the next line.
                lp.setMargins(0, 0, imageMarginRight, imageMarginBottom);
                sigleImageView.setLayoutParams(lp);
                holder.imageListLayout.addView(sigleImageView);
                ImageLoader2.displayImage(sigleImageView, images.get(0));
            } else {
                for (int i = 0; i < images.size(); i++) {

                    // Returning here ends the whole method at the tenth image, leaving at most
                    // nine views, one for each entry of imageIds.
                    if (i == 9) {
                        return;
                    }
                    // Every grid image is the same multiImageSize square, whatever the image
                    // count.
                    size = multiImageSize;
                    lp = new RelativeLayout.LayoutParams(size, size);
                    ImageView imageView = (ImageView) View.inflate(context, R.layout.trends_list_image_item, null);
                    // A final copy of i, so each listener opens the preview at its own image.
                    final int position = i;
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((AnswerActivity) context).previewPhotos(0, position, (ArrayList) images);
                        }
                    });
                    imageView.setLayoutParams(lp);
                    // The id is set before adding, so later images can name this one in BELOW and
                    // RIGHT_OF rules.
                    imageView.setId(imageIds[i]);
                    lp.setMargins(0, 0, imageMarginRight, imageMarginBottom);
                    // Four images form a 2x2 grid: 1 sits right of 0, 2 below 0, and 3 below 1 and
                    // right of 2. Image 0 needs no rule because it is the layout's top-left.
                    if (images.size() == 4) {
                        width = 2;
                        switch (i % width) {
                            case 0:
                                if (i == 2) {
                                    lp.addRule(RelativeLayout.BELOW, imageIds[0]);
                                }
                                break;
                            case 1:
                                if (i == 1) {
                                    lp.addRule(RelativeLayout.RIGHT_OF, imageIds[i - 1]);
                                } else if (i == 3) {
                                    lp.addRule(RelativeLayout.BELOW, imageIds[i - 2]);
                                    lp.addRule(RelativeLayout.RIGHT_OF, imageIds[i - 1]);
                                }
                                break;
                            default:
                                break;
                        }

                    } else {
                        // Other counts go three per row. The first image of a row (3 or 6) goes
                        // below the first of the row above; the others align their top with the
                        // previous image and sit to its right. E.g. with five images, 3 goes below
                        // 0 and 4 right of 3.
                        width = 3;
                        switch (i % width) {
                            case 0:
                                if (i == 3) {
                                    lp.addRule(RelativeLayout.BELOW, imageIds[0]);
                                } else if (i == 6) {
                                    lp.addRule(RelativeLayout.BELOW, imageIds[3]);
                                }
                                break;
                            case 1:
                            case 2:
                                lp.addRule(RelativeLayout.ALIGN_TOP, imageIds[i - 1]);
                                lp.addRule(RelativeLayout.RIGHT_OF, imageIds[i - 1]);
                                break;
                            default:
                                break;
                        }

                    }
                    // Each view is added before its image loads, so the layout rules apply as soon
                    // as the bitmap arrives.
                    holder.imageListLayout.addView(imageView);
                    ImageLoader2.displayImage(imageView, images.get(i));
                }
            }
        }

    }

    /**
     * 更新加载更多显示状态
     */
    private void updateLoadMore(View bottomMoreView, TextView moreText, boolean attached, int viewType) {
        // Only load-more rows are updated. While attached, the text follows loadState from the
        // base adapter, and the loading view shows and animates only during STATE_LOADING; the
        // normal and no-more states hide it with different prompts. A detached row hides both
        // views and stops the animation.
        if (viewType == kindMore) {
            if (attached) {
                moreText.setVisibility(View.VISIBLE);
                if (loadState == STATE_NORMAL) { // 上拉加载更多
                    bottomMoreView.setVisibility(View.GONE);
                    moreText.setText(R.string.pull_down_load_more);
                    stopLoadAnimation(bottomMoreView);
                } else if (loadState == STATE_LOADING) { // 正在加载
                    bottomMoreView.setVisibility(View.VISIBLE);
                    moreText.setText(R.string.pull_down_loading);
                    startLoadAnimation(context, bottomMoreView);
                } else if (loadState == STATE_NO_MORE) {
                    bottomMoreView.setVisibility(View.GONE);
                    moreText.setText(R.string.load_all);
                    stopLoadAnimation(bottomMoreView);
                }
            } else {
                moreText.setVisibility(View.GONE);
                bottomMoreView.setVisibility(View.GONE);
                stopLoadAnimation(bottomMoreView);
            }
        }
    }

    /**
     * 对于赞
     */
    private void togglePraise(AnswerViewHolder holder, final TrendData trend) {
        // Acts only when the praise counter is on screen. It sends a praise when is_praised is "0"
        // and a cancel otherwise. onFinish changes the count and flag at once and keeps a copy of
        // the old state in laud; onError restores that copy only if onFinish has already run.
        if (holder.praiseText.isShown()) {
            if ("0".equals(trend.getIs_praised())) {
                DeyiUtils.favourite(context, trend.getId(), "praise", new DeyiUtils.ResultCallback<Boolean>() {
                    // Snapshot of the trend before the local change; while it is null there is
                    // nothing to roll back.
                    TrendData laud = null;

                    @Override
                    public Object convert(Boolean result) {
                        // A true result yields the same trend object; false yields null, which
                        // onData skips.
                        return result ? trend : null;
                    }

                    @Override
                    public void onData(Object target) {
                        if (target != null) {
                            // The result is read as a list whose first element is the updated
                            // trend. That trend is merged into the activity's list, which is the
                            // source for addItems.
                            TrendData praisedTrend = ((ArrayList<TrendData>) target).get(0);
                            DeyiUtils.mergeTrend(true, ((AnswerActivity) context).getTrendDatas(), praisedTrend);
                            // Replaces the entry in place: adding at index pushes the old entry to
                            // index + 1, and that entry is then removed. The adapter position is
                            // index + 1 because row 0 is the header. If equals finds no match, the
                            // whole list is rebuilt from the activity's data.
                            int index = items.indexOf(praisedTrend);
                            if (index >= 0) {
                                items.add(index, praisedTrend);
                                items.remove(index + 1);
                                notifyItemChanged(index + 1);
                            } else {
                                items.clear();
                                addItems(((AnswerActivity) context).getTrendDatas());
                            }
                        }
                    }

                    @Override
                    public void onError(HttpException entry, String errorMsg) {
                        if (laud != null) {
                            // Finds the changed trend and swaps in the snapshot with the same
                            // add-then-remove step, putting the old count and flag back in the
                            // list.
                            int index = items.indexOf(trend);
                            if (index >= 0) {
                                items.add(index, laud);
                                items.remove(index + 1);
                                notifyItemChanged(index + 1);
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Shows the new count before the request result is known. The snapshot has
                        // to be taken before the two setters below, or a failure would restore the
                        // changed values.
                        DeyiUtils.setTextWithPulse(holder.praiseText,
                                String.valueOf(trend.getPraises_num() + 1));
                        laud = new TrendData(trend);
                        trend.setIs_praised("1");
                        trend.setPraise_num(trend.getPraise_num() + 1);
                    }
                });
            } else {
                // A cancel names the praise by getPraised_id instead of the trend id.
                DeyiUtils.cancelFavourite(context, trend.getPraised_id(), "praise", new DeyiUtils.ResultCallback<Boolean>() {
                    TrendData laud = null;

                    @Override
                    public Object convert(Boolean result) {
                        return result ? trend : null;
                    }

                    @Override
                    public void onData(Object target) {
                        // Same merge and in-place replacement as the praise branch.
                        if (target != null) {
                            TrendData praisedTrend = ((ArrayList<TrendData>) target).get(0);
                            DeyiUtils.mergeTrend(true, ((AnswerActivity) context).getTrendDatas(), praisedTrend);
                            int index = items.indexOf(praisedTrend);
                            if (index >= 0) {
                                items.add(index, praisedTrend);
                                items.remove(index + 1);
                                notifyItemChanged(index + 1);
                            } else {
                                items.clear();
                                addItems(((AnswerActivity) context).getTrendDatas());
                            }
                        }
                    }

                    @Override
                    public void onError(HttpException entry, String errorMsg) {
                        if (laud != null) {
                            int index = items.indexOf(trend);
                            if (index >= 0) {
                                items.add(index, laud);
                                items.remove(index + 1);
                                notifyItemChanged(index + 1);
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        laud = new TrendData(trend);
                        // The decremented count never goes below 0, so cancelling at 0 still shows
                        // 0.
                        int num = trend.getPraises_num() - 1;
                        if (num < 0)
                            num = 0;
                        DeyiUtils.setTextWithPulse(holder.praiseText, String.valueOf(num));
                        trend.setIs_praised("0");
                        trend.setPraise_num(num);
                    }
                });
            }
        }
    }

    /**
     * 表示是否有收藏的操作
     */
    private void toggleFavorite(AnswerViewHolder holder, final TrendData trend) {
        // Same immediate-update-then-rollback flow as togglePraise, with type "collect", the
        // is_fav flag and fav_num. Both directions name the item by trend.id.
        if (holder.favoriteText.isShown()) {
            if ("0".equals(trend.is_fav)) {
                DeyiUtils.favourite(context, trend.id, "collect", new DeyiUtils.ResultCallback<Boolean>() {
                    // Copy of the trend before the local favourite change; it stays null until
                    // onFinish runs.
                    TrendData favTrend = null;

                    @Override
                    public Object convert(Boolean result) {
                        return result ? trend : null;
                    }

                    @Override
                    public void onData(Object target) {
                        if (target != null) {
                            TrendData favouriteTrend = ((ArrayList<TrendData>) target).get(0);
                            DeyiUtils.mergeTrend(true, ((AnswerActivity) context).getTrendDatas(), favouriteTrend);
                            int index = items.indexOf(favouriteTrend);
                            if (index >= 0) {
                                items.add(index, favouriteTrend);
                                items.remove(index + 1);
                                notifyItemChanged(index + 1);
                            } else {
                                items.clear();
                                addItems(((AnswerActivity) context).getTrendDatas());
                            }
                        }
                    }

                    @Override
                    public void onError(HttpException entry, String errorMsg) {
                        if (favTrend != null) {
                            int index = items.indexOf(trend);
                            if (index >= 0) {
                                items.add(index, favTrend);
                                items.remove(index + 1);
                                notifyItemChanged(index + 1);
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Shows fav_num + 1 right away; favTrend is copied before the flag and
                        // count change, so onError can restore them.
                        DeyiUtils.setTextWithPulse(holder.favoriteText, String.valueOf(trend.fav_num + 1));
                        favTrend = new TrendData(trend);
                        trend.is_fav = "1";
                        trend.fav_num = trend.fav_num + 1;
                    }
                });
            } else {
                DeyiUtils.cancelFavourite(context, trend.id, "collect", new DeyiUtils.ResultCallback<Boolean>() {
                    TrendData favTrend = null;

                    @Override
                    public Object convert(Boolean result) {
                        return result ? trend : null;
                    }

                    @Override
                    public void onData(Object target) {
                        if (target != null) {
                            TrendData favouriteTrend = ((ArrayList<TrendData>) target).get(0);
                            DeyiUtils.mergeTrend(true, ((AnswerActivity) context).getTrendDatas(), favouriteTrend);
                            int index = items.indexOf(favouriteTrend);
                            if (index >= 0) {
                                items.add(index, favouriteTrend);
                                items.remove(index + 1);
                                notifyItemChanged(index + 1);
                            } else {
                                items.clear();
                                addItems(((AnswerActivity) context).getTrendDatas());
                            }
                        }
                    }

                    @Override
                    public void onError(HttpException entry, String errorMsg) {
                        if (favTrend != null) {
                            int index = items.indexOf(trend);
                            if (index >= 0) {
                                items.add(index, favTrend);
                                items.remove(index + 1);
                                notifyItemChanged(index + 1);
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        favTrend = new TrendData(trend);
                        // The favourite count never goes below 0 after a cancel.
                        int num = trend.fav_num - 1;
                        if (num < 0)
                            num = 0;
                        DeyiUtils.setTextWithPulse(holder.favoriteText, String.valueOf(num));
                        trend.is_fav = "0";
                        trend.fav_num = num;
                    }
                });
            }
        }
    }

    /**
     * Binds one image cell of an answer from items.get(position - 1). A trend reporting one
     * downloaded image shows only the full-width bigImage. Otherwise the image index modulo 3
     * picks firstImage for the first column and singleImage for the other two, which matches the
     * span widths the lookup gives those cells.
     */
    private void bindImageItem(AnswerViewHolder holder, final int position) {
        final TrendData data = items.get(position - 1);
        ImageView iv;
        final ImageView iv1;
        if (data.getHasDownloadDataSize() == 1) {
            holder.firstImage.setVisibility(View.GONE);
            holder.bigImage.setVisibility(View.VISIBLE);
            holder.singleImage.setVisibility(View.GONE);
            iv1 = holder.bigImage;
            iv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAnswerAt(position, v);
                }
            });
            // CENTER is used while loading, on failure and on cancel, so anything shown instead of
            // the bitmap is drawn unscaled. CENTER_CROP is set only once a bitmap arrives.
            ImageLoader2.displayImage(iv1, data.getItemImage(), new ImageLoadingListener() {

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    holder.bigImage.setScaleType(ImageView.ScaleType.CENTER);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    holder.bigImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    holder.bigImage.setScaleType(ImageView.ScaleType.CENTER);
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    holder.bigImage.setScaleType(ImageView.ScaleType.CENTER);
                }
            }, false);
        } else {
            holder.bigImage.setVisibility(View.GONE);
            // Indexes 0, 3, 6 and so on fall in the first column; e.g. index 4 gives 1 and uses
            // singleImage.
            switch (data.getImageIndex() % 3) {
                case 0:
                    holder.singleImage.setVisibility(View.GONE);
                    holder.firstImage.setVisibility(View.VISIBLE);
                    iv = holder.firstImage;
                    break;
                case 1:
                case 2:
                    holder.singleImage.setVisibility(View.VISIBLE);
                    holder.firstImage.setVisibility(View.GONE);
                    iv = holder.singleImage;
                    break;
                default:
                    iv = null;
                    break;
            }
            // The image index goes to the preview, so it opens at this picture within the answer.
            final int p = data.getImageIndex();
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImageAt(position, p, v);
                }
            });
            // iv1 is a final alias of the chosen view, so the loading listener can change its
            // scale type.
            iv1 = iv;
            ImageLoader2.displayImage(iv, data.getItemImage(), new ImageLoadingListener() {

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    iv1.setScaleType(ImageView.ScaleType.CENTER);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    iv1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    iv1.setScaleType(ImageView.ScaleType.CENTER);
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    iv1.setScaleType(ImageView.ScaleType.CENTER);
                }
            }, false);
        }

    }

    private void confirmDelete(final String trendId, final int position) {
        // Deletion goes through DeleteConfirmListener, which gets this adapter, the trend id and
        // the adapter position of the tapped footer.
        new ConfirmDialog(context, R.style.Dialog, new DeleteConfirmListener(this, trendId, position),
                R.string.delete_sure).show();
    }

    /**
     * 点开原图
     */
    private void openAnswerAt(int position, View view) {
        ((AnswerActivity) context).previewPhotos(position - 1, 0, null);
    }

    /**
     * 点开原图
     *
     * @param position
     * @param arrayPosition
     */
    private void openImageAt(int position, int arrayPosition, View view) {
        ((AnswerActivity) context).previewPhotos(position - 1, arrayPosition, null);
    }

    /**
     * Highlights the hot tab and sets the activity's order to "byhot". The header reads
     * getOrderType on every bind, so the activity's value decides which tab stays selected after a
     * rebind.
     */
    private void selectHotOrder(AnswerViewHolder holder, View v){
        holder.hotOrderText.setSelected(true);
        holder.timeOrderText.setSelected(false);
        ((AnswerActivity) context).setOrderType("byhot");

    }

    /**
     * Same as selectHotOrder, for "bytime".
     */
    private void selectTimeOrder(AnswerViewHolder holder, View v){
        holder.hotOrderText.setSelected(false);
        holder.timeOrderText.setSelected(true);
        ((AnswerActivity) context).setOrderType("bytime");
    }

    /**
     * A normal or a third-party login allows the toggle. Otherwise the login screen slides in and
     * no favourite request is sent.
     */
    private void onFavoriteClick(AnswerViewHolder holder, TrendData data, View v){
        if (App.userManager.isLoggedIn() || App.userManager.isThirdLogin()) {
            toggleFavorite(holder, data);
        } else {
            Intent in = new Intent(context, LoginActivity.class);
            context.startActivity(in);
            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right,
                    R.anim.no_ani);
        }
    }

    /**
     * Same login gate as onFavoriteClick, applied to praise.
     */
    private void onPraiseClick(AnswerViewHolder holder, TrendData data ,View v){
        if (App.userManager.isLoggedIn() || App.userManager.isThirdLogin()) {
            togglePraise(holder, data);
        } else {
            Intent in = new Intent(context, LoginActivity.class);
            context.startActivity(in);
            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right,
                    R.anim.no_ani);
        }
    }
    /*
    召唤答人设置点击事件
     */
    private void onInviteClick(View v){
        // When logged in, is_invite == 1 only creates a MessageToast; any other value asks the
        // activity to summon answerers with the question id and tags. Without a login, the login
        // screen opens with request code -1, and Android returns no result for a negative code.
        if (App.userManager.isThirdLogin() || App.userManager.isLoggedIn()) {
            if(answerData.is_invite == 1){
                new MessageToast(context, "您已召唤成功", Toast.LENGTH_SHORT);
            }else{
                ((AnswerActivity) context).callAnswer(answerData.id, answerData.tags_text, 0);
            }
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            ((Activity) context).startActivityForResult(intent, -1);
            ((Activity) context).overridePendingTransition(
                    R.anim.slide_in_from_right, R.anim.no_ani);
        }
    }

    private void onFocusClick(AnswerViewHolder holder, View view){//点击关注问题按钮
        // The button is unclickable only while the activity call runs. The second argument is 0
        // when is_focus is 0 and 1 for any other value, so the activity learns the current follow
        // state.
        holder.concernButton.setClickable(false);
        if(answerData.is_focus == 0){
            ((AnswerActivity) context).addAndCancelFocus(answerData.id, 0);
        }else{
            ((AnswerActivity) context).addAndCancelFocus(answerData.id, 1);
        }
        holder.concernButton.setClickable(true);
    }

    private void onLoginClick(View view){//跳转到登录界面
        // Request code -1 is negative, so no result comes back to onActivityResult.
        Intent intent = new Intent(context, LoginActivity.class);
        ((Activity) context).startActivityForResult(intent, -1);
        ((Activity) context).overridePendingTransition(
                R.anim.slide_in_from_right, R.anim.no_ani);
    }

    private void openUserTrends(TrendData trend, View view){//跳转到用户动态
        Intent intent = new Intent(context, MyTrendsActivity.class);
        // MyTrendsActivity gets the author's uid and union_id under the keys "uid" and "unionid".
        intent.putExtra("uid", trend.uid);
        intent.putExtra("unionid", trend.union_id);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right,
                R.anim.no_ani);

    }

    private void openAnswerHome(TrendData trend, View view){
        // Skipped when an AnswerHomeActivity is already in ActivityStack, so these taps open at
        // most one. answerData must be non-null, because its title is put into the extras.
        if(!ActivityStack.getInstance().containsActivity(AnswerHomeActivity.class)) {
            Intent intent = new Intent(context, AnswerHomeActivity.class);
            intent.putExtra("answerId", trend.id);
            intent.putExtra("title", answerData.title);
            intent.putExtra("name", trend.username);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right,
                    R.anim.no_ani);
        }
    }

    private void openAnswerHomeFromTitle(TrendData trend, View view){
        // Same launch as openAnswerHome, used for taps on the answer text.
        if(!ActivityStack.getInstance().containsActivity(AnswerHomeActivity.class)) {
            Intent intent = new Intent(context, AnswerHomeActivity.class);
            intent.putExtra("answerId", trend.id);
            intent.putExtra("title", answerData.title);
            intent.putExtra("name", trend.username);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right,
                    R.anim.no_ani);
        }
    }

    private void onDeleteClick(TrendData trend, int position,View view){
        // position is the adapter position captured when the footer was bound, not a list index.
        confirmDelete(trend.getId(), position);
    }

    @Override
    public void onBindViewHolder(AnswerViewHolder holder, int position) {
        // Each branch uses only the holder fields its kind looked up. Rows after the header read
        // items.get(position - 1) because row 0 is the header.
        int kind = getItemViewType(position);
        if (kind == kindHeader) { //设置头部布局
            // With no question data yet, the header views keep whatever they showed before.
            if (null != answerData) {
                ImageLoader2.displayImage(holder.avatarView,answerData.avatar_url);
                holder.titleText.setText(answerData.title);
                holder.summaryText.setText(answerData.content);
                holder.dateText.setText(answerData.create_time);
                holder.usernameText.setText(answerData.username);

                //设置问题详情的图片的地址
                List<String> images = answerData.images;
                // Clears images from an earlier bind; the holder may be recycled, and addImages
                // only appends.
                holder.imageListLayout.removeAllViews();
                addImages(holder, images);

                // items.size() counts every row of every answer, so any answer at all shows the
                // count and the order tabs.
                if(items.size() == 0){//没有回答时，隐藏回答数，热度/时间布局
                    holder.answerNumText.setVisibility(View.GONE);
                    holder.hotOrderText.setVisibility(View.GONE);
                    holder.timeOrderText.setVisibility(View.GONE);
                }else{//有人回答的情况
                    holder.answerNumText.setVisibility(View.VISIBLE);
                    holder.hotOrderText.setVisibility(View.VISIBLE);
                    holder.timeOrderText.setVisibility(View.VISIBLE);

                    //回答默认是通过热度查找的
                    String type = ((AnswerActivity) context).getOrderType();
                    // Any value other than "bytime", null included, selects the hot tab.
                    if("bytime".equals(type)){
                        holder.hotOrderText.setSelected(false);
                        holder.timeOrderText.setSelected(true);
                    }else{
                        holder.hotOrderText.setSelected(true);
                        holder.timeOrderText.setSelected(false);
                    }

                    holder.hotOrderText.setOnClickListener(new View.OnClickListener() { //点击热度按钮
                        @Override
                        public void onClick(View view) {
                            selectHotOrder(holder, view);
                        }
                    });

                    holder.timeOrderText.setOnClickListener(new View.OnClickListener() { // 点击时间按钮
                        @Override
                        public void onClick(View view) {
                            selectTimeOrder(holder, view);
                        }
                    });

                }

                //判断此问题是否有人回答
                String answer = answerData.answer_num;
                // answer_num "0" puts the button in summon mode, with the trumpet icon and the
                // invite count. Any other value, null included, takes the follow branch.
                if("0".equals( answer)){//没人回答的情况，设置召唤答人点击事件
                    holder.concernText.setText( context.getString(R.string.discuss_content1, answerData.invite_num));
                    holder.concernButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_trumpet, 0, 0, 0);
                    holder.concernButton.setText("召唤答人");
                    //点击召唤答人按钮
                    holder.concernButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onInviteClick( view);
                        }
                    });

                }else{//已有人回答的情况
                    holder.concernButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.answerNumText.setText( context.getString(R.string.answer_number, answer));
                    String focus = answerData.focus_num;//几人关注
                    // focus_num must be a numeric string here; Integer.parseInt throws on null or
                    // non-digits.
                    if(Integer.parseInt(focus) > 0){//已有人关注
                        holder.concernText.setText("关注" + focus);
                        holder.concernText.setVisibility(View.VISIBLE);
                    }else{//无人关注
                        holder.concernText.setVisibility(View.GONE);
                    }

                    //判断登录状态:未登录，点击关注问题可以跳转到登录界面
                    if (App.userManager.isThirdLogin() || App.userManager.isLoggedIn()) {
                        if(answerData.is_focus == 0){
                            holder.concernButton.setText("关注问题");
                        }else{
                            holder.concernButton.setText("已关注");
                        }

                        //点击关注问题
                        holder.concernButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onFocusClick(holder, view);
                            }
                        });

                    } else {//未登录,点击关注问题，跳转到登录页面
                        holder.concernButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onLoginClick( view);
                            }
                        });
                    }

                }

            }
        } else if (kind == kindEmpty){//当前没人回答
        } else if (kind == kindCenter) { // 回答的具体内容
            final TrendData trend = items.get(position - 1);
            // is_ask_user "0" hides the badge; any other value, null included, shows it.
            if("0".equals(trend.is_ask_user)){
                holder.askUserIcon.setVisibility(View.GONE);
            }else{
                holder.askUserIcon.setVisibility(View.VISIBLE);
            }
            holder.centerNameText.setText(trend.username);
            holder.centerTimeText.setText(trend.create_time);
            String content = trend.dealContent;
            // The same string shown here is the text the long-press binding below receives.
            holder.centerContentText.setText(content);
            holder.roleText.setText(trend.usergroup);
            DeyiUtils.bindCopyOnLongClick(context, holder.centerContentText, content);

            ImageLoader2.displayAvatar(holder.centerIcon,trend.avatar_url,trend.getRoleid());
            //判断是否显示全文
            holder.centerContentText.post(new Runnable() {
                @Override
                public void run() {
                    if(holder.centerContentText.getLineCount() > 3){
                        holder.centerContentText.setMaxLines(3);
                        if(trend.isShow == 1){
                            holder.expandText.setVisibility(View.VISIBLE);
                        }else{
                            holder.centerContentText.setMaxLines(200);
                            holder.expandText.setVisibility(View.GONE);
                        }
                    }else{
                        holder.expandText.setVisibility(View.GONE);
                    }
                }
            });

            //点击全文
            holder.expandText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isShow to 0 on the trend keeps the answer expanded when this row is
                    // bound again.
                    if(trend.isShow == 1){
                        holder.centerContentText.setMaxLines(200);
                        holder.expandText.setVisibility(View.GONE);
                        trend.isShow = 0;
                    }
                }
            });

            //点击分享
            holder.shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((AnswerActivity)context).showSharePopWindow(trend);
                }
            });

            //点击头像,跳转到该用户的动态
            holder.centerIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUserTrends(trend, view);
                }
            });

            // Taps on the block and on its text both open the answer page through the same
            // single-instance launch.
            holder.centerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAnswerHome(trend, view);
                }
            });

            //点击内容
            holder.centerContentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAnswerHomeFromTitle(trend, view);
                }
            });

        } else if (kind == kindImage) { // 图片
                bindImageItem(holder, position);
        } else if (kind == kindBottom) { // 回答底部的必套
            // The footer belongs to the same answer as the rows just before it; praiseData is that
            // answer's trend.
            final TrendData praiseData = items.get(position - 1);
            // The delete link shows only on the author's own answers. Other rows use INVISIBLE,
            // which keeps its space, and clear the listener so a recycled holder cannot delete an
            // earlier row's answer.
            if (App.userManager.isSameAccount(praiseData.getUid(), praiseData.getRoleid())) {
                holder.deleteText.setVisibility(View.VISIBLE);
                holder.deleteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onDeleteClick( praiseData, position, view);
                    }
                });
            } else {
                holder.deleteText.setVisibility(View.INVISIBLE);
                holder.deleteText.setOnClickListener(null);
            }
            holder.praiseText.setText(String.valueOf(praiseData.praise_num));
            String isPraised = praiseData.is_praised;
            // Any is_praised other than "0" marks the praise button selected; is_fav below follows
            // the same rule.
            if ("0".equals(isPraised)) {
                holder.praiseText.setSelected(false);
            } else {
                holder.praiseText.setSelected(true);
            }

            holder.discussText.setText(String.valueOf(praiseData.comment_num));

            String isFav = praiseData.is_fav;
            if ("0".equals(isFav)) {
                holder.favoriteText.setSelected(false);
            } else {
                holder.favoriteText.setSelected(true);
            }
            holder.favoriteText.setText(String.valueOf(praiseData.fav_num));//收藏数
            //点击收藏
            holder.favoriteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onFavoriteClick(holder, praiseData, view);
                }
            });
            //点击赞
            holder.praiseText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPraiseClick(holder, praiseData, view);
                }
            });

            //点击回答底部，跳转到回答详情
            holder.bottomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same single-instance check and extras as openAnswerHome; answerData must be
                    // set, since its title is read.
                    if(!ActivityStack.getInstance().containsActivity(AnswerHomeActivity.class)) {
                        Intent intent = new Intent(context, AnswerHomeActivity.class);
                        intent.putExtra("answerId", praiseData.id);
                        intent.putExtra("title", answerData.title);
                        intent.putExtra("name", praiseData.username);
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right,
                                R.anim.no_ani);
                    }
                }
            });

        } else if (kind == kindMore) { // 底部提示加载更多
            final TextView loadText = holder.loadMoreText;
            // Attach and detach of the icon drive updateLoadMore, so the footer refreshes each
            // time it scrolls into view. The view passed in is the icon itself, and kind is
            // kindMore in this branch.
            holder.loadMoreIcon.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

                @Override
                public void onViewDetachedFromWindow(View view) {
                    updateLoadMore(view, loadText, false, kind);
                }

                @Override
                public void onViewAttachedToWindow(View view) {
                    updateLoadMore(view, loadText, true, kind);
                }
            });
        }
    }

    @Override
    public AnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A type outside the six kinds leaves the holder null.
        AnswerViewHolder viewHolder = null;

        if (viewType == kindHeader) {
            View view = inflater.inflate(R.layout.item_answer_detail_top, parent, false);
            viewHolder = new AnswerViewHolder(view, viewType);
        } else if (viewType == kindEmpty) {
            View view = inflater.inflate(R.layout.answer_no_data, parent, false);
            viewHolder = new AnswerViewHolder(view, viewType);
        } else if (viewType == kindCenter) {
            View view = inflater.inflate(R.layout.item_answer_detail_center, parent, false);
            viewHolder = new AnswerViewHolder(view, viewType);
        } else if (viewType == kindImage) {
            View view = inflater.inflate(R.layout.trends_list_image_normal, parent, false);
            viewHolder = new AnswerViewHolder(view, viewType);
        } else if (viewType == kindBottom){
            View view = inflater.inflate(R.layout.item_answer_detail_bottom, parent, false);
            viewHolder = new AnswerViewHolder(view, viewType);
        } else if (viewType == kindMore) {
            View view = inflater.inflate(R.layout.item_bottom_more, parent, false);
            viewHolder = new AnswerViewHolder(view, viewType);
        }
        return viewHolder;
    }

    /**
     * 设置问题详情
     * @param answerData
     */
    public void setAnswerData(@Nullable AnaswerData.DataEntity answerData) {
        // No notify call is made, so the header shows the new question on its next bind.
        this.answerData = answerData;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView rv) {
        // The RecyclerView must use a GridLayoutManager, as the cast requires. Every row except
        // image cells takes fullSpan; an image cell takes its column's width, so three cells of 37
        // + 34 + 37 fill a 108-span row.
        GridLayoutManager layoutManager = (GridLayoutManager) rv.getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = getItemViewType(position);
                int span = -1;
                if (type == kindHeader) {
                    span = fullSpan;
                } else if (type == kindEmpty) {
                    span = fullSpan;
                } else if (type == kindCenter) {
                    span = fullSpan;
                } else if (type == kindBottom) { // 回答卡片的下半部分
                    span = fullSpan;
                } else if (type == kindImage) { // 图片卡片
                    // Image rows never sit at position 0, so position - 1 is always a list index
                    // here.
                    TrendData d = items.get(position - 1);
                    if (d.getHasDownloadDataSize() == 1) { // 大图
                        span = fullSpan;
                    } else { // 多张图
                        switch (d.getImageIndex() % 3) {
                            case 0:
                                span = firstColumnWidth;
                                break;
                            case 1:
                                span = secondColumnWidth;
                                break;
                            case 2:
                                span = thirdColumnWidth;
                                break;
                            default:
                                break;
                        }
                    }
                }else if (type == kindMore){
                    span = fullSpan;
                }
                return span;
            }
        });
    }

    public int getDataCount() {
        // Counts list entries of every row kind, not answers and not adapter rows.
        return items.size();
    }

    public boolean isNotLoadingMore() {
        // loadState comes from BaseRecyclerAdapter; only STATE_LOADING counts as loading.
        return loadState != STATE_LOADING;
    }

    public boolean isLoadingMore() {
        return loadState == STATE_LOADING;
    }


    /**
     * Two extra rows: the header at 0 and, at the end, the load-more footer, or the empty-state
     * row when items is empty.
     */
    @Override
    public int getItemCount() {
        // 头部与加载更多项
        return items.size() + 2;
    }


    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header. With items, the last position is the footer and the
        // rest map data kinds 0, 1 and 2 to text, image and footer rows. With no items, only
        // position 1 follows the header, and it is the empty row.
        if (position == 0) { //头部
            return kindHeader;
       } else if (items.size() > 0) {// 有数据
            if (position == getItemCount() - 1) { // 加载更多
                return kindMore;
            } else {
                int kind = items.get(position - 1).getDataKind();
                if (kind == 0) { // 居中的回答信息部分
                    return kindCenter;
                } else if (kind == 1) { // image型卡片
                    return kindImage;
                } else if (kind == 2) {//回答底部必套
                    return kindBottom;
                }
            }
        } else {
            return kindEmpty;
        }
        // Reached by an entry whose data kind is not 0, 1 or 2. -1 equals kindHeader, so that row
        // is created and bound as a header.
        return -1;
    }
}
