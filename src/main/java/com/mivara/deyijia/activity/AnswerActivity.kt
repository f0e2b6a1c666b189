/*
 * Shows one question and a paged list of its answer stream in a RecyclerView, using POST requests
 * through the shared BaseApplication.httpUtils client. The question entity either comes from the
 * launching intent or is fetched by id in loadTopData, and each successful question fetch chains
 * into loadData(false) for page 1. Further pages load in two steps: the touch listener sets
 * loadMorePending after an upward swipe at the last item, and the scroll listener calls
 * loadData(true) once scrolling goes idle. isLoading and isRefreshing keep paging and
 * pull-to-refresh from overlapping, and stopRefresh clears both. trendDatas mirrors the loaded
 * list, and finish hands the question entity back only after an answer was posted.
 */
package com.mivara.deyijia.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.mivara.deyijia.App
import com.mivara.deyijia.R
import com.mivara.deyijia.adapter.AnswerDetailAdapter
import com.mivara.deyijia.base.BaseActivity
import com.mivara.deyijia.base.BaseApplication
import com.mivara.deyijia.base.BaseRecyclerAdapter
import com.mivara.deyijia.data.AnaswerData
import com.mivara.deyijia.data.DefData
import com.mivara.deyijia.data.ErrorData
import com.mivara.deyijia.data.TrendData
import com.mivara.deyijia.data.out.DataIssue
import com.mivara.deyijia.data.out.DataPhotoView
import com.mivara.deyijia.manager.ActivityStack
import com.mivara.deyijia.share.SharePopupWindow
import com.mivara.deyijia.util.DataUtil
import com.mivara.deyijia.util.DeyiUtils
import com.mivara.deyijia.widget.LoadMoreScrollListener
import com.mivara.deyijia.widget.MessageToast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.umeng.socialize.ShareAction

import java.util.ArrayList

import com.lidroid.xutils.exception.HttpException
import com.lidroid.xutils.http.RequestParams
import com.lidroid.xutils.http.ResponseInfo
import com.lidroid.xutils.http.callback.RequestCallBack
import com.lidroid.xutils.http.client.HttpRequest
/**
 * Acts as its own click listener for the title bar, answer button and reload button, and as the
 * refresh listener for the swipe layout.
 */
class AnswerActivity : BaseActivity(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private var titleView: TextView? = null
    private var errorView: View? = null
    private var adapter: AnswerDetailAdapter? = null
    /**
     * Null until it is set from the intent or parsed in loadTopData. Focus and invite actions
     * change it in place, and finish returns it to the caller.
     */
    private var answerData: AnaswerData.DataEntity? = null// 答案详情

    /**
     * Question id sent with both the question request and the list request.
     */
    private var answerId: String? = null
    /**
     * Read from the intent only when an entity was passed in, and returned unchanged in finish.
     */
    private var listPosition: String? = null
    private var gridLayoutManager: GridLayoutManager? = null
    /**
     * True while a next-page request runs. Both onRefresh and the swipe check read it.
     */
    private var isLoading = false
    private var isRefreshing = false
    /**
     * 0f means no start point has been recorded yet. ACTION_MOVE fills it in when no ACTION_DOWN
     * arrived first.
     */
    private var touchStartY = 0f
    /**
     * Set on touch release and consumed by the next idle scroll state, so a page load never starts
     * while the list is still flinging.
     */
    private var loadMorePending = false
    /**
     * Set only when the answer editor returns RESULT_OK for request code 51.
     */
    private var dataChanged = false
    /**
     * These guards stop the show and hide slides from restarting on every onScrolled callback
     * while one is already playing.
     */
    private var isHideAnimating = false
    private var isShowAnimating = false
    private var sharePopWindow: SharePopupWindow? = null
    private var shareAction: ShareAction? = null
    private var rootView: View? = null

    /**
     * Tracks what has been loaded, and previewPhotos looks up image lists in it by index.
     */
    val trendDatas = ArrayList<TrendData>()

    /**
     * 1-based page number. A bottom load increments it before the request, and a refresh resets it
     * to 1.
     */
    private var page = 1
    /**
     * Before the first scroll state change, -99 + 1 = -98 can never equal an item count, so no
     * swipe can queue a page load.
     */
    private var lastVisibleItem = -99
    /**
     * Sent as "ordertype" with every list request. setOrderType replaces it.
     */
    private var orderType = "bytime"

    /**
     * Filled from the intent entity, or from the first fetched entity when still empty. Later
     * fetches do not overwrite it.
     */
    private var shareTitle = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view is kept in rootView because the share popup uses it as its anchor.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_answer, null)
        setContentView(rootView)
        initView()
    }

    private fun initView() {
        // A missing extra gives null, which selects the fetch-by-id path below.
        answerData = intent.getSerializableExtra("anaswerData") as AnaswerData.DataEntity?
        titleView = findViewById<TextView>(R.id.title)
        errorView = findViewById(R.id.error)
        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        refreshLayout.setColorSchemeResources(R.color.orange1, R.color.orange2, R.color.orange1, R.color.orange2)
        // shl 1 doubles the title bar height. For example, 48 px gives a spinner end position of
        // 96 px.
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setProgressViewEndTarget(true, resources.getDimensionPixelOffset(R.dimen.title_bar_height) shl 1)
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener(this)
        adapter = AnswerDetailAdapter(this)
        // Span count comes from the adapter, and orientation 1 makes the grid vertical.
        gridLayoutManager = GridLayoutManager(this, AnswerDetailAdapter.fullSpan, 1, false)
        findViewById<RecyclerView>(R.id.recycler_view).setLayoutManager(gridLayoutManager)
        findViewById<RecyclerView>(R.id.recycler_view).setItemAnimator(DefaultItemAnimator())
        findViewById<RecyclerView>(R.id.recycler_view).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recycler_view).setAdapter(adapter)
        // The lambda passes this activity explicitly. onListTouch always returns false, so the
        // RecyclerView still handles the event and scrolls.
        findViewById<RecyclerView>(R.id.recycler_view).setOnTouchListener { view, event -> onListTouch(this@AnswerActivity, view, event) }
        findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(LoadMoreScrollListener(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), true, true, object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Refreshed on every state change, and the ACTION_UP check compares it against the
                // adapter's item count.
                lastVisibleItem = gridLayoutManager!!.findLastVisibleItemPosition()
                if (newState == RecyclerView.SCROLL_STATE_IDLE && loadMorePending) {
                    loadMorePending = false
                    isLoading = true
                    loadData(true)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Scrolling down slides the answer button out, and scrolling up or not moving
                // slides it back in. The slide distance is the button's own layout height.
                if (dy > 0) {
                    hideFakeBottom(findViewById<Button>(R.id.btn_answer).getLayoutParams().height.toFloat())
                } else {
                    showFakeBottom(findViewById<Button>(R.id.btn_answer).getLayoutParams().height.toFloat())
                }
            }
        }))
        titleView!!.visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.back).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.more).visibility = View.VISIBLE
        titleView!!.text = "问题详情"
        findViewById<ImageButton>(R.id.more).setImageResource(R.drawable.ic_share)
        findViewById<ImageButton>(R.id.more).setOnClickListener(this)
        findViewById<ImageButton>(R.id.back).setOnClickListener(this)
        findViewById<Button>(R.id.btn_answer).setOnClickListener(this)
        findViewById<Button>(R.id.error_reload).setOnClickListener(this)
        // The spinner stays on until stopRefresh runs after the list request.
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setRefreshing(true)
        // Without an entity, only the id is known, so the question is fetched first. With an
        // entity, the adapter is filled at once and the list loads straight away.
        if (answerData == null) {
            answerId = intent.getStringExtra("id")
            loadTopData()
        } else {
            adapter!!.setAnswerData(answerData!!)
            answerId = answerData!!.id
            shareTitle = answerData!!.title
            listPosition = intent.getStringExtra("positoin")
            // answer_num is a string. Zero or below selects the first-answer label, and parseInt
            // throws on a non-numeric value.
            if (Integer.parseInt(answerData!!.answer_num) <= 0) {
                findViewById<Button>(R.id.btn_answer).setText("争做答人，我来抢答")
            } else
                findViewById<Button>(R.id.btn_answer).setText("我来回答")
            loadData(false)
        }

    }

    /**
     * Tracks the vertical start of a gesture so that ACTION_UP can tell an upward swipe.
     */
    private fun onListTouch(activity: AnswerActivity, view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> touchStartY = event.y
            MotionEvent.ACTION_MOVE -> if (touchStartY == 0f) {
                touchStartY = event.y
            }
            MotionEvent.ACTION_UP -> {
                // an upward swipe at the last item queues loading of the next page
                if (touchStartY - event.y > 10 && activity.adapter!!.isNotLoadingMore() && activity.lastVisibleItem + 1 == activity.adapter!!.getItemCount() && !activity.isLoading && !activity.isRefreshing) {
                    touchStartY = 0f
                    // A move of more than 10 px counts as an upward swipe, for example from y 500
                    // to y 480. The swipe counts only when the last item is visible, the footer is
                    // not loading, and no other request runs. touchStartY is reset only here.
                    loadMorePending = true
                }
            }
        }

        return false
    }

    /**
     * Fetches the question entity by answerId. Callers include the initial load, pull-to-refresh,
     * reload, order change and the answer result.
     */
    private fun loadTopData() {
        val params = RequestParams()
        params.addBodyParameter("id", answerId)
        params.addBodyParameter("uid", App.userManager.getUid())
        params.addBodyParameter("union_id", App.userManager.getUnionId())
        // parseResponse turns the body into the entity, and onResult receives that same value and
        // casts it back to AnaswerData.DataEntity.
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://home.example/apiv1/ask-and-answer/read", params, object : RequestCallBack<String>() {

            override fun onFailure(httpexception: HttpException, s: String?) {
                errorView!!.visibility = View.VISIBLE
                if (!errorView!!.isShown()) {
                    loadData(false)
                }
                // Host-lookup and timeout messages get the generic connection toast. For any other
                // non-null message, the response body is parsed as ErrorData for a server message,
                // with a JSON-error toast if parsing fails.
                if (s != null && !s.contains("java.net.UnknownHostException") && !s.contains("timed out")) {
                    val jsonParser = Gson()
                    val type = object : TypeToken<ErrorData>() {

                    }.getType()
                    try {
                        val error = jsonParser.fromJson<ErrorData>(httpexception.getResult(), type)
                        MessageToast(this@AnswerActivity, error.error.message, Toast.LENGTH_SHORT)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        MessageToast(this@AnswerActivity, resources.getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT)
                    }

                } else {
                    MessageToast(this@AnswerActivity, resources.getString(R.string.failed_service_connect), Toast.LENGTH_SHORT)
                }
            }

            override fun parseResponse(data: ResponseInfo<String>?): Any? {
                val type = object : TypeToken<AnaswerData.DataEntity>() {

                }.getType()
                try {
                    // The field is assigned directly. If parsing throws, answerData keeps its
                    // previous value, so a failed refresh returns the old entity rather than null.
                    answerData =
                            DataUtil.fromJson(data!!.result, type) as AnaswerData.DataEntity
                    if (TextUtils.isEmpty(shareTitle)) {
                        shareTitle = answerData!!.title
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return answerData
            }

            override fun onResult(data: Any?) {
                // null here means no entity has ever been parsed. The spinner stops and the list
                // is not requested.
                if (data == null) {
                    stopRefresh(true)
                    MessageToast(this@AnswerActivity, resources.getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT)
                    return
                }
                adapter!!.setAnswerData(data as AnaswerData.DataEntity?)
                // Reads the field, which is the object that was just passed to the adapter.
                if (Integer.parseInt(answerData!!.answer_num) <= 0) {
                    findViewById<Button>(R.id.btn_answer).setText("争做答人，我来抢答")
                } else
                    findViewById<Button>(R.id.btn_answer).setText("我来回答")
                // Every question fetch is followed by a fresh page 1 of the list.
                loadData(false)
            }
        })

    }

    /**
     * Resets both request gates, hides the spinner and puts the adapter footer back to normal. It
     * runs after every list success or failure, and after a null question result.
     */
    private fun stopRefresh(stop: Boolean) {
        isLoading = false
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setRefreshing(false)
        adapter!!.setLoadState(BaseRecyclerAdapter.STATE_NORMAL)
        isRefreshing = false
    }

    /**
     * Slides the answer button back in over dis pixels. Calls that arrive while a show slide is
     * playing are dropped.
     */
    private fun showFakeBottom(dis: Float) {
        if (isShowAnimating) {
            return
        }
        DeyiUtils.slideUpIn(findViewById<Button>(R.id.btn_answer), dis, object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                isShowAnimating = true
            }

            override fun onAnimationEnd(animation: Animation) {
                // Visibility is set only when the slide ends, and clearAnimation leaves the button
                // in its laid-out position.
                findViewById<Button>(R.id.btn_answer).visibility = View.VISIBLE
                findViewById<Button>(R.id.btn_answer).clearAnimation()
                isShowAnimating = false
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })

    }

    /**
     * Slides the answer button out by dis pixels and leaves it INVISIBLE, so it still takes up
     * layout space.
     */
    private fun hideFakeBottom(dis: Float) {
        if (isHideAnimating) {
            return
        }
        DeyiUtils.slideOutDown(findViewById<Button>(R.id.btn_answer), dis, object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                isHideAnimating = true
            }

            override fun onAnimationEnd(animation: Animation) {
                if (isHideAnimating) {
                    findViewById<Button>(R.id.btn_answer).visibility = View.INVISIBLE
                }
                findViewById<Button>(R.id.btn_answer).clearAnimation()
                isHideAnimating = false
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })

    }

    // 关注和取消关注
    fun addAndCancelFocus(id: String, isFocus: Int) {
        // isFocus is the current state: 0 sends a follow request, and any other value sends an
        // unfollow request. The reply updates answerData and redraws item 0.
        val params = RequestParams()
        params.addBodyParameter("id", id)
        params.addBodyParameter("uid", App.userManager.getUid())
        params.addBodyParameter("union_id", App.userManager.getUnionId())
        params.addBodyParameter("roleid", App.userManager.getRoleId())
        var request_url = ""
        if (isFocus == 0) {
            request_url = "https://home.example/apiv1/ask-and-answer/focus"
        } else {
            request_url = "https://home.example/apiv1/ask-and-answer/cancelfocus"
        }
        BaseApplication.httpUtils.send(this,
                HttpRequest.HttpMethod.POST, request_url, params, object : RequestCallBack<String>() {
            override fun onFailure(httpexception: HttpException, s: String?) {
                if (isFocus == 0) {
                    MessageToast(this@AnswerActivity, "关注失败", Toast.LENGTH_SHORT)
                } else {
                    MessageToast(this@AnswerActivity, "取关失败", Toast.LENGTH_SHORT)
                }
                // Uses the same error split as loadTopData: network failures get the connection
                // toast, and other failures try to show the server's ErrorData message.
                if (s != null && !s.contains("java.net.UnknownHostException") && !s.contains("timed out")) {
                    val jsonParser = Gson()
                    val type = object : TypeToken<ErrorData>() {

                    }.getType()
                    try {
                        val error = jsonParser.fromJson<ErrorData>(httpexception.getResult(), type)
                        MessageToast(this@AnswerActivity, error.error.message, Toast.LENGTH_SHORT)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        MessageToast(this@AnswerActivity, resources.getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT)
                    }

                } else {
                    MessageToast(this@AnswerActivity, resources.getString(R.string.failed_service_connect), Toast.LENGTH_SHORT)
                }
            }

            override fun onSuccess(data: ResponseInfo<String>?) {
                super.onSuccess(data)
                // Only an exact "[1]" body counts as success. For example, focus_num "5" becomes
                // "6" on follow and "4" on unfollow, and is_focus flips to match.
                if (data!!.result == "[1]") {
                    answerData!!.is_focus = if (isFocus == 0) 1 else 0
                    answerData!!.focus_num = (if (isFocus == 0) Integer.parseInt(answerData!!.focus_num!!) + 1 else Integer.parseInt(answerData!!.focus_num!!) - 1).toString()
                    adapter!!.notifyItemChanged(0)
                } else {
                    if (isFocus == 0) {
                        MessageToast(this@AnswerActivity, "关注失败", Toast.LENGTH_SHORT)
                    } else {
                        MessageToast(this@AnswerActivity, "取关失败", Toast.LENGTH_SHORT)
                    }
                }
            }
        })
    }

    fun callAnswer(askUserId: String, tag: ArrayList<DefData>, position: Int) {
        // Delegates the request to DeyiUtils.inviteToAnswer. On "[1]" it increments invite_num,
        // sets is_invite, and redraws the adapter item at position. Failures are ignored.
        DeyiUtils.inviteToAnswer(this, askUserId, tag, position, object : DeyiUtils.PostCallback() {
            override fun onSuccess(content: String) {
                if ("[1]" == content) {
                    MessageToast(this@AnswerActivity, "您已召唤成功", Toast.LENGTH_SHORT)
                    answerData!!.invite_num = (Integer.parseInt(answerData!!.invite_num!!) + 1).toString()
                    answerData!!.is_invite = 1
                    adapter!!.notifyItemChanged(position)
                }
            }

            override fun onFailure(error: HttpException, msg: String) {

            }
        })
    }

    /**
     * With fromBottom true it requests the next page and appends to the list. With false it
     * requests page 1 and replaces the list. The page size comes from App.pageSize.
     */
    fun loadData(fromBottom: Boolean) {
        val params = RequestParams()

        params.addBodyParameter("roleid", App.userManager.getRoleId())
        params.addBodyParameter("uid", App.userManager.getUid())
        params.addBodyParameter(
                "union_id", App.userManager.getUnionId())
        params.addBodyParameter("ask_answer_id", answerId)
        params.addBodyParameter("ordertype", orderType)
        // For example, page 2 becomes 3 before the request is sent, and the footer shows its
        // loading state.
        if (fromBottom) {
            page++
            adapter!!.setLoadState(BaseRecyclerAdapter.STATE_LOADING)
        } else {
            page = 1
        }
        params.addBodyParameter("page", page.toString())
        params.addBodyParameter(
                "rpp", App.pageSize.toString())
        BaseApplication.httpUtils.send(this,
                HttpRequest.HttpMethod.POST, "https://home.example/apiv1/ask-and-answer/askstreamlist", params, object : RequestCallBack<String>() {
            override fun onFailure(httpexception: HttpException?, s: String?) {
                // Undoes the increment for a failed bottom load, so the next swipe asks for the
                // same page again.
                if (fromBottom && page > 1) page--
                stopRefresh(true)
                if (s != null && !s.contains("java.net.UnknownHostException") && !s.contains("timed out")) {
                    val jsonParser = Gson()
                    val type = object : TypeToken<ErrorData>() {

                    }.getType()
                    try {
                        val error = jsonParser.fromJson<ErrorData>(httpexception!!.getResult(), type)
                        MessageToast(this@AnswerActivity, error.error.message, Toast.LENGTH_SHORT)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        MessageToast(this@AnswerActivity, resources.getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT)
                    }

                } else {
                    MessageToast(this@AnswerActivity, resources.getString(R.string.failed_service_connect), Toast.LENGTH_SHORT)
                }
            }

            override fun onResult(data: Any?) {
                if (data != null) {
                    // Unchecked cast of the list built by parseResponse.
                    val listData = data as ArrayList<TrendData>
                    if (trendDatas.size == 0) {
                        adapter!!.clearItems()
                    }

                    if (listData.size <= 0) {
                        MessageToast(this@AnswerActivity, resources.getString(R.string.load_all), Toast.LENGTH_SHORT)
                    } else {
                        // A bottom page is appended after the current items. A first page clears
                        // the adapter's items and then adds the new ones.
                        if (fromBottom) {
                            adapter!!.appendItems(listData)
                        } else {
                            if (adapter!!.getDataCount() > 0) {
                                adapter!!.getItems().clear()
                            }
                            adapter!!.addItems(listData)
                        }
                        adapter!!.setLoadState(BaseRecyclerAdapter.STATE_NORMAL)

                    }
                } else {
                    // A null result on a first-page load means there is nothing to show, so the
                    // adapter is emptied. A null result on a bottom load leaves the items as they
                    // are.
                    if (!fromBottom) {
                        adapter!!.clearItems()
                    }
                }
                stopRefresh(false)

            }

            // Parses the body as one TrendData wrapper and converts its data list with
            // DeyiUtils.buildTrendItems. It also keeps trendDatas and page in step with the
            // adapter.
            override fun parseResponse(data: ResponseInfo<String>?): List<TrendData>? {
                val type = object : TypeToken<TrendData>() {

                }.getType()
                var trendItems: ArrayList<TrendData>? = null
                try {
                    val parsed = DataUtil.fromJson(data?.result, type) as TrendData
                    // An empty data array leaves trendItems null, which is handled the same way as a
                    // parse failure in the finally block.
                    if (parsed.data.size > 0) {
                        trendItems = DeyiUtils.buildTrendItems(this@AnswerActivity, parsed.data, -1)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // A bottom page merges into trendDatas, and a first page replaces it. An empty
                    // or failed bottom page steps page back with a floor of 1, for example from 3
                    // to 2.
                    if (trendItems != null) {
                        if (fromBottom) {
                            DeyiUtils.mergeTrendList(trendDatas, trendItems)
                        } else {
                            trendDatas.clear()
                            DeyiUtils.addAllTrends(trendDatas, trendItems)
                        }
                    } else {
                        if (!fromBottom) {
                            trendDatas.clear()
                        } else {
                            page--
                            if (page < 1) {
                                page = 1
                            }
                        }
                    }
                }

                // Returns null for an empty or failed page, which onResult handles as described
                // above.
                return trendItems
            }
        })
    }

    /**
     * 浏览图片
     *
     * @param itemPosition 父item位置
     * @param imagePosition 点击的图片位置
     */
    fun previewPhotos(itemPosition: Int, imagePosition: Int, imageUrls: ArrayList<String>?) {
        // A non-empty imageUrls list takes priority. Otherwise itemPosition is used as an index
        // into trendDatas, so it must be in range for that list.
        val toPhotoViewIntent = Intent(this, PhotoViewActivity::class.java)
        val datas = DataPhotoView()
        if (imageUrls != null && imageUrls.size > 0) {
            datas.setImageLists(imageUrls)
        } else {
            datas.setImageLists(trendDatas[itemPosition].images)
        }

        datas.setPosition(imagePosition)
        // The photo screen receives the list and start position in one DataPhotoView extra.
        datas.setIsHide(true)
        toPhotoViewIntent.putExtra("DataPhotoViewDatas", datas)
        startActivity(toPhotoViewIntent)
    }

    /**
     * Returns the current list ordering that is sent as "ordertype".
     */
    fun getOrderType(): String {
        return orderType
    }

    /**
     * Stores the new ordering, shows the spinner and refetches the question, which in turn reloads
     * page 1 in the new order.
     */
    fun setOrderType(isHotTime: String) {
        orderType = isHotTime
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setRefreshing(true)
        loadTopData()
    }

    /**
     * The ShareAction and popup are created on first use and then reused. A null data shares the
     * question by answerId with type 26. Otherwise it shares the item's id and username with type
     * 27. Both use shareTitle.
     */
    fun showSharePopWindow(data: TrendData?) {
        if (shareAction == null) {
            shareAction = ShareAction(this)
        }
        if (sharePopWindow == null)
            sharePopWindow = SharePopupWindow(
                    this, shareAction!!, rootView)
        if (data == null) {
            sharePopWindow!!.showShareWithLocalUrl(rootView, null, null,
                    null,
                    null, null,
                    answerId, null, shareTitle, 26)
        } else {
            sharePopWindow!!.showShareWithLocalUrl(rootView, null, null,
                    null,
                    data.username, null,
                    data.id, null, shareTitle, 27)
        }
    }

    /**
     * A pull while a bottom page is loading is cancelled by hiding the spinner, so the two loads
     * never run together.
     */
    override fun onRefresh() {
        if (!isLoading) {
            isRefreshing = true
            loadTopData()
        } else {
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setRefreshing(false)
        }
    }

    /**
     * The result is set before super.finish, so the caller gets the updated entity and "positoin"
     * only after an answer was posted.
     */
    override fun finish() {
        if (dataChanged) {
            val data = Intent()
            data.putExtra("anaswerData", answerData)
            data.putExtra("positoin", listPosition)
            setResult(Activity.RESULT_OK, data)
        }
        super.finish()
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right)
    }

    /**
     * Request code 51 matches the answer editor launched in onClick. Success switches the button
     * label and reloads both the question and the list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 51) {
            dataChanged = true
            findViewById<Button>(R.id.btn_answer).setText("我来回答")
            loadTopData()
        }
    }

    /**
     * Dispatches the title bar buttons, the answer button and the error reload.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.back -> finish()
            R.id.more -> {
                showSharePopWindow(null)
            }
            R.id.btn_answer -> {
                // Users who are not logged in are sent to LoginActivity. Otherwise the editor
                // opens for this question, unless IssueTopicActivity is already on the activity
                // stack.
                if (App.userManager.isLoggedIn() || App.userManager.isUserIdSet()) {
                    if (!ActivityStack.getInstance().containsActivity(IssueTopicActivity::class.java)) {
                        val intent = Intent(this, IssueTopicActivity::class.java)
                        intent.putExtra("issue_type", DataIssue.newAnswer("answer_type", answerData!!.id))
                        startActivityForResult(intent, 51)
                    }
                } else {
                    val loginIntent = Intent(this, LoginActivity::class.java)
                    startActivity(loginIntent)
                }
                // The slide-in transition runs in every branch, including when no activity was
                // started.
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani)
            }
            R.id.error_reload -> {
                // Hides the error view and refetches the question, which then reloads the list.
                errorView!!.visibility = View.GONE
                loadTopData()
            }
        }
    }

}
