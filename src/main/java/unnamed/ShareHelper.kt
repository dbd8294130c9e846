/*
 * WhatsApp and Facebook go through send, which aims a plain-text ACTION_SEND with title as
 * EXTRA_SUBJECT at the named package and shows a toast when that app is missing. shareMore instead
 * shows every app that takes plain text in the system chooser, started from the caller's Activity.
 */
package unnamed

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.widget.Toast

/**
 * Shares through the WhatsApp and Facebook apps, or any app the user picks. Every caller passes
 * an empty imagePath, so only text is sent.
 */
object ShareHelper {
    /** WhatsApp gets the text, which carries the link. */
    fun shareToWhatsApp(title: String, text: String, imagePath: String, url: String) =
        send("com.whatsapp", "WhatsApp", title, text)

    /** Facebook only takes a link from a shared text, so it gets the url. */
    fun shareToFacebook(title: String, text: String, imagePath: String, url: String) =
        send("com.facebook.katana", "Facebook", title, url)

    /**
     * A null title leaves the chooser its default heading.
     */
    fun shareMore(activity: Activity, text: String) = activity.startActivity(
        Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), null))

    // Started from the app context (callers include a Service), hence NEW_TASK.
    private fun send(pkg: String, appName: String, title: String, text: String) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(pkg)
            .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            // setPackage makes the intent go to that app alone, so a missing app throws rather
            // than falling back to another.
            Utils.getAppContext().startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastUtil.show("$appName is not installed", Toast.LENGTH_SHORT)
        }
    }
}
