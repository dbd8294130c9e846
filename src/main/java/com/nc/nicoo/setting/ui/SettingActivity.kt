/*
 * Shows the settings screen and ties each row to a reported action: opening the feedback or about
 * screens, browser pages or external links, clearing the cache, or checking for updates. An update
 * check starts from the update row, which passes the channel and the two bit values to
 * SetViewModel. The result comes back through updateLiveData, which handleBundleData observes, and
 * that observer chooses between the update dialog and a toast. gameBits comes from
 * DeviceInfo.getBits, and supportedBits is set in the same method. Clearing the cache finishes the
 * app's tasks and ends the process.
 */
package com.nc.nicoo.setting.ui

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.naviemu.nicoo.R
import com.nc.lib.base.ui.BaseActivity
import com.nc.nicoo.bean.UpdateBean
import com.nc.nicoo.main.ui.BrowserActivity
import com.nc.nicoo.setting.vm.SetViewModel
import kotlin.system.exitProcess
import kotlinx.android.synthetic.main.activity_setting.*
import unnamed.BuildInfo
import unnamed.ChannelHelper
import unnamed.DeviceInfo
import unnamed.ReportHelper
import unnamed.Resource
import unnamed.StatusBarUtil
import unnamed.ToastUtil
import unnamed.UpdateDialogs
import unnamed.Utils

/**
 * supportedBits and gameBits start at 32 and are only reassigned in handleBundleData; both are sent
 * with every update request.
 */
class SettingActivity : BaseActivity() {
    /**
     * Created on first use and scoped to this activity through ViewModelProviders, so the same
     * SetViewModel outlives configuration changes.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(SetViewModel::class.java) }
    private var supportedBits = 32
    private var gameBits = 32
    override fun getLayoutId() = R.layout.activity_setting

    override fun handleBundleData(savedInstanceState: Bundle?) {
        // Only Success results are handled, and other Resource states are ignored. With installed
        // version 10 and server version 12, the dialog shows. With both at 12, the dialog still
        // shows when gameBits 32 differs from supportedBits 64 and the named package is installed.
        // Otherwise the latest-version toast appears.
        viewModel.updateLiveData.observe(this, Observer<Resource<UpdateBean>> {
            if (it is Resource.Success) {
                val version = DeviceInfo.getVersionCode(this)// 当前APP版本
                // data!! throws if a Success carries null data. Both version codes are widened to
                // Long before they are compared.
                if (version.toLong() < it.data!!.versionCode.toLong()) UpdateDialogs.showUpdateDialog(this, it.data!!)
                else if (gameBits != supportedBits && DeviceInfo.isInstalled(this, "com.dts.freefireth"))
                    UpdateDialogs.showUpdateDialog(this, it.data!!)
                else ToastUtil.show("This is the latest version", Toast.LENGTH_SHORT)
            }
        })
        // Any getBits result other than "64" or "32" leaves gameBits at its default of 32.
        if (DeviceInfo.getBits(this) == "64") gameBits = 64
        else if (DeviceInfo.getBits(this) == "32") gameBits = 32
        // ABI this build was packaged for, compared against the 64-bit ABI
        supportedBits = if ("arm64-v8a" == "arm64-v8a") 64 else 32
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setStatusBar()
        re_feedback?.setOnClickListener {
            ReportHelper.report("反馈")
            startActivity(Intent(this, VerifyQuestionActivity::class.java))
        }
        re_about?.setOnClickListener {
            ReportHelper.report("关于")
            startActivity(Intent(this, AboutActivity::class.java))
        }
        ic_back?.setOnClickListener {
            finish()
        }
        tx_agreement?.setOnClickListener {
            BrowserActivity.launch(this, "http://app-site.example/other/terms_of_service.html", "Terms_of_Service", "")
        }
        tx_privacy?.setOnClickListener {
            BrowserActivity.launch(this, "http://app-site.example/other/privacy_policy.html", "Privacy_Policy", "")
        }
        image_fl_game?.setOnClickListener {
            ReportHelper.report("discord访问")
            val uri = Uri.parse("https://discord.gg/example-invite")
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = uri
            startActivity(intent)
        }
        image_fl_facebook?.setOnClickListener {
            ReportHelper.report("Facebook访问")
            val uri = Uri.parse("https://www.facebook.com/example-app-page")
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = uri
            startActivity(intent)
        }
        ud_tx_version.text = "v${getVersionName(this)}"
        re_update?.setOnClickListener {
            // Falls back to "APP-Test" when ChannelHelper returns null.
            val channel = ChannelHelper.getChannel(this) ?: "APP-Test"
            viewModel.getUpdateBean(channel, gameBits, supportedBits)
            ReportHelper.report("更新")
        }
        re_clear?.setOnClickListener {
            BuildInfo.clearCache(false)
            ReportHelper.report("清理缓存")
            ToastUtil.show("Finished!", Toast.LENGTH_SHORT)
            // Returns Nothing: every app task is finished and the process exits, so no code after
            // this call runs.
            killAllTasksAndExit()
        }
    }

    private fun setStatusBar() {
        //设置状态栏背景颜色和模式
        StatusBarUtil.setTransparent(this)
        StatusBarUtil.setColor(this, Utils.getColor(R.color.gray_01))
    }

    /**
     * Reads versionName for this app's own package. On NameNotFoundException it returns an empty
     * string, so the version label shows just "v".
     */
    fun getVersionName(context: Context): String {
        val packageManager: PackageManager = context.packageManager
        val packageName: String = context.packageName
        return try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
    }

    private fun killAllTasksAndExit(): Nothing {
        val activityManager = applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Each app task is finished and removed from recents before exitProcess stops the process
        // with status 0.
        for (task in activityManager.appTasks) task.finishAndRemoveTask()
        exitProcess(0)
    }
}
