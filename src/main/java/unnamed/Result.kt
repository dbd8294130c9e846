/*
 * Holds either a success value or a Failure wrapping a Throwable in one untyped field; isSuccess,
 * isFailure and exceptionOrNull all work only by checking whether that field is a Failure.
 */
package unnamed

import java.io.Serializable

public inline class Result<out T> @PublishedApi internal constructor(
    @PublishedApi
    internal val value: Any?
) : Serializable {

    val isSuccess: Boolean get() = value !is Failure

    val isFailure: Boolean get() = value is Failure

    fun exceptionOrNull(): Throwable? {
        return if (value is Failure) {
            value.exception
        } else {
            null
        }
    }

    companion object

    internal class Failure(@JvmField val exception: Throwable) : Serializable {
        /**
         * Two failures are equal when their wrapped exceptions are equal.
         */
        override fun equals(other: Any?): Boolean = other is Failure && exception == other.exception

        override fun hashCode(): Int = exception.hashCode()

        override fun toString() = "Failure($exception)"
    }

}
