/*
 * Starts from the real App, which Robolectric has already created along with the launched engine,
 * as the first asserts confirm. The main screen must then hold the refresh layout, the app bar and
 * the header views. The list must also get rows from the local API server.
 */
package com.nc.nicoo

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.robolectric.RuntimeEnvironment
import com.google.android.material.appbar.AppBarLayout
import com.lody.virtual.client.core.VirtualCore
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.ViewIds

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val api = startApi()

    @After fun stop() = api.stop()

    @Test
    fun launcherStartOpensMainScreen() {
        assertTrue(RuntimeEnvironment.getApplication() is App)
        assertTrue(VirtualCore.get().isEngineLaunched)
        val main = startFromLauncher().get()
        assertTrue(main.findViewById<View>(ViewIds.main_refresh) is SwipeRefreshLayout)
        assertTrue(main.findViewById<View>(ViewIds.app_bar) is AppBarLayout)
        val list = main.findViewById<RecyclerView>(ViewIds.mRecycler)
        for (id in listOf(ViewIds.img_top_game, ViewIds.top_name, ViewIds.ic_setting, ViewIds.ic_share, ViewIds.image_game_expanded))
            assertTrue(main.findViewById<View>(id) != null)
        awaitMain { list.adapter!!.itemCount > 0 }
    }
}
