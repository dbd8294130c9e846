/*
 * Collects a problem description and an optional email for one issue id, then posts them with
 * device and app details through SetViewModel. handleBundleData reads tid and subscribes to
 * feedLiveData before the form is used. submit only starts the post, and the observer decides what
 * happens next. The issue id is shown as the title and mapped to the numeric type and sonType that
 * the post carries.
 */
package com.nc.nicoo.setting.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.naviemu.nicoo.R
import com.nc.lib.base.ui.BaseActivity
import com.nc.nicoo.setting.vm.SetViewModel
import java.io.File
import java.util.Locale
import kotlinx.android.synthetic.main.activity_feed_back.*
import unnamed.DeviceInfo
import unnamed.Resource
import unnamed.StatusBarUtil
import unnamed.ToastUtil
import unnamed.Utils

/**
 * Feedback form for the issue VerifyQuestionActivity passes as "tid". A successful post opens
 * VerifySuccessActivity with the same key and closes this screen.
 */
class FeedBackActivity : BaseActivity() {
    /**
     * Created on first use and scoped to this activity, so the observer and submit share one
     * instance.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(SetViewModel::class.java) }
    private var tid: String? = null

    /**
     * tid → (type, sonType): type is VerifyQuestionActivity's list (1 crash, 2 login, 3 skin,
     * 4 "else" on the first list), sonType the row's place in that list, counted from 1.
     */
    private val issues = mapOf(
        "interface_crash" to (1 to 1), "float_crash" to (1 to 2), "round_crash" to (1 to 3),
        "login_crash" to (1 to 4), "black_screen_crash" to (1 to 5),
        "vk_crash" to (2 to 2), "fb_crash" to (2 to 3), "else_login" to (2 to 4),
        "invisible_skin" to (3 to 1), "else" to (4 to 0)
    )

    override fun getLayoutId() = R.layout.activity_feed_back

    override fun handleBundleData(savedInstanceState: Bundle?) {
        tid = intent.getStringExtra("tid")
        // Example: tid "float_crash" shows as "Float crash"; a missing tid leaves the text null.
        tx_fe_tips.text = tid?.replace('_', ' ')?.replaceFirstChar { it.uppercase() }
        // Only Success and Error are handled; any other Resource value leaves the screen as it is.
        // On success the same tid goes on as "tips".
        viewModel.feedLiveData.observe(this, Observer {
            if (it is Resource.Success) {
                startActivity(Intent(this, VerifySuccessActivity::class.java).putExtra("tips", tid))
                finish()
            } else if (it is Resource.Error) {
                ToastUtil.show("Submit failed, please try again", Toast.LENGTH_SHORT)
            }
        })
    }

    override fun initViews(savedInstanceState: Bundle?) {
        StatusBarUtil.setTransparent(this)
        StatusBarUtil.setColor(this, Utils.getColor(R.color.gray_01))
        ic_back?.setOnClickListener { finish() }
        submit_area?.setOnClickListener { submit() }
    }

    private fun submit() {
        val content = tx_content.text.toString().trim()
        // Blank or whitespace-only text is refused before any post; the email may be empty.
        if (content.isEmpty()) {
            ToastUtil.show("Please describe the problem", Toast.LENGTH_SHORT)
            return
        }
        // A missing or unknown tid falls back to the "else" pair (4, 0).
        val (type, sonType) = issues[tid] ?: (4 to 0)
        // MyCrashHandler leaves the last game crash trace here
        val crash = externalCacheDir?.let { File(it, "crash.txt") }
        // Arguments in order: an empty first field, the email, the text, this app's versionName,
        // ANDROID_ID or "", the country code and the OS release. Then come type and sonType, the
        // game's versionName ("" if not installed) and its bitness from DeviceInfo.getBits.
        viewModel.postFeedContent(
            "",
            tx_email.text.toString().trim(),
            content,
            packageManager.getPackageInfo(packageName, 0).versionName,
            Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: "",
            Locale.getDefault().country,
            Build.VERSION.RELEASE,
            type,
            sonType,
            DeviceInfo.getVersionName(this, "com.dts.freefireth"),
            DeviceInfo.getBits(this),
            if (crash != null && crash.exists()) crash.readText() else ""
        )
    }
}
