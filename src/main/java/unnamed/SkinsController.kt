/*
 * SkinsControllerImpl supplies it, turning a null info into an empty one.
 */
package unnamed

/**
 * The overlay as GameAssistMainService drives it.
 */
interface SkinsController {
    fun start()

    fun updateStatus(status: Int, type: Int, info: String?)

    fun release()
}
