/*
 * Runs a question-entry screen that searches existing entries as the user types and lists the
 * results in a RecyclerView. Each text change trims the input, may swap it for the string from
 * AppUtil.searchJoinedIds, and posts a search for the first page. The isRefresh and searchPending
 * flags keep one request in flight and replay the latest text once resetRefreshTag runs after a
 * result or failure. Pull-to-refresh repeats the current search, while an upward swipe or an idle
 * scroll at the list end requests the next page and appends it. The send button passes the typed
 * text on to IWantToAnswerActivity1.
 */
package com.mivara.deyijia.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mivara.deyijia.App
import com.mivara.deyijia.R
import com.mivara.deyijia.adapter.IWantToAnswerAdapter
import com.mivara.deyijia.base.BaseActivity
import com.mivara.deyijia.base.BaseApplication
import com.mivara.deyijia.base.BaseRecyclerAdapter
import com.mivara.deyijia.data.AnaswerData
import com.mivara.deyijia.data.ErrorData
import com.mivara.deyijia.util.AppUtil
import com.mivara.deyijia.util.DataUtil
import com.mivara.deyijia.widget.LoadMoreScrollListener
import com.mivara.deyijia.widget.MessageToast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.math.ceil

import com.lidroid.xutils.exception.HttpException
import com.lidroid.xutils.http.RequestParams
import com.lidroid.xutils.http.ResponseInfo
import com.lidroid.xutils.http.callback.RequestCallBack
import com.lidroid.xutils.http.client.HttpRequest
class IWantToAnswerActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Every search that is not a next-page load asks for this page, so a new query always starts
     * from the first page.
     */
    private val page = 1
    private var lastVisibleItem: Int = 0
    private var adapter: IWantToAnswerAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Holds the last visible position that the scroll listener saw at the list end, or -99 after a
     * swipe-triggered load. Since -99 + 1 can never equal the item count, the next swipe only arms
     * onTouchCanbeRefresh instead of loading directly.
     */
    private var lastVisibleItemTemp: Int = 0
    private var isSearch = false
    private var loading = false
    private var isRefresh = true
    /**
     * Set when the text changes while a request is running; resetRefreshTag consumes it and
     * searches again with the latest contents.
     */
    private var searchPending = false
    /**
     * Zero means no start point is recorded; ACTION_MOVE fills it in when no ACTION_DOWN reached
     * this listener, and it is zeroed again after a swipe-triggered load.
     */
    private var touchStartY = 0f
    /**
     * Armed by an upward swipe made after a swipe-triggered load, so the scroll listener loads the
     * next page once scrolling settles at the list end.
     */
    private var onTouchCanbeRefresh = false
    var contentList: CharArray? = null
    /**
     * The query sent by every later search; it starts empty, so a pull before any typing searches
     * with an empty query.
     */
    var contents: String? = ""
    private val stringBuilder = StringBuilder()
    private val poolExecutor = ThreadPoolExecutor(1, 5, 1, TimeUnit.SECONDS, LinkedBlockingDeque(128))

    private var titles: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_i_want_answer)
        initView()
    }

    fun initView() {
        titles = findViewById(R.id.title)
        titles!!.text = "我要提问"
        titles!!.visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.back).visibility = View.VISIBLE
        findViewById<TextView>(R.id.send).visibility = View.VISIBLE
        findViewById<TextView>(R.id.send).text = "下一步"

        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).apply {
            setColorSchemeResources(
                    R.color.orange1, R.color.orange2,
                    R.color.orange1, R.color.orange2)
            // Shifting the title bar height left by one doubles it, so with a 48-pixel bar the
            // spinner stops 96 pixels down.
            setProgressViewEndTarget(true, resources.getDimensionPixelOffset(R.dimen.title_bar_height) shl 1)
            setOnRefreshListener(this@IWantToAnswerActivity)
        }
        adapter = IWantToAnswerAdapter(this)
        layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycleview).apply {
            layoutManager = this@IWantToAnswerActivity.layoutManager
            adapter = this@IWantToAnswerActivity.adapter
        }
        findViewById<EditText>(R.id.etAnswerContent).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                var content = s.toString()
                // strip leading and trailing whitespace and control characters
                var start = 0
                var end = content.length - 1
                var atStart = true
                while (start <= end) {
                    val value = if (atStart) start else end
                    val c = content[value]
                    val isSkip = c <= ' '
                    if (atStart) {
                        if (isSkip) {
                            start++
                        } else {
                            atStart = false
                        }
                    } else {
                        if (isSkip) {
                            end--
                        } else {
                            break
                        }
                    }
                }

                // For example, "  ab \n" becomes "ab". All-whitespace input leaves start = end + 1,
                // giving an empty string.
                content = content.subSequence(start, end + 1).toString()


                // The watcher detaches itself while it works and reattaches at the end, so a text
                // change made inside this handler would not re-enter it.
                this@IWantToAnswerActivity.findViewById<EditText>(R.id.etAnswerContent).removeTextChangedListener(this)

                contentList = content.toCharArray()

                // contents is set here from the current text before any search starts. When no
                // joined query is available, including below Lollipop, the trimmed text is used.
                contents = content
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // the search query is prepared from the current text
                    val joined = AppUtil.searchJoinedIds(content)
                    if (!TextUtils.isEmpty(joined)) {
                        contents = joined
                    }
                }
                // isRefresh is cleared by loadSearch and set again by resetRefreshTag. Text
                // changes made while a request is pending start a search once it completes.
                if (isRefresh) {
                    findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = true
                    if (TextUtils.isEmpty(contents)) {
                        loadSearch(content, false)
                    } else {
                        loadSearch(contents, false)
                    }
                } else {
                    searchPending = true
                }


                this@IWantToAnswerActivity.findViewById<EditText>(R.id.etAnswerContent).addTextChangedListener(this)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        findViewById<TextView>(R.id.send).setOnClickListener {
            // The untrimmed field text becomes the "title" extra; only a completely empty field
            // shows the message instead of opening the next screen.
            val title = findViewById<EditText>(R.id.etAnswerContent).text.toString()
            if (title != "") {
                val intent = Intent(this, IWantToAnswerActivity1::class.java)
                intent.putExtra("title", title)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani)
            } else {
                MessageToast(this, "请正确填写", Toast.LENGTH_SHORT)
            }
        }

        findViewById<ImageButton>(R.id.back).setOnClickListener {
            finish()
        }

        // Returning false at the end leaves the event to the RecyclerView, so scrolling still
        // works while this listener only watches the gesture.
        findViewById<RecyclerView>(R.id.recycleview).setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchStartY = event.y
                }
                MotionEvent.ACTION_MOVE -> {
                    if (touchStartY == 0f) {
                        touchStartY = event.y
                    }
                }
                // Y grows downward, so start minus end above 10 pixels is a finger moving up; from
                // 500 to 480 gives 20 and counts.
                MotionEvent.ACTION_UP -> {
                    // an upward swipe at the end of the list loads the next page
                    if (touchStartY - event.y > 10f) {
                        if (lastVisibleItemTemp == -99) {
                            onTouchCanbeRefresh = true
                        }
                        // A load starts here only when the scroll listener last recorded the final
                        // position, so that lastVisibleItemTemp + 1 equals the item count, and the
                        // adapter allows loading. The fields are then reset so a repeat swipe
                        // cannot load directly again.
                        if (adapter!!.isCanRefresh() && lastVisibleItemTemp + 1 == adapter!!.itemCount) {
                            lastVisibleItemTemp = -99
                            onTouchCanbeRefresh = false
                            touchStartY = 0f
                            adapter!!.setLoadState(BaseRecyclerAdapter.STATE_LOADING)
                            loadSearch(contents, true)
                        }
                    }
                }
            }

            false
        }

        findViewById<RecyclerView>(R.id.recycleview).addOnScrollListener(LoadMoreScrollListener(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), true, true, object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                lastVisibleItem = layoutManager!!.findLastVisibleItemPosition()
                // Only an idle stop on the final item records the position for the touch listener;
                // a load starts here only if an earlier swipe armed onTouchCanbeRefresh.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if ((lastVisibleItem + 1) == adapter!!.itemCount) {
                        if (adapter!!.isCanRefresh()) {
                            lastVisibleItemTemp = lastVisibleItem
                            if (onTouchCanbeRefresh) {
                                onTouchCanbeRefresh = false
                                adapter!!.setLoadState(BaseRecyclerAdapter.STATE_LOADING)
                                loadSearch(contents, true)
                            }
                        }
                    }
                }
            }
        }))

    }


    /**
     * Posts a search for content and hands the parsed reply to onResult, which appends the page
     * when fromBottom is true and otherwise replaces the list. Clearing isRefresh first makes text
     * changes queue through searchPending until resetRefreshTag runs.
     */
    fun loadSearch(content: String?, fromBottom: Boolean) {
        isRefresh = false
        val params = RequestParams()
        params.addBodyParameter("q", content)
        if (fromBottom) {
            if (adapter != null) {
                if (adapter!!.items.size > 0) {
                    // The next page number is the count of pages already held plus one. It is
                    // computed as a Double and sent in that form, so 20 items with a page size of
                    // 10 give ceil(2.0) + 1, sent as "3.0".
                    params.addBodyParameter("page", (ceil((adapter!!.items.size.toFloat() / App.pageSize).toDouble()) + 1).toString())
                } else {
                    params.addBodyParameter("page", "1")
                }
            } else {
                params.addBodyParameter("page", "1")
            }
        } else {
            params.addBodyParameter("page", page.toString())
        }

        params.addBodyParameter("rpp", App.pageSize.toString())

        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.example/apiv1/ask-and-answer/search", params, object : RequestCallBack<String>() {
            // Runs the JSON parse; a missing or malformed body yields null, which onResult treats
            // as no data.
            override fun parseResponse(response: ResponseInfo<String>?): Any? {
                val type = object : TypeToken<AnaswerData>() {}.type
                var info: AnaswerData? = null
                try {
                    info = DataUtil.fromJson<AnaswerData>(response!!.result, type)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return info
            }

            override fun onResult(`object`: Any?) {
                if (`object` != null) {
                    val info = `object` as AnaswerData
                    // A zero total clears the list for a new search and shows no message.
                    if (info.total_nums.toInt() > 0) {
                        val itemEntityList = info.data
                        if (itemEntityList.size > 0) {
                            // A next-page load appends; a fresh search drops the old list first.
                            if (fromBottom) {
                                adapter!!.appendItems(itemEntityList)
                            } else {
                                adapter!!.items.clear()
                                adapter!!.addItems(itemEntityList)
                            }
                        } else {
                            // A positive total with an empty page means everything is already
                            // shown.
                            MessageToast(this@IWantToAnswerActivity, resources.getString(R.string.load_all), Toast.LENGTH_SHORT)
                            adapter!!.setLoadState(BaseRecyclerAdapter.STATE_NO_MORE)
                        }
                    } else if (!fromBottom) {
                        adapter!!.items.clear()
                        adapter!!.notifyDataSetChanged()
                    }
                }
                // Runs for every reply, parsed or not, so the flags are reset and any queued
                // search starts.
                resetRefreshTag()
            }

            override fun onFailure(httpexception: HttpException, strMsg: String?) {
                // The reset comes first, so a failed request still releases the next search.
                resetRefreshTag()
                // A missing message, an unknown host or a timeout is shown as a connection
                // failure. Any other failure body is read as ErrorData and its message shown,
                // falling back to the JSON error message if that read throws.
                if (strMsg == null || strMsg.contains("java.net.UnknownHostException") || strMsg.contains("timed out")) {
                    MessageToast(this@IWantToAnswerActivity, resources.getString(R.string.failed_service_connect), Toast.LENGTH_SHORT)
                } else {
                    val gson = Gson()
                    val type = object : TypeToken<ErrorData>() {}.type
                    try {
                        val errorData = gson.fromJson<ErrorData>(httpexception.getResult(), type)
                        MessageToast(this@IWantToAnswerActivity, errorData!!.error.message, Toast.LENGTH_SHORT)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        MessageToast(this@IWantToAnswerActivity, resources.getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT)
                    }

                }
            }
        })
    }


    /**
     * Nothing in this class sets isSearch to true, so a pull always reruns the current search on
     * the first page.
     */
    override fun onRefresh() {
        if (!isSearch)
            loadSearch(contents, false)
        else
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
    }

    /**
     * Restores the idle state after every reply or failure. isRefresh must be true before the
     * queued search runs, since loadSearch clears it again at once, and the queued search uses
     * contents as last set by the text watcher.
     */
    private fun resetRefreshTag() {
        loading = false
        isSearch = false
        isRefresh = true
        adapter!!.setRefresh(false)
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
        adapter!!.setLoadState(BaseRecyclerAdapter.STATE_NORMAL)
        if (searchPending) {
            searchPending = false
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = true
            loadSearch(contents, false)
        }
    }

    /**
     * Every exit, including the back button, slides the screen out to the right.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right)
    }

}
