/*
 * setTransparent builds on setColor, so a transparent bar also clears the translucent flag first.
 * setLightMode ORs its flag into the current visibility, while setTransparent assigns it outright,
 * so setLightMode must come after setTransparent to last.
 */
package unnamed

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

/**
 * Status bar colour and mode.
 */
object StatusBarUtil {
    fun setColor(activity: Activity, color: Int) {
        // statusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the
        // translucent flag cleared.
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.statusBarColor = color
    }

    /**
     * Transparent status bar over a full-screen layout; the content view keeps clear of the bar by
     * fitting system windows.
     */
    fun setTransparent(activity: Activity) {
        setColor(activity, Color.TRANSPARENT)
        activity.window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // Only the first child of the content frame gets the flag. Before setContentView there is
        // none, and nothing changes.
        activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)?.fitsSystemWindows = true
    }

    /** Dark status bar icons, for a light bar. */
    fun setLightMode(activity: Activity) {
        val decorView = activity.window.decorView
        decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}
