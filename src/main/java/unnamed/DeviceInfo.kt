/*
 * Stateless helpers around Context: pixel maths, package lookups that turn a missing package into
 * null or "", and intents that open apps, store pages and the installer. openApp and installApk
 * pair with BroadcastHandler, which matches the click row written here when a package is installed
 * and calls installApk when a download completes.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.core.content.pm.PackageInfoCompat
import com.bridario.ad.core.AdContentProvider
import java.io.File

/**
 * Device, screen, file and package helpers.
 */
object DeviceInfo {
    private const val GAME = "com.dts.freefireth"

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel. Example: 10 dp at density 2.75 is
     * 27.5, plus 0.5 gives 28.
     */
    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    /** Runs [runnable] on the main thread. */
    fun post(runnable: Runnable) { Handler(Looper.getMainLooper()).post(runnable) }

    /**
     * NameNotFoundException means the package is not installed, so callers get null instead.
     */
    private fun packageInfo(context: Context, pkg: String): PackageInfo? =
        try { context.packageManager.getPackageInfo(pkg, 0) } catch (e: PackageManager.NameNotFoundException) { null }

    fun isInstalled(context: Context, pkg: String) = packageInfo(context, pkg) != null

    /** versionName of [pkg], "" when it is not installed. */
    fun getVersionName(context: Context, pkg: String): String = packageInfo(context, pkg)?.versionName ?: ""

    /** This app's versionCode, as text. */
    fun getVersionCode(context: Context): String =
        PackageInfoCompat.getLongVersionCode(packageInfo(context, context.packageName)!!).toString()

    /**
     * "64" or "32": how the installed game runs, from its native library dir (lib/arm64 or
     * lib/x86_64 is 64-bit, lib/arm or lib/x86 32-bit). A game that is not installed counts as
     * "64", the ABI this build targets, so it alone never asks for the other build.
     */
    fun getBits(context: Context): String {
        val libDir = try {
            context.packageManager.getApplicationInfo(GAME, 0).nativeLibraryDir
        } catch (e: PackageManager.NameNotFoundException) { null }
        // Only the last path segment is checked. Example: a dir ending in lib/arm gives "32", and
        // one ending in lib/arm64 gives "64".
        return if (libDir != null && !File(libDir).name.contains("64")) "32" else "64"
    }

    fun getColor(context: Context, resId: Int) = ContextCompat.getColor(context, resId)

    /** Deletes [path], a file or a whole directory. */
    fun deleteFiles(path: String) { File(path).deleteRecursively() }

    /**
     * Opens [pkg] if it is installed. Otherwise records the click in AdContentProvider, so the
     * install can be matched to it, and opens the app's store page.
     */
    fun openApp(context: Context, pkg: String) {
        val launch = context.packageManager.getLaunchIntentForPackage(pkg)
        // return ends the function once the installed app is started. FLAG_ACTIVITY_NEW_TASK is
        // needed because context may not be an Activity.
        if (launch != null) return context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        // The row is written before the store opens, so it already exists when the package-added
        // broadcast arrives.
        context.contentResolver.insert(AdContentProvider.AdItemsUri.CONTENT_URI, ContentValues().apply {
            put(AdContentProvider.AdItemsUri.PACKAGENAME, pkg)
            put(AdContentProvider.AdItemsUri.CLICKTIME, System.currentTimeMillis())
        })
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg"))
        // Falls back to the web store page when no app handles market: links.
        val store = if (market.resolveActivity(context.packageManager) != null) market
        else Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$pkg"))
        context.startActivity(store.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Opens the installer for the apk at [uri], a content:// URI it is allowed to read. */
    fun installApk(context: Context, uri: Uri) {
        // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI, and NEW_TASK
        // allows a non-Activity context such as a receiver's.
        context.startActivity(Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }
}
