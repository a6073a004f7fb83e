/*
 * Maps every index to a null content type after reading items[index].
 */
package com.dorrotra.streamplayer

internal class IndexedItemContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
