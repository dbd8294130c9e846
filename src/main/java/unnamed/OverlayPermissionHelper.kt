/*
 * hasPermission is the check to make before adding an overlay window. requestPermission only opens
 * the page and returns at once, so the grant must be checked again when the user comes back.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * The permission to draw over other apps, which the in-game overlay needs.
 */
object OverlayPermissionHelper {
    fun hasPermission(context: Context) = Settings.canDrawOverlays(context)

    /** Opens the system page where the user grants it to this app. */
    fun requestPermission(activity: Activity) = activity.startActivity(
        Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName)))
}
