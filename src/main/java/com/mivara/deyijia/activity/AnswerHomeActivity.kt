/*
 * Shows an answer's feed by hosting a TrendsListFragment, with answerId, title and name taken from
 * the launching intent. onCreate adds the fragment to fl_layout, sets the title and routes back
 * and share clicks to onClick. A new intent replaces the three values, then the fragment redraws
 * its top layout and reloads its feed. Closing reports RESULT_OK only when the fragment's
 * pageTitle is "0".
 */
package com.mivara.deyijia.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.mivara.deyijia.R
import com.mivara.deyijia.base.BaseActivity
import com.mivara.deyijia.fragment.TrendsListFragment
import com.mivara.deyijia.share.SharePopupWindow
import com.umeng.socialize.ShareAction

class AnswerHomeActivity : BaseActivity(), View.OnClickListener {
    private var fragmentManager: FragmentManager? = null
    private var trendFragment: TrendsListFragment? = null
    private val tag = "AnswerHomeActivity"
    private var sharePopWindow: SharePopupWindow? = null
    private var shareAction: ShareAction? = null
    private var rootView: View? = null
    private var answerId: String? = ""
    var title: String? = ""
    var name: String? = ""// 名称
    /**
     * These getters call findViewById on every access, so they only work after setContentView has
     * run in onCreate.
     */
    private val tv_title: TextView get() = findViewById(R.id.tv_title)
    private val back: View get() = findViewById(R.id.back)
    private val share: View get() = findViewById(R.id.share)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The inflated root is kept because the share popup is built with it and shown against it.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_answer_home, null)
        setContentView(rootView)
        answerId = intent.getStringExtra("answerId")
        title = intent.getStringExtra("title")
        name = intent.getStringExtra("name")
        fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager!!.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
        trendFragment = TrendsListFragment.newAnswerInstance(this)
        if (trendFragment != null) {
            fragmentTransaction.add(R.id.fl_layout, trendFragment!!, tag)
        }
        // onBackPressed calls finish directly, so this back stack entry is not popped by the back
        // key.
        fragmentTransaction.addToBackStack(tag)
        fragmentTransaction.commit()
        tv_title.text = title
        back.setOnClickListener(this)
        share.setOnClickListener(this)
    }

    /**
     * Missing extras make getStringExtra return null, so a new intent without them clears the old
     * values.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            answerId = intent.getStringExtra("answerId")
            title = intent.getStringExtra("title")
            name = intent.getStringExtra("name")
        }
        // Relies on the fragment created in onCreate; its top layout and feed are rebuilt for the
        // new values.
        trendFragment!!.updateTopLayout()
        trendFragment!!.refreshFeed()
    }


    override fun finish() {
        // Any other pageTitle leaves the result unset, so the caller gets the default result.
        if (trendFragment!!.pageTitle == "0") {
            setResult(Activity.RESULT_OK)
        }
        super.finish()
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right)
    }

    override fun onBackPressed() {
        finish()
    }

    fun getAnswerId(): String? {
        return answerId
    }

    /**
     * Fills the title only when the view is still empty, so text already shown is kept.
     */
    fun setHomeTitle() {
        if (TextUtils.isEmpty(tv_title.getText().toString())) {
            tv_title.text = title
        }
    }

    override fun onClick(v: View?) {
        when {
            v!!.id == R.id.back -> finish()
            v.id == R.id.share -> {// 分享
                // The ShareAction and popup are made on the first share click and reused on later
                // clicks.
                if (shareAction == null) {
                    shareAction = ShareAction(this)
                }
                if (sharePopWindow == null) {
                    sharePopWindow = SharePopupWindow(this, shareAction, rootView)
                }
                sharePopWindow!!.showShareWithLocalUrl(
                    rootView, null,
                    null, null,
                    name, null,
                    answerId, null,
                    title,
                    27
                )
            }
        }
    }
}
