/*
 * Runs on each launch: records the app version code, clears dataDir/virtual when the version name
 * of the package in gamePackage differs from the stored one or on first run, reports that version
 * and the bitness, then opens MainActivity. BuildInfo keeps the stored name and isInit between
 * launches, and all of this runs before the task-root check.
 */
package com.nc.nicoo.main

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.naviemu.nicoo.R
import com.nc.nicoo.main.ui.MainActivity
import java.math.BigDecimal
import unnamed.BuildInfo
import unnamed.DeviceInfo
import unnamed.NumberFormatter
import unnamed.ReportHelper

class SplashActivity : AppCompatActivity() {

    /**
     * Finishes the splash so that Back from MainActivity does not return here.
     */
    fun launchMainActivity() {
        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
        finish()
    }

    private val gamePackage = "com.dts.freefireth"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)


        // 保存启动时的版本号
        val versionCode = DeviceInfo.getVersionCode(this)
        BuildInfo.saveAppVersionCode(versionCode)

        // 读取游戏当前的版本号
        val gameVersionName = DeviceInfo.getVersionName(this, gamePackage)
        // 比较上次启动时游戏的版本号
        val isVersionNameEq = gameVersionName == BuildInfo.getGameVersionName()
        // 如果不一致，进行更新
        if (!isVersionNameEq) {
            // 游戏版本变化时清理虚拟目录
            DeviceInfo.deleteFiles(applicationInfo.dataDir + "/virtual")

            // 保存新的版本号
            BuildInfo.saveGameVersionName(gameVersionName)
        }

        // 判断是否是第一次使用
        if (!BuildInfo.isInit) {
            // The first run clears the folder even when the stored version name already matched.
            DeviceInfo.deleteFiles(applicationInfo.dataDir + "/virtual")

            BuildInfo.isInit = true
        }


        // Dots are stripped so BigDecimal can parse the rest, e.g. 1.2.3 becomes 123; an empty
        // version name skips every report.
        val digit = gameVersionName.replace(".", "")
        if (digit.isNotEmpty()) {
            ReportHelper.report("游戏版本_" + NumberFormatter.format(BigDecimal(digit)))

            if (DeviceInfo.getBits(this) == "64")
                ReportHelper.report("游戏架构_六十四位")
            else if (DeviceInfo.getBits(this) == "32")
                ReportHelper.report("游戏架构_三十二位")
        }

        // When launched from the launcher into an existing task, finish without opening a second
        // MainActivity.
        if (!isTaskRoot) {
            if (intent.action != null) {
                val action = intent.action!!
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                        Intent.ACTION_MAIN == action) {
                    finish()
                    return
                }
            }
        }

        launchMainActivity()
    }
}
