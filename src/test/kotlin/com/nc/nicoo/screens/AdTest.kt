/*
 * Tests three pieces: the ad click store behind AdItemsUri, the package receiver that reports
 * installs of clicked apps, and the handler that opens the installer when a download finishes.
 * Rows are written and read only through the app's ContentResolver, so the provider's URI
 * matching, notifications and constraints are all exercised. rows() renders each row as
 * package@clicktime in _ID order, so order and content compare as one list.
 */
package com.nc.nicoo.screens

import com.nc.nicoo.app
import android.app.DownloadManager
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.ContentObserver
import android.database.SQLException
import android.net.Uri
import com.baidu.mobstat.StatService
import com.bridario.ad.core.AdContentProvider.AdItemsUri
import com.bridario.ad.core.PackageReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AdTest {
    /**
     * A getter, so each use reads app.contentResolver afresh.
     */
    private val ads get() = app.contentResolver
    private val table = AdItemsUri.CONTENT_URI

    /**
     * Returns the row URI the provider answers with; the !! fails the test if insert returns null.
     */
    private fun adClick(pkg: String, time: Long) = ads.insert(table, ContentValues().apply {
        put(AdItemsUri.PACKAGENAME, pkg)
        put(AdItemsUri.CLICKTIME, time)
    })!!

    /**
     * Defaults to the whole table; passing a row URI checks the provider's single-row match.
     */
    private fun rows(uri: Uri = table) = ads.query(uri, null, null, null, AdItemsUri._ID)!!.use { c ->
        List(c.count) { c.moveToPosition(it); c.getString(c.getColumnIndexOrThrow(AdItemsUri.PACKAGENAME)) + "@" + c.getLong(c.getColumnIndexOrThrow(AdItemsUri.CLICKTIME)) }
    }

    @Test
    fun providerStoresClicksAndNotifies() {
        val changed = mutableListOf<Uri>()
        // notifyForDescendants is true, so changes announced on row URIs reach this observer too.
        ads.registerContentObserver(table, true, object : ContentObserver(null) {
            // With a null Handler, onChange runs at once on the notifying thread, so the list
            // fills without idling.
            override fun onChange(selfChange: Boolean, uri: Uri?) { changed += uri!! }
        })
        val first = adClick("com.example.a", 5)
        adClick("com.example.b", 6)
        assertEquals(listOf("com.example.a@5", "com.example.b@6"), rows())
        assertEquals(listOf("com.example.a@5"), rows(first))
        // Updating by row URI changes one row and keeps its place in _ID order.
        assertEquals(1, ads.update(first, ContentValues().apply { put(AdItemsUri.CLICKTIME, 9L) }, null, null))
        assertEquals(listOf("com.example.a@9", "com.example.b@6"), rows())
        assertEquals(1, ads.delete(table, AdItemsUri.PACKAGENAME + "=?", arrayOf("com.example.b")))
        assertEquals(1, ads.delete(first, null, null))
        assertEquals(emptyList<String>(), rows())
        // Inserts notify the table URI, while update and delete notify the URI they were given.
        // That gives two inserts, the row update, the table delete and the row delete.
        assertEquals(listOf(table, table, first, table, first), changed)
        assertEquals("vnd.android.cursor.dir/vnd.com.bridario.ad.ad_items", ads.getType(table))
        assertEquals("vnd.android.cursor.item/vnd.com.bridario.ad.ad_items", ads.getType(first))
    }

    @Test
    fun providerRefusesIncompleteClicksRowInsertsAndUnknownUris() {
        // A row needs both package name and click time; either one missing makes insert throw
        // SQLException.
        assertThrows(SQLException::class.java) { ads.insert(table, ContentValues().apply { put(AdItemsUri.PACKAGENAME, "a") }) }
        assertThrows(SQLException::class.java) { ads.insert(table, ContentValues().apply { put(AdItemsUri.CLICKTIME, 1L) }) }
        // Inserting into a row URI is refused with IllegalArgumentException, though the row
        // created first stays.
        assertThrows(IllegalArgumentException::class.java) { adClick("com.example.a", 1).let { ads.insert(it, ContentValues()) } }
        // An unknown path under the provider's authority is refused as well.
        assertThrows(IllegalArgumentException::class.java) { rows(Uri.parse("content://com.bridario.ad/other")) }
        // Only the row made before the refused insert remains, so the failed inserts left nothing
        // behind.
        assertEquals(listOf("com.example.a@1"), rows())
    }

    @Test
    fun installOfAClickedAppIsReportedOnce() {
        adClick("com.example.ad", 1)
        adClick("com.example.other", 2)
        // Robolectric drops the manifest filter's data scheme, so its PackageReceiver gets the intent here.
        val receiver = shadowOf(app).registeredReceivers.map { it.broadcastReceiver }.single { it is PackageReceiver }
        // Events are compared from this index, so events logged earlier are ignored.
        val from = StatService.getEvents().size
        for (pkg in listOf("com.example.ad", "com.example.new")) {
            receiver.onReceive(app, Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:$pkg")))
        }
        // Only the clicked package is reported; com.example.new has no click row.
        assertEquals(listOf("ad install:com.example.ad"), StatService.getEvents().drop(from))
        // The reported click row is deleted, so that package has nothing left to report.
        assertEquals(listOf("com.example.other@2"), rows())
    }

    @Test
    fun finishedDownloadOpensTheInstaller() {
        val downloads = app.getSystemService(DownloadManager::class.java)
        val request = DownloadManager.Request(Uri.parse("http://127.0.0.1/app-release.apk"))
        val id = downloads.enqueue(request)
        // The shadow request's status is set to successful, so the completion handler sees a
        // finished download.
        Shadow.extract<ShadowDownloadManager.ShadowRequest>(request).setStatus(DownloadManager.STATUS_SUCCESSFUL)
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        ShadowLooper.idleMainLooper()
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The installer is opened on a URI whose last path segment is the download id.
        assertEquals(id, ContentUris.parseId(install.data!!))
    }
}
