/*
 * Tests SettingActivity's rows, the BrowserActivity it opens and the clear-cache row that ends the
 * process. Clear-cache calls System.exit, so the class runs under NoExitRunner, which adds an
 * interceptor that turns the exit into a no-op. exitProcess then throws, the test catches that,
 * and the effects made before the exit are checked afterwards. opened() clicks a row and takes the
 * intent it started.
 */
package com.nc.nicoo.screens

import com.nc.nicoo.app
import android.app.ActivityManager
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.baidu.mobstat.StatService
import com.naviemu.nicoo.R
import com.nc.nicoo.follow
import com.nc.nicoo.launch
import com.nc.nicoo.main.ui.BrowserActivity
import com.nc.nicoo.setting.ui.AboutActivity
import com.nc.nicoo.setting.ui.SettingActivity
import com.nc.nicoo.setting.ui.VerifyQuestionActivity
import com.nc.nicoo.startApi
import com.nc.nicoo.startFromLauncher
import java.io.File
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.internal.bytecode.Interceptor
import org.robolectric.internal.bytecode.MethodRef
import org.robolectric.internal.bytecode.MethodSignature
import org.robolectric.shadows.ShadowAppTask
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.Function

/** System.exit made to return at once; kotlin's exitProcess then throws "System.exit returned normally". */
class NoExit : Interceptor(MethodRef("java.lang.System", "exit")) {
    /**
     * The intercepted call does nothing and returns null, so the process keeps running.
     */
    override fun handle(signature: MethodSignature) = Function<Any?, Any?> { _, _, _ -> null }
    /**
     * The method-handle path gets an empty handle of the same type, which likewise returns without
     * exiting.
     */
    override fun getMethodHandle(name: String, type: MethodType): MethodHandle = MethodHandles.empty(type)
}

/** Robolectric with [NoExit] in the classes the test's @Config instruments, so the test catches the exit. */
class NoExitRunner(test: Class<*>) : RobolectricTestRunner(test) {
    /**
     * Keeps the default interceptors and adds NoExit.
     */
    override fun findInterceptors(): Collection<Interceptor> = super.findInterceptors() + NoExit()
}

/**
 * instrumentedPackages names SettingActivity, so its System.exit call goes through the runner's
 * interceptors.
 */
@RunWith(NoExitRunner::class)
@Config(instrumentedPackages = ["com.nc.nicoo.setting.ui.SettingActivity"])
class SettingsTest {
    /**
     * The !! fails the test here if the row starts nothing.
     */
    private fun opened(a: SettingActivity, row: Int): Intent { click(a, row); return next(a)!! }

    @Test
    fun rowsDoWhatTheySay() {
        val api = startApi()
        val main = startFromLauncher().get()
        click(main, R.id.ic_setting)
        val settings = follow(main, SettingActivity::class.java).get()
        assertEquals("v1.0.0", text(settings, R.id.ud_tx_version))
        assertEquals(VerifyQuestionActivity::class.java.name, opened(settings, R.id.re_feedback).component!!.className)
        assertEquals(AboutActivity::class.java.name, opened(settings, R.id.re_about).component!!.className)
        val privacy = opened(settings, R.id.tx_privacy)
        assertEquals(BrowserActivity::class.java.name, privacy.component!!.className)
        assertEquals("http://app-site.example/other/privacy_policy.html", privacy.getStringExtra("extra_url"))
        assertEquals("Privacy_Policy", privacy.getStringExtra("extra_title"))
        // The two social rows each start an ACTION_VIEW intent with the page URL as its data.
        for ((row, url) in mapOf(R.id.image_fl_game to "https://discord.gg/example-invite",
                R.id.image_fl_facebook to "https://www.facebook.com/example-app-page")) {
            val view = opened(settings, row)
            assertEquals(Intent.ACTION_VIEW, view.action)
            assertEquals(Uri.parse(url), view.data)
        }
        // containsAll ignores order and any other events, so only these four names must have been
        // logged.
        assertTrue(StatService.getEvents().containsAll(listOf("反馈", "关于", "discord访问", "Facebook访问")))
        click(settings, R.id.ic_back)
        assertTrue(settings.isFinishing)
        api.stop()
    }

    @Test
    fun termsOpenTheBrowserWhereKeysGoToThePageFirst() {
        val settings = launch(SettingActivity::class.java).get()
        click(settings, R.id.tx_agreement)
        val browser = follow(settings, BrowserActivity::class.java).get()
        // The first WebView in the browser's view tree, found with find().
        val web = shadowOf(find(browser.window.decorView, WebView::class.java)!!)
        assertEquals("http://app-site.example/other/terms_of_service.html", web.lastLoadedUrl)
        assertEquals("Terms_of_Service", text(browser, R.id.ic_title))
        // Two pushed entries give the page a history to go back through.
        web.pushEntryToHistory("http://app-site.example/a")
        web.pushEntryToHistory("http://app-site.example/b")
        // The first back goes back once in the page; once there is no earlier entry, the second
        // back finishes the activity.
        back(browser)
        assertEquals(1, web.goBackInvocations)
        assertFalse(browser.isFinishing)
        back(browser)
        assertTrue(browser.isFinishing)

        // With an empty title, the browser shows Details.
        BrowserActivity.launch(settings, "http://app-site.example/c", "", "")
        val details = follow(settings, BrowserActivity::class.java).get()
        assertEquals("Details", text(details, R.id.ic_title))
        click(details, R.id.ic_back)
        assertTrue(details.isFinishing)
    }

    @Test
    fun clearCacheClearsThenEndsTasksAndExits() {
        // One file in the internal cache and one in the external cache; clearing must remove both.
        val cached = listOf(File(app.cacheDir, "glide/a"), File(app.externalCacheDir, "crash.txt"))
        cached.forEach { it.parentFile!!.mkdirs(); it.writeText("x") }
        val task = ShadowAppTask.newInstance()
        // One app task is registered so the test can check that it is finished and removed.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setAppTasks(listOf(task))
        val settings = launch(SettingActivity::class.java).get()
        // The click runs through to the intercepted exit, which makes exitProcess throw;
        // assertThrows catches that and returns it.
        val exit = assertThrows(RuntimeException::class.java) { click(settings, R.id.re_clear) }
        assertTrue(exit.message!!.startsWith("System.exit returned normally"))
        assertTrue(cached.none { it.exists() })
        assertTrue(shadowOf(task).isFinishedAndRemoved)
        assertEquals("清理缓存", StatService.getEvents().last())
        // The Finished! toast is read only after the looper has run the posted work.
        ShadowLooper.idleMainLooper()
        assertEquals("Finished!", ShadowToast.getTextOfLatestToast())
    }
}
