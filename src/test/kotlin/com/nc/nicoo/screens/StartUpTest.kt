/*
 * Checks App's start-up wiring and SplashActivity's rules for the virtual data dir. The first test
 * reads what App set up before the test ran: the crash handler, the HTTP client's cache and
 * interceptors, Glide's defaults, the stats channel and the transfer service. Both tests then
 * drive SplashActivity through BuildInfo's init flag, its saved game version and a game installed
 * on the host. They check whether virtual/ is wiped, which version and architecture events
 * StatService gets and whether MainActivity starts.
 */
package com.nc.nicoo.screens

import com.nc.nicoo.installGameOnHost
import com.nc.nicoo.app
import android.content.Intent
import com.amazonaws.mobileconnectors.s3.transferutility.TransferService
import com.android.engine.delegate.MyCrashHandler
import com.baidu.mobstat.StatService
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.lody.virtual.client.core.VirtualCore
import com.nc.lib.base.net.NetEngine
import com.nc.nicoo.launch
import com.nc.nicoo.main.SplashActivity
import com.nc.nicoo.main.ui.MainActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.BuildInfo
import unnamed.RequestInterceptor
import unnamed.ResponseInterceptor

/** App's set-up and SplashActivity's rules (AppStartTest shows the launcher start reaching MainActivity). */
@RunWith(RobolectricTestRunner::class)
class StartUpTest {
    private val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    /**
     * The dir SplashActivity is expected to delete.
     */
    private val virtual = File(app.applicationInfo.dataDir, "virtual")

    /**
     * Makes the parent dir and writes virtual/data, so the dir is non-empty and its deletion
     * shows.
     */
    private fun fillVirtual() = File(virtual, "data").apply { parentFile!!.mkdirs(); writeText("x") }

    /**
     * Only events logged after the given index, so earlier events are left out.
     */
    private fun events(from: Int) = StatService.getEvents().drop(from)

    @Test
    fun appSetsUpAndFirstRunClearsVirtualDir() {
        assertTrue(VirtualCore.get().crashHandler is MyCrashHandler)
        val client = NetEngine.instance.buildOkHttpClient()
        assertEquals(File(app.cacheDir, "httpNet"), client.cache!!.directory)
        // Only the first two interceptors are checked, in order; others may follow them.
        assertEquals(listOf(RequestInterceptor::class.java, ResponseInterceptor::class.java), client.interceptors.take(2).map { it.javaClass })
        // LibGlideModule's default options: no memory cache, only the data on disk.
        val request = Glide.with(app).load("http://127.0.0.1/a.png")
        assertFalse(request.isMemoryCacheable)
        assertEquals(DiskCacheStrategy.DATA, request.diskCacheStrategy)
        assertEquals("APP-Test", StatService.getAppChannel())
        // The transfer service started during App's set-up is the first queued started service.
        assertEquals(TransferService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // No game, as on the last run: only the first-run rule clears the virtual dir.
        BuildInfo.saveGameVersionName("")
        // isInit false marks a first run.
        BuildInfo.isInit = false
        fillVirtual()
        val from = StatService.getEvents().size
        val splash = launch(SplashActivity::class.java, launcher).get()
        assertFalse(virtual.exists())
        // The splash sets isInit, so later launches are not first runs.
        assertTrue(BuildInfo.isInit)
        // With no game and no saved version, no version or architecture events are sent.
        assertEquals(emptyList<String>(), events(from))
        assertEquals(MainActivity::class.java.name, next(splash)!!.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun gameVersionChangeClearsAndReportsAndRunningTaskOnlyFinishes() {
        // Not a first run, so only a version change can clear virtual/.
        BuildInfo.isInit = true
        BuildInfo.saveGameVersionName("1.2.2")
        // Installed 1.2.3 differs from the saved 1.2.2, and the lib dir ending in arm64 goes with
        // the 64-bit event.
        installGameOnHost("/data/app/ff/lib/arm64", "1.2.3")
        fillVirtual()
        var from = StatService.getEvents().size
        val splash = launch(SplashActivity::class.java, launcher).get()
        assertFalse(virtual.exists())
        assertEquals("1.2.3", BuildInfo.getGameVersionName())
        assertEquals(listOf("游戏版本_一百二十三", "游戏架构_六十四位"), events(from))
        assertEquals(MainActivity::class.java.name, next(splash)!!.component!!.className)

        // The launcher again while the task runs; same game version, now 32-bit.
        installGameOnHost("/data/app/ff/lib/arm", "1.2.3")
        fillVirtual()
        from = StatService.getEvents().size
        // setIsTaskRoot(false) is set before setup, so onCreate already sees a running task.
        val again = Robolectric.buildActivity(SplashActivity::class.java, launcher)
            .also { shadowOf(it.get()).setIsTaskRoot(false) }.setup().get()
        // Saved and installed versions now match, so virtual/ is kept.
        assertTrue(virtual.exists())
        // Events are still sent on this launch, now with the 32-bit architecture from the arm lib
        // dir.
        assertEquals(listOf("游戏版本_一百二十三", "游戏架构_三十二位"), events(from))
        assertTrue(again.isFinishing)
        // A splash that is not the task root finishes without starting MainActivity.
        assertNull(next(again))
    }
}
