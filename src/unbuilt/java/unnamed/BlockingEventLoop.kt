package unnamed

/**
 * Event loop bound to the given thread.
 */
internal class BlockingEventLoop(override val thread: Thread) : EventLoop()
