/*
 * Hosts a NeighborFragment inside R.id.fl_layout and sets up the shared title bar with a visible
 * back button that finishes the activity. On a fresh start, or when no fragment is found under the
 * tag, onCreate adds a new fragment with fade animations and pushes it onto the back stack.
 * Otherwise it hands the restored fragment a reference to this activity through setActivity.
 * upAnimation uses isUpAnimation to start the search screen at most once, and onResume clears that
 * flag.
 */
package com.mivara.deyijia.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.mivara.deyijia.R
import com.mivara.deyijia.base.BaseActivity
import com.mivara.deyijia.fragment.NeighborFragment
import com.mivara.deyijia.manager.ActivityStack

class NeighborActivity : BaseActivity() {
    private var neighborFragment: NeighborFragment? = null
    private var fragmentManager: FragmentManager? = null
    private var titles: TextView? = null
    /**
     * Set by upAnimation and cleared in onResume, so repeated calls before the activity returns to
     * the foreground start at most one search screen.
     */
    private var isUpAnimation = false
    /**
     * Serves as both the fragment tag and the back-stack name, which lets findFragmentByTag in
     * onCreate find a fragment the framework restored.
     */
    private val tag: String = "NeighborActivity"

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right)
    }

    fun upAnimation() {
        if (isUpAnimation) return
        isUpAnimation = true
        // The launch is skipped when SearchBuyActivity is already on ActivityStack, yet the flag
        // stays set until the next onResume.
        if (!ActivityStack.getInstance().containsActivity(SearchBuyActivity::class.java)) {
            startActivityForResult(Intent(this, SearchHotActivity::class.java), 40)
            overridePendingTransition(R.anim.no_ani, R.anim.no_ani)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_neighbor)
        fragmentManager = supportFragmentManager
        neighborFragment = fragmentManager!!.findFragmentByTag(tag) as? NeighborFragment
        // A restored state with no tagged fragment still builds a new one; only a found fragment
        // takes the setActivity path.
        if (savedInstanceState == null || neighborFragment == null) {
            val transaction: FragmentTransaction = fragmentManager!!.beginTransaction()
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
            neighborFragment = NeighborFragment.newInstance(this)
            if (neighborFragment != null) transaction.add(
                R.id.fl_layout, neighborFragment!!,
                tag
            )
            transaction.addToBackStack(tag)
            transaction.commit()
        } else {
            neighborFragment!!.setActivity(this)
        }
        titles = findViewById<TextView>(R.id.title)
        titles!!.text = "找邻居"
        findViewById<ImageButton>(R.id.back).visibility = View.VISIBLE
        titles!!.visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.back)
            .setOnClickListener { finish() }
    }

    override fun onResume() {
        super.onResume()
        isUpAnimation = false
    }
}
