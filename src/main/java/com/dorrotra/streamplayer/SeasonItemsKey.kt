/*
 * Maps an index to a key computed from its list item.
 */
package com.dorrotra.streamplayer

internal class SeasonItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
