/*
 * Checks AboutActivity and the item dialog from UpdateDialogs. The first test writes an APK whose
 * signing block carries a channel and points the app's sourceDir at it. It also installs a game on
 * the host, so the screen has a channel, a game version and an ABI to show. The second test shows
 * a three-row dialog, forces its list to lay out, then reads and taps the rows.
 */
package com.nc.nicoo.screens

import com.nc.nicoo.installGameOnHost
import com.nc.nicoo.app
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.naviemu.nicoo.R
import com.nc.nicoo.launch
import com.nc.nicoo.setting.ui.AboutActivity
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import unnamed.UpdateDialogs

@RunWith(RobolectricTestRunner::class)
class AboutTest {
    /** An APK tail as Walle writes it: a signing block holding {"channel": [channel]}, then the end record. */
    private fun channelApk(channel: String): File {
        // Example: channel Shop-7 gives a 20-byte value. The buffer then holds 86 bytes, the block
        // size field is 56 and the end record points at offset 64.
        val value = """{"channel":"$channel"}""".toByteArray()
        // The block size counts every byte after the leading size field: the 8-byte pair length,
        // the 4-byte id, the value, the repeated 8-byte size and the 16-byte magic.
        val size = value.size + 36L
        // value.size + 66 is the signing block's 44 bytes of overhead plus the 22-byte end record;
        // numbers are little-endian, as in the ZIP format.
        val apk = ByteBuffer.allocate(value.size + 66).order(ByteOrder.LITTLE_ENDIAN)
            .putLong(size).putLong(value.size + 4L).putInt(0x71777777).put(value)
            .putLong(size).put("APK Sig Block 42".toByteArray())
        // The end record's central directory offset, value.size + 44, is the byte just past the
        // signing block, so the block is found ending right before that offset.
        apk.putInt(0x06054b50).put(ByteArray(12)).putInt(value.size + 44).putShort(0)
        return File(app.cacheDir, "channel.apk").apply { writeBytes(apk.array()) }
    }

    @Test
    fun tenthTapShowsChannelAndAbi() {
        // sourceDir is where the app's own APK is read from, so the channel comes from this file.
        app.applicationInfo.sourceDir = channelApk("Shop-7").path
        // A lib dir ending in arm goes with the 32bit game line checked below.
        installGameOnHost("/data/app/ff/lib/arm", "1.52.1")
        val about = launch(AboutActivity::class.java).get()
        assertEquals("Nicoo v1.0.0", text(about, R.id.txt_name))
        assertEquals("Game Verision: 1.52.1  32bit", text(about, R.id.txt_game))
        assertTrue(shown(about, R.id.txt_game))
        // Nine taps on rl_item are checked to be too few; the tenth reveals the rows.
        repeat(9) { click(about, R.id.rl_item) }
        assertFalse(shown(about, R.id.tx_channel) || shown(about, R.id.tx_abi))
        click(about, R.id.rl_item)
        assertTrue(shown(about, R.id.tx_channel) && shown(about, R.id.tx_abi))
        assertEquals("Shop-7", text(about, R.id.tx_channel))
        // arm64-v8a is shown even though the game's lib dir is 32-bit, so tx_abi is not taken from
        // that dir.
        assertEquals("arm64-v8a", text(about, R.id.tx_abi))
        // After the row is hidden by hand, one more tap must not show it again.
        val channel = about.findViewById<TextView>(R.id.tx_channel).apply { visibility = View.GONE }
        click(about, R.id.rl_item)
        assertEquals(View.GONE, channel.visibility)
        click(about, R.id.ic_back)
        assertTrue(about.isFinishing)
    }

    @Test
    fun itemDialogMarksCheckedRowReportsTapAndCancels() {
        val host = launch(AboutActivity::class.java).get()
        val rows = arrayListOf("Male", "Female", "Both")
        val chosen = mutableListOf<Pair<List<String>, Int>>()
        val dialog = UpdateDialogs.showItemDialog(host, rows, 1, object : UpdateDialogs.ItemSelectListener {
            override fun onItemSelected(list: ArrayList<String>, position: Int) { chosen += list to position }
        })
        ShadowLooper.idleMainLooper()
        val root = dialog.dialog!!.window!!.decorView
        val list = root.findViewById<RecyclerView>(R.id.recycler_view)
        // An exact measure and layout are forced so the RecyclerView binds its rows and getChildAt
        // returns them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        assertEquals(rows, (0..2).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString() })
        // Only row 1, the checked index passed to showItemDialog, shows its select mark.
        assertEquals(listOf(false, true, false), (0..2).map { list.getChildAt(it).findViewById<View>(R.id.ig_select).visibility == View.VISIBLE })
        list.getChildAt(2).performClick()
        // The listener gets the same list and the tapped index 2, exactly once.
        assertEquals(listOf(rows to 2), chosen)
        root.findViewById<View>(R.id.tv_cancel).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isAdded)
    }
}
