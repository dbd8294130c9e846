/*
 * Holds the steps shared by the feed and article tests. They start the main screen and wait for
 * its feed, build one list row without scrolling, read a view's text, take the next started
 * activity, and work through a share sheet. row() calls the adapter directly, so rows far below
 * the screen can be checked even though only what fits is laid out. checkShareSheet relies on
 * nextStarted consuming each started intent in turn.
 */
package com.nc.nicoo.feed

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.naviemu.nicoo.R
import com.nc.nicoo.awaitMain
import com.nc.nicoo.main.ui.MainActivity
import com.nc.nicoo.startFromLauncher
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.ViewIds

/** The main screen from the launcher start, with the feed's first page shown. */
fun mainWithFeed(): Pair<MainActivity, RecyclerView> {
    val main = startFromLauncher().get()
    val list = main.findViewById<RecyclerView>(ViewIds.mRecycler)
    // An item count above one is taken to mean that the first page has arrived.
    awaitMain { list.adapter!!.itemCount > 1 }
    return main to list
}

/** Row [pos] of [list] as its adapter makes and fills it when it scrolls into view. */
fun row(list: RecyclerView, pos: Int): View {
    val adapter = list.adapter!!
    // Makes a fresh holder on each call, so binding it never disturbs the holders the list itself
    // is showing.
    return adapter.createViewHolder(list, adapter.getItemViewType(pos)).also { adapter.bindViewHolder(it, pos) }.itemView
}

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun nextStarted(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

/**
 * Taps the four entries of a share sheet's list: WhatsApp gets [text], Facebook [link], copy link puts
 * [text] on the clipboard, more offers [text] in a chooser.
 */
fun checkShareSheet(sheet: RecyclerView, text: String, link: String) {
    // The sheet's list has no children until it is measured and laid out. A fixed 1080 by 400 area
    // makes its first four entries exist as child views.
    sheet.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
    sheet.layout(0, 0, 1080, 400)
    val entries = (0 until 4).map { sheet.getChildAt(it) }
    assertEquals(listOf("WhatsApp", "Facebook", "Copy link", "More"), entries.map { it.text(R.id.tv_title) })
    entries[0].performClick()
    // nextStartedActivity removes the intent it returns, so each check sees only the intent
    // started by the tap just before it.
    nextStarted().let { assertEquals("com.whatsapp" to text, it.`package` to it.getStringExtra(Intent.EXTRA_TEXT)) }
    entries[1].performClick()
    nextStarted().let { assertEquals("com.facebook.katana" to link, it.`package` to it.getStringExtra(Intent.EXTRA_TEXT)) }
    entries[2].performClick()
    val clipboard = sheet.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // Copy link starts no activity, so the clipboard's first item is checked instead.
    assertEquals(text, clipboard.primaryClip!!.getItemAt(0).text)
    entries[3].performClick()
    nextStarted().let {
        assertEquals(Intent.ACTION_CHOOSER, it.action)
        assertEquals(text, it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }
}
