/*
 * One shared slot: setExitCallback overwrites any earlier callback, and a second get() returns
 * null until the next set.
 */
package unnamed

/**
 * Holds the callback that closes the question screen once its answer screen goes back.
 */
object ExitHelper {
    private var callback: (() -> Unit)? = null

    fun setExitCallback(callback: () -> Unit) { this.callback = callback }

    /** Hands the callback out once and forgets it, so no finished screen is held. */
    fun get(): (() -> Unit)? = callback.also { callback = null }
}
