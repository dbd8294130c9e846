/*
 * Sequence type that adds to BaseSequence a skip operation taking an Int count.
 */
package unnamed

interface Sequence<T> : BaseSequence<T> {
    fun skip(n: Int): BaseSequence<T>
}
