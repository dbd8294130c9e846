/*
 * Runs a two-level issue picker. The first list leads to one of three sub-lists (crash, login,
 * skin), and each leaf option opens FeedBackActivity with a tid extra or VerifySuccessActivity
 * with a tips extra. questionState records where the user is: 0 for the first list, or 1 to 3 for
 * the open sub-list. The back icon and the hardware back key both go through showStep. showStep
 * closes an open sub-list and resets the state to 0, or finishes the activity when the state is
 * already 0.
 */
package com.nc.nicoo.setting.ui

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.naviemu.nicoo.R
import com.nc.lib.base.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_verify_question.*
import unnamed.ExitHelper
import unnamed.StatusBarUtil
import unnamed.Utils

/**
 * 反馈
 */
class VerifyQuestionActivity : BaseActivity() {
    /**
     * 0 is the first list, and 1, 2 and 3 are the crash, login and skin sub-lists. The sub-list
     * clicks set it and showStep reads it.
     */
    private var questionState: Int = 0
    override fun getLayoutId() = R.layout.activity_verify_question

    override fun handleBundleData(savedInstanceState: Bundle?) {
        // Gives ExitHelper a callback that finishes this screen when it is invoked.
        ExitHelper.setExitCallback { finish() }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setStatusBar()
        ic_back?.setOnClickListener {
            showStep(questionState, true)
        }
        // Each sub-list opener hides the first list, shows its own list and records its state, so
        // back can undo exactly that list.
        rl_verify_crash?.setOnClickListener {
            ll_first.visibility = View.GONE
            ll_second_crash.visibility = View.VISIBLE
            tips.text = "Select your issue:"
            questionState = 1
        }
        rl_verify_login?.setOnClickListener {
            ll_first.visibility = View.GONE
            ll_second_login.visibility = View.VISIBLE
            tips.text = "Select your issue:"
            questionState = 2
        }
        rl_verify_skin?.setOnClickListener {
            ll_first.visibility = View.GONE
            ll_second_skin.visibility = View.VISIBLE
            tips.text = "Select your issue:"
            questionState = 3
        }
        rl_verify_else?.setOnClickListener {
            startFeedback("else")
        }
        rl_verify_interface_crash?.setOnClickListener {
            startFeedback("interface_crash")
        }
        rl_verify_float_crash?.setOnClickListener {
            startFeedback("float_crash")
        }
        rl_verify_round_crash?.setOnClickListener {
            startFeedback("round_crash")
        }
        rl_verify_login_crash?.setOnClickListener {
            startFeedback("login_crash")
        }
        rl_verify_black_screen_crash?.setOnClickListener {
            startFeedback("black_screen_crash")
        }
        // This option and the two skin options further down open VerifySuccessActivity with a tips
        // value instead of the feedback form.
        rl_verify_google_login?.setOnClickListener {
            startActivity(Intent(this, VerifySuccessActivity::class.java).putExtra("tips", "google_login"))
        }
        rl_verify_vk_crash?.setOnClickListener {
            startFeedback("vk_crash")
        }
        rl_verify_fb_crash?.setOnClickListener {
            startFeedback("fb_crash")
        }
        rl_verify_else_login?.setOnClickListener {
            startFeedback("else_login")
        }
        rl_verify_invisible_skin?.setOnClickListener {
            startFeedback("invisible_skin")
        }
        rl_verify_team_invisible_skin?.setOnClickListener {
            startActivity(Intent(this@VerifyQuestionActivity, VerifySuccessActivity::class.java).putExtra("tips", "team_invisible_skin"))
        }
        rl_verify_skin_wanted?.setOnClickListener {
            startActivity(Intent(this@VerifyQuestionActivity, VerifySuccessActivity::class.java).putExtra("tips", "skin_wanted"))
        }
    }


    /**
     * Example: tapping login sets state 2. Back then hides ll_second_login, shows ll_first, resets
     * the state to 0 and restores the tips text. Back again reaches case 0 and finishes. Every
     * path returns false whatever isReturn is, and a step value outside 0 to 3 changes nothing.
     */
    private fun showStep(step: Int, isReturn: Boolean): Boolean {
        when (step) {
            0 -> finish()
            1 -> {
                ll_first.visibility = View.VISIBLE
                ll_second_crash.visibility = View.GONE
                questionState = 0
                tips.text = "Question you may faced:"
                if (isReturn) return false
            }
            2 -> {
                ll_first.visibility = View.VISIBLE
                ll_second_login.visibility = View.GONE
                questionState = 0
                tips.text = "Question you may faced:"
                if (isReturn) return false
            }
            3 -> {
                ll_first.visibility = View.VISIBLE
                ll_second_skin.visibility = View.GONE
                questionState = 0
                tips.text = "Question you may faced:"
                if (isReturn) return false
            }
        }
        return false
    }

    private fun startFeedback(tid: String) {
        val feedback = Intent(this, FeedBackActivity::class.java)
        // An empty tid adds no extra. Every caller here passes a non-empty literal.
        if (tid.isNotEmpty()) feedback.putExtra("tid", tid)
        startActivity(feedback)
    }

    private fun setStatusBar() {
        //设置状态栏背景颜色和模式
        StatusBarUtil.setTransparent(this)
        StatusBarUtil.setColor(this, Utils.getColor(R.color.gray_01))
    }

    /**
     * The back key is routed through showStep, whose false result reports the key as unhandled.
     * Other keys also return false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                showStep(questionState, false)
            }
            else -> false
        }
    }
}
