/*
 * Drives the in-game skin panel under Robolectric. Each test starts with the assistant service
 * running for a male character, the clothes lists for types 100 to 104 loaded, and the panel
 * opened from the floating ball. The tests act only through the panel's views. They check three
 * outputs: the JSON commands queued on IPC.toGame, the covers and locks stored in CoverConfig and
 * BuildInfo, and the toasts and started activities. Each tap idles the main looper for 100 ms, so
 * posted work has run before the assertions read state.
 */
package com.nc.nicoo.game

import com.nc.nicoo.app
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.nc.lib.base.R
import com.nc.lib.base.aidl.IPC
import com.nc.lib.base.bean.LockBean
import com.nc.lib.base.widget.adapter.StyleAdapter
import com.nc.nicoo.awaitMain
import com.nc.nicoo.service.GameAssistMainService
import com.nc.nicoo.startApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import unnamed.BuildInfo
import unnamed.CoverConfig
import unnamed.EngineBridge
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SkinPickerTest {
    private val api = startApi()
    private lateinit var assistant: ServiceController<GameAssistMainService>

    /** In the game with the male character (sex 1); the clothes lists are loaded; the ball opens the panel. */
    @Before fun openPanel() {
        // IPC.toGame is cleared so that sent() only sees commands this test causes.
        freshProcess(); gameInFront(); IPC.toGame.clear()
        assistant = startAssistant(status(0, 1))
        // Waits until every clothes list from 100 through 104 is non-null; the tab checks read
        // types 100, 102, 103 and 104 from these lists.
        awaitMain { (100..104).all { BuildInfo.getClothes(it, 0) != null } }
        EngineBridge.getInstance().sendMessage(null, 101, "")
        assistant.get().poll(status(0, 1))
        clickBall()
    }

    @After fun stop() { assistant.destroy(); api.stop() }

    /**
     * Idling 100 ms of main-looper time runs the click's posted and shortly delayed work before
     * the caller asserts.
     */
    private fun clickBall() { view<View>("floatingBall").performClick(); ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) }
    private fun list(id: Int) = view<View>("settingView").findViewById<RecyclerView>(id)
    /**
     * In the opened panel, row 0 of this data has an empty coverId and the rows after it are
     * covers.
     */
    private fun items() = (list(R.id.mStyleRy).adapter as StyleAdapter).data
    /**
     * The holder is null for a position the RecyclerView has not bound, so the !! fails the test
     * there.
     */
    private fun cell(i: Int) = list(R.id.mStyleRy).findViewHolderForAdapterPosition(i)!!.itemView
    private fun tap(i: Int) { cell(i).performClick(); ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) }
    /**
     * Exact string match, so the queued command must equal the JSON character for character, key
     * order included.
     */
    private fun sent(json: String) = IPC.toGame.contains(json)

    @Test
    fun panelOpensOnClothesForTheGenderAndEachTabLoadsItsType() {
        assertTrue(shown("settingView"))
        val window = view<View>("settingView").layoutParams as WindowManager.LayoutParams
        // END or TOP with zero x and y pins the panel window to the top end corner.
        assertEquals(listOf(Gravity.END or Gravity.TOP, 0, 0), listOf(window.gravity, window.x, window.y))
        // The panel opens with an empty-cover row, followed by covers in this exact order.
        assertEquals(listOf("", "301", "303", "304", "302", "305"), items().map { it.coverId })
        val tabs = view<View>("settingView").findViewById<ViewGroup>(R.id.mTopTab)
        // Each triple holds a tab index, the type the game must receive for it and the covers
        // expected in its list; tab 0 is not clicked.
        for ((tab, type, covers) in listOf(Triple(1, 100, "1a,2b,3c,4d"), Triple(2, 103, "1,2,c,d"),
                Triple(3, 102, "1,2,3,a,b"), Triple(4, 104, "1,5,e,f,10"))) {
            tabs.getChildAt(tab).performClick()
            // The empty-cover row is filtered out, so tab 1 must list exactly 1a, 2b, 3c, 4d.
            assertEquals(covers, items().filter { it.coverId != "" }.joinToString(",") { it.coverId })
            assertTrue(sent("""{"cmd":"type","type":$type}"""))
        }
    }

    @Test
    fun chosenSkinIsAppliedMarkedAndClearResetsIt() {
        // A lambda, so each call looks up the current holder and drawable after the list rebinds.
        val typeIcon = { list(R.id.mTypeRy).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.mTypeImage) }
        assertEquals(R.drawable.default_coat_hover, shadowOf(typeIcon().drawable).createdFromResId)
        // Row 1 is cover 301, per the opening order.
        tap(1)
        // One pick sends two commands: the skin with type 0, id 3, cover 301 and sex 1, and the
        // gender for sex 1.
        assertTrue(sent("""{"cmd":"skin","type":0,"id":3,"cover":301,"sex":1}""") && sent("""{"cmd":"gender","sex":1}"""))
        assertEquals(301, CoverConfig.instance().skinCover3)
        assertEquals(View.VISIBLE, cell(1).findViewById<View>(R.id.ig_skin_style_select).visibility)
        // The Tops row shows the chosen top's picture (not a resource) in place of its default icon.
        awaitMain { typeIcon().drawable?.let { shadowOf(it).createdFromResId } == -1 }
        view<View>("settingView").findViewById<View>(R.id.ig_float_delete).performClick()
        // Deleting resets the stored cover to 0. Only the prefix of the last command is checked,
        // so its fields after cover are not compared.
        assertEquals(0, CoverConfig.instance().skinCover3)
        assertTrue(IPC.toGame.last().startsWith("""{"cmd":"skin","type":0,"id":-1,"cover":0"""))
    }

    @Test
    fun otherGendersSkinIsRefusedAndLockedSkinUnlocksBySharing() {
        // Row 4 is cover 302; the male character is refused it with a toast, and no skin command
        // is queued.
        tap(4)
        assertEquals("Only for female character", ShadowToast.getTextOfLatestToast())
        assertFalse(IPC.toGame.any { "\"skin\"" in it })
        // Row 2 is cover 303, which opens the share view instead of being applied.
        tap(2)
        assertTrue(shown("shareView"))
        view<View>("shareView").findViewById<View>(R.id.tx_share_whats).performClick()
        // A full idle runs the share click's queued work, which closes both views, records the
        // unlock and starts the share activity.
        ShadowLooper.idleMainLooper()
        assertFalse(shown("shareView") || shown("settingView"))
        assertEquals(setOf(LockBean("303")), BuildInfo.getLockSet())
        assertEquals("com.whatsapp", shadowOf(app).nextStartedActivity.`package`)
        // Reopening the panel rebinds the list, so cover 303's lock overlay is now hidden.
        clickBall()
        assertEquals(View.INVISIBLE, cell(2).findViewById<View>(R.id.ll_skin_lock).visibility)
    }
}
