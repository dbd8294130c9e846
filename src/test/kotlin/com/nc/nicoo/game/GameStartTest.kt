/*
 * Follows the start of the game from the home screen. The tests cover the overlay permission
 * check, the game not being installed, a host build of the other bitness, the share lock on a
 * second start, and the watcher that installs the game into the engine. Before each test,
 * freshProcess drops the singletons and engine installs left by the last test, and overlays are
 * allowed. A start counts as done once an activity in the game's package and the assistant
 * service, carrying the game's package as an extra, have both been started.
 */
package com.nc.nicoo.game

import com.nc.nicoo.installGameOnHost
import com.nc.nicoo.GAME
import com.nc.nicoo.app
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lody.virtual.client.core.VirtualCore
import com.naviemu.nicoo.R
import com.nc.nicoo.awaitMain
import com.nc.nicoo.service.GameAssistMainService
import com.nc.nicoo.startApi
import com.nc.nicoo.startFromLauncher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import unnamed.BuildInfo
import unnamed.ViewIds
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GameStartTest {
    private val api = startApi()

    @Before fun fresh() { freshProcess(); ShadowSettings.setCanDrawOverlays(true) }

    @After fun stop() = api.stop()

    /**
     * Drains every started intent, so a later call sees only intents started after this one.
     */
    private fun started() = generateSequence { shadowOf(app).nextStartedActivity }.toList()

    /** The engine starts the game on the host and the assistant is started for it. */
    private fun assertGameStarted() {
        // One second of looper time lets the delayed steps of the start run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(started().any { it.component?.packageName == GAME })
        // Takes the last started service, skipping any that were started before it.
        val assistant = generateSequence { shadowOf(app).nextStartedService }.last()
        assertEquals(GameAssistMainService::class.java.name, assistant.component!!.className)
        assertEquals(GAME, assistant.getStringExtra("packageName"))
    }

    @Test
    fun firstStartLaunchesGameThenNextStartNeedsShare() {
        installGameOnHost()
        val first = startFromLauncher()
        // The click waits for install state 1, which is reached once the game is in the engine.
        awaitMain { BuildInfo.installState() == 1 }
        first.get().findViewById<View>(ViewIds.img_top_game).performClick()
        assertGameStarted()
        // A start that went through leaves no full-screen dialog behind.
        assertNull(first.get().supportFragmentManager.findFragmentByTag("FullScreenDialog"))
        first.destroy()

        val next = startFromLauncher()
        val start = next.get().findViewById<ImageView>(ViewIds.image_game_expanded)
        // On the next launch the first start has left the button locked.
        assertEquals(R.mipmap.start_lock_game, shadowOf(start.drawable).createdFromResId)
        start.performClick()
        val needShare = ShadowDialog.getLatestDialog() as BottomSheetDialog
        // Sharing once unlocks the start: the sheet closes and the icon switches to the unlocked
        // image.
        needShare.findViewById<View>(R.id.need_lock_whatsapp)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(started().any { it.`package` == "com.whatsapp" })
        assertFalse(needShare.isShowing)
        assertEquals(R.mipmap.start_game, shadowOf(start.drawable).createdFromResId)
        start.performClick()
        assertGameStarted()
        next.destroy()
    }

    @Test
    fun startRefusedWithoutPermissionOrGameAndOtherBitnessAsksUpdate() {
        ShadowSettings.setCanDrawOverlays(false)
        var main = startFromLauncher()
        // Each click drains the looper so that its toast or intent is there to read.
        val click = { main.get().findViewById<View>(ViewIds.image_game_expanded).performClick(); ShadowLooper.idleMainLooper() }
        click()
        // Without overlay permission, the click opens the system setting and shows a toast.
        assertTrue(started().any { it.action == Settings.ACTION_MANAGE_OVERLAY_PERMISSION })
        assertEquals("Please check the suspension window permission first！", ShadowToast.getTextOfLatestToast())
        ShadowSettings.setCanDrawOverlays(true)
        click()
        // With permission but no game on the host, only a toast follows.
        assertEquals("Free Fire is not installed", ShadowToast.getTextOfLatestToast())
        main.destroy()

        // A native library dir ending in arm rather than arm64 is what makes the update requests
        // carry gameBit=32.
        installGameOnHost("/data/app/ff/lib/arm")
        main = startFromLauncher()
        val updates = { api.requests().count { "gameBit=32" in it } }
        // One request comes at launch and a second from the click, so the click asks for the
        // update and opens no dialog.
        awaitMain { updates() == 1 }
        click()
        awaitMain { updates() == 2 }
        assertNull(main.get().supportFragmentManager.findFragmentByTag("FullScreenDialog"))
        main.destroy()
    }

    @Test
    fun watcherInstallsGameIntoEngineAndFollowsLaunchState() {
        installGameOnHost()
        val main = startFromLauncher()
        awaitMain { BuildInfo.installState() == 1 }
        // The engine's copy of the game points at the host's apk path.
        assertEquals("/data/app/ff/base.apk", VirtualCore.get().getInstalledAppInfo(GAME, 0).sourceDir)
        // The engine lost the game: state 1 reopens the dialog, which asks (2) for the reinstall the watcher does.
        engineInstalls().clear()
        BuildInfo.setInstallState(2)
        BuildInfo.setLaunchState(1)
        awaitMain { BuildInfo.installState() == 1 }
        assertTrue(GAME in engineInstalls())
        // The launch state goes back to 0 once the reinstall has run.
        assertEquals(0, BuildInfo.launchState())
        main.destroy()
    }
}
