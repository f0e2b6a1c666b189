/*
 * Binds each CommentData to a comment row. The commenter's name, an optional "@" reply target and
 * the content are rendered as one styled text, and taps on the names are wired to profile screens.
 * onBindViewHolder picks the plain or reply layout, then hands the name views to bindUserLink.
 * bindUserLink chooses MyTrendsActivity or MerchantMainDetailActivity by role id. Row taps and
 * long presses go to listeners set through the two setters, except that a row tap from a
 * logged-out user opens LoginActivity instead. The constructor's Context is cast to Activity for
 * screen transitions, so it must be an Activity.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.LoginActivity;
import com.mivara.deyijia.activity.MerchantMainDetailActivity;
import com.mivara.deyijia.activity.MyTrendsActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.CommentData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.ViewUtils;

/**
 * Rows come straight from the inherited items list, one row per CommentData, with no header or
 * footer offset.
 */
public class CommentAdapter extends BaseRecyclerAdapter<CommentAdapter.CommentViewHolder, CommentData> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * While null, a logged-in user's row tap does nothing, but a logged-out tap still opens
     * LoginActivity.
     */
    protected OnCommentClickListener clickListener;
    /**
     * While null, long presses return false, so they are not consumed.
     */
    protected OnCommentLongClickListener longClickListener;

    public CommentAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Opens the profile for uid when v is tapped. Role id "1" goes to MyTrendsActivity and any
     * other role goes to MerchantMainDetailActivity. A null roleId is treated as role id "1" and a
     * null uid as "0", so the union id is used to open the profile.
     */
    private void bindUserLink(final TextView v, final String uid, final String roleId, final String unionId) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // String.valueOf(1) is "1", so this branch covers role "1" and a null role; every
                // other role id, the empty string included, takes the merchant branch.
                if (roleId == null || roleId.equals(String.valueOf(1))) {
                    Intent intent = new Intent(context, MyTrendsActivity.class);
                    // A logged-in user who is already on MyTrendsActivity and taps their own name
                    // stays where they are; getUid() must be non-null whenever isLoggedIn() is
                    // true, since equals is called on it.
                    if (App.userManager.isLoggedIn()) {
                        if (context instanceof MyTrendsActivity && App.userManager.getUid().equals(uid)) {
                            return;
                        }
                    }
                    intent.putExtra("uid", uid);
                    // The union id is passed to MyTrendsActivity only when uid is null or "0".
                    if (uid == null || uid.equals("0")) {
                        intent.putExtra("unionid", unionId);
                    }
                    context.startActivity(intent);
                    ((Activity)context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                } else {
                    // The merchant screen opens only when ActivityStack holds no
                    // MerchantMainDetailActivity, so repeated taps never stack a second one;
                    // unlike the trends branch, no union id is sent.
                    if (!ActivityStack.getInstance().containsActivity(MerchantMainDetailActivity.class)) {
                        Intent intent = new Intent(context, MerchantMainDetailActivity.class);
                        intent.putExtra("uid", uid);
                        intent.putExtra("roleid", roleId);
                        context.startActivity(intent);
                        ((Activity)context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, final int position) {
        final CommentData comment = items.get(position);
        final String reply_to_uid = comment.getReply_to_uid();
        final String reply_to_roleid = comment.getReply_to_roleid();
        final String reply_to_unionid = comment.reply_to_unionid;
        final String union_id = comment.union_id;
        final String uid = comment.getUid();
        final String roleid = comment.getRoleid();
        // A comment counts as a reply when it has a reply_to_unionid or a reply_to_uid above zero.
        // For example, an empty union id with uid "0" gives a plain row, while uid "12" gives a
        // reply row. reply_to_uid must be null or a decimal integer, because Integer.valueOf
        // parses it.
        if (TextUtils.isEmpty(reply_to_unionid) && (reply_to_uid == null || Integer.valueOf(reply_to_uid) <= 0)) {  // 没有被@的用户
            holder.nameText.setText(comment.getUsername() + ":");
            holder.atText.setVisibility(View.GONE);
            // Holders are recycled, so the @ name text and click listener left by an earlier reply
            // row are cleared here.
            holder.atNameText.setText("");
            holder.atNameText.setOnClickListener(null);

            // The prefix is read back from nameText, so it includes the appended colon. For
            // example, username "Ann" and content "hi" give "Ann:hi" with the span over indexes 0
            // to 4.
            StringBuffer sb = new StringBuffer(holder.nameText.getText());
            StringBuffer fullText = new StringBuffer();
            fullText.append(sb);
            fullText.append(comment.getContent());
            SpannableString string = new SpannableString(fullText);
            // Color int 0 is fully transparent, so the prefix takes up room at the start of
            // contentText without being seen.
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(0);
            string.setSpan(colorSpan, 0, sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            holder.contentText.setText(string);
            bindUserLink(holder.nameText, uid, roleid, union_id);
        } else {  // 有被@的用户
            holder.nameText.setText(comment.getUsername());
            holder.atText.setVisibility(View.VISIBLE);
            holder.atNameText.setText(comment.getReply_to_username() + ":");

            // The reply prefix is the username, then the @ label text from the layout, then the
            // reply name with its colon. For example, "Ann", a one-character label and "Bob:" give
            // a span of 3 + 1 + 4 = 8 characters.
            StringBuffer sb = new StringBuffer(comment.getUsername());
            sb.append(holder.atText.getText());
            sb.append(holder.atNameText.getText());
            StringBuffer fullText = new StringBuffer();
            fullText.append(sb);
            fullText.append(comment.getContent());
            SpannableString string = new SpannableString(fullText);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(0);
            string.setSpan(colorSpan, 0, sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            holder.contentText.setText(string);
            bindUserLink(holder.nameText, uid, roleid, union_id);
            // The reply name links to the replied-to user's profile using that user's own uid,
            // role id and union id.
            bindUserLink(holder.atNameText, reply_to_uid, reply_to_roleid, reply_to_unionid);
        }

        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A third-party login also counts as signed in here, while the name links check
                // only isLoggedIn.
                if (App.userManager.isLoggedIn() || App.userManager.isThirdLogin()) {
                    if (clickListener != null) {
                        // Comments whose id is "-1" get no click callback; getId() must not be
                        // null.
                        if (comment.getId().equals("-1")) {
                            return;
                        } else {
                            // The position passed is the one captured when this row was bound.
                            clickListener.onCommentClick(holder.commentLayout, position);
                        }
                    }
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                    ((Activity)context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                }
            }
        });
        holder.commentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    // The listener's return value decides whether the long press is consumed; role
                    // id, uid, comment id and content are passed along so the listener needs no
                    // lookup of its own.
                    return longClickListener.onCommentLongClick(v, position, roleid, uid, comment.getId(), comment.getContent());
                }
                return false;
            }
        });
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_case_comment_details, parent, false);
        return new CommentViewHolder(viewType, v);
    }

    public void setOnCommentClickListener(OnCommentClickListener onCommentClickListener) {
        this.clickListener = onCommentClickListener;
    }

    public void setOnCommentLongClickListener(OnCommentLongClickListener listener) {
        this.longClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        private View commentLayout;
        private TextView nameText;
        public TextView atText;
        public TextView atNameText;
        private TextView contentText;

        public CommentViewHolder(int viewType, View v) {
            super(v);
            commentLayout = v.findViewById(R.id.comment_relative);
            nameText = (TextView) v.findViewById(R.id.comment_name_text);
            atText = (TextView) v.findViewById(R.id.comment_name_at);
            atNameText = (TextView) v.findViewById(R.id.comment_name_at_name);
            contentText = (TextView) v.findViewById(R.id.comment_content_text);
            ViewUtils.setSecondaryTypeface(nameText, contentText, atNameText, atText);
        }
    }

    public interface OnCommentClickListener {
        /**
         * Declared with int varargs; this adapter always passes exactly one position.
         */
        public void onCommentClick(View v, int... p);
    }

    public interface OnCommentLongClickListener {
        public boolean onCommentLongClick(View v, int p, String roleId, String uid, String commentId, String content);
    }
}
