/*
 * All lines share one tag, and d() logs a null message as the text null, through toString.
 */
package unnamed

import android.util.Log

/**
 * The app's log: debug lines only while isDebug is set, errors always.
 */
object Logger {
    private const val TAG = "nicoo"

    var isDebug = false

    fun d(message: String?) {
        if (isDebug) Log.d(TAG, message.toString())
    }

    fun error(message: String) {
        Log.e(TAG, message)
    }
}
