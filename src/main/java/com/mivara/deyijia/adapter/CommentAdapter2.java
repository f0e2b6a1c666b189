/*
 * Renders comment items for a BaseQuickAdapter list: author badges, avatar, relative time, body
 * text and an optional nested reply shown underneath. When a comment or its reply has an image,
 * the text ends in a link that reports the tap through OnImageClickListener, and the rest of the
 * text opens the reply screen. Tapping the row or the text part checks App.userManager and sends
 * logged-out users to LoginActivity instead of ReplyActivity. Image taps made before
 * setImageClickListener is called are ignored.
 */
package com.mivara.deyijia.adapter;

import android.content.Intent;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.LoginActivity;
import com.mivara.deyijia.activity.ReplyActivity;
import com.mivara.deyijia.data.MyCommentData;
import com.mivara.deyijia.data.PhotoViewData;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.widget.GlideImageLoader;

import java.util.List;

public class CommentAdapter2 extends BaseQuickAdapter<MyCommentData, BaseViewHolder> {

    /**
     * One builder is shared by all rows. setClickableText clears and refills it on every call, so
     * it only ever holds the text set most recently.
     */
    private final SpannableStringBuilder spannableText = new SpannableStringBuilder();

    private OnImageClickListener imageClickListener;

    public CommentAdapter2(List<MyCommentData> data) {
        super(R.layout.item_comment, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final MyCommentData item) {
        // setGone hides each badge unless its flag is exactly "1", so a null flag or any other
        // value hides it.
        helper.setGone(R.id.is_certification, "1".equals(item.is_certified));
        helper.setGone(R.id.is_author, "1".equals(item.is_author));
        helper.setGone(R.id.is_margin, "1".equals(item.is_deposit_range));
        GlideImageLoader.loadImageDefault((ImageView) helper.getView(R.id.avatar), item.user_url);
        helper.setText(R.id.avatar_name, item.user_name);
        helper.setText(R.id.time, AppUtil.formatRelativeTime(item.create_time));
        final TextView textView = (TextView) helper.getView(R.id.content);
        // An imgurl that is empty, null or "0" counts as no image, so the body is set as plain
        // text with no spans.
        if (TextUtils.isEmpty(item.imgurl) || "0".equals(item.imgurl)) {
            textView.setText(item.content);
        } else {
            // The reply target here is the comment itself. isParent is true so the listener can
            // tell a top-level image from a nested one.
            setClickableText(item.content + " 查看图片", textView,
                    item.id, item.imgurl, item.is_fav, item.uid, item.roleid, true,
                    helper.getLayoutPosition(), item.loc, item.id, item.user_name, item.uid, item.roleid);
        }
        final MyCommentData children = item.children;
        LinearLayout llAddTv = (LinearLayout) helper.getView(R.id.ll_add_textview);
        if (children == null) {
            llAddTv.setVisibility(View.GONE);
        } else {
            llAddTv.setVisibility(View.VISIBLE);
            final TextView replyContent = (TextView) helper.getView(R.id.reply_content);
            TextView replyName = (TextView) helper.getView(R.id.reply_name);
            // The span from 0 to 3 covers the prefix "回复 " (two characters plus a space), so only
            // the prefix takes the ff060606 color and the name keeps the view's own color.
            SpannableString ss = new SpannableString("回复 " + children.user_name);
            ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.ff060606)),
                    0, 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            replyName.setText(ss);
            if (TextUtils.isEmpty(children.imgurl) || "0".equals(children.imgurl)) {
                replyContent.setText(children.content);
            } else {
                // The nested image's identity comes from children, but the reply target stays the
                // parent item, so tapping this text replies to the parent comment.
                setClickableText(children.content + " 查看图片", replyContent,
                        children.id, children.imgurl, children.is_fav, children.uid, children.roleid, false,
                        helper.getLayoutPosition(), item.loc, item.id, item.user_name, item.uid, item.roleid);
            }
        }
        // Reassigned on every bind so that a recycled row targets the item it shows now.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (App.userManager.isLoggedIn()) {
                    mContext.startActivity(ReplyActivity.createIntent(mContext, item.loc, item.id, item.user_name, item.uid, item.roleid));
                } else {
                    mContext.startActivity(new Intent(mContext, LoginActivity.class));
                }
            }
        });
    }

    /**
     * content must already end with a space and the four-character link word, because both spans
     * are measured from its length. For "hi 查看图片" (length 7), the image span covers 2 to 7, which
     * is the space plus the link word, and the reply span covers 0 to 2.
     */
    private void setClickableText(String content, TextView textView, final String id, final String imgurl, final String isFav,
                                  final String uid, final String role, final boolean isParent,
                                  final int position, final String loc, final String repId, final String uname, final String ruid, final String rrole) {
        spannableText.clear();
        spannableText.append(content);
        spannableText.setSpan(new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mContext.getResources().getColor(R.color.ff009999));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                if (imageClickListener != null) {
                    imageClickListener.onImageClick(position, isParent, new PhotoViewData(id, imgurl, isFav, uid, role));
                }
            }

        }, content.length() - "查看图片".length() - 1, content.length(), 0);
        spannableText.setSpan(new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {

            }

            @Override
            public void onClick(View widget) {
                if (App.userManager.isLoggedIn()) {
                    mContext.startActivity(ReplyActivity.createIntent(mContext, loc, repId, uname, ruid, rrole));
                } else {
                    mContext.startActivity(new Intent(mContext, LoginActivity.class));
                }
            }

        }, 0, content.length() - "查看图片".length() - 1, 0);
        // Without LinkMovementMethod, the ClickableSpans would get no touch events.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableText, TextView.BufferType.SPANNABLE);
        // Sets the press highlight of the spans to the trance color resource.
        textView.setHighlightColor(ContextCompat.getColor(mContext, R.color.trance));
    }

    public interface OnImageClickListener {
        void onImageClick(int position, boolean isParent, PhotoViewData data);
    }

    public void setImageClickListener(OnImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }


}
