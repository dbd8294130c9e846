/*
 * Covers the app update flow and the feedback form against the local API server. The check at
 * launch, the settings entry and TestActivity all ask the server for a newer build. The dialog
 * shown at launch cannot be dismissed, and confirming it downloads the apk through FileDownloader
 * and hands it to the package installer. Download tests first register the downloader's services
 * for binding. The feedback test seeds a crash file, leaves an empty description to be refused,
 * and then follows a valid submission from the question list to the success screen.
 */
package com.nc.nicoo.feed

import com.nc.nicoo.app
import android.content.ComponentName
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.liulishuo.filedownloader.services.FileDownloadService
import com.naviemu.nicoo.R
import com.nc.nicoo.TestActivity
import com.nc.nicoo.awaitMain
import com.nc.nicoo.follow
import com.nc.nicoo.launch
import com.nc.nicoo.setting.ui.FeedBackActivity
import com.nc.nicoo.setting.ui.SettingActivity
import com.nc.nicoo.setting.ui.VerifyQuestionActivity
import com.nc.nicoo.setting.ui.VerifySuccessActivity
import com.nc.nicoo.startApi
import com.nc.nicoo.startFromLauncher
import com.timmy.tdialog.TDialog
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import unnamed.ViewIds

@RunWith(RobolectricTestRunner::class)
class UpdateAndFeedbackTest {
    private val api = startApi()

    @After fun stop() = api.stop()

    /** Gives FileDownloader its download service to bind (Robolectric binds no service by itself). */
    private fun downloadService() {
        // Both service classes are registered, so a bind to either of FileDownloader's service
        // modes finds a binder.
        for (cls in listOf(FileDownloadService.SharedMainProcessService::class.java, FileDownloadService.SeparateProcessService::class.java))
            shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, cls), Robolectric.setupService(cls).onBind(Intent(app, cls)))
    }

    private fun updateDialog(activity: AppCompatActivity): TDialog {
        // The dialog is a fragment added under this tag once the check returns, so it is awaited
        // before the cast.
        awaitMain { activity.supportFragmentManager.findFragmentByTag("TDialog") != null }
        return activity.supportFragmentManager.findFragmentByTag("TDialog") as TDialog
    }

    @Test
    fun startCheckShowsUndeclinableUpdateAndUpdateNowDownloads() {
        downloadService()
        val dialog = updateDialog(startFromLauncher().get())
        val view = dialog.requireView()
        // The title shows the newer version name that the server offers.
        assertEquals("1.1.0", view.text(R.id.tv_title))
        assertEquals(View.GONE, view.findViewById<View>(R.id.btn_cancel).visibility)
        assertFalse(dialog.isCancelable)
        // A back key press is sent as well, because a non-cancelable flag alone does not show that
        // the dialog stays up.
        dialog.requireDialog().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(dialog.requireDialog().isShowing)
        view.findViewById<View>(R.id.btn_confirm).performClick()
        // Once the download begins, the cancel control is hidden as well, so the download cannot
        // be stopped from the dialog.
        assertEquals(View.GONE, view.findViewById<View>(R.id.download_cancel).visibility)
        // FileDownloader hands its callbacks to the UI 10 ms later: let the main clock move with real time
        awaitMain { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); view.text(R.id.download_tx) == "Downloading...100%" }
        assertEquals(100, view.findViewById<ProgressBar>(R.id.download_progressBar).progress)
        assertTrue("GET /download/app-release.apk" in api.requests())
        // the downloaded apk goes to the installer
        var install: Intent? = null
        // nextStartedActivity removes what it returns, so the last intent seen is kept across
        // tries, and the ?: keeps a later null from erasing it.
        awaitMain { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); install = shadowOf(app).nextStartedActivity ?: install; install?.type == "application/vnd.android.package-archive" }
        // The installer's Uri names a file in the external cache, and that file must hold the
        // downloaded bytes.
        assertTrue(File(app.externalCacheDir, install!!.data!!.lastPathSegment!!).length() > 0)
    }

    @Test
    fun settingsUpdateShowsNewerVersionOrSaysLatest() {
        val main = startFromLauncher().get()
        main.findViewById<View>(ViewIds.ic_setting).performClick()
        val settings = follow(main, SettingActivity::class.java).get()
        settings.findViewById<View>(R.id.re_update).performClick()
        assertEquals("1.1.0", updateDialog(settings).requireView().text(R.id.tv_title))
        // After the installed version code is raised to 2, the same server answer no longer counts
        // as newer.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = 2
        settings.findViewById<View>(R.id.re_update).performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() == "This is the latest version" }
    }

    @Test
    fun testActivityUpdaterDownloadsTheNewerBuild() {
        downloadService()
        launch(TestActivity::class.java)
        // Waits until a file ending in .apk appears in the external cache.
        awaitMain { app.externalCacheDir!!.listFiles()!!.any { it.name.endsWith(".apk") } }
        assertTrue("GET /download/app-release.apk" in api.requests())
    }

    @Test
    fun feedbackPostsThenOpensSuccessAndRefusesEmptyDescription() {
        // Written before the form opens, and its text is expected back as the posted bugLog.
        File(app.externalCacheDir, "crash.txt").writeText("game crash trace")
        val questions = launch(VerifyQuestionActivity::class.java).get()
        questions.findViewById<View>(R.id.rl_verify_else).performClick()
        val form = follow(questions, FeedBackActivity::class.java).get()
        // Submitting with no description is refused with a toast.
        form.findViewById<View>(R.id.submit_area).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("Please describe the problem", ShadowToast.getTextOfLatestToast())
        form.findViewById<EditText>(R.id.tx_email).setText("me@example.org")
        form.findViewById<EditText>(R.id.tx_content).setText("The ball does not show")
        form.findViewById<View>(R.id.submit_area).performClick()
        awaitMain { form.isFinishing }
        // single() also proves that the refused first submission posted nothing.
        val posted = api.feedback().single()
        assertEquals(listOf("me@example.org", "The ball does not show", "4", "0", "1.0.0", "64", "game crash trace"),
            listOf("mailPath", "content", "type", "sonType", "version", "architecture", "bugLog").map { posted[it] })
        val next = nextStarted()
        // The success screen is started with a tips extra that names the entry the user came from.
        assertEquals(VerifySuccessActivity::class.java.name to "else", next.component!!.className to next.getStringExtra("tips"))
    }
}
