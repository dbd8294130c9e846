package unnamed

/**
 * Cancel handler that passes the cancellation cause on to [handler].
 */
internal class InvokeOnCancel(
        @JvmField val handler: (Throwable?) -> Unit
) : CancelHandler() {
    override fun onCancel(e: Throwable?) {
        handler.invoke(e)
    }

    /**
     * The cause is forwarded unchanged and may be null.
     */
    override fun invoke(cause: Throwable?) {
        onCancel(cause)
    }

    override fun toString() = "InvokeOnCancel[${handler.classSimpleName}@${this.hexAddress}]"
}
