/*
 * Binds a list of NotifyData reminders into a RecyclerView, with one extra footer row after the
 * data. Rows of type 0 show either an invite count or an answerer's avatar and name with a colored
 * suffix, plus a relative send time and the question text. Type 2 is the footer, whose text and
 * animation follow the base adapter's loadState each time its animated view attaches to a window.
 * Tapping a row records a view, asks the hosting AnswerRemindActivity to mark it read, and only
 * after that succeeds opens AnswerActivity.
 */
package com.mivara.deyijia.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.mivara.deyijia.App
import com.mivara.deyijia.R
import com.mivara.deyijia.activity.AnswerActivity
import com.mivara.deyijia.activity.AnswerRemindActivity
import com.mivara.deyijia.base.BaseRecyclerAdapter
import com.mivara.deyijia.data.NotifyData
import com.mivara.deyijia.manager.ActivityStack
import com.mivara.deyijia.util.AppUtil
import com.mivara.deyijia.util.DateUtils
import com.mivara.deyijia.util.ImageLoader2
import com.mivara.deyijia.util.ViewUtils
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Each of these properties calls findViewById on every read instead of caching the view, so the id
 * must exist in the layout of the row being read.
 */
private val View.tvTitle: TextView get() = findViewById(R.id.tvTitle)
private val View.tvName: TextView get() = findViewById(R.id.tvName)
private val View.rivAvatar: ImageView get() = findViewById(R.id.rivAvatar)
private val View.tv_time: TextView get() = findViewById(R.id.tv_time)
private val View.tv_content: TextView get() = findViewById(R.id.tv_content)
private val View.loading_layout: View get() = findViewById(R.id.loading_layout)
private val View.foot_text: TextView get() = findViewById(R.id.foot_text)
private val View.anim_remark: View get() = findViewById(R.id.anim_remark)

/**
 * The context is kept for colors and for starting activities, and the click handler casts it to
 * AnswerRemindActivity and Activity, so the adapter has to be created with an
 * AnswerRemindActivity.
 */
class AnswerRemindAdapter(context: Context) :
    BaseRecyclerAdapter<AnswerRemindAdapter.AnswerRemindHolder, NotifyData>() {

    private lateinit var mInflater: LayoutInflater
    private lateinit var context: Context

    private var refresh = false


    init {
        mInflater = LayoutInflater.from(context)
        this.context = context
    }

    fun setRefresh(refresh: Boolean) {
        this.refresh = refresh
    }

    // viewType comes from getItemViewType, which yields only 0 or 2; each holder receives it so
    // its init can pick the typeface for that layout.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnswerRemindHolder {
        return when (viewType) {
            0 -> {
                val itemView = mInflater.inflate(R.layout.item_answer_remind, parent, false)
                AnswerRemindHolder(itemView, viewType)
            }
            2 -> {
                val footView = mInflater.inflate(R.layout.item_bottom_more, parent, false)
                AnswerRemindHolder(footView, viewType)
            }
            else -> null!!
        }
    }

    // 0: remind item, 2: footer at the last position
    override fun getItemViewType(position: Int): Int {
        // Because getItemCount adds one row after the data, the last position is the footer: with
        // 3 items, positions 0 to 2 are reminders and 3 is the footer.
        return if (position == itemCount - 1) 2 else 0
    }

    override fun onBindViewHolder(holder: AnswerRemindHolder, position: Int) {
        val itemType = getItemViewType(position)
        when (itemType) {
            0 -> {
                val notifyData = items[position]
                // Both the invite and answer branches set the visibility of title, name and
                // avatar, because a recycled holder may still carry the settings of the other
                // message type.
                if (notifyData.msgtype == "invite") {
//                    共有2人邀请您解答
                    holder.itemView.tvName.visibility = View.GONE
                    holder.itemView.rivAvatar.visibility = View.GONE
                    holder.itemView.tvTitle.visibility = View.VISIBLE
                    holder.itemView.tvTitle.text = "共有${notifyData.invite_num}人邀请您解答"
                }
                if (notifyData.msgtype == "answer") {
                    // Only the first subtype entry supplies the answerer's avatar and username.
                    val subtype = notifyData.subtype[0]
                    holder.itemView.tvTitle.visibility = View.GONE
                    holder.itemView.tvName.visibility = View.VISIBLE
                    holder.itemView.rivAvatar.visibility = View.VISIBLE
                    ImageLoader2.displayImage(holder.itemView.rivAvatar, subtype.avatar_url)
                    val username = subtype.username
                    // length marks where the name ends, so the span colors only the suffix. For
                    // username "Li" the text is "Li 回答了你的问题" and gray16 covers index 2 to the end,
                    // space included; an empty name gives 0, so the whole string turns gray.
                    val length = if (!TextUtils.isEmpty(username)) username.length else 0
                    val value = "$username 回答了你的问题"
                    val tvName = SpannableString(value)
                    tvName.setSpan(
                        ForegroundColorSpan(
                            ContextCompat.getColor(
                                context,
                                R.color.gray16
                            )
                        ), length, tvName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    holder.itemView.tvName.text = tvName
                }

                // send_time must match this pattern; the parsed Date is then turned into relative
                // text by DateUtils.
                val sendTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(notifyData.send_time)

                holder.itemView.tv_time.text = DateUtils.getRelativeTimeFromDate(sendTime, context)
                holder.itemView.tv_content.text = notifyData.ask
                holder.itemView.setOnClickListener {
                    //点击跳转aty
                    val id = notifyData.fromwhere.substring(4)
                    // The view count is sent at once, but AnswerActivity opens only from
                    // markRead's onSuccess callback, so a mark that does not succeed leaves the
                    // user on this screen.
                    AppUtil.updateViewCount(context, "ask_answer", notifyData.id, null)
                    (context as AnswerRemindActivity).markRead(
                        notifyData.id,
                        object : AnswerRemindActivity.AnswerRemindCallback {
                            override fun onSuccess() {
                                // This check keeps a second AnswerActivity from being stacked on
                                // one that is already open.
                                if (!ActivityStack.getInstance()
                                        .containsActivity(AnswerActivity::class.java)
                                ) {
                                    val intent =
                                        Intent(context, AnswerActivity::class.java)
                                    intent.putExtra("id", id)
                                    context.startActivity(intent)
                                    (context as Activity).overridePendingTransition(
                                        R.anim.slide_in_from_right,
                                        R.anim.no_ani
                                    )
                                }
                            }
                        })
                }
            }
            2 -> {
                holder.itemView.loading_layout.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.zygray36
                    )
                )
                val foot = holder.itemView.foot_text
                val remark = holder.itemView.anim_remark
                // Attaching calls updateFooter with isAttached true and detaching with false, so
                // the footer text reflects loadState at the moment the view comes on screen.
                remark.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        updateFooter(v, foot, true, itemType)
                    }

                    override fun onViewDetachedFromWindow(v: View) {
                        updateFooter(v, foot, false, itemType)
                    }
                })
            }
        }
    }


    override fun getItemCount(): Int {
        // With no items the count is 0 and no footer is shown; otherwise one footer row follows
        // the data, e.g. 5 items give 6.
        return if (items.size > 0) items.size + 1 else items.size
    }

    // remark is the anim_remark view handed over by the attach listener, not the whole row; every
    // call shown passes itemType 2, so the check below always passes.
    private fun updateFooter(
        remark: View,
        foot: TextView,
        isAttached: Boolean,
        itemType: Int
    ) {

        if (itemType == 2) {
            if (isAttached) {
                foot.visibility = View.VISIBLE

                // 0: idle, 1: loading, 2: all loaded
                when (loadState) {
                    STATE_NORMAL -> {
                        remark.visibility = View.GONE
                        foot.setText(R.string.pull_down_load_more)
                        stopLoadAnimation(remark)
                    }
                    STATE_LOADING -> {
                        remark.visibility = View.VISIBLE
                        foot.setText(R.string.pull_down_loading)
                        // The loading animation is started on the remark view made visible just
                        // above, using the adapter's context.
                        startLoadAnimation(this.context, remark)
                    }
                    STATE_NO_MORE -> {
                        remark.visibility = View.GONE
                        foot.setText(R.string.load_all)
                        stopLoadAnimation(remark)
                    }
                }
            } else {
                // On detach both footer views are hidden and the animation stopped, whatever
                // loadState is.
                foot.visibility = View.GONE
                remark.visibility = View.GONE
                stopLoadAnimation(remark)
            }
        }
    }

    // isCanRefresh and isReFreshing are exact opposites, both read from loadState: new loading is
    // allowed whenever the state is not STATE_LOADING.
    fun isCanRefresh(): Boolean {
        return loadState != STATE_LOADING
    }

    fun isReFreshing(): Boolean {
        return loadState == STATE_LOADING
    }


    // Typefaces are set once when the holder is created, since a holder keeps its viewType; type 0
    // gets the secondary typeface on its three text views, and any other type gets
    // App.fallbackTypeface on the footer text.
    class AnswerRemindHolder(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView) {
        init {
            if (viewType == 0) {
                ViewUtils.setSecondaryTypeface(
                    itemView.tvTitle,
                    itemView.tvName,
                    itemView.tv_content
                )
            } else {
                itemView.foot_text.setTypeface(App.fallbackTypeface)
            }
        }
    }


}
