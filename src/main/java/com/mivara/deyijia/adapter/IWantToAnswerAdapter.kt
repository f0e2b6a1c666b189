/*
 * Binds answer entries from BaseRecyclerAdapter's items to a RecyclerView and always reserves one
 * extra position after them. When items exist, that last position is a load-more footer whose
 * spinner and text follow loadState; when items is empty, the single position shows a no-data
 * placeholder. Entry rows highlight their title with the hosting IWantToAnswerActivity's
 * contentList, so the context given to the constructor must be that activity. Tapping a row opens
 * AnswerActivity with the entry id. isCanRefresh and isReFreshing both report on STATE_LOADING,
 * letting callers avoid starting a load while one is running.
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
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.mivara.deyijia.R
import com.mivara.deyijia.activity.AnswerActivity
import com.mivara.deyijia.activity.IWantToAnswerActivity
import com.mivara.deyijia.base.BaseRecyclerAdapter
import com.mivara.deyijia.data.AnaswerData
import com.mivara.deyijia.manager.ActivityStack
import com.mivara.deyijia.util.AppUtil

class IWantToAnswerAdapter(context: Context) :
    BaseRecyclerAdapter<IWantToAnswerAdapter.IWantToAnswerHolder, AnaswerData.DataEntity>() {
    private var inflater: LayoutInflater?
    private var context: Context? = null
    /**
     * View type for the empty-list placeholder; entries and the footer use the literals 0 and 2.
     */
    private val notDataLayout = 1
    private var refresh: Boolean = false

    init {
        inflater = LayoutInflater.from(context)
        this.context = context
    }

    /**
     * A tap is ignored while AnswerActivity is already on ActivityStack, and the cast needs
     * context to be an Activity for the slide-in transition.
     */
    private fun openAnswerActivity(answer: AnaswerData.DataEntity, view: View?) {
        if (!ActivityStack.getInstance().containsActivity(AnswerActivity::class.java)) {
            var intent = Intent(context, AnswerActivity::class.java)
            intent.putExtra("id", answer.id)
            context!!.startActivity(intent)
            (context as Activity).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani)
        }
    }

    /**
     * Acts only for itemType 2. On attach, loadState 0 hides the spinner and shows the pull text,
     * 1 shows and animates the spinner with the loading text, and 2 hides the spinner with the
     * all-loaded text. Any other state leaves the views as they were. On detach both views are
     * hidden and the animation stopped, so it does not run while the footer is off screen.
     * viewFoot must be non-null.
     */
    private fun withStatusChange(view: View, viewFoot: TextView?, attached: Boolean, itemType: Int) {
        if (itemType == 2) {
            if (attached) {
                viewFoot!!.visibility = View.VISIBLE
                when (loadState) {
                    0 -> {
                        view.visibility = View.GONE
                        viewFoot.setText(R.string.pull_down_load_more)
                        stopLoadAnimation(view)
                    }
                    1 -> {
                        view.visibility = View.VISIBLE
                        viewFoot.setText(R.string.pull_down_loading)
                        startLoadAnimation(context, view)
                    }
                    2 -> {
                        view.visibility = View.GONE
                        viewFoot.setText(R.string.load_all)
                        stopLoadAnimation(view)
                    }
                }
            } else {
                viewFoot!!.visibility = View.GONE
                view.visibility = View.GONE
                stopLoadAnimation(view)
            }
        }
    }

    /**
     * Exact inverse of isReFreshing.
     */
    fun isCanRefresh(): Boolean {
        return loadState != STATE_LOADING
    }

    fun isReFreshing(): Boolean {
        return loadState == STATE_LOADING
    }

    override fun onBindViewHolder(holder: IWantToAnswerHolder, position: Int) {
        // With 5 items, itemCount is 6, so positions 0 to 4 bind as entries and position 5 binds
        // as the footer.
        var viewType = getItemViewType(position)
        when (viewType) {
            0 -> {
                var item = items.get(position)
                var toTextView = holder.itemView.findViewById<TextView>(R.id.tvTitle)
                var color = ContextCompat.getColor(context!!, R.color.orange2)
                var title = item.title
                // The cast fails unless the context passed to the constructor is an
                // IWantToAnswerActivity.
                toTextView.text =
                    AppUtil.highlightChars(color, title, (context as IWantToAnswerActivity).contentList)
                var number = holder.itemView.findViewById<TextView>(R.id.tvNumber)
                number.text = (item.answer_num).toString() + "个回答"
                holder.itemView.setOnClickListener() { view ->
                    openAnswerActivity(item, view)
                }
            }
            2 -> {
                var loadText: TextView? = holder.itemView.findViewById<TextView>(R.id.foot_text)
                var imageView = holder.itemView.findViewById<ImageView>(R.id.anim_remark)
                // Footer state is applied in attach and detach callbacks, not at bind time, so the
                // footer shows the current loadState each time it scrolls into view.
                imageView.addOnAttachStateChangeListener(object :
                    View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        withStatusChange(v, loadText, true, viewType)
                    }

                    override fun onViewDetachedFromWindow(v: View) {
                        withStatusChange(v, loadText, false, viewType)
                    }
                }
                )
            }
        }
    }

    /**
     * i is the value from getItemViewType, which maps 0 to an entry row, 1 to the placeholder and
     * 2 to the footer. Any other type throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): IWantToAnswerHolder {
        when (i) {
            0 -> {
                return IWantToAnswerHolder(inflater!!.inflate(R.layout.item_i_want_answer, parent, false))
            }
            notDataLayout -> {
                return IWantToAnswerHolder(inflater!!.inflate(R.layout.trends_list_no_data, parent, false))
            }
            2 -> {
                return IWantToAnswerHolder(inflater!!.inflate(R.layout.item_bottom_more, parent, false))
            }
            else -> throw NullPointerException()
        }
    }

    fun setRefresh(refresh: Boolean) {
        this.refresh = refresh
    }

    class IWantToAnswerHolder(view: View?) : RecyclerView.ViewHolder(view!!) {

    }

    override fun getItemCount(): Int {
        // The extra slot is the footer, or the placeholder when items is empty, so the count is
        // never zero.
        return items!!.size + 1
    }

    // 0 = answer item, 1 = empty placeholder, 2 = "load more" footer
    override fun getItemViewType(position: Int): Int {
        return if (items.size > 0) {
            if (position == itemCount - 1) 2 else 0
        } else notDataLayout
    }
}
