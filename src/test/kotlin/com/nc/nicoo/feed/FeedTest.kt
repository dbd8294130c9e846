/*
 * Checks the home feed list against the local API server. The tests cover how the first page
 * splits into big, small and games rows, how paging appends and then ends, and how pull-to-refresh
 * goes back to page one. They also cover how a rebound row drops an old picture and how a failed
 * page is retried. Each test starts from the launcher and waits for page one. Later pages are
 * triggered by scrolling, which makes the adapter's load-more module ask for the next page.
 */
package com.nc.nicoo.feed

import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import apiserver.ApiServer
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.naviemu.nicoo.R
import com.nc.nicoo.awaitMain
import com.nc.nicoo.main.ui.MainAdapter
import com.nc.nicoo.startApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URI
import java.time.Duration
import unnamed.ViewIds

@RunWith(RobolectricTestRunner::class)
class FeedTest {
    private val api = startApi()

    @After fun stop() = api.stop()

    @Test
    fun firstPageShowsThreeRowKindsWithCountsOnArticles() {
        val (_, list) = mainWithFeed()
        val big = row(list, 0)
        assertEquals("How to get the Criminal bundle look", big.text(R.id.main_big_title))
        assertEquals("1520", big.text(R.id.main_big_watch))
        // Rows 2 and 6 are of the same kinds as rows 0 and 1 but keep their count views hidden, so
        // a count is not shown on every row of a kind.
        assertEquals(View.GONE, row(list, 2).findViewById<View>(R.id.main_big_watch).visibility)
        val small = row(list, 1)
        assertEquals("Top 5 rifle skins this season", small.text(R.id.main_small_title))
        assertEquals("96", small.text(R.id.main_small_like))
        assertEquals(View.GONE, row(list, 6).findViewById<View>(R.id.main_small_like).visibility)
        val games = row(list, 4)
        assertEquals("New Game Recommend", games.text(R.id.main_game_title))
        // The games row holds its own RecyclerView, and its second entry is built with the same
        // row helper.
        assertEquals("Drift King", row(games.findViewById(R.id.recycler), 1).text(R.id.item_game_title))
    }

    @Test
    fun loadMoreAppendsThenEndsAndPullToRefreshReloadsPageOne() {
        val (main, list) = mainWithFeed()
        val more = (list.adapter as MainAdapter).loadMoreModule
        list.scrollToPosition(10)
        // Page one gives 11 items, and page two adds 2, making 13.
        awaitMain { list.adapter!!.itemCount == 13 }
        assertEquals("How to set up the crosshair", row(list, 10).text(R.id.main_small_title))
        list.scrollToPosition(12)
        // Reaching the last of the 13 rows asks once more, and after that the module reports that
        // paging has ended.
        awaitMain { more.loadMoreStatus == LoadMoreStatus.End }
        list.scrollToPosition(0) // a pull refreshes only at the top
        val refresh = main.findViewById<SwipeRefreshLayout>(ViewIds.main_refresh)
        // mListener is private in SwipeRefreshLayout, so it is read by reflection and called the
        // way a finished pull calls it.
        val pull = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (pull.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the refresh waits 500 ms
        // Getting back to 11 shows that the appended pages were replaced, not kept.
        awaitMain { list.adapter!!.itemCount == 11 }
        // Only the last list request is checked, because the paging above made the earlier ones.
        assertEquals("POST /api/nicoofaq/list?current=1&size=10", api.requests().last { it.contains("list") })
    }

    @Test
    fun rowWithoutPictureClearsThePictureOfTheRowItsViewShowedBefore() {
        val (_, list) = mainWithFeed()
        // Positions 8 and 7 are rows of the same kinds as 0 and 1 but without pictures. Binding
        // them into the shown holders does what recycling does.
        for ((shown, noPicture, img) in listOf(Triple(0, 8, R.id.main_big_img), Triple(1, 7, R.id.main_small_img))) {
            val holder = list.findViewHolderForAdapterPosition(shown)!!
            val view = holder.itemView.findViewById<ImageView>(img)
            // The picture arrives asynchronously. It must be present before the rebind, or the
            // null check below would prove nothing.
            awaitMain { view.drawable != null }
            list.adapter!!.bindViewHolder(holder, noPicture)
            assertNull(view.drawable)
        }
    }

    @Test
    fun failedLoadMoreIsMarkedFailedAndRetryAsksForTheSamePage() {
        val (_, list) = mainWithFeed()
        val more = (list.adapter as MainAdapter).loadMoreModule
        // The port is kept so that a second server can answer at the address the app is already
        // using.
        val port = URI(api.baseUrl()).port
        api.stop()
        list.scrollToPosition(10)
        // With the server down, the page-two request fails and the module marks the failure.
        awaitMain { more.loadMoreStatus == LoadMoreStatus.Fail }
        val back = ApiServer.start(port)
        try {
            more.loadMoreToLoading()
            awaitMain { list.adapter!!.itemCount == 13 }
            // Exactly one list request reached the new server, and it asks for page 2 again. This
            // shows the failure did not advance the page number.
            assertEquals(listOf("POST /api/nicoofaq/list?current=2&size=10"), back.requests().filter { it.contains("list") })
        } finally { back.stop() }
    }
}
