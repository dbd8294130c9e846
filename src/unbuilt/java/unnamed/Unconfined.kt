package unnamed

import kotlin.coroutines.CoroutineContext

/**
 * Dispatcher that never needs to dispatch; dispatching a block is not supported.
 */
internal object Unconfined : CoroutineDispatcher() {
    override fun dispatch(context: CoroutineContext, block: Runnable) = throw UnsupportedOperationException()

    /**
     * This is always false, so blocks run in place; dispatch throws if it is called anyway.
     */
    override fun needsDispatch(context: CoroutineContext): Boolean = false
    override fun toString(): String = "Unconfined"
}
