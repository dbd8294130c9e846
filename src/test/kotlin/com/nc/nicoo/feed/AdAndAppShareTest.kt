/*
 * Clicks feed items, ads and share buttons against the local API server and checks both sides: the
 * server's click count and request log, and the intent the app started in reply. The ad tests
 * clear earlier started activities just before clicking, so nextStarted sees only what that click
 * caused.
 */
package com.nc.nicoo.feed

import com.nc.nicoo.app
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bridario.ad.core.AdContentProvider
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.naviemu.nicoo.R
import com.nc.nicoo.awaitMain
import com.nc.nicoo.startApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.BuildInfo
import unnamed.ViewIds

@RunWith(RobolectricTestRunner::class)
class AdAndAppShareTest {
    private val api = startApi()

    @After fun stop() = api.stop()

    private fun awaitAdClick(id: Int) = awaitMain {
        // Needs exactly one counted click and the logged request with its channel and position
        // query. A second click or a missing query fails by timeout.
        api.adClicks(id) == 1 && "GET /ad/$id?channel=APP-Test&position=AppTable" in api.requests()
    }

    @Test
    fun feedAdNotInstalledIsRecordedAndOpensStorePage() {
        val (_, list) = mainWithFeed()
        shadowOf(app).clearNextStartedActivities()
        row(list, 2).performClick()
        awaitAdClick(3)
        // With the advertised app not installed, the app opens a store details page for its
        // package.
        assertTrue(nextStarted().dataString!!.endsWith("details?id=com.example.spaceracer"))
        // The ad's package is also recorded in the ad content provider, read here from its first
        // row.
        app.contentResolver.query(AdContentProvider.AdItemsUri.CONTENT_URI, null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("com.example.spaceracer", it.getString(it.getColumnIndexOrThrow(AdContentProvider.AdItemsUri.PACKAGENAME)))
        }
    }

    @Test
    fun gameListAdInstalledLaunchesTheApp() {
        val pkg = "com.example.towerblocks"
        val pm = shadowOf(app.packageManager)
        // Installs the advertised app with a launcher activity, so clicking the ad should start
        // that activity instead of a store page.
        pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = ApplicationInfo().apply { packageName = pkg } })
        val start = ComponentName(pkg, "$pkg.Start")
        pm.addActivityIfNotPresent(start)
        pm.addIntentFilterForActivity(start, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        val (_, list) = mainWithFeed()
        shadowOf(app).clearNextStartedActivities()
        // Row 4 holds a nested list whose first item is the ad with id 51.
        row(row(list, 4).findViewById<RecyclerView>(R.id.recycler), 0).performClick()
        awaitAdClick(51)
        assertEquals(start, nextStarted().component)
    }

    @Test
    fun mainScreenShareSheetAndNeedShareDialog() {
        BuildInfo.saveClickCount(1) // a second start: the game is locked until a share
        val (main, _) = mainWithFeed()
        val text = "Get Free Skins For Free Fire (100% Work and Safe)--Skinly |  \n https://www.skinly.example/c/"
        main.findViewById<ImageView>(ViewIds.ic_share).performClick()
        // The share button opens a bottom sheet, fetched here as the latest dialog.
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        checkShareSheet(sheet.findViewById(R.id.recycler_view)!!, text, "https://www.facebook.com/skinly-app-page/")
        // With the game locked, clicking it opens a second sheet asking for a share.
        main.findViewById<ImageView>(ViewIds.image_game_expanded).performClick()
        val need = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertTrue(need.isShowing)
        need.findViewById<ImageView>(R.id.need_lock_whatsapp)!!.performClick()
        // WhatsApp receives the same text the share sheet offered.
        assertEquals("com.whatsapp" to text, nextStarted().let { it.`package` to it.getStringExtra(Intent.EXTRA_TEXT) })
        need.findViewById<ImageView>(R.id.need_lock_facebook)!!.performClick()
        assertEquals("com.facebook.katana", nextStarted().`package`)
        // The count ends at 3, up from the 1 saved at the start.
        assertEquals(3, BuildInfo.readClickCount())
    }
}
