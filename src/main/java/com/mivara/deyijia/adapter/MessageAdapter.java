/*
 * Lists notifications with a fixed announcement row at position 0, then NotifyData rows whose data
 * index is position - 1, then a load-more footer row when there is any data. Tapping a data row
 * marks it read locally, then calls MessageActivity.markAsRead with a callback. The callback opens
 * a target screen chosen from the row's fromwhere and msgtype. Each opener does nothing if its
 * target activity is already on the ActivityStack. The footer's look follows the inherited
 * loadState and is applied when the footer icon attaches to or detaches from the window. The
 * context must be a MessageActivity.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.AnnouceActivity;
import com.mivara.deyijia.activity.AnswerRemindActivity;
import com.mivara.deyijia.activity.MessageActivity;
import com.mivara.deyijia.activity.MyBillActivity;
import com.mivara.deyijia.activity.OrderListActivity;
import com.mivara.deyijia.activity.ProcurementBillActivity;
import com.mivara.deyijia.activity.SingleTrendActivity;
import com.mivara.deyijia.activity.WebViewActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.Notice;
import com.mivara.deyijia.data.NotifyData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.manager.NoticeManager;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MessageAdapter extends
        BaseRecyclerAdapter<MessageAdapter.MessageViewHolder, NotifyData> {
    private Context context;
    private LayoutInflater inflater;
    private boolean loadingFlag;
    private boolean hasData;

    public MessageAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Runs only when no announcement screen is open. A visible dot, together with runningCount not
     * equal to -1, means the unread announcement total drops by one before the screen opens.
     */
    private void openAnnouncement(MessageViewHolder holder, View view) {
        if (!ActivityStack.getInstance().containsActivity(
                AnnouceActivity.class)) {
            if (holder.dotImage.isShown() && BaseApplication.runningCount !=-1) {
                holder.dotImage.setVisibility(View.GONE);
                // Any exception from the notice lookup or update is printed and swallowed, so the
                // announcement screen still opens. This covers getNotice returning no notice.
                try {
                    NoticeManager manager = NoticeManager.getInstance();
                    if (manager != null) {
                        Notice notice = manager.getNotice(Notice.NOTICE_ANNOUCE_VALUE);
                        notice.setTotal_num(notice.getTotal_num() - 1);
                        manager.updateNotice(notice);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent(context, AnnouceActivity.class);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(
                    R.anim.slide_in_from_right, R.anim.no_ani);
        }
    }

    /**
     * Passes the trend id extracted from fromwhere as the "id" extra.
     */
    private void openTrend(String trendId) {
        if (!ActivityStack.getInstance().containsActivity(SingleTrendActivity.class)) {
            Intent intent = new Intent(context, SingleTrendActivity.class);
            intent.putExtra("id", trendId);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(
                    R.anim.slide_in_from_right, R.anim.no_ani);
        }
    }

    /**
     * msgType picks the screen. "orderlist" opens the order list. "orderbill" or "orderfinish"
     * opens the bill screen with the order number. "mall_order_unpaid" opens the procurement bill
     * with the crowd flag set to false. A null or unknown type leaves intent null, so nothing
     * opens.
     */
    private void openOrder(String msgType,String orderNo) {
        Intent intent = null;
        if ("orderlist".equals(msgType)) {
            if (!ActivityStack.getInstance().containsActivity(OrderListActivity.class)) {
                intent = new Intent(context, OrderListActivity.class);
            }
        } else if ("orderbill".equals(msgType)||"orderfinish".equals(msgType)) {
            if (!ActivityStack.getInstance().containsActivity(MyBillActivity.class)) {
                intent = new Intent(context, MyBillActivity.class);
                intent.putExtra("order_uniqid",orderNo);
            }
        }else if ("mall_order_unpaid".equals(msgType)){//未支付，去付款
            if (!ActivityStack.getInstance().containsActivity(ProcurementBillActivity.class)){
                intent = new Intent(context, ProcurementBillActivity.class);
                intent.putExtra(ProcurementBillActivity.crowdExtraKey,false);
            }

        }
        // intent stays null when the type is unknown or the chosen screen is already on the stack.
        if (intent != null) {
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(
                    R.anim.slide_in_from_right, R.anim.no_ani);
        }
    }

    /**
     * Opens the bill screen with need_mark set to true and the id to mark as read.
     */
    private void openBill(String id) {
        if (!ActivityStack.getInstance().containsActivity(MyBillActivity.class)) {
            Intent intent = new Intent(context, MyBillActivity.class);// 跳至我的账单
            intent.putExtra("need_mark", true);
            intent.putExtra("mark_read_id", id);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(
                    R.anim.slide_in_from_right, R.anim.no_ani);
        }
    }

    /**
     * Hands the notification's url and the current user's uid to the web view screen.
     */
    private void openWebView(NotifyData data) {
        if (!ActivityStack.getInstance().containsActivity(WebViewActivity.class)) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", data.url);
            intent.putExtra("uid", App.userManager.getUid());
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(
                    R.anim.slide_in_from_right, R.anim.no_ani);
        }
    }

    /**
     * is_read is set to "1" first, so the notifyItemChanged at the end rebinds the row without its
     * dot. The fromwhere checks use contains and run in order, so a value containing both "stream"
     * and "pay" takes the stream branch.
     */
    private void onNotifyClick(final NotifyData data, final String msgType, MessageViewHolder holder, final int position, View view) {
        data.setIs_read("1");
        String fromwhere = data.getFromwhere();

        if (fromwhere.contains("stream")) {
            // The first seven characters are dropped, so a fromwhere of "stream_42" gives trend id
            // "42".
            String trendId = fromwhere.substring(7);
            ((MessageActivity) context).markAsRead(data.getId(), () -> openTrend(trendId));
        } else if (fromwhere.contains("pay")) {
            // The first four characters are dropped, so "pay_17" gives "17". This id is used only
            // when the subtype list is empty.
            String id = fromwhere.substring(4);
            ArrayList<NotifyData.Subtype> list = data.getSubtype();
            if (list != null && !list.isEmpty()) {
                String order_no = list.get(0).getValue();
                // The subtype list holds the order number first and the message type second. With
                // a single entry the message type is null, so no order screen is opened.
                String orderMsgType = list.size() > 1 ? list.get(1).getValue() : null;
                try {
                    // Order notifications with subtypes also take one off the announcement notice
                    // total. Failures, including a missing notice, are printed and ignored.
                    NoticeManager manager = NoticeManager.getInstance();
                    if (manager != null) {
                        Notice notice = manager.getNotice(Notice.NOTICE_ANNOUCE_VALUE);
                        notice.setTotal_num(notice.getTotal_num() - 1);
                        manager.updateNotice(notice);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((MessageActivity) context).markAsRead(data.getId(), () -> openOrder(orderMsgType,order_no));
            } else {
                ((MessageActivity) context).markAsRead(data.getId(), () -> openBill(id));
            }
        } else if (fromwhere.contains("ask")) {// 问答
            fromwhere.substring(4);
            // Question-and-answer rows open the reminder screen directly, without calling
            // markAsRead. The transition override after this block runs even when no screen was
            // started.
            if ("answer".equals(msgType) || "invite".equals(msgType)) {// 从消息列表跳至问答提醒
                if (!ActivityStack.getInstance().containsActivity(
                        AnswerRemindActivity.class)) {
                    Intent intent = new Intent(context,
                            AnswerRemindActivity.class);
                    context.startActivity(intent);
                }
            }
            ((Activity) context).overridePendingTransition(
                    R.anim.slide_in_from_right, R.anim.no_ani);

        } else if (fromwhere.contains("invite")) {
            ((MessageActivity) context).markAsRead(data.getId(), () -> openWebView(data));
        }
        // Rebinding only matters while the unread dot is still on screen; the rebind hides it
        // because is_read is now "1".
        if (holder.dotImage.isShown()) {
            notifyItemChanged(position);
        }
    }

    private boolean onNotifyLongClick(int position, View view) {
        // Row 0 is the announcement and cannot be deleted, so the data index is position - 1.
        // Returning true consumes the event, so no click follows on release.
        if (position != 0) {
            ((MessageActivity) context).showDeleteDialog(position - 1, true);
        }
        return true;
    }

    /***
     * 滚动底部加载更多
     */
    private void updateLoadMore(View view, TextView bottomLoadText,
                                boolean attach, int viewType) {
        // Only the footer type is handled; view is the footer's loading icon. On attach the icon
        // and text follow loadState: normal shows pull-to-load, loading shows the animated icon,
        // and no-more shows the all-loaded text. Any other state leaves the views unchanged.
        if (viewType == 2) {
            if (attach) {
                bottomLoadText.setVisibility(View.VISIBLE);
                if (loadState == STATE_NORMAL) {
                    view.setVisibility(View.GONE);
                    bottomLoadText.setText(R.string.pull_down_load_more);
                    stopLoadAnimation(view);
                } else if (loadState == STATE_LOADING) {
                    view.setVisibility(View.VISIBLE);
                    bottomLoadText.setText(R.string.pull_down_loading);
                    startLoadAnimation(context, view);
                } else if (loadState == STATE_NO_MORE) {
                    view.setVisibility(View.GONE);
                    bottomLoadText.setText(R.string.load_all);
                    stopLoadAnimation(view);
                }
            } else {
                // On detach, both views are hidden and the animation is stopped, so the animation
                // does not keep running off screen.
                bottomLoadText.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
                stopLoadAnimation(view);
            }
        }
    }

    public boolean isNotLoadingState() {
        return loadState != STATE_LOADING;
    }

    public boolean isLoadingState() {
        return loadState == STATE_LOADING;
    }

    @Override
    public int getItemCount() {
        // An empty list has only the announcement row. With 3 items the count is 5: position 0 is
        // the announcement, 1 to 3 are data, and 4 is the footer.
        if (items.size() == 0) {
            return items.size() + 1;
        } else {
            return items.size() + 2;
        }
    }

    // 0：消息条目，2：底部加载更多
    @Override
    public int getItemViewType(int position) {
        // With no data the only position is 0, the announcement row. No footer type is ever
        // produced in that case.
        if (items.size() == 0)
            return 0;

        if (position == getItemCount() - 1) {
            return 2;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(final MessageViewHolder holder, final int position) {

        // Types 0 and 2 are the only ones produced; type 0 covers both the announcement row and
        // the data rows.
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            if (position == 0) {
                // Without a NoticeManager, binding stops here and the row keeps whatever content
                // the recycled holder had.
                if (NoticeManager.getInstance() == null) {
                    return;
                }
                Notice notice = NoticeManager.getInstance().getNotice(Notice.NOTICE_ANNOUCE_VALUE);
                // When a stored notice exists, its unread total appears in the title, for example
                // "(3)", and the dot is shown even when that total is 0.
                if (notice != null) {
                    holder.titleText.setText(context
                            .getString(R.string.annouce_title)
                            + "("
                            + notice.getTotal_num()
                            + ")");
                    holder.msgTitleText.setText(notice.getTitle());
                    holder.timeText.setText(notice.getNew_time());
                    holder.dotImage.setVisibility(View.VISIBLE);
                } else {
                    holder.titleText.setText(context
                            .getString(R.string.annouce_title) + "(0)");
                    holder.msgTitleText.setText("暂无新的公告");
                    holder.timeText.setText("");
                    holder.dotImage.setVisibility(View.GONE);
                }
                holder.iconImage.setImageResource(R.drawable.icon_annouce_bg);
                // The long-click listener is cleared because a recycled holder may still carry a
                // data row's delete listener.
                holder.itemContainer.setOnClickListener(view -> openAnnouncement(holder, view));
                holder.itemContainer.setOnLongClickListener(null);
            } else {
                final NotifyData data = getItems().get(position - 1);
                final String msgType = data.getMsgtype();
                // msgtype picks the title and icon. In the default branch the icon is the avatar
                // from the first content entry, using the recipient role id. When there is no
                // content, this branch does not set the icon.
                if ("pay".equals(msgType)) {
                    holder.titleText.setText("装修管家提醒");
                    holder.iconImage.setImageResource(R.drawable.ser_default);
                } else if ("answer".equals(msgType)
                        || "invite".equals(msgType)) {
                    holder.titleText.setText("问答提醒");
                    holder.iconImage.setImageResource(R.drawable.img_question);
                } else if ("inviteuser".equals(msgType)) {
                    holder.titleText.setText("系统提醒");
                    holder.iconImage.setImageResource(R.drawable.icon_invitation);
                } else {
                    holder.titleText.setText("系统提醒");
                    String[] url = data.getContent();
                    if (url != null && url.length > 0) {
                        ImageLoader2.displayAvatar(
                                holder.iconImage,
                                data.getContent()[0],
                                data.getTo_roleid());
                    }
                }
                holder.msgTitleText.setText(data.getTitle());
                // send_time must match "yyyy-MM-dd HH:mm:ss". When it does not, the trace is
                // printed and timeText is not updated.
                try {
                    Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                            Locale.CHINA).parse(data.getSend_time());
                    holder.timeText.setText(DateUtils.getRelativeTimeFromDate(
                            date, context));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Only is_read "1" hides the dot; null or any other value shows it.
                if ("1".equals(data.getIs_read())) {
                    holder.dotImage.setVisibility(View.GONE);
                } else {
                    holder.dotImage.setVisibility(View.VISIBLE);
                }
                // The listeners capture the adapter position at bind time, and onNotifyLongClick
                // turns it into the data index.
                holder.itemContainer.setOnClickListener(v -> onNotifyClick(data, msgType, holder, position, v));
                holder.itemContainer.setOnLongClickListener(v -> onNotifyLongClick(position, v));
            }
        } else {
            // Each time the footer is bound, it adds a listener that applies loadState when the
            // icon attaches and resets the views when it detaches. In this file, updateLoadMore is
            // called only from these listeners.
            TextView tvMoreLoad = holder.loadMoreText;
            holder.loadMoreImage.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    updateLoadMore(v, tvMoreLoad, true,
                            viewType);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    updateLoadMore(v, tvMoreLoad, false,
                            viewType);
                }
            });
        }
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Returns null for any type other than 0 or 2; getItemViewType never produces one.
        View view;
        MessageViewHolder holder = null;
        if (viewType == 0) {
            view = inflater.inflate(R.layout.item_message, parent, false);
            holder = new MessageViewHolder(view, viewType);
        } else if (viewType == 2) {
            view = inflater.inflate(R.layout.item_bottom_more, parent, false);
            holder = new MessageViewHolder(view, viewType);
        }
        return holder;

    }

    /**
     * Only the fields for the view type it was built with are set. Message fields stay null in
     * footer holders, and footer fields stay null in message holders.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {
        private TextView loadMoreText;
        private ImageView loadMoreImage;
        private View bottomMoreView;
        public View itemContainer;
        public ImageView iconImage;
        public ImageView dotImage;
        public TextView titleText;
        public TextView timeText;
        public TextView msgTitleText;
        public MessageViewHolder(View view, int viewType) {
            super(view);
            if (viewType == 0) {
                itemContainer = view.findViewById(R.id.item_contain);
                iconImage = (ImageView) view.findViewById(R.id.icon);
                dotImage = (ImageView) view.findViewById(R.id.dot);
                titleText = (TextView) view.findViewById(R.id.title);
                timeText = (TextView) view.findViewById(R.id.time);
                msgTitleText = (TextView) view.findViewById(R.id.msg_title);
                ViewUtils.setSecondaryTypeface(titleText, timeText,
                        msgTitleText);
            } else {
                bottomMoreView = view
                        .findViewById(R.id.message_bottom_more_btn);
                loadMoreText = (TextView) view.findViewById(R.id.tv_loadmore);
                loadMoreImage = (ImageView) view.findViewById(R.id.loadmore_ic);
                // The footer text uses the app's fallback typeface rather than the ViewUtils
                // typefaces.
                loadMoreText.setTypeface(App.fallbackTypeface);
            }
        }
    }
}
