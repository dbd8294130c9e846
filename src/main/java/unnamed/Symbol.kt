/*
 * Marker object whose string form is exactly its symbol text.
 */
package unnamed

internal class Symbol(
    @JvmField val symbol: String
) {
    override fun toString(): String = symbol
}
