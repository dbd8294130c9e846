/*
 * Loading and Error are Resource<Nothing>, so with the out variance either fits a Resource of any
 * type. Success may still carry null data.
 */
package unnamed

/**
 * State of one request for the UI: Loading (tag names the request), Success with its data, or Error
 * with the server's code and msg or the thrown exception.
 */
abstract class Resource<out T> {
    class Loading(val tag: String) : Resource<Nothing>()
    class Success<out T>(val data: T?, val msg: String? = null) : Resource<T>()
    class Error(val code: String? = null, val msg: String? = null, val throwable: Throwable? = null) : Resource<Nothing>()
}
