/*
 * Shows a web page in an AgentWeb view under a title bar, driven by the three extras that launch
 * puts in the Intent. initViews reads the extras first, because initTitleBar uses title and
 * initAgentWeb loads mUrl. Pause, resume and destroy are forwarded to AgentWeb's lifecycle, and
 * key events go to AgentWeb before the activity.
 */
package com.nc.nicoo.main.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.widget.LinearLayout
import com.just.agentweb.AgentWeb
import com.naviemu.nicoo.R
import com.nc.lib.base.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_browser.*
import unnamed.StatusBarUtil
import unnamed.Utils

class BrowserActivity : BaseActivity() {

    companion object {
        /**
         * Extras are keyed extra_title, extra_url and extra_image, the same keys readIntentExtras
         * reads.
         */
        fun launch(context: Context, url: String, title: String, img: String) {
            context.startActivity(
                Intent(context, BrowserActivity::class.java)
                    .apply {
                        putExtra("extra_title", title)
                        putExtra("extra_url", url)
                        putExtra("extra_image", img)
                    })
        }
    }

    private var title: String? = null

    private var mUrl: String? = null

    /**
     * Assigned in initAgentWeb; onPause, onResume, onDestroy and onKeyDown all need it set first.
     */
    private lateinit var mAgentWeb: AgentWeb

    override fun getLayoutId(): Int {
        return R.layout.activity_browser
    }

    override fun initViews(savedInstanceState: Bundle?) {
        readIntentExtras()
        initTitleBar()
        initAgentWeb()
    }

    override fun handleBundleData(savedInstanceState: Bundle?) {}

    private fun initTitleBar() {
        StatusBarUtil.setColor(this, Utils.getColor(R.color.gray_01))
        StatusBarUtil.setLightMode(this)

        // A null or empty title falls back to Details.
        if (TextUtils.isEmpty(title)) {
            ic_title.text = "Details"
        } else {
            ic_title.text = title
        }

        ic_back?.setOnClickListener { finish() }
    }

    private fun readIntentExtras() {
        intent?.apply {
            title = getStringExtra("extra_title")
            mUrl = getStringExtra("extra_url")
            // The image extra is read but not stored.
            getStringExtra("extra_image")
        }
    }

    /**
     * go(mUrl!!) throws NullPointerException when extra_url was not supplied.
     */
    private fun initAgentWeb() {
        // The web view fills container.
        mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(container, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
            .useDefaultIndicator()
            .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
            .interceptUnkownUrl()
            .createAgentWeb()
            .ready()
            .go(mUrl!!)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Web destroy runs after super.onDestroy, while pause and resume run before their super
        // calls.
        mAgentWeb.webLifeCycle.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // AgentWeb may consume the key, for example Back moving through web history; only keys it
        // does not handle reach the activity.
        return if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onPause() {
        mAgentWeb.webLifeCycle.onPause()
        super.onPause()
    }

    override fun onResume() {
        mAgentWeb.webLifeCycle.onResume()
        super.onResume()
    }
}
