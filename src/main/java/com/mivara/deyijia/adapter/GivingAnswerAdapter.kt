/*
 * Adapter that lists answer entries and adds one extra trailing row. That row is a load-more
 * footer when entries exist, or an empty-state view when there are none. Tapping an entry opens
 * the answer screen, and a long press opens a confirm dialog that asks the host activity to remove
 * the entry. The footer's text and loading image follow the base class's loadState each time the
 * image attaches to or detaches from the window. The host context is cast to
 * DiaryAndArticleActivity on these actions, so it must be one.
 */
package com.mivara.deyijia.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.mivara.deyijia.App
import com.mivara.deyijia.R
import com.mivara.deyijia.activity.AnswerHomeActivity
import com.mivara.deyijia.activity.DiaryAndArticleActivity
import com.mivara.deyijia.activity.StrategyActivity
import com.mivara.deyijia.base.BaseRecyclerAdapter
import com.mivara.deyijia.data.AnaswerData.DataEntity
import com.mivara.deyijia.manager.ActivityStack
import com.mivara.deyijia.util.ImageLoader2
import com.mivara.deyijia.util.ViewUtils
import com.mivara.deyijia.widget.ConfirmDialog
import com.mivara.deyijia.widget.LoadDataView
import com.makeramen.roundedimageview.RoundedImageView

class GivingAnswerAdapter(context: Context) : BaseRecyclerAdapter<GivingAnswerAdapter.GivingAnswerHolder, DataEntity>() {
    private var mContext: Context? = context
    private var mInflater: LayoutInflater? = LayoutInflater.from(context)
    private var refresh: Boolean = false


    fun setRefresh(refresh: Boolean) {
        this.refresh = refresh
    }

    /**
     * True whenever loadState differs from STATE_LOADING, so it is always the opposite of
     * isReFreshing.
     */
    fun isCanRefresh(): Boolean {
        return loadState != STATE_LOADING
    }

    fun isReFreshing(): Boolean {
        return loadState == STATE_LOADING
    }

    /**
     * Worked example: with 3 items, itemCount is 4, so positions 0 to 2 give 0 and position 3
     * gives 2. With 0 items, itemCount is 1 and position 0 gives 1.
     */
    override fun getItemViewType(position: Int): Int {
        //决定元素的布局使用哪种类型：0 回答条目，1 无数据，2 底部加载更多
        if (items.size > 0) {
            return if (position == itemCount - 1) {
                2
            } else {
                0
            }
        } else {
            return 1
        }
    }

    /**
     * The count is always one more than the items, so even an empty list shows exactly one row.
     */
    override fun getItemCount(): Int {
        //多出的一条用于底部或无数据布局
        return items.size + 1
    }

    /**
     * Any view type other than 0 or 2 falls through to the no-data layout, matching type 1 from
     * getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GivingAnswerHolder {
        val holder: GivingAnswerHolder
        when (viewType) {
            0 -> {
                val view = mInflater!!.inflate(R.layout.item_ques_ans_type3, parent, false)
                holder = GivingAnswerHolder(view, viewType)
            }
            2 -> {
                val view = mInflater!!.inflate(R.layout.item_bottom_more, parent, false)
                holder = GivingAnswerHolder(view, viewType)
            }
            else -> {
                val view = mInflater!!.inflate(R.layout.diary_list_no_data, parent, false)
                holder = GivingAnswerHolder(view, viewType)
            }
        }
        return holder
    }


    override fun onBindViewHolder(holder: GivingAnswerHolder, position: Int) {
        // The type is recomputed from the position instead of being read from the holder. Both
        // agree as long as items has not changed since the holder was created.
        val itemViewType = getItemViewType(position)
        when (itemViewType) {
            0 -> {
                val data: DataEntity = items[position]
                holder.itemView.findViewById<TextView>(R.id.tv_name).text = data.username
                holder.itemView.findViewById<TextView>(R.id.tv_time).text = data.create_time
                holder.itemView.findViewById<TextView>(R.id.tv_content).text = data.content
                holder.itemView.findViewById<TextView>(R.id.tv_title).text = data.ask_title
                holder.itemView.findViewById<TextView>(R.id.tv_zan).text = "赞 ${data.praise_num}"
                holder.itemView.findViewById<TextView>(R.id.tv_answer).text = "评论 ${data.comment_num}"
                holder.itemView.findViewById<TextView>(R.id.tv_collect).text = "收藏 ${data.fav_num}"
                ImageLoader2.displayImage(holder.itemView.findViewById<RoundedImageView>(R.id.riv_avatar), data.avatar_url)
                // The click does nothing while an AnswerHomeActivity is already on ActivityStack,
                // which keeps a second copy from opening.
                holder.itemView.findViewById<ConstraintLayout>(R.id.item_answer).setOnClickListener {
                    if (!ActivityStack.getInstance().containsActivity(AnswerHomeActivity::class.java)) {
                        // The bind-time position is handed to the host through setResultPosition
                        // before the start, so the host can tie the returning result to this row.
                        val intent = Intent(mContext, AnswerHomeActivity::class.java)
                        intent.putExtra("answerId", data.id)
                        intent.putExtra("title", data.ask_title)
                        intent.putExtra("name", data.username)
                        (mContext as DiaryAndArticleActivity).setResultPosition(position)
                        mContext!!.startActivity(intent)
                        (mContext as Activity).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani)
                    }
                }

                // Returning true consumes the long press, so the row's normal click does not also
                // fire.
                holder.itemView.setOnLongClickListener {
                    showDeleteDialog(position, data)
                    true
                }
            }
            2 -> {
                // The footer state is not set here. It is applied through attach and detach
                // callbacks on the loading image, so the footer picks up the current loadState
                // when it comes on screen.
                val footText: TextView? = holder.itemView.findViewById(R.id.foot_text)
                (holder.itemView.findViewById<ImageView>(R.id.anim_remark).addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewDetachedFromWindow(view: View) {
                        updateFoot(view, footText, false, itemViewType)
                    }

                    override fun onViewAttachedToWindow(view: View) {
                        updateFoot(view, footText, true, itemViewType)
                    }
                }))
            }
            1 -> {
                // The empty-state button starts StrategyActivity and then finishes the host
                // activity.
                holder.itemView.findViewById<LoadDataView>(R.id.load_no_data_diary).getButton().setOnClickListener {
                    val intent = Intent(mContext, StrategyActivity::class.java)
                    mContext!!.startActivity(intent)
                    (mContext as DiaryAndArticleActivity).finish()
                }
                holder.itemView.findViewById<LoadDataView>(R.id.load_no_data_diary).setTitle1Text(R.string.answer_string)
                holder.itemView.findViewById<LoadDataView>(R.id.load_no_data_diary).setButton(R.string.hot_answer_string)
            }
        }
    }


    /**
     * Only type 2 reacts. While attached, loadState 0 shows the load-more text, 1 shows the
     * loading text with a running animation, and 2 shows the all-loaded text. Any other value
     * leaves the footer text as it was.
     */
    private fun updateFoot(imgLoading: View, foot_text: TextView?, isAttache: Boolean, type: Int) {
        val itemViewType = type

        if (itemViewType == 2) {
            if (isAttache) {

                // The non-null assertion throws if the footer layout has no foot_text view.
                foot_text!!.visibility = View.VISIBLE

                when (loadState) {

                    0 -> {
                        imgLoading.visibility = View.GONE
                        foot_text.setText(R.string.pull_down_load_more)
                        stopLoadAnimation(imgLoading)
                    }

                    1 -> {
                        imgLoading.visibility = View.VISIBLE
                        foot_text.setText(R.string.pull_down_loading)
                        startLoadAnimation(mContext, imgLoading)
                    }

                    2 -> {
                        imgLoading.visibility = View.GONE
                        foot_text.setText(R.string.load_all)
                        stopLoadAnimation(imgLoading)
                    }
                }
            } else {
                // On detach, the text and image are hidden and the animation is stopped, so
                // nothing keeps animating off screen.
                foot_text!!.visibility = View.GONE
                imgLoading.visibility = View.GONE
                stopLoadAnimation(imgLoading)
            }
        }
    }

    class GivingAnswerHolder : RecyclerView.ViewHolder {


        /**
         * Typefaces are set once, when the holder is created, and not on every bind. Type 0 rows
         * get the secondary typeface on all seven text views. Type 2 gets App.fallbackTypeface on
         * its footer text. Type 1 is left unchanged.
         */
        constructor(itemView: View, viewType: Int) : super(itemView) {
            if (viewType == 0) {
                var arr: Array<TextView> = arrayOf(
                    itemView.findViewById<TextView>(R.id.tv_name),
                    itemView.findViewById<TextView>(R.id.tv_time),
                    itemView.findViewById<TextView>(R.id.tv_content),
                    itemView.findViewById<TextView>(R.id.tv_title),
                    itemView.findViewById<TextView>(R.id.tv_zan),
                    itemView.findViewById<TextView>(R.id.tv_answer),
                    itemView.findViewById<TextView>(R.id.tv_collect)
                )
                ViewUtils.setSecondaryTypeface(*arr)
            } else if (viewType == 2) {
                itemView.findViewById<TextView>(R.id.foot_text).typeface = App.fallbackTypeface
            }


        }

    }

    /**
     * The dialog is given the row position, but onConfirm ignores its pos argument. It uses the
     * position and data.id captured when this method was called and passes them to the host's
     * cancelFavorite. Cancelling does nothing.
     */
    private fun showDeleteDialog(position: Int, data: DataEntity) {

        ConfirmDialog(mContext, R.style.Dialog, position, object : ConfirmDialog.ConfirmListener {
            override fun onConfirm(pos: Any) {
                (mContext as DiaryAndArticleActivity).cancelFavorite(data.id, position)
            }

            override fun onCancel() {

            }
        }, R.string.enshrine_delete).show()

    }
}
