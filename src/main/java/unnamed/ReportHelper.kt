/*
 * JvmOverloads gives Java callers report(event) too, and a missing label is sent as an empty
 * string.
 */
package unnamed

import com.baidu.mobstat.StatService

/**
 * Analytics: each event (a Chinese label id) goes to Baidu Mobstat, with an optional label.
 */
object ReportHelper {
    @JvmOverloads
    fun report(event: String, label: String? = null) {
        StatService.onEvent(Utils.getAppContext(), event, label ?: "")
    }
}
