/*
 * Turns an index into a key computed from both the index and items[index].
 */
package com.dorrotra.streamplayer

internal class IndexedItemKeyFunction(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
