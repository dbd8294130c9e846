/*
 * SkinsControllerImpl calls these in turn, passing an empty info where its own caller gave null.
 */
package unnamed

/**
 * The in-game overlay: shown by show(), driven by the game's statuses, torn down by destroy(). The
 * skins chosen in it go to the listener.
 */
interface FloatingSkinsController {
    fun setListener(listener: FloatingSkinsListener)

    fun show()

    fun onStatusChanged(status: Int, type: Int, info: String)

    fun destroy()
}
