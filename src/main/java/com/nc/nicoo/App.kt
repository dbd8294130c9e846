/*
 * Application class that starts the game engine as soon as the base context is attached. onCreate
 * then sets up storage, utilities, networking, image loading, analytics, the transfer service and
 * ads, and finishes engine initialization last.
 */
package com.nc.nicoo

import android.content.Context
import android.content.Intent
import androidx.multidex.MultiDexApplication
import com.amazonaws.mobileconnectors.s3.transferutility.TransferService
import com.baidu.mobstat.StatService
import com.liulishuo.filedownloader.FileDownloader
import com.mob.MobSDK
import com.tencent.mmkv.MMKV
import com.unity3d.ads.UnityAds
import com.nc.lib.base.net.NetEngine
import okhttp3.Cache
import java.io.File
import unnamed.ChannelHelper
import unnamed.GameLauncher
import unnamed.ImageConfig
import unnamed.ImageLoader
import unnamed.Logger
import unnamed.RequestInterceptor
import unnamed.ResponseInterceptor
import unnamed.Utils

class App : MultiDexApplication() {

    public override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        GameLauncher.getInstance().startEngine(base)
    }

    override fun onCreate() {
        super.onCreate()
        MMKV.initialize(this)
        Utils.initialize(this)
        MobSDK.init(this)
        Utils.initialize(this)
        Logger.isDebug = false
        FileDownloader.setup(this)
        // The HTTP cache holds 10 * 1024 * 1024 = 10,485,760 bytes in the httpNet folder of
        // cacheDir and is handed to NetEngine below.
        val cache = Cache(File(cacheDir, "httpNet"), 10L * 1024 * 1024)
        val networkHelper = NetEngine.instance
        networkHelper.init(applicationContext, false, cache)
        networkHelper.addInterceptor(RequestInterceptor())
        networkHelper.addInterceptor(ResponseInterceptor())
        ImageLoader.setConfig(ImageConfig())
        StatService.autoTrace(this)
        // Uses "APP-Test" as the channel when ChannelHelper returns null.
        StatService.setAppChannel(this, ChannelHelper.getChannel(this) ?: "APP-Test", true)
        startService(Intent(applicationContext, TransferService::class.java))
        UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", false)
        // Runs after startEngine from attachBaseContext and after every other library in onCreate
        // has been set up.
        GameLauncher.getInstance().initEngine(this)
    }
}
