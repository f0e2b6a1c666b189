/*
 * Drives a RecyclerView for one live case: row 0 shows the case's details and its stage pager, row
 * 1 shows a notice when there are no items, then one row per TrendData item, then one footer row
 * that shows refresh progress. Each item's data kind picks its layout: a text header with floor
 * number and author, a picture, or a bottom bar with praises, comments and delete. User actions go
 * to the hosting CaseLiveDetailActivity, which is cast from the context, or to DeyiUtils network
 * calls whose callbacks write results back into items and rebind rows. As rows bind, the adapter
 * records trend positions and keeps the pager, title and footer views so the activity can scroll,
 * measure and show refresh state through the public methods.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.CaseLiveDetailActivity;
import com.mivara.deyijia.activity.LoginActivity;
import com.mivara.deyijia.activity.MerchantMainDetailActivity;
import com.mivara.deyijia.base.DualDataRecyclerAdapter;
import com.mivara.deyijia.data.CommentData;
import com.mivara.deyijia.data.MerchatDetailData;
import com.mivara.deyijia.data.TrendData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.HackyViewPager;
import com.mivara.deyijia.widget.LinearLayoutManagerEx;
import com.mivara.deyijia.widget.LoadDataView;
import com.mivara.deyijia.widget.OptionDialog;
import com.mivara.deyijia.widget.PagerSlidingTabStripIcon;

import com.lidroid.xutils.exception.HttpException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The context given to the constructor must be a CaseLiveDetailActivity, since many click handlers
 * and the header holder cast it to that type.
 */
public class CaseLiveAdapter2 extends DualDataRecyclerAdapter<CaseLiveAdapter2.CaseLiveViewHolder, TrendData, String> {

    /**
     * View types 0, 1 and 2 are used as bare numbers: 0 is the case header, 1 the empty-list row,
     * and 2 serves both the footer and a trend's text header.
     */
    private static final int IMAGE_VIEW_TYPE = 3;
    private static final int BOTTOM_VIEW_TYPE = 4;

    /**
     * An adapter position minus this count gives the index into items; with two header rows,
     * position 5 maps to items index 3.
     */
    public static int HEADER_COUNT = 2; // 直播头部与无数据提示
    /**
     * There is a single footer row, placed after the last item.
     */
    private int footerCount = 1;

    Context context;
    private LayoutInflater inflater;

    /**
     * Set when row 0 is bound; stays null until then, so scrollToPage does nothing before the
     * header has been shown.
     */
    private HackyViewPager viewPager;
    /**
     * The header's top layout, measured by getTitleBottom.
     */
    private View titleView;

    /**
     * Created on the first long press on a comment and reused after that.
     */
    private OptionDialog actionDialog;

    /**
     * The footer's label and icon are kept together when the footer binds; hasTitle and
     * showRefresh treat a non-null label as proof that both are set.
     */
    private TextView refreshText;
    private ImageView refreshIcon;

    /**
     * Maps a trend index to the adapter position of that trend's text header row, as last bound;
     * slots that have not been bound yet hold -1.
     */
    ArrayList<Integer> positions = new ArrayList<>();

    /**
     * Shared callback for praise, cancel praise and stream refresh; the tag it gets back is the
     * items index passed in the request, and the updated trend is marked expanded and handed to
     * the activity.
     */
    DeyiUtils.TrendActionListener trendCallback = new DeyiUtils.TrendActionListener() {

        @Override
        public void onTrendUpdated(TrendData stream, int tag) {
            stream.setExpand(1);
            ((CaseLiveDetailActivity) context).insertTrend(stream, tag, true);
        }

        @Override
        public void onDone() {

        }

    };

    /**
     * Case details shown in row 0; while null, row 0 binds no data and only registers its pager
     * and title views.
     */
    private MerchatDetailData.CompanyLiveCase liveCase;

    /**
     * Only the inflater and the context are stored here; the pager, title and footer views are
     * filled in later, as their rows bind.
     */
    public CaseLiveAdapter2(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * trendPosition is the adapter position of the bottom row, not an items index. The dialog gets
     * a new CommentMenuHandler on every call, before the showing check. So when the menu is
     * already open, only its listener changes and its options stay as they were.
     */
    private void showCommentMenu(final CaseLiveViewHolder holder, final TrendData trend, final int trendPosition, final int commentIndex, String roleId, String uid, final String commentId, final String content) {
        if (actionDialog == null) {
            actionDialog = new OptionDialog(context);
            actionDialog.setCanceledOnTouchOutside(true);
        }

        actionDialog.setClickListener(new CommentMenuHandler(this, content, commentId, holder, commentIndex, trendPosition, trend));

        if (actionDialog.isShowing()) {
            return;
        }

        // Delete is offered only when both hold: the comment id is shorter than 10 characters and
        // its author matches the current account. Otherwise only copy is offered.
        if (commentId.length() < 10 && App.userManager.isSameAccount(uid, roleId)) {
            actionDialog.setOptions(1, "复制", "删除");
        } else {
            actionDialog.setOptions(0, "复制");
        }
        actionDialog.show();
    }

    private void recordTrendPosition(int trendPosition, int recyclerPosition) {
        // The list is indexed by trend index. An index at or past the end is stored at its own
        // slot, with any slots before it filled with -1, and an existing one is overwritten. With
        // size 3, index 3 is added at slot 3, and index 1 replaces slot 1.
        if (positions.size() <= trendPosition) {
            // Pads up to the target index. With size 1 and index 4, three -1 slots are added and
            // the position lands at slot 4.
            while (positions.size() < trendPosition) {
                positions.add(-1);
            }
            positions.add(recyclerPosition);
        } else {
            positions.set(trendPosition, recyclerPosition);
        }
    }

    /**
     * Has no effect until the footer row has been bound, because only then are the label and icon
     * known.
     */
    public void showRefresh(boolean refresh) {
        if (refreshText != null) {
            if (refresh) {
                refreshIcon.setVisibility(View.VISIBLE);
                // The rotation runs until the next call with false, which clears it and hides the
                // icon.
                Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.updating);
                refreshIcon.startAnimation(rotateAnimation);
                refreshText.setText("正在刷新...");
            } else {
                refreshIcon.clearAnimation();
                refreshIcon.setVisibility(View.GONE);
                refreshText.setText(R.string.pull_down_load_more);
            }

        }
    }

    @Override
    public void addItems(List<TrendData> data) {
        super.addItems(data);
    }

    @Override
    public void appendItems(List<TrendData> trends) {
        super.appendItems(trends);
    }

    /**
     * With 3 items this is 3 + 2 + 1 = 6 rows: header 0, empty notice 1, items at 2 to 4, footer
     * at 5.
     */
    @Override
    public int getItemCount() {
        return items.size() + HEADER_COUNT + footerCount;
    }

    /**
     * The fixed rows are checked before any item is read. So the footer position never indexes
     * items, even though its type equals that of a text item.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        else if (position == 1) {
            return 1;
        }
        else if (position == getItemCount() - footerCount) {
            return 2;
        }
        else {
            // Positions 2 up to count - 2 map to items; the item's data kind chooses the layout.
            TrendData trend = items.get(position - HEADER_COUNT);
            int dataKind = trend.getDataKind();
            if (dataKind == 0) {
                return 2;
            }
            else if (dataKind == 1) {
                return IMAGE_VIEW_TYPE;
            }
            else if (dataKind == 2) {
                return BOTTOM_VIEW_TYPE;
            }
            else {
                // Any other data kind gives -1, for which onCreateViewHolder creates no holder.
                return -1;
            }
        }
    }

    /**
     * Turns off the static flag so that the pager listener does not report this programmatic
     * change to the activity; the listener turns it back on when scrolling settles at idle.
     */
    public void scrollToPage(int page) {
        if (viewPager != null) {
            CaseLiveViewHolder.pageChangeEnabled = false;
            viewPager.setCurrentItem(page);
        }
    }

    /**
     * Returns the bottom edge of the title in global coordinates, or 0 if the header has never
     * been bound.
     */
    public int getTitleBottom() {
        if (titleView != null) {
            Rect rect = new Rect();
            titleView.getGlobalVisibleRect(rect);
            System.out.println("title.bottom=" + rect.bottom);
            return rect.bottom;
        }
        return 0;
    }

    /**
     * Returns -1 both for an index past the end of the list and for a padding slot that has not
     * been bound yet.
     */
    public int getTrendPosition(int trendIndex) {
        if (positions.size() > trendIndex) {
            return positions.get(trendIndex);
        } else {
            return -1;
        }
    }

    /**
     * Counts items, which are layout rows, not distinct trends.
     */
    public int getTrendCount() {
        return items.size();
    }

    /**
     * True once the footer row has been bound at least once.
     */
    public boolean hasTitle() {
        return refreshText != null;
    }

    @Override
    public void onBindViewHolder(final CaseLiveViewHolder holder, int position) {
        // The type is worked out again from the position, so the branches below follow the same
        // header, empty, item and footer layout as getItemViewType.
        int type = getItemViewType(position);
        if (type == 0) {
            // Row 0 fills in the case details only when they have been set; setLiveCase rebinds
            // this row when they arrive.
            if (liveCase != null) {
                // 头图
                if (TextUtils.isEmpty(liveCase.getCover_img())) {
                    holder.headImage.setImageResource(R.drawable.live_case_detail_top_bg);
                    holder.imageLoadingText.setVisibility(View.VISIBLE);
                } else {
                    holder.imageLoadingText.setVisibility(View.GONE);
                    ImageLoader2.displayImage(holder.headImage, liveCase.getCover_img(), App.screenWidth, null);
                }

                // Only the exact string "1" shows the essence badge; any other value hides it,
                // which also resets a recycled header.
                if (liveCase.getIs_digest().equals("1")) {
                    holder.essenceImage.setVisibility(View.VISIBLE);
                } else {
                    holder.essenceImage.setVisibility(View.GONE);
                }

                // 商家标志
                ImageLoader2.displayImage(holder.headCenterImage, liveCase.getLogo());
                // If a merchant detail screen is already on the activity stack, this screen is
                // finished so the user goes back to it, instead of stacking a second copy.
                holder.headCenterImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ActivityStack.getInstance().containsActivity(MerchantMainDetailActivity.class)) {
                            Intent intent = new Intent(context, MerchantMainDetailActivity.class);
                            intent.putExtra("uid", liveCase.getSuid());
                            intent.putExtra("roleid", liveCase.getSroleid());
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                        } else {
                            ((Activity) context).finish();
                        }
                    }
                });

                // 公司名称
                holder.merchantsNameText.setText(liveCase.getCompany_name());

                // 合同编号
                holder.pactNameText.setText(liveCase.getOrder_uniqid());

                // 所在地区
                holder.regionNameText.setText(liveCase.getAddress());

                // 业主
                holder.ownerNameText.setText(liveCase.getUsername());

                // 房屋类型
                holder.houseTypeNameText.setText(liveCase.getHouse_type_text());

                // 面积
                holder.areaNameText.setText(liveCase.getArea_size());

                // 风格
                holder.styleNameText.setText(liveCase.getStyle_text());

                // 价格标题：无服务类型时显示合同价格
                if (TextUtils.isEmpty(liveCase.getService_type())) {
                    holder.constructionTitleText.setText("合同价格：");
                }
                else {
                    holder.constructionTitleText.setText(liveCase.getService_type() + "：");
                }
                holder.constructionNameText.setText(liveCase.getDisplay_price());

                // Stages are set up only once per pager adapter. Role "2" passes 1 and role "3"
                // passes 0, each with the order progress id parsed as an integer; any other role
                // leaves the stages unloaded. A non-numeric progress id would make the parse
                // throw.
                if (!holder.tabAdapter.isLoaded()) {
                    String roleid = liveCase.getSroleid();
                    if (roleid.equals(String.valueOf(2))) {
                        holder.tabAdapter.updateStages(1, Integer.valueOf(liveCase.getOrder_progress_id()));
                    }
                    else if (roleid.equals(String.valueOf(3))) {
                        holder.tabAdapter.updateStages(0, Integer.valueOf(liveCase.getOrder_progress_id()));
                    }
                }
                // The progress id counts from 1 and pager pages from 0, so progress id 3 selects
                // page 2.
                holder.tabViewPager.setCurrentItem(liveCase.getCurrentProgressId() - 1);
            }

            // Stored even when liveCase is null, so scrolling and title measuring work as soon as
            // the header row exists.
            viewPager = holder.tabViewPager;
            titleView = holder.caseLiveTopLayout;
        }
        else if (type == 1) {
            // The notice is hidden as soon as there is at least one item; it is re-checked only
            // when this row is rebound.
            if (items.size() > 0) {
                holder.noDataLayout.setVisibility(View.GONE);
            }
            else {
                holder.noDataLayout.setVisibility(View.VISIBLE);
            }
        }
        else if (type == 2) {
            // Type 2 covers both the footer and trend text headers, so the position decides which
            // one this row is.
            if (position == getItemCount() - footerCount) {
                // The footer's views are kept for showRefresh. The trend part of the shared layout
                // is hidden and the footer part shown, and the trend branch does the reverse,
                // since holders of this type are recycled between the two uses.
                refreshText = holder.floorLabelText;
                refreshIcon = holder.badgeImage;
                holder.outermostLayout.setVisibility(View.GONE);
                holder.caseLiveNoLayout.setVisibility(View.VISIBLE);
            } else {
                holder.caseLiveNoLayout.setVisibility(View.GONE);
                holder.outermostLayout.setVisibility(View.VISIBLE);
                final TrendData trend = items.get(position - HEADER_COUNT);
                // Records where this trend's header sits, so getTrendPosition can find it later.
                recordTrendPosition(trend.getTrendIndex(), position);
                holder.timeText.setText(trend.getCreate_time());
                // Floors count from 1, so trend index 0 shows as floor 1.
                holder.floorText.setText(String.valueOf(trend.getTrendIndex()+1) + "楼");
                holder.nameText.setText(trend.getUsername());

                String avatar_url = trend.getAvatar_url();

                // Same rule as the merchant logo: open the author's merchant page, or finish this
                // screen if one is already on the stack.
                holder.iconImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ActivityStack.getInstance().containsActivity(MerchantMainDetailActivity.class)) {
                            Intent intent = new Intent(context, MerchantMainDetailActivity.class);
                            intent.putExtra("uid", trend.getUid());
                            intent.putExtra("roleid", trend.getRoleid());
                            context.startActivity(intent);
                           ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                        } else {
                            ((Activity) context).finish();
                        }
                    }
                });

                ImageLoader2.displayAvatar(holder.iconImage, avatar_url, trend.getRoleid());

                holder.contentText.setText(trend.getDealContent());
                // Long-pressing the content copies the same text that is shown.
                DeyiUtils.bindCopyOnLongClick(context, holder.contentText, trend.getDealContent());
            }
        }
        else if (type == IMAGE_VIEW_TYPE) {
            // Image rows bind only when the item has an image URL; otherwise the holder keeps
            // whatever size and picture it had.
            TrendData trend = items.get(position - HEADER_COUNT);
            String url = trend.getItemImage();
            if (url != null) {
                // The existing layout params are changed in place: the height comes from AppUtil
                // for this URL and is kept only when not negative, and the width is always the
                // screen width.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.caseImage.getLayoutParams();
                int h = AppUtil.getScreenScaledWidth(url);
                if (h >= 0) {
                    params.height = h;
                }
                params.width = App.screenWidth;
                ImageLoader2.displayImage(holder.caseImage, url, App.screenWidth);

                // Uses this adapter's own OnClickListener class, which opens the photo viewer at
                // the item's image index.
                holder.caseImage.setOnClickListener(new OnClickListener(context, trend));
            }
        }
        else if (type == BOTTOM_VIEW_TYPE) {
            final TrendData trend = items.get(position - HEADER_COUNT);
            // Only the trend's author gets a delete button. For others it is made invisible, so it
            // still takes up space, and its listener is cleared so that a recycled holder cannot
            // delete a previous trend.
            if (App.userManager.isSameAccount(trend.getUid(), trend.getRoleid())) {
                holder.deleteText.setVisibility(View.VISIBLE);
                holder.deleteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CaseLiveDetailActivity) context).confirmDelete(trend.getId(), trend.getTrendIndex(), position);
                    }
                });
            } else {
                holder.deleteText.setVisibility(View.INVISIBLE);
                holder.deleteText.setOnClickListener(null);
            }

            holder.praiseText.setText(String.valueOf(trend.getPraises_num()));

            holder.discussText.setText(String.valueOf(trend.getDiscuss_num()));
            holder.discussText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click counts only while the button is on screen. Users who are logged in
                    // neither normally nor by a third-party login are sent to the login screen
                    // instead.
                    if (holder.discussText.isShown()) {
                        if (!App.userManager.isLoggedIn() && !App.userManager.isThirdLogin()) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                        } else {
                            if (trend.getExpand() == 0) {
                                // The padding given to the reply box is the bottom area's height
                                // minus the spacer when collapsed, or minus the expanded area when
                                // expanded; for example 300 - 20 = 280 when collapsed.
                                int padding = holder.afterImageItem.getHeight() - holder.caseSpace.getHeight();
                                ((CaseLiveDetailActivity) context).showReplyBox(trend.getId(), position - HEADER_COUNT, position, padding);
                            } else {
                                int padding = holder.afterImageItem.getHeight() - holder.expandLayout.getHeight();
                                ((CaseLiveDetailActivity) context).showReplyBox(trend.getId(), position - HEADER_COUNT, position, padding);
                            }
                        }
                    }
                }
            });

            // The string "0" means not praised; any other value shows the praise button as
            // selected.
            if (trend.getIs_praised().equals("0")) {
                holder.praiseText.setSelected(false);
            } else {
                holder.praiseText.setSelected(true);
            }
            holder.praiseText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!App.userManager.isLoggedIn() && !App.userManager.isThirdLogin()) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    } else if (holder.praiseText.isShown()) {
                        // The new count is shown at once, before the request completes: praising
                        // shows count + 1, and cancelling shows count - 1, held at 0 so that 0
                        // never shows -1. The trend's stored count is not changed here;
                        // trendCallback later hands the updated trend to the activity.
                        if (trend.getIs_praised().equals("0")) {
                            DeyiUtils.setTextWithPulse(holder.praiseText, String.valueOf(trend.getPraises_num() + 1));
                            DeyiUtils.praise(context, trend.getId(), position - HEADER_COUNT, trendCallback);
                        } else {
                            int praises = trend.getPraises_num() - 1;
                            if (praises < 0) {
                                praises = 0;
                            }
                            DeyiUtils.setTextWithPulse(holder.praiseText, String.valueOf(praises));

                            // Cancelling needs the id of the earlier praise as well as the trend
                            // id.
                            DeyiUtils.cancelPraise(context, trend.getPraised_id(), trend.getId(), position - HEADER_COUNT, trendCallback);
                        }
                    }
                }
            });

            // Sets the expanded or collapsed state both ways, so a recycled holder does not keep
            // the previous trend's state.
            if (trend.getExpand() == 0) {
                holder.expandLayout.setVisibility(View.GONE);
                holder.expandImage.setSelected(false);
            } else {
                holder.expandLayout.setVisibility(View.VISIBLE);
                holder.expandImage.setSelected(true);
            }

            // The toggle reads whether the expanded area is shown now, flips the trend's flag to
            // match, then rebinds this row so the branch above applies it.
            holder.expandImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.expandLayout.isShown()) {
                        trend.setExpand(0);
                    } else {
                        trend.setExpand(1);
                    }

                    notifyItemChanged(position);
                }
            });

            // The praise list is shown only when the trend has at least one support.
            if (trend.getSupports_num() == 0) {
                holder.praiseListLayout.setVisibility(View.GONE);
            } else {
                holder.praiseListText.setText(trend.getSupportsString());
                holder.praiseListLayout.setVisibility(View.VISIBLE);
            }

            // The inner comment list is cleared before refilling, because the holder may still
            // hold another trend's comments from an earlier bind.
            if (holder.commentAdapter.getItemCount() > 0) {
                holder.commentAdapter.clearItems();
            }

            // The recycler is hidden when the trend's comment count is 0, even if its comment list
            // holds entries.
            if (trend.getComments_num() == 0) {
                holder.commentRecycler.setVisibility(View.GONE);
            } else {
                holder.commentAdapter.addItems(trend.getComments());
                // Both listeners are set again on every bind, so they always refer to the trend
                // and position bound here.
                holder.commentAdapter.setOnCommentLongClickListener(new CommentAdapter.OnCommentLongClickListener() {
                    @Override
                    public boolean onCommentLongClick(View v, int commentIndex, String roleId, String uid, String commentId, String content) {
                        showCommentMenu(holder, trend, position, commentIndex, roleId, uid, commentId, content);
                        return true;
                    }
                });

                holder.commentAdapter.setOnCommentClickListener(new CommentAdapter.OnCommentClickListener() {
                    @Override
                    public void onCommentClick(View v, int... indexes) {
                        ArrayList<CommentData> comments = trend.getComments();
                        // The first index is the clicked comment's position in the trend's list.
                        CommentData comment = comments.get(indexes[0]);
                        int padding;
                        if (holder.moreCommentLayout.isShown()) {
                            // Subtracts the height of the clicked row and every row after it,
                            // assuming all rows are as tall as the clicked one, then the spacer,
                            // and the more-comments bar when it is shown. For example, with height
                            // 500, rows 40 tall, 5 comments and index 2: 500 - 40 * 3 - 20 spacer
                            // = 360, then 330 with a 30-pixel bar.
                            padding = holder.afterImageItem.getHeight() - v.getHeight() * (comments.size() - indexes[0]) - holder.caseSpace.getHeight();
                            padding = padding - holder.moreCommentLayout.getHeight();
                        } else {
                            padding = holder.afterImageItem.getHeight() - v.getHeight() * (comments.size() - indexes[0]);
                            padding = padding - holder.caseSpace.getHeight();
                        }
                        // Replying to someone else's comment opens a reply addressed to that
                        // author; tapping one's own comment opens a plain reply to the trend.
                        if (!App.userManager.isSameAccount(comment.getUid(), comment.getRoleid())) {
                            ((CaseLiveDetailActivity) context).showReplyBoxFor(trend.getId(), position - HEADER_COUNT, comment.getRoleid(), comment.getUid(),
                                    comment.union_id, comment.getUsername(), position, padding);
                        } else {
                            ((CaseLiveDetailActivity) context).showReplyBox(trend.getId(), position - HEADER_COUNT, position, padding);
                        }
                    }
                });
                holder.commentRecycler.setVisibility(View.VISIBLE);
            }

            // The more button appears only while fewer comments are loaded than the server's
            // total; a null comment list hides it.
            if (trend.getComments() != null && trend.getComments().size() < trend.getComment().getTotal_nums()) {
                holder.moreCommentLayout.setVisibility(View.VISIBLE);
                holder.moreCommentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CaseLiveDetailActivity) context).showLoading();
                        // The request asks for the loaded count plus App.pageSize. The tag it
                        // returns is the items index.
                        DeyiUtils.fetchComments(context, trend.getComments().size() + App.pageSize, trend.getId(), position - HEADER_COUNT,
                                new DeyiUtils.TrendActionListener() {

                                    @Override
                                    public void onTrendUpdated(TrendData stream, int tag) {
                                        ((CaseLiveDetailActivity) context).hideLoading();
                                        // The tag is the items index sent with the request, so the
                                        // stored item is updated in place: it is expanded, its
                                        // comments are replaced, it is passed to the activity, and
                                        // its row at tag + HEADER_COUNT is rebound. For example,
                                        // tag 4 rebinds position 6.
                                        TrendData trendData = items.get(tag);
                                        trendData.setExpand(1);
                                        trendData.setComments(stream.getComment());
                                        ((CaseLiveDetailActivity) context).insertTrend(trendData, tag, false);
                                        holder.commentAdapter.notifyDataSetChanged();
                                        notifyItemChanged(tag + HEADER_COUNT);
                                    }

                                    @Override
                                    public void onDone() {
                                        ((CaseLiveDetailActivity) context).hideLoading();
                                    }

                                });
                    }

                });
            } else {
                // Hides the bar on recycled holders whose trend has all its comments loaded.
                holder.moreCommentLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each known type inflates its own layout into the one holder class. Any other type, such as
     * the -1 from an unknown data kind, returns null.
     */
    @Override
    public CaseLiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CaseLiveViewHolder holder = null;
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.case_live_top, parent, false);
            holder = new CaseLiveViewHolder(context, view, viewType);
        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.case_live_no_data, parent, false);
            holder = new CaseLiveViewHolder(context, view, viewType);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.item_case_live_top, parent, false);
            holder = new CaseLiveViewHolder(context, view, viewType);
        } else if (viewType == IMAGE_VIEW_TYPE) {
            View view = inflater.inflate(R.layout.item_case_live_image, parent, false);
            holder = new CaseLiveViewHolder(context, view, viewType);
        } else if (viewType == BOTTOM_VIEW_TYPE) {
            View view = inflater.inflate(R.layout.item_case_live_bottom, parent, false);
            holder = new CaseLiveViewHolder(context, view, viewType);
        }
        return holder;
    }

    /**
     * One holder class serves all five row types; the constructor looks up only the views for its
     * type, and every other field stays null. Binding code must therefore touch only the fields of
     * the type being bound.
     */
    public static class CaseLiveViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set only on bottom rows, each of which owns its own inner comment list.
         */
        CommentAdapter commentAdapter;

        // top
        private View caseLiveTopLayout;
        private ImageView essenceImage;
        private ImageView headImage;
        private TextView imageLoadingText;
        private TextView imageNotifyText;

        private LinearLayout merchantIconLayout;
        private ImageView headCenterImage;

        private TextView merchantsNameText;
        private TextView pactText;
        private TextView pactNameText;
        private TextView regionTitleText;
        private TextView regionNameText;

        private TextView ownerTitleText;
        private TextView ownerNameText;
        private TextView houseTypeTitleText;
        private TextView houseTypeNameText;

        private TextView areaTitleText;
        private TextView areaNameText;
        private TextView styleTitleText;
        private TextView styleNameText;
        private TextView constructionTitleText;
        private TextView constructionNameText;

        private HackyViewPager tabViewPager;
        private PagerSlidingTabStripIcon tabStrip;
        private CasePagerAdapter tabAdapter;

        /**
         * Static, so a single flag is shared by every holder and by scrollToPage. While it is
         * false, page scroll states are not passed on to the activity.
         */
        protected static boolean pageChangeEnabled = true;

        // no data
        private View noDataLayout;
        private LoadDataView noDataView;

        // trend header and footer
        private View outermostLayout;
        private View caseLiveNoLayout;
        private TextView floorLabelText;
        private ImageView badgeImage;
        private TextView timeText;
        private TextView nameText;
        private TextView floorText;
        private TextView contentText;
        private ImageView iconImage;

        // hold image
        private WeakReference<ImageView> caseImageRef;
        private ImageView caseImage;

        // bottom
        private View afterImageItem;
        private View expandLayout;
        private View caseSpace;
        private ImageView expandImage;
        private View praiseListLayout;
        private View moreCommentLayout;

        private View praiseIcon;
        private Button moreCommentButton;

        private RecyclerView commentRecycler;

        private TextView praiseListText;
        private TextView praiseText;
        private TextView discussText;
        private TextView deleteText;

        public CaseLiveViewHolder(Context context, View itemView, int viewType) {
            super(itemView);
            // The header holder takes its pager from the activity rather than from its own layout.
            // Only the tab strip is found in the item view, and the strip and a new
            // CasePagerAdapter are bound to that shared pager.
            if (viewType == 0) {
                caseLiveTopLayout = itemView.findViewById(R.id.case_live_top_ll);
                essenceImage = (ImageView)itemView.findViewById(R.id.case_details_essence_image);
                headImage = (ImageView) itemView.findViewById(R.id.head_image);
                imageLoadingText = (TextView) itemView.findViewById(R.id.image_loading);
                imageNotifyText = (TextView) itemView.findViewById(R.id.image_notify);

                merchantIconLayout = (LinearLayout) itemView.findViewById(R.id.merchant_icon_ll);
                headCenterImage = (ImageView) itemView.findViewById(R.id.head_center_image);

                merchantsNameText = (TextView)itemView.findViewById(R.id.merchants_name_text);
                pactText = (TextView)itemView.findViewById(R.id.pact_text);
                pactNameText = (TextView)itemView.findViewById(R.id.pact_name_text);
                regionTitleText = (TextView)itemView.findViewById(R.id.region_title_text);
                regionNameText = (TextView)itemView.findViewById(R.id.region_name_text);

                ownerTitleText = (TextView)itemView.findViewById(R.id.owner_title_text);
                ownerNameText = (TextView)itemView.findViewById(R.id.owner_name_text);
                houseTypeTitleText = (TextView)itemView.findViewById(R.id.house_type_title_text);
                houseTypeNameText = (TextView)itemView.findViewById(R.id.house_type_name_text);

                areaTitleText = (TextView)itemView.findViewById(R.id.area_title_text);
                areaNameText = (TextView)itemView.findViewById(R.id.area_name_text);
                styleTitleText = (TextView)itemView.findViewById(R.id.style_title_text);
                styleNameText = (TextView)itemView.findViewById(R.id.style_name_text);
                constructionTitleText = (TextView)itemView.findViewById(R.id.construction_title_text);
                constructionNameText = (TextView)itemView.findViewById(R.id.construction_name_text);

                ViewUtils.setSecondaryTypeface(new TextView[]{
                        imageLoadingText, imageNotifyText, merchantsNameText, pactText, pactNameText,
                        regionTitleText, regionNameText, ownerTitleText, ownerNameText, houseTypeTitleText,
                        houseTypeNameText, areaTitleText, areaNameText, styleTitleText, styleNameText,
                        constructionTitleText,constructionNameText});

                if (tabViewPager == null) {
                    CaseLiveDetailActivity activity = (CaseLiveDetailActivity) context;
                    tabViewPager = activity.getPager();
                    tabStrip = (PagerSlidingTabStripIcon) itemView.findViewById(R.id.tabs_buy);
                    tabAdapter = new CasePagerAdapter(activity.getSupportFragmentManager(), tabViewPager, tabStrip);
                    tabViewPager.setAdapter(tabAdapter);
                    tabStrip.setViewPager(tabViewPager);
                    tabViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {

                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                            // Scroll states reach the activity only for user scrolls. After a
                            // programmatic change, the flag is set back to true once the pager
                            // reaches idle, and states during that change are not reported.
                            if (pageChangeEnabled) {
                                ((CaseLiveDetailActivity) context).onPagerScrollStateChanged(state, tabViewPager.getCurrentItem());
                            } else if (state == ViewPager.SCROLL_STATE_IDLE){
                                // a programmatic page change has settled; report user scrolls again
                                pageChangeEnabled = true;
                            }
                        }
                    });
                }
            }
            else if (viewType == 1) {
                noDataLayout = itemView.findViewById(R.id.nodata_caselive_ll);
                noDataView = (LoadDataView)itemView.findViewById(R.id.nodata_caselive_tv);
            }
            else if (viewType == 2) {
                outermostLayout = itemView.findViewById(R.id.outermost_layout);
                caseLiveNoLayout = itemView.findViewById(R.id.case_live_no_ll);
                floorLabelText = (TextView) itemView.findViewById(R.id.label_floor_text);
                badgeImage = (ImageView) itemView.findViewById(R.id.footer_badge);
                timeText = (TextView) itemView.findViewById(R.id.time_text);
                nameText = (TextView) itemView.findViewById(R.id.name_text);
                floorText = (TextView) itemView.findViewById(R.id.floor_text);
                contentText = (TextView) itemView.findViewById(R.id.content);
                iconImage = (ImageView) itemView.findViewById(R.id.icon_image);

                ViewUtils.setSecondaryTypeface(new TextView[]{
                        timeText, floorLabelText, nameText, floorText, contentText});
            } else if (viewType == IMAGE_VIEW_TYPE) {
                // Only the image view is looked up for picture rows; its size and click are set at
                // bind time.
                caseImageRef = new WeakReference<>((ImageView) itemView.findViewById(R.id.case_live_image));
                this.caseImage = caseImageRef.get();
            } else if (viewType == BOTTOM_VIEW_TYPE) {
                afterImageItem = itemView.findViewById(R.id.after_image_item);
                expandLayout = itemView.findViewById(R.id.expand_layout);
                caseSpace = itemView.findViewById(R.id.case_space);
                expandImage = (ImageView) itemView.findViewById(R.id.expand_image);
                praiseListLayout = itemView.findViewById(R.id.praise_list_ll);
                moreCommentLayout = itemView.findViewById(R.id.more_comment_layout);
                praiseIcon = itemView.findViewById(R.id.prise_icon);

                moreCommentButton = (Button) itemView.findViewById(R.id.more_comment_btn);
                commentRecycler = (RecyclerView) itemView.findViewById(R.id.item_case_comment);

                // Each bottom row gets its own comment adapter and layout manager, set up once
                // here and refilled on every bind.
                commentRecycler.setLayoutManager(new LinearLayoutManagerEx(context));
                commentAdapter = new CommentAdapter(context);
                commentRecycler.setAdapter(commentAdapter);

                praiseListText = (TextView) itemView.findViewById(R.id.praise_list_text);
                praiseText = (TextView) itemView.findViewById(R.id.praise_text);
                discussText = (TextView) itemView.findViewById(R.id.discuss_text);
                deleteText = (TextView) itemView.findViewById(R.id.delete_text);

                ViewUtils.setSecondaryTypeface(new TextView[]{
                        praiseText, discussText, deleteText, praiseListText});
            }
        }
    }

    /**
     * This name matches View.OnClickListener, so inside this adapter the plain name means this
     * class; the other listeners here use the qualified View.OnClickListener.
     */
    private class OnClickListener implements View.OnClickListener {
        TrendData trend;
        Context context;
        public OnClickListener(Context context, TrendData trend) {
            this.context = context;
            this.trend = trend;
        }
        @Override
        public void onClick(View v) {
            ((CaseLiveDetailActivity)context).openStreamPhoto(trend, trend.getImageIndex());
        }
    }

    /**
     * Only row 0 is rebound, since the case details appear nowhere else.
     */
    public void setLiveCase(MerchatDetailData.CompanyLiveCase liveCase) {
        this.liveCase = liveCase;
        notifyItemChanged(0);
    }

    /**
     * Holds everything that one long-pressed comment needs: its text and id, the bottom-row
     * holder, its index in the list, the row's adapter position and the trend.
     */
    class CommentMenuHandler implements OptionDialog.OnOptionClickListener {
        final String content;
        final String commentId;
        final CaseLiveViewHolder holder;
        final int commentIndex;
        final int trendPosition;
        final TrendData trend;
        final CaseLiveAdapter2 outer;

        CommentMenuHandler(CaseLiveAdapter2 outer, String content, String commentId, CaseLiveViewHolder holder, int commentIndex, int trendPosition, TrendData trend) {
            this.outer = outer;
            this.content = content;
            this.commentId = commentId;
            this.holder = holder;
            this.commentIndex = commentIndex;
            this.trendPosition = trendPosition;
            this.trend = trend;
        }

        @Override
        public void onOptionClick(OptionDialog dialog, View view, String option) {
            // The copy label puts the comment text on the clipboard under the label "copy"; any
            // other option deletes the comment. The dialog is dismissed either way.
            if (option.equals("复制")) {
                ClipboardManager clipboard = (ClipboardManager) outer.context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("copy", content));
            } else {
                DeyiUtils.deleteComment(outer.context, commentId, new DeleteCommentCallback(this));
            }
            dialog.dismiss();
        }

        /**
         * Handles the server reply to a delete. It edits both the trend's comment list and the
         * holder's inner list, both by the saved comment index.
         */
        class DeleteCommentCallback implements DeyiUtils.ResultCallback<Boolean> {
            final CommentMenuHandler menu;
            DeleteCommentCallback(CommentMenuHandler menu) {
                this.menu = menu;
            }
            @Override
            public Object convert(Boolean result) {
                // The comment is removed from the trend's list before the result is checked, so
                // this happens on both success and failure. A true result returns "OK" and a false
                // one returns null.
                menu.trend.getComments().remove(menu.commentIndex);
                if (result) {
                    return "OK";
                }
                return null;
            }
            @Override
            public void onData(Object result) {
                // Refreshes the trend from the server through the adapter's shared callback. The
                // adapter position is turned back into an items index, and the last argument is 2.
                DeyiUtils.refreshStream(menu.outer.context, menu.trend.getId(), menu.trendPosition - HEADER_COUNT, menu.outer.trendCallback, 2);
            }
            @Override
            public void onFinish() {
                // Removes the same index from the inner list, then marks the rows after it as
                // changed. With 5 comments and index 1, four remain, so rows 1 to 3 are refreshed.
                menu.holder.commentAdapter.getItems().remove(menu.commentIndex);
                menu.holder.commentAdapter.notifyItemRemoved(menu.commentIndex);
                menu.holder.commentAdapter.notifyItemRangeChanged(menu.commentIndex, (menu.holder.commentAdapter.getItemCount() - menu.commentIndex));
                menu.outer.notifyItemChanged(menu.trendPosition, (menu.outer.getItemCount() - menu.trendPosition));
            }
            @Override
            public void onError(HttpException response, String error) {
                // Rebuilds the inner list from the trend's own comment list, so the row shows
                // whatever that list holds after the failed delete.
                menu.holder.commentAdapter.getItems().clear();
                menu.holder.commentAdapter.addItems(menu.trend.getComments());
                menu.outer.notifyItemChanged(menu.trendPosition, (menu.outer.getItemCount() - menu.trendPosition));
            }
        }
    }

}
