/*
 * Drives the article detail screen under Robolectric against a local API server that is started
 * for each test instance and stopped after each test. Articles are reached three ways: a feed row,
 * an entry inside the games row, and a deep link that is first resolved through the package
 * manager. Each way then waits on the main looper until the title is filled. The like tests check
 * that the icon changes at once, that the server counts one like, that a second tap toasts, and
 * that a failed request rolls the icon back. The share test checks the server count and the
 * four-entry sheet.
 */
package com.nc.nicoo.feed

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.naviemu.nicoo.R
import com.nc.nicoo.awaitMain
import com.nc.nicoo.follow
import com.nc.nicoo.launch
import com.nc.nicoo.setting.ui.DetailsActivity
import com.nc.nicoo.startApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ArticleTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own server and
     * starts from its counts.
     */
    private val api = startApi()

    @After fun stop() = api.stop()

    /** The article the deep link nicoo://details?tool_id=[id] opens, once its detail has arrived. */
    private fun openLink(id: String): DetailsActivity {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("nicoo://details?tool_id=$id"))
        // Resolving the link first proves that the manifest routes this scheme to DetailsActivity.
        // The !! fails the test when no activity matches.
        val target = RuntimeEnvironment.getApplication().packageManager.resolveActivity(link, 0)!!.activityInfo
        assertEquals(DetailsActivity::class.java.name, target.name)
        return loaded(launch(DetailsActivity::class.java, link).get())
    }

    /**
     * An empty title means the detail request has not answered yet, so the wait ends on the first
     * non-empty title.
     */
    private fun loaded(details: DetailsActivity) = details.apply { awaitMain { text(R.id.mContentTitle) != "" } }

    private fun DetailsActivity.text(id: Int) = window.decorView.text(id)

    /**
     * Compares the resource id the like drawable was created from, which tells the liked and
     * unliked icons apart.
     */
    private fun icon(details: DetailsActivity) = shadowOf(details.findViewById<ImageView>(R.id.mLike).drawable).createdFromResId

    @Test
    fun articleOpensFromFeedRowGameListItemAndDeepLink() {
        val (main, list) = mainWithFeed()
        row(list, 0).performClick()
        val details = loaded(follow(main, DetailsActivity::class.java).get())
        assertEquals("How to get the Criminal bundle look", details.text(R.id.mContentTitle))
        // This is one more than the 1520 that the feed row shows for the same article.
        assertEquals("1521", details.text(R.id.mContentWatch))
        assertEquals("212", details.text(R.id.mContentLike))
        // handed over as it is: '#' and '%' are no URL escapes in it
        val page = shadowOf(details.findViewById<WebView>(R.id.mWebView)).lastLoadDataWithBaseURL.data
        assertTrue(page.startsWith("<h2>The Criminal bundle look</h2>") && "<b style=\"color:#d32f2f\">Sets</b>" in page)
        // Row 4 is the games row. Its inner list is built with the same row helper, and its third
        // entry opens another article.
        row(row(list, 4).findViewById<RecyclerView>(R.id.recycler), 2).performClick()
        assertEquals("Why we love puzzle games", loaded(follow(main, DetailsActivity::class.java).get()).text(R.id.mContentTitle))
        assertEquals("Beginner guide: the best landing spots", openLink("4").text(R.id.mContentTitle))
        // a link whose tool_id is not a number opens without a crash
        launch(DetailsActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("nicoo://details?tool_id=abc")))
    }

    @Test
    fun likeShowsAtOnceCountsOnceAndRefusesASecondTap() {
        val details = openLink("2")
        details.findViewById<ImageView>(R.id.mLike).performClick()
        // Checked before any wait, so the icon and label must change on the tap itself, ahead of
        // the server's answer.
        assertEquals(R.mipmap.ic_like to "liked", icon(details) to details.text(R.id.ic_like_text))
        // The count goes from 96 to 97 only after the server has answered.
        awaitMain { details.text(R.id.mContentLike) == "97" }
        assertEquals(1, api.likeCount(2))
        details.findViewById<ImageView>(R.id.mLike).performClick()
        // The toast is posted to the main looper, so the looper is drained before the toast is
        // read.
        ShadowLooper.idleMainLooper()
        assertEquals("You have already liked this article", ShadowToast.getTextOfLatestToast())
        assertEquals(1, api.likeCount(2))
    }

    @Test
    fun failedLikePutsIconAndTextBack() {
        val details = openLink("2")
        // Stopping the server makes the like request fail while the screen stays open.
        api.stop()
        details.findViewById<ImageView>(R.id.mLike).performClick()
        // Waits on the label because the label is only put back once the failure has come back.
        awaitMain { details.text(R.id.ic_like_text) == "like" }
        assertEquals(R.mipmap.ic_nor_like, icon(details))
        assertEquals("Like failed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareCountsOnServerAndSheetOffersFourWays() {
        val details = openLink("2")
        details.findViewById<ImageView>(R.id.mShare).performClick()
        awaitMain { api.shareCount(2) == 1 }
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        // The share text is the title, a space, a newline and a space, then this link. The
        // link-only entry gets just the link.
        val link = "https://www.sharesite.example/#/share?id=2"
        checkShareSheet(sheet.findViewById(R.id.recycler_view)!!, "Top 5 rifle skins this season \n $link", link)
    }
}
