package com.nc.nicoo.setting.ui

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.naviemu.nicoo.R
import com.nc.lib.base.ui.BaseActivity
import unnamed.Utils
import unnamed.DeviceInfo
import unnamed.StatusBarUtil
import unnamed.ViewIds
import unnamed.ChannelHelper

class AboutActivity : BaseActivity() {
    private var clickCount = 0
    private val gamePackageName = "com.dts.freefireth"
    override fun getLayoutId(): Int = R.layout.activity_about

    override fun handleBundleData(bundle: Bundle?) {
        val version = getVersionName(this)
        val appLabel = getAppLabel(this)
        val txName: TextView = findViewById(ViewIds.txt_name)
        // If the label lookup fails, the null is printed as the text "null" before the version.
        txName.text = "$appLabel $version"
        findViewById<RelativeLayout>(ViewIds.rl_item)?.setOnClickListener {
            // The count never resets, so the hidden rows show only on exactly the tenth tap. Later
            // taps change nothing.
            clickCount++
            // 连续点击10次后显示渠道和ABI
            if (clickCount == 10) {
                findViewById<TextView>(ViewIds.tx_channel).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.tx_abi).visibility = View.VISIBLE
                // The ABI text is fixed and is not read from the device.
                findViewById<TextView>(ViewIds.tx_abi).text = "arm64-v8a"

                findViewById<TextView>(ViewIds.tx_channel).text = ChannelHelper.getChannel(this) ?: ""
            }
        }
        findViewById<ImageView>(ViewIds.ic_back)?.setOnClickListener {
            finish()
        }
        if (DeviceInfo.isInstalled(this, gamePackageName)) {
            findViewById<TextView>(ViewIds.txt_game).visibility = View.VISIBLE
            val gameVersion = DeviceInfo.getVersionName(this, gamePackageName)
            val gamebit = DeviceInfo.getBits(this)
            findViewById<TextView>(ViewIds.txt_game).text = "Game Verision: $gameVersion  ${gamebit}bit"
        }

    }

    override fun initViews(bundle: Bundle?) {
        setupStatusBar()
    }

    fun setupStatusBar(){
        StatusBarUtil.setLightMode(this)
        StatusBarUtil.setColor(this, Utils.getColor(R.color.gray_01))
    }

    /**
     * Returns "v" plus the version name, or an empty string if the package lookup fails.
     */
    fun getVersionName(context: Context): String {
        val packManager = context.packageManager
        var version = ""
        try {
            val packInfo = packManager.getPackageInfo(context.packageName, 0)
            version = "v" + packInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return version
    }

    @Synchronized
    fun getAppLabel(context: Context): String? {
        return try {
            val pm: PackageManager = context.packageManager
            val packageInfo = pm.getPackageInfo(context.packageName, 0)
            val labelRes = packageInfo.applicationInfo.labelRes
            context.resources.getString(labelRes)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
