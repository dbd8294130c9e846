/*
 * Shows a result screen whose heading and body text are picked by a "tips" string passed in the
 * launching intent's extras. handleBundleData reads that string and edits the inflated views in
 * place, so the layout from getLayoutId must exist before it runs. initViews and onKeyDown give
 * the on-screen back arrow and the hardware Back key the same exit path: they run the ExitHelper
 * callback if one is set, then finish.
 */
package com.nc.nicoo.setting.ui

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.naviemu.nicoo.R
import com.nc.lib.base.ui.BaseActivity
import unnamed.ExitHelper
import unnamed.StatusBarUtil
import unnamed.Utils
import unnamed.ViewIds

class VerifySuccessActivity : BaseActivity() {

    /**
     * Set only from the intent's extras in handleBundleData, and read by the when block right
     * after.
     */
    lateinit var tips: String

    override fun getLayoutId(): Int {
        return R.layout.activity_verify_success
    }

    override fun handleBundleData(bundle: Bundle?) {
        // Reads the activity's own intent, not the bundle parameter. If the "tips" key is missing,
        // getString returns null, and toString turns that into the text "null", which matches no
        // branch below.
        if (intent.extras!=null){
            tips = intent.extras!!.getString("tips").toString()
        }
        // A tip with no matching branch leaves the layout's default texts untouched. Several crash
        // tips share the clear_cache body and differ only in their heading.
        when (tips) {
            "login_crash" -> {
                findViewById<TextView>(ViewIds.tx_tips).text = "About Log In Crash"
                findViewById<TextView>(ViewIds.tx_success).text = Utils.getString(R.string.login_crash)
            }
            "fb_crash", "vk_crash", "else_login" -> {
                findViewById<TextView>(ViewIds.tx_tips).text = "About Log In issue"
                findViewById<TextView>(ViewIds.tx_success).text = Utils.getString(R.string.v_feed)
            }
            "google_login" -> {
                findViewById<TextView>(ViewIds.tx_tips).text = "Sorry"
                // Hides the submit-success block, as the team_invisible_skin branch also does. The
                // other branches leave it as laid out.
                findViewById<LinearLayout>(ViewIds.ll_submit_success).visibility = View.GONE
                findViewById<TextView>(ViewIds.tx_success).text = Utils.getString(R.string.google_login)
            }
            "round_crash" -> {
                findViewById<TextView>(ViewIds.tx_tips).text = "Tips of Crash During a New Round"
                findViewById<TextView>(ViewIds.tx_success).text = Utils.getString(R.string.clear_cache)
            }
            "interface_crash" -> {
                findViewById<TextView>(ViewIds.tx_tips).text = "Tips of FreeFire Lobby Crash"
                findViewById<TextView>(ViewIds.tx_success).text = Utils.getString(R.string.clear_cache)
            }
            "float_crash" -> {
                findViewById<TextView>(ViewIds.tx_tips).text = "Tips of Clicking N Button Crash"
                findViewById<TextView>(ViewIds.tx_success).text = Utils.getString(R.string.clear_cache)
            }
            "black_screen_crash" -> {
                findViewById<TextView>(ViewIds.tx_tips).text = "Tips of Blackscreen"
                findViewById<TextView>(ViewIds.tx_success).text = Utils.getString(R.string.clear_cache)
            }
            "invisible_skin" -> {
                findViewById<TextView>(ViewIds.tx_tips).text = "Tips of Skins invisible"
                // Only this branch reveals the skin image.
                findViewById<ImageView>(ViewIds.img_invisible_skin).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.tx_success).text = Utils.getString(R.string.invisible_skin)
            }
            "team_invisible_skin" -> {
                findViewById<TextView>(ViewIds.tx_tips).text = "Sorry"
                findViewById<LinearLayout>(ViewIds.ll_submit_success).visibility = View.GONE
                findViewById<TextView>(ViewIds.tx_success).text = Utils.getString(R.string.team_invisible_skin)
            }
            "skin_wanted" -> {
                findViewById<TextView>(ViewIds.tx_tips).text = "About Skin Wanted"
                findViewById<TextView>(ViewIds.tx_success).text = Utils.getString(R.string.login_crash)
            }
            "else" -> findViewById<TextView>(ViewIds.tx_success).text = Utils.getString(R.string.login_crash)
        }

    }

    override fun initViews(bundle: Bundle?) {
        initStatusBar()
        // The ?. lets the screen open without a click handler if the layout has no ic_back view.
        findViewById<ImageView>(ViewIds.ic_back)?.setOnClickListener {
            ExitHelper.get()?.invoke()
            finish()
        }
    }


    private fun initStatusBar() {
        StatusBarUtil.setTransparent(this)
        StatusBarUtil.setColor(this,Utils.getColor(R.color.gray_01))

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes Back so super does not also handle it. Every other key falls
        // through to the default handling.
        if(keyCode== KeyEvent.KEYCODE_BACK) {
            ExitHelper.get()?.invoke()
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
