/*
 * Tests three pieces tied to the game engine: the crash handler, EngineContext's library path and
 * host name, and the messenger service that starts shares. The crash test installs a
 * SecurityManager so that the handler's process exit turns into a SecurityException the test can
 * catch. It sets the manager back to null in finally so later tests run without it. The messenger
 * test sends message codes 1 to 3 and reads which share app, if any, was started.
 */
package com.nc.nicoo.game

import com.nc.nicoo.app
import android.content.Intent
import android.os.Message
import android.os.Messenger
import com.android.engine.utils.EngineContext
import com.baidu.mobstat.StatService
import com.lody.virtual.client.core.VirtualCore
import com.nc.nicoo.service.MessengerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.security.Permission

@RunWith(RobolectricTestRunner::class)
class EngineTest {
    /** The exit is stopped by a SecurityManager (Java 17 still allows one) and seen as its SecurityException. */
    @Test
    fun gameCrashWritesCrashFileReportsThenExits() {
        val crashHandler = VirtualCore.get().crashHandler
        System.setSecurityManager(object : SecurityManager() {
            // Allows every other permission check, including setting the manager back to null in
            // finally.
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        val exit = try {
            // Yields null when the handler returns without trying to exit.
            crashHandler.handleUncaughtException(Thread.currentThread(), IllegalStateException("game broke")); null
        } catch (e: SecurityException) { e.message } finally { System.setSecurityManager(null) }
        assertEquals("exit 0", exit)
        // The crash file, which the feedback form later attaches, holds the exception's class and
        // message.
        assertTrue("IllegalStateException: game broke" in File(app.externalCacheDir, "crash.txt").readText())
        // The stat event recorded for the crash must be the most recent one.
        assertEquals("启动游戏失败_闪退黑屏", StatService.getEvents().last())
    }

    @Test
    fun engineContextGivesLibPathWithOneSlashAndHostName() {
        val host = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo
        // With or without a trailing slash, the path gets exactly one slash before the library
        // name.
        for (dir in listOf("/data/app/nicoo/lib/arm64", "/data/app/nicoo/lib/arm64/")) {
            host.nativeLibraryDir = dir
            assertEquals("/data/app/nicoo/lib/arm64/libffgame.so", EngineContext.getLibPath())
        }
        assertEquals("com.naviemu.nicoo", EngineContext.getHostName())
    }

    @Test
    fun messengerServiceSharesForWhat1And2Only() {
        val messenger = Messenger(Robolectric.buildService(MessengerService::class.java).create().get().onBind(Intent()))
        // nextStartedActivity is null when a message starts nothing, which is how what 3 ends up
        // as null in the list.
        val share = { what: Int ->
            messenger.send(Message.obtain(null, what)); ShadowLooper.idleMainLooper()
            shadowOf(app).nextStartedActivity?.`package`
        }
        assertEquals(listOf("com.whatsapp", "com.facebook.katana", null), listOf(1, 2, 3).map(share))
    }
}
