/*
 * Runs under Robolectric with native graphics, so drawing the window yields real pixels. start
 * boots the local API server, follows the splash screen to the main one and waits until the list
 * has rows. It then walks the view tree for visible texts and writes the decor view as a PNG into
 * the working directory.
 */
package com.nc.nicoo

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import unnamed.ViewIds

/**
 * The README's start command: the API stand-in, then the app from its launcher start. Prints the texts the
 * main screen shows and draws it into main-screen.png. Not a test (surefire runs it only when named).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val api = startApi()
        println("API stand-in at ${api.baseUrl()}")
        val main = startFromLauncher().get()
        val list = main.findViewById<RecyclerView>(ViewIds.mRecycler)
        // The list fills from network answers on other threads, so the main looper runs until the
        // adapter has an item, failing after ten seconds.
        awaitMain { list.adapter!!.itemCount > 0 }
        val root = main.window.decorView
        println("Main screen shows:")
        texts(root).forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture of the main screen: ${File("main-screen.png").absolutePath}")
        api.stop()
    }

    /**
     * Depth-first in child order: a hidden view prunes its whole subtree, and blank texts are
     * dropped.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
