/*
 * Renders a profile page inside a pager: avatar, name, post and praise counts, an expert badge, a
 * message-count dot, and a set of entries that each open another screen or the login screen.
 * onCreateView inflates the layout once and reuses it, and onViewCreated then binds listeners
 * through initView. Each onResume picks the logged-out or logged-in layout, refreshes the dot, and
 * calls loadData or loadWxData. Their callbacks parse a UserData, cache it in App.userManager
 * under the endpoint URL, and draw it through configView. On failure, loadDataOffLine redraws from
 * that cache instead. The fields userData, isAskUser and notifying carry state between these
 * callbacks.
 */
package com.mivara.deyijia.fragment

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.mivara.deyijia.App
import com.mivara.deyijia.R
import com.mivara.deyijia.activity.AccountBookActivity
import com.mivara.deyijia.activity.ChatActivity
import com.mivara.deyijia.activity.DeyiKing
import com.mivara.deyijia.activity.HomeActivity
import com.mivara.deyijia.activity.LoginActivity
import com.mivara.deyijia.activity.MessageActivity
import com.mivara.deyijia.activity.MyBillActivity
import com.mivara.deyijia.activity.MyCollectActivity
import com.mivara.deyijia.activity.MyCommentActivity
import com.mivara.deyijia.activity.MyTrendsActivity
import com.mivara.deyijia.activity.MyWelfareActivity
import com.mivara.deyijia.activity.OrderListActivity
import com.mivara.deyijia.activity.ProcurementBillActivity
import com.mivara.deyijia.activity.SettingActivity
import com.mivara.deyijia.base.BaseApplication
import com.mivara.deyijia.base.BaseFragment
import com.mivara.deyijia.data.UserData
import com.mivara.deyijia.manager.ActivityStack
import com.mivara.deyijia.manager.NoticeManager
import com.mivara.deyijia.manager.WeChatLoginManager
import com.mivara.deyijia.util.AppUtil
import com.mivara.deyijia.util.DataUtil
import com.mivara.deyijia.util.DateUtils
import com.mivara.deyijia.util.ImageLoader2
import com.mivara.deyijia.util.ViewUtils
import com.mivara.deyijia.widget.MessageToast
import com.google.gson.reflect.TypeToken
import com.umeng.analytics.MobclickAgent

import com.lidroid.xutils.exception.HttpException
import com.lidroid.xutils.http.RequestParams
import com.lidroid.xutils.http.ResponseInfo
import com.lidroid.xutils.http.callback.RequestCallBack
import com.lidroid.xutils.http.client.HttpRequest
import com.lidroid.xutils.util.LogUtils
/**
 * Handles every clickable entry itself through onClick, and keeps its root view across view
 * re-creation so the inflated layout is built only once per fragment instance.
 */
class MyHomeFragment1 : BaseFragment(), View.OnClickListener {
    /**
     * Set true on the first inflation and never cleared, so onViewCreated runs initView on each
     * view creation after that, including when the cached root is reused.
     */
    private var viewCreated = false
    /**
     * Cached inflated layout. It is returned again on later onCreateView calls instead of
     * inflating a new one.
     */
    private var rootView: View? = null

    /**
     * Most recent profile from the network or the cache. Both loaders and loadDataOffLine
     * overwrite it, and configView reads it.
     */
    private var userData: UserData? = null
    private var goodAnswerIcon: ImageView? = null
    /**
     * True while notifyData runs. onResume skips notifyData when it is set, and onPause clears it
     * so the next resume refreshes the dot.
     */
    private var notifying = false
    /**
     * Expert flag copied from the profile. "1" shows the enabled badge, and only "0" lets a badge
     * click open the popup. onResume resets it to "0" when nobody is logged in.
     */
    private var isAskUser = "0"

    /**
     * Pushes the current login identity and userData into the views. When either login flag is
     * set, userData must already be non-null, because the !! reads throw otherwise. When neither
     * flag is set, the avatar and name receive null.
     */
    private fun configView() {
        var headurl: String? = null
        var nickname: String? = null

        // Account login is checked first, so when both flags are true the avatar and name come
        // from userData rather than from the stored third-party head and name.
        if (App.userManager.isLoggedIn) {
            //正常登陆
            isAskUser = userData!!.is_ask_user
            headurl = this.userData!!.avatar_url
            nickname = this.userData!!.username
            // Stores the fetched avatar URL in the user manager so later reads of
            // App.userManager.head see the same picture.
            App.userManager.setHead(headurl)
        } else if (App.userManager.isThirdLogin) {
            //第三方登陆
            isAskUser = userData!!.is_ask_user
            // Third-party login takes its picture and name from the values already stored in the
            // user manager, not from the profile.
            headurl = App.userManager.head
            nickname = App.userManager.username
            isAskUser = userData!!.is_ask_user
        }

        // The view is looked up through the nullable fragment view, so a call after the view is
        // destroyed changes nothing here instead of throwing.
        val avatarView = view?.findViewById<ImageView>(R.id.avatar)
        if (avatarView != null) {
            ImageLoader2.displayAvatar(avatarView, headurl, "1")
            avatarView.tag = headurl
        }

        val nameView = view?.findViewById<TextView>(R.id.name)
        if (nameView != null) {
            nameView.text = nickname
        }

        // The counts and the badge need a profile. Without one they keep whatever they last
        // showed.
        if (userData != null) {
            // Example: "1" gives icon_goodanswer, while "0" or any other value gives the disabled
            // icon. Only "0" also opens the popup in onClick.
            if (isAskUser == "1") {
                goodAnswerIcon?.setImageResource(R.drawable.icon_goodanswer)
            } else {
                goodAnswerIcon?.setImageResource(R.drawable.icon_goodanswer_disabled)
            }

            val tvTrends = view?.findViewById<TextView>(R.id.tvTrends)
            if (tvTrends != null) {
                tvTrends.text = "发布 " + this.userData!!.stream_nums
            }

            val tvPraise = view?.findViewById<TextView>(R.id.tvPraise)
            if (tvPraise != null) {
                tvPraise.text = "获赞 " + this.userData!!.praise_nums
            }
        }
    }

    /**
     * 加载离线数据
     */
    private fun loadDataOffLine(isUid: Boolean): Int {
        val type = object : TypeToken<UserData>() {

        }.type
        // The cache keys are the request URLs, so they must match the keys that loadData and
        // loadWxData write with putScopedObject.
        this.userData =
            if (isUid) App.userManager.getScopedObject("https://api.example/apiv1/roleuser/read", type) as UserData? else App.userManager.getScopedObject(
                "https://api.example/apiv1/roleuser/wxread",
                type
            ) as UserData?
        if (this.userData != null) {
            configView()
            return if (DateUtils.isOlderThanHours(
                    this.userData!!.timeTag,
                    12
                )
            ) 0 else 1
        } else {
            return 2
        }
    }

    /**
     * Returns the same root view for every view creation of this fragment instance.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.my_home_fragment2, null)
            viewCreated = true
        } else {
            // A reused root may still be attached to its previous container. A View can have only
            // one parent, so it is detached here before the framework adds it again.
            val parent = this.rootView!!.parent as ViewGroup?
            parent?.removeView(rootView)
        }

        return this.rootView
    }

    /**
     * Binds every click target to onClick and applies the secondary typeface. It runs from
     * onViewCreated, so requireView already returns the inflated root, and rootView!! needs
     * onCreateView to have run first.
     */
    fun initView() {


        goodAnswerIcon = this.rootView!!.findViewById<ImageView>(R.id.iv_goodanswer)

        requireView().findViewById<View>(R.id.scanner).setOnClickListener(this)
        requireView().findViewById<View>(R.id.msg).setOnClickListener(this)
        requireView().findViewById<View>(R.id.setting).setOnClickListener(this)
        requireView().findViewById<View>(R.id.ll_no_login).setOnClickListener(this)
        requireView().findViewById<View>(R.id.avatar).setOnClickListener(this)
        requireView().findViewById<View>(R.id.chat).setOnClickListener(this)
        requireView().findViewById<View>(R.id.collect).setOnClickListener(this)
        requireView().findViewById<View>(R.id.comment).setOnClickListener(this)
        requireView().findViewById<View>(R.id.push).setOnClickListener(this)
        requireView().findViewById<View>(R.id.account_book).setOnClickListener(this)
        requireView().findViewById<View>(R.id.deyiking).setOnClickListener(this)
        requireView().findViewById<View>(R.id.homerec).setOnClickListener(this)
        requireView().findViewById<View>(R.id.acconut).setOnClickListener(this)
        requireView().findViewById<View>(R.id.buy).setOnClickListener(this)
        requireView().findViewById<View>(R.id.welfare).setOnClickListener(this)
        goodAnswerIcon!!.setOnClickListener(this)

        // Several of these ids (chat, collect, push and others) are the same views bound as click
        // targets above, so they must stay TextViews in the layout.
        ViewUtils.setSecondaryTypeface(
            *arrayOf(

                requireView().findViewById<TextView>(R.id.tv_login),
                requireView().findViewById<TextView>(R.id.tv_login_more),
                requireView().findViewById<TextView>(R.id.name),
                requireView().findViewById<TextView>(R.id.tvTrends),
                requireView().findViewById<TextView>(R.id.tvPraise),
                requireView().findViewById<TextView>(R.id.chat),
                requireView().findViewById<TextView>(R.id.collect),
                requireView().findViewById<TextView>(R.id.comment),
                requireView().findViewById<TextView>(R.id.push),
                requireView().findViewById<TextView>(R.id.account_book),
                requireView().findViewById<TextView>(R.id.deyiking),
                requireView().findViewById<TextView>(R.id.homerec),
                requireView().findViewById<TextView>(R.id.acconut),
                requireView().findViewById<TextView>(R.id.buy),
                requireView().findViewById<TextView>(R.id.welfare)

            )
        )

    }

    /**
     * Fetches the account-login profile by uid. The parsed profile is cached and also updates
     * several fields in the user manager. onResult then redraws the page, and onFailure redraws
     * from the cache.
     */
    public override fun loadData() {
        val params = RequestParams()
        params.addBodyParameter("uid", App.userManager.uid)

        BaseApplication.httpUtils.send(activity, HttpRequest.HttpMethod.POST, "https://api.example/apiv1/roleuser/read", params, object : RequestCallBack<String>() {

            // If parsing throws, the exception is printed and the method returns whatever userData
            // held before, possibly an older profile, so onResult may still redraw stale data.
            override fun parseResponse(arg0: ResponseInfo<String>?): Any? {
                val type = object : TypeToken<UserData>() {

                }.type
                try {
                    this@MyHomeFragment1.userData = DataUtil.fromJson(arg0!!.result, type) as UserData?

                    if (this@MyHomeFragment1.userData != null) {
                        App.userManager.setUnionId(this@MyHomeFragment1.userData!!.union_id)
                        // The fetch moment is stamped as time since boot. loadDataOffLine later
                        // compares it against a 12-hour age limit.
                        this@MyHomeFragment1.userData!!.timeTag = SystemClock.elapsedRealtime()
                        App.userManager.putScopedObject("https://api.example/apiv1/roleuser/read", this@MyHomeFragment1.userData, type)

                        var orderProgress = App.userManager.orderProgress
                        // The stored stage is written only when it is empty. An empty string never
                        // equals the literal stage text, so a non-empty stored stage is never
                        // overwritten here.
                        if (TextUtils.isEmpty(orderProgress) && orderProgress != "已竣工") {
                            App.userManager.setOrderProgress(AppUtil.getStageName(this@MyHomeFragment1.userData!!.order_progress))
                        }

                        App.userManager.setUsername(this@MyHomeFragment1.userData!!.username)

                        orderProgress = App.userManager.deployProgress
                        // The same write-only-when-empty rule as the order stage, applied to the
                        // deploy stage.
                        if (TextUtils.isEmpty(orderProgress) && orderProgress != "已竣工") {
                            App.userManager.deployProgress = (this@MyHomeFragment1.userData!!.deploy_progress)
                        }

                        val stageid = this@MyHomeFragment1.userData!!.design_progress_id
                        // An empty id, "0" or "4" clears the design progress to "". Any other id,
                        // for example "2", stores the profile's design_progress text.
                        if (!(TextUtils.isEmpty(stageid) || stageid == "0" || stageid == "4")) {
                            App.userManager.setDesignProgress(this@MyHomeFragment1.userData!!.design_progress)
                        } else {
                            App.userManager.setDesignProgress("")
                        }
                        App.userManager.setUsergroupId(this@MyHomeFragment1.userData!!.usergroup_id)
                        // Written again after the user-manager updates, under the same key as the
                        // earlier write, so the cache holds this profile.
                        App.userManager.putScopedObject("https://api.example/apiv1/roleuser/read", this@MyHomeFragment1.userData, type)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return userData
            }

            // Redraws from the userData field that parseResponse filled. A null result shows the
            // parse-error toast and leaves the views as they were.
            override fun onResult(result: Any?) {
                if (result != null) {
                    configView()

                } else {
                    MessageToast(activity, activity?.resources?.getString(R.string.pars_data_error), Toast.LENGTH_SHORT)
                }
            }

            // Falls back to the cached account profile first. The connection toast appears only
            // when the message mentions an unknown host or a timeout. Other failures are just
            // logged.
            override fun onFailure(arg0: HttpException, arg1: String) {
                loadDataOffLine(true)
                if (arg1.contains("java.net.UnknownHostException") || arg1.contains("timed out")) {
                    // activity?.let skips the toast when the fragment is no longer attached.
                    activity?.let { MessageToast(it, it.resources.getString(R.string.failed_service_connect), Toast.LENGTH_SHORT) }
                } else {
                    LogUtils.e(arg0.getResult())
                }
            }
        })
    }

    /**
     * Third-party counterpart of loadData. It sends the stored union_id to the wxread endpoint and
     * caches under that URL. Unlike loadData, it updates none of the other user-manager fields.
     */
    fun loadWxData() {
        val params = RequestParams()
        params.addBodyParameter("union_id", App.userManager.unionId)

        BaseApplication.httpUtils.send(activity, HttpRequest.HttpMethod.POST, "https://api.example/apiv1/roleuser/wxread", params, object : RequestCallBack<String>() {

            override fun parseResponse(arg0: ResponseInfo<String>?): Any? {
                val type = object : TypeToken<UserData>() {

                }.type
                try {
                    // If fromJson returns null, the !! on the next line throws, the catch prints
                    // it, and null is returned. The cache is then left untouched and onResult
                    // shows the parse-error toast.
                    this@MyHomeFragment1.userData = DataUtil.fromJson(arg0!!.result, type) as UserData?
                    this@MyHomeFragment1.userData!!.timeTag = SystemClock.elapsedRealtime()

                    App.userManager.putScopedObject("https://api.example/apiv1/roleuser/wxread", this@MyHomeFragment1.userData, type)

                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return userData
            }

            override fun onResult(result: Any?) {
                if (result != null) {
                    // Assigns the result back to userData before drawing, so configView sees
                    // exactly what parseResponse returned.
                    userData = result as UserData?
                    configView()

                } else {
                    MessageToast(activity, activity?.resources?.getString(R.string.pars_data_error), Toast.LENGTH_SHORT)
                }
            }

            override fun onFailure(arg0: HttpException, arg1: String) {
                // Passes false so the fallback reads the wxread cache key written above.
                loadDataOffLine(false)
                if (arg1.contains("java.net.UnknownHostException") || arg1.contains("timed out")) {
                    activity?.let { MessageToast(it, it.resources.getString(R.string.failed_service_connect), Toast.LENGTH_SHORT) }
                } else {
                    LogUtils.e(arg0.getResult())
                }
            }
        })
    }

    /**
     * Shows the message dot only when the notice manager has notices and findIndex finds a match
     * for 0 or for 4. Otherwise the dot is hidden. It returns early when the view or the manager
     * is missing.
     */
    fun notifyData() {
        notifying = true

        if (view?.findViewById<View>(R.id.msg_count) == null) return

        val manager = NoticeManager.getInstance()
        if (manager == null) return

        if (!manager.hasNotices()) {
            requireView().findViewById<View>(R.id.msg_count).visibility = View.GONE
        } else {
            if (manager.findIndex(0) != -1 || manager.findIndex(4) != -1) {
                requireView().findViewById<View>(R.id.msg_count).visibility = View.VISIBLE
            } else {
                requireView().findViewById<View>(R.id.msg_count).visibility = View.GONE
            }
        }

        notifying = false
    }


    /**
     * Ends the analytics page opened in onResume. It also clears notifying so a call to notifyData
     * that returned early cannot block the next refresh.
     */
    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("我的家")
        notifying = false
    }

    /**
     * Runs on every return to this page. It chooses the layout from the login flags and reloads
     * the profile each time rather than relying on the cache.
     */
    override fun onResume() {
        super.onResume()

        // Before the view exists there is nothing to update, so analytics and the foreground mark
        // are skipped too.
        if (view?.findViewById<View>(R.id.avatar) == null) return

        if (!(App.userManager.isLoggedIn || App.userManager.isThirdLogin)) {
            // An empty URL clears any avatar left from a previous session.
            ImageLoader2.displayAvatar(requireView().findViewById<View>(R.id.avatar) as ImageView, "", "1")
            isAskUser = "0"
            requireView().findViewById<View>(R.id.ll_no_login).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.rl_login).visibility = View.GONE
            requireView().findViewById<View>(R.id.msg_count).visibility = View.GONE
        } else {
            requireView().findViewById<View>(R.id.ll_no_login).visibility = View.GONE
            requireView().findViewById<View>(R.id.rl_login).visibility = View.VISIBLE

            if (!notifying) notifyData()

            // Account login wins when both flags are set. Only one of the two requests is sent per
            // resume.
            if (App.userManager.isLoggedIn) {
                loadData()
            } else if (App.userManager.isThirdLogin) {
                loadWxData()
            }
        }
        // Pairs with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("我的家")
        HomeActivity.markForeground()
    }

    /**
     * Listener binding happens here rather than in onCreateView, so the views can be reached
     * through requireView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (viewCreated) {
            initView()
        }
    }

    /**
     * Each entry follows one pattern: check the login state, skip the launch if that activity is
     * already in ActivityStack (so repeated taps do not stack copies), then start it with a
     * slide-in animation. An entry the current login state does not allow opens LoginActivity
     * under the same duplicate check.
     */
    override fun onClick(v: View) {
        // Declared without a value. Each branch assigns it at most once, which is what Kotlin
        // allows for a val.
        val i: Intent
        when (v.id) {
            R.id.setting//设置

            -> if (!ActivityStack.getInstance().containsActivity(SettingActivity::class.java)) {
                i = Intent(requireActivity(), SettingActivity::class.java)
                activity?.startActivity(i)
                activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani)
            }
            R.id.ll_no_login//去登陆

            -> if (!ActivityStack.getInstance().containsActivity(LoginActivity::class.java)) {
                i = Intent(requireActivity(), LoginActivity::class.java)
                activity?.startActivity(i)
                activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani)
            }
            R.id.acconut//我的账单
            -> if (App.userManager.isLoggedIn) {
                if (!ActivityStack.getInstance().containsActivity(MyBillActivity::class.java)) {
                    i = Intent(requireActivity(), MyBillActivity::class.java)
                    activity?.startActivity(i)
                    activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani)
                }
            } else {
                if (!ActivityStack.getInstance().containsActivity(LoginActivity::class.java)) {
                    i = Intent(requireActivity(), LoginActivity::class.java)
                    activity?.startActivity(i)
                    activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani)
                }
            }
            // Avatar and push open the same screen. They accept a set user id as well as account
            // login, and pass the stored union id along.
            R.id.avatar, R.id.push //我的动态

            ->
                if (App.userManager.isLoggedIn || App.userManager.isUserIdSet) {
                    if (!ActivityStack.getInstance().containsActivity(MyTrendsActivity::class.java)) {
                        val intent = Intent(requireActivity(), MyTrendsActivity::class.java)
                        intent.putExtra("unionid", App.userManager.unionId)
                        activity?.startActivity(intent)
                        activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani)
                    }
                } else {
                    if (!ActivityStack.getInstance().containsActivity(LoginActivity::class.java)) {
                        i = Intent(requireActivity(), LoginActivity::class.java)
                        activity?.startActivity(i)
                        activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani)
                    }
                }

            R.id.scanner//扫一扫
            -> openScanner()
            // context is cast to HomeActivity, so this fragment must be hosted by that activity.
            // Any other host makes this cast throw.
            R.id.iv_goodanswer//成为达人

            -> if (isAskUser == "0") {
                (context as HomeActivity).showPopup()
            }
            R.id.chat//聊天
            -> if (App.userManager.isLoggedIn) {
                if (!ActivityStack.getInstance().containsActivity(ChatActivity::class.java)) {
                    i = Intent(requireActivity(), ChatActivity::class.java)
                    activity?.startActivity(i)
                    activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani)
                }
            } else {
                if (!ActivityStack.getInstance().containsActivity(LoginActivity::class.java)) {
                    i = Intent(requireActivity(), LoginActivity::class.java)
                    activity?.startActivity(i)
                    activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani)
                }
            }

            R.id.collect//收藏夹
            -> if (App.userManager.isLoggedIn || App.userManager.isUserIdSet) {
                if (!ActivityStack.getInstance().containsActivity(MyCollectActivity::class.java)) {
                    i = Intent(requireActivity(), MyCollectActivity::class.java)
                    activity?.startActivity(i)
                    activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani)
                }
            } else {
                if (!ActivityStack.getInstance().containsActivity(LoginActivity::class.java)) {
                    i = Intent(requireActivity(), LoginActivity::class.java)
                    activity?.startActivity(i)
                    activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani)
                }
            }

            R.id.comment//我的评论
            -> if (App.userManager.isLoggedIn || App.userManager.isUserIdSet) {
                if (!ActivityStack.getInstance().containsActivity(MyCommentActivity::class.java)) {
                    i = Intent(requireActivity(), MyCommentActivity::class.java)
                    activity?.startActivity(i)
                    activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani)
                }
            } else {
                if (!ActivityStack.getInstance().containsActivity(LoginActivity::class.java)) {
                    i = Intent(requireActivity(), LoginActivity::class.java)
                    activity?.startActivity(i)
                    activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani)
                }
            }
            R.id.msg//消息
            -> if (App.userManager.isLoggedIn || App.userManager.isUserIdSet) {
                if (!ActivityStack.getInstance().containsActivity(MessageActivity::class.java)) {
                    i = Intent(requireActivity(), MessageActivity::class.java)
                    activity?.startActivity(i)
                    activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani)
                }
            } else {
                if (!ActivityStack.getInstance().containsActivity(LoginActivity::class.java)) {
                    i = Intent(requireActivity(), LoginActivity::class.java)
                    activity?.startActivity(i)
                    activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani)
                }
            }
            R.id.account_book//记账本

            -> if (App.userManager.isLoggedIn) {
                if (!ActivityStack.getInstance().containsActivity(AccountBookActivity::class.java)) {
                    i = Intent(requireActivity(), AccountBookActivity::class.java)
                    activity?.startActivity(i)
                    activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani)
                }
            } else {
                if (!ActivityStack.getInstance().containsActivity(LoginActivity::class.java)) {
                    i = Intent(requireActivity(), LoginActivity::class.java)
                    activity?.startActivity(i)
                    activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani)
                }
            }
            R.id.buy//采购清单

            -> if (App.userManager.isLoggedIn || App.userManager.isThirdLogin) {
                if (!ActivityStack.getInstance().containsActivity(ProcurementBillActivity::class.java)) {
                    i = Intent(requireActivity(), ProcurementBillActivity::class.java)
                    i.putExtra(ProcurementBillActivity.crowdExtraKey, false)
                    activity?.startActivity(i)
                    activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani)
                }
            } else {
                if (!ActivityStack.getInstance().containsActivity(LoginActivity::class.java)) {
                    WeChatLoginManager.setFromHome(true)
                    i = Intent(requireActivity(), LoginActivity::class.java)
                    i.putExtra(WeChatLoginManager.thirdLoginAction, true)
                    startActivity(i)
                    activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani)
                }
            }
            R.id.deyiking
            -> if (App.userManager.isLoggedIn) {
                if (!ActivityStack.getInstance().containsActivity(DeyiKing::class.java)) {
                    i = Intent(requireActivity(), DeyiKing::class.java)
                    activity?.startActivity(i)
                    activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani)
                }
            } else {
                if (!ActivityStack.getInstance().containsActivity(LoginActivity::class.java)) {
                    i = Intent(requireActivity(), LoginActivity::class.java)
                    activity?.startActivity(i)
                    activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani)
                }
            }

            R.id.homerec//订单

            -> if (App.userManager.isLoggedIn) {
                if (!ActivityStack.getInstance().containsActivity(OrderListActivity::class.java)) {
                    i = Intent(requireActivity(), OrderListActivity::class.java)
                    activity?.startActivity(i)
                    activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani)
                }
            } else {
                if (!ActivityStack.getInstance().containsActivity(LoginActivity::class.java)) {
                    i = Intent(requireActivity(), LoginActivity::class.java)
                    activity?.startActivity(i)
                    activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani)
                }
            }
            R.id.welfare -> if (App.userManager.isLoggedIn) {
                if (!ActivityStack.getInstance().containsActivity(MyWelfareActivity::class.java)) {
                    i = Intent(requireActivity(), MyWelfareActivity::class.java)
                    activity?.startActivity(i)
                    activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani)
                }
            } else {
                if (!ActivityStack.getInstance().containsActivity(LoginActivity::class.java)) {
                    i = Intent(requireActivity(), LoginActivity::class.java)
                    activity?.startActivity(i)
                    activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani)
                }
            }
        }
    }

    /**
     * Marks HomeActivity foreground or background as the pager shows or hides this page. This
     * works alongside the foreground mark made in onResume.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            HomeActivity.markForeground()
        } else {
            HomeActivity.markBackground()
        }
    }
}
