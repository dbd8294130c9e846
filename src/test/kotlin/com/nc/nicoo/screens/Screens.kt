/*
 * Shared helpers that act on an Activity by view id, read a view's text or visibility, take the
 * next started intent, send a back key and find a view by its type.
 */
package com.nc.nicoo.screens

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf

fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

/**
 * Only VISIBLE counts; INVISIBLE and GONE both give false.
 */
fun shown(a: Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

/**
 * Takes the intent off the shadow's queue, so a second call returns the next one, or null.
 */
fun next(a: Activity): Intent? = shadowOf(a).nextStartedActivity

/** The back key pressed and released, as the system sends it. */
fun back(a: Activity) {
    a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
    a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
}

/** The first view of type [c] in [v]'s tree. */
fun <T> find(v: View, c: Class<T>): T? = if (c.isInstance(v)) c.cast(v)
else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), c) } }
