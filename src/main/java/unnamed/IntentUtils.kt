/*
 * Starting from the application context needs FLAG_ACTIVITY_NEW_TASK, which is added to the
 * caller's own Intent object before the start.
 */
package unnamed

import android.content.ActivityNotFoundException
import android.content.Intent

object IntentUtils {
    /** Starts [intent] from the app context; an intent no app handles is only logged. */
    fun start(intent: Intent) {
        try {
            Utils.getAppContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            Logger.error("No activity for $intent")
        }
    }
}
