/*
 * Holds the system WindowManager once per process. getInstance builds it from the application
 * context, so no Activity is kept, and it ignores the context of later calls. A floating view
 * enters with addView and params from createLayoutParams, moves when updateViewLayout gets changed
 * params, and leaves through removeView.
 */
package unnamed

import android.content.Context
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.View
import android.view.WindowManager

/**
 * Puts the floating views in windows of their own over other apps (the overlay permission).
 */
class FloatingWindowManager private constructor(context: Context) {
    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    companion object {
        private var instance: FloatingWindowManager? = null

        @Synchronized
        fun getInstance(context: Context) =
            instance ?: FloatingWindowManager(context.applicationContext).also { instance = it }
    }

    /** An overlay window at the top left, wrapping its content, taking touches but not focus. */
    fun createLayoutParams() = WindowManager.LayoutParams().apply {
        type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        format = PixelFormat.TRANSLUCENT
        gravity = Gravity.START or Gravity.TOP
        // FLAG_NOT_FOCUSABLE keeps key input and the keyboard with the app below and lets touches
        // outside the view pass through to it. FLAG_LAYOUT_IN_SCREEN measures the window's
        // position against the whole screen.
        flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        width = WindowManager.LayoutParams.WRAP_CONTENT
        height = WindowManager.LayoutParams.WRAP_CONTENT
    }

    fun addView(view: View, params: WindowManager.LayoutParams) = windowManager.addView(view, params)

    /** At once, so the view has no parent any more when this returns (BaseFloatingView relies on it). */
    fun removeView(view: View) = windowManager.removeViewImmediate(view)

    fun updateViewLayout(view: View, params: WindowManager.LayoutParams) = windowManager.updateViewLayout(view, params)
}
