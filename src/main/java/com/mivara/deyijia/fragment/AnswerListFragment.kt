/*
 * Shows a paged list of answers fetched by POST, with pull-to-refresh and load-more when the user
 * reaches the last row. onCreateView inflates the layout once and keeps it; onViewCreated then
 * builds the list, and the first load starts once setUserVisibleHint has also reported the page
 * visible. Load-more is started by an upward swipe or by scrolling that stops on the last row;
 * both call loadData(true). loadData posts the request with a ListCallback, which parses the
 * reply, replaces or appends adapter rows, and resets the refresh state through finishRefresh.
 */
package com.mivara.deyijia.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mivara.deyijia.App
import com.mivara.deyijia.R
import com.mivara.deyijia.activity.DiaryAndArticleActivity
import com.mivara.deyijia.adapter.GivingAnswerAdapter
import com.mivara.deyijia.base.BaseApplication
import com.mivara.deyijia.base.BaseFragment
import com.mivara.deyijia.base.BaseRecyclerAdapter
import com.mivara.deyijia.data.AnaswerData
import com.mivara.deyijia.data.ErrorData
import com.mivara.deyijia.util.AppUtil
import com.mivara.deyijia.util.DataUtil
import com.mivara.deyijia.widget.DividerItemDecoration
import com.mivara.deyijia.widget.LoadMoreScrollListener
import com.mivara.deyijia.widget.MessageToast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lidroid.xutils.exception.HttpException
import com.lidroid.xutils.http.RequestParams
import com.lidroid.xutils.http.ResponseInfo
import com.lidroid.xutils.http.callback.RequestCallBack
import com.lidroid.xutils.http.client.HttpRequest

class AnswerListFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Nothing in this class changes page, so a non-append load always asks for page 1.
     */
    private var page = 1
    private var touchStartY = 0f
    private var touchCanRefresh = false
    private var lastVisibleItem = 0
    /**
     * Holds the last row index seen when scrolling stopped at the end of the list, or -99 once a
     * swipe has already started a load.
     */
    private var lastVisibleItemTemp = 0
    private var isRefreshing = false
    private var loading = false
    /**
     * This field hides the Fragment's own activity property inside this class; it stays null until
     * initView runs.
     */
    private var activity: DiaryAndArticleActivity? = null
    private var rootView: View? = null
    private var linearLayoutManager: LinearLayoutManager? = null
    private var adapter: GivingAnswerAdapter? = null
    private var isViewCreated = false
    private var isUIVisible = false

    private fun initView() {
        val swipeRefreshLayout = view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        swipeRefreshLayout.setColorSchemeResources(R.color.orange1, R.color.orange2, R.color.orange1, R.color.orange2)
        // The spinner's resting point is set at twice the title bar height, so it stops below the
        // bar rather than under it.
        swipeRefreshLayout.setProgressViewEndTarget(true, resources.getDimensionPixelOffset(R.dimen.title_bar_height) * 2)
        swipeRefreshLayout.setOnRefreshListener(this)
        linearLayoutManager = LinearLayoutManager(getActivity())
        val dividerItemDecoration = DividerItemDecoration()
        dividerItemDecoration.setSize(AppUtil.dipToPx(getActivity(), 10f))
        dividerItemDecoration.setColor(context?.let { ContextCompat.getColor(it, R.color.zygray36) }!!)
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.addItemDecoration(dividerItemDecoration)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.setHasFixedSize(true)
        adapter = GivingAnswerAdapter(context!!)
        recyclerView.adapter = adapter
        // Sets the activity field that the callbacks and finishRefresh use for toasts and
        // hideLoading.
        this.activity = getActivity() as DiaryAndArticleActivity?
        recyclerView.setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> touchStartY = event.y
                    MotionEvent.ACTION_UP -> {
                        val touchOffsetY = touchStartY - event.y
                        // Only an upward swipe of more than 10 pixels counts; a finger moving from
                        // y=500 to y=480 gives an offset of 20.
                        if (touchOffsetY > 10) {
                            // After a swipe-started load, the next upward swipe only arms
                            // touchCanRefresh. The check below then fails because -99 + 1 never
                            // equals itemCount, so the scroll listener starts that load when
                            // scrolling stops on the last row.
                            if (lastVisibleItemTemp == -99) {
                                touchCanRefresh = true
                            }
                            if (adapter!!.isCanRefresh()) {
                                // A load starts here only if the last idle scroll ended on the
                                // final row: with 10 items, lastVisibleItemTemp must be 9.
                                if (lastVisibleItemTemp + 1 != adapter!!.itemCount) {
                                    return false
                                }
                                lastVisibleItemTemp = -99
                                touchCanRefresh = false
                                touchStartY = 0f
                                adapter!!.setLoadState(BaseRecyclerAdapter.STATE_LOADING)
                                // An empty list gets no load-more, because the page number is
                                // worked out from rows that are already loaded.
                                if (adapter!!.items.size > 0) {
                                    loadData(true)
                                }
                            }
                        }
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // If a previous load reset touchStartY to 0, the first move event supplies
                        // the start point instead.
                        if (touchStartY == 0f) {
                            touchStartY = event.y
                        }
                    }
                }
                return false
            }
        })

        recyclerView.addOnScrollListener(LoadMoreScrollListener(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), true, true,
                object : RecyclerView.OnScrollListener() {
                    // Once scrolling stops on the final row, records that row for the touch
                    // listener and starts a load if a swipe armed one.
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        lastVisibleItem = linearLayoutManager!!.findLastVisibleItemPosition()
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            if (lastVisibleItem + 1 != adapter!!.itemCount) {
                                return
                            }
                            if (adapter!!.isCanRefresh()) {
                                lastVisibleItemTemp = lastVisibleItem
                                if (touchCanRefresh) {
                                    touchCanRefresh = false
                                    adapter!!.setLoadState(BaseRecyclerAdapter.STATE_LOADING)
                                    if (adapter!!.items.size > 0) {
                                        loadData(true)
                                    }
                                }
                            }
                        }
                    }
                }))
    }

    /**
     * 只有当创建视图并且当前fragment确实被用户看到了（isVisibleToUser为true）才会加载数据。
     */
    private fun loadWhenVisible() {
        // Both flags must be true. They are set by onCreateView and setUserVisibleHint, which can
        // run in either order, so the first load waits for whichever comes second.
        if (isViewCreated && isUIVisible) {
            loadData(false)
            //数据被加载之后重置这些标志位。
            isViewCreated = false
            isUIVisible = false
        }
    }

    /**
     * 结束刷新
     */
    private fun finishRefresh(isSuccess: Boolean) {
        loading = false
        val swipeRefreshLayout = view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        swipeRefreshLayout?.isRefreshing = false
        isRefreshing = false
        // Lets the adapter accept another load-more request.
        adapter!!.setRefresh(false)
        activity!!.hideLoading()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is kept for the fragment's lifetime. On a second call it is detached
        // from its old parent first, because a View can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_giving_answer, null)
            // isViewCreated is set only on first inflation, so onViewCreated runs initView just
            // once.
            isViewCreated = true
        } else {
            val viewGroup = rootView!!.parent as ViewGroup?
            if (viewGroup != null) {
                viewGroup.removeView(rootView)
            }
        }
        return rootView
    }

    override fun onRefresh() {
        if (!isRefreshing) {
            loadData(false)
        } else {
            // When a refresh is already running, this only hides the extra spinner started by the
            // pull.
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
        }
    }

    fun removeItem(position: Int) {
        adapter!!.items.removeAt(position)
        if (adapter!!.items.isEmpty()) {
            adapter!!.notifyDataSetChanged()
        } else {
            adapter!!.notifyItemRemoved(position)
            // Rows after the removed one move up, so they are rebound with their new positions.
            // With 5 items and position 1 removed, 3 rows starting at position 1 are refreshed.
            adapter!!.notifyItemRangeChanged(position, adapter!!.items.size - position)
        }
    }

    /**
     * 列表是否为空
     */
    fun isEmptyData(): Boolean {
        return if (adapter!!.items.size == 0) true else false
    }

    fun loadData(isAppend: Boolean) {
        val params = RequestParams()
        if (isAppend) {
            // Marks the adapter busy so the touch and scroll listeners don't start another load
            // until finishRefresh clears it.
            adapter!!.setRefresh(true)
            if (adapter != null) {
                if (adapter!!.items.size > 0) {
                    // Next page is derived from the rows already loaded, with App.pageSize as
                    // the page size also sent as "rpp": 25 rows with a size of 10 gives ceil(2.5)
                    // + 1 = 4.
                    params.addBodyParameter("page", (Math.ceil((adapter!!.items.size.toFloat() / App.pageSize).toDouble()) + 1).toString())
                } else {
                    params.addBodyParameter("page", "1")
                }
            } else {
                params.addBodyParameter("page", "1")
            }
        } else {
            // A non-append load asks for the first page, and ListCallback replaces every row with
            // the reply.
            params.addBodyParameter("page", page.toString())
        }
        params.addBodyParameter("rpp", App.pageSize.toString())
        params.addBodyParameter("uid", App.userManager.uid)
        params.addBodyParameter("union_id", App.userManager.unionId)
        params.addBodyParameter("roleid", App.userManager.roleId)
        BaseApplication.httpUtils.send(activity, HttpRequest.HttpMethod.POST,
                "https://app.example/apiv1/stream/listfav",
                params, ListCallback(isAppend, this@AnswerListFragment))
    }

    /**
     * The callback gets the fragment itself and reads its adapter and activity when the reply
     * arrives. mAppend decides whether rows are added or replace the list.
     */
    class ListCallback(private val mAppend: Boolean, private val fragment: AnswerListFragment) : RequestCallBack<String>() {

        override fun onFailure(error: HttpException, msg: String?) {
            fragment.adapter!!.setLoadState(BaseRecyclerAdapter.STATE_NORMAL)
            fragment.finishRefresh(false)
            // A null message, an unknown host or a timeout is reported as a connection failure.
            // Anything else is treated as an error reply from the server.
            if (msg == null || msg.contains("java.net.UnknownHostException") || msg.contains("timed out")) {
                MessageToast(fragment.activity, fragment.resources.getString(R.string.failed_service_connect), Toast.LENGTH_LONG)
            } else {
                try {
                    // Tries to read the server's error message from the failed response body. A
                    // null error object or a parse failure ends in the catch below, which shows
                    // the JSON error text.
                    val errorData = Gson().fromJson<ErrorData>(error.getResult(), ErrorTypeToken().type)
                    MessageToast(fragment.activity, errorData!!.error!!.message, Toast.LENGTH_LONG)
                } catch (e: Exception) {
                    e.printStackTrace()
                    MessageToast(fragment.activity, fragment.resources.getString(R.string.failed_service_json_error),
                            Toast.LENGTH_LONG)
                }
            }
        }

        //解析数据
        override fun parseResponse(responseInfo: ResponseInfo<String>?): Any? {
            val data: TypeToken<in AnaswerData?> = AnswerTypeToken()
            var jsonDataTop: AnaswerData? = null
            try {
                // Parse errors are caught and logged, so a malformed reply yields null instead of
                // throwing.
                jsonDataTop = DataUtil.fromJson<AnaswerData?>(responseInfo?.result, data.type)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return jsonDataTop
        }

        override fun onResult(`object`: Any?) {
            if (`object` != null) {
                val listData: AnaswerData = `object` as AnaswerData
                if (listData.total_nums!!.toInt() > 0) {
                    val result = listData.data
                    if (result != null && result.size > 0) {
                        if (mAppend) {
                            fragment.adapter!!.appendItems(result)
                        } else {
                            // A reload replaces the list: old rows are cleared before the new page
                            // is added.
                            if (fragment.adapter!!.items.size > 0) {
                                fragment.adapter!!.items.clear()
                            }
                            fragment.adapter!!.addItems(result)
                        }
                    } else {
                        // An empty page while appending means everything is loaded. The early
                        // return keeps STATE_NO_MORE instead of resetting it to STATE_NORMAL, and
                        // it skips finishRefresh.
                        if (mAppend) {
                            MessageToast(fragment.getActivity(), fragment.resources.getString(R.string.load_all),
                                    Toast.LENGTH_SHORT)
                            fragment.adapter!!.setLoadState(BaseRecyclerAdapter.STATE_NO_MORE)
                            return
                        }
                        fragment.adapter!!.clearItems()
                    }
                } else {
                    fragment.adapter!!.clearItems()
                }
            } else {
                MessageToast(fragment.activity, fragment.resources.getString(R.string.failed_service_json_error),
                        Toast.LENGTH_LONG)
            }
            fragment.adapter!!.setLoadState(BaseRecyclerAdapter.STATE_NORMAL)
            fragment.finishRefresh(true)
        }

        /**
         * These subclasses capture the generic type so Gson gets the full Type at runtime.
         */
        private class AnswerTypeToken : TypeToken<AnaswerData?>()

        private class ErrorTypeToken : TypeToken<ErrorData?>()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (isViewCreated) {
            initView()
            // Shows the spinner for the first load, which starts here if the page is already
            // visible, or once setUserVisibleHint reports it visible.
            view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = true
            loadWhenVisible()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Only a change to visible can start the first load; becoming hidden just clears the flag.
        if (isVisibleToUser) {
            isUIVisible = true
            loadWhenVisible()
        } else {
            isUIVisible = false
        }
    }
}
