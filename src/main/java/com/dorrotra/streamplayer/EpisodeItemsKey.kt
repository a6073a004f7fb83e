/*
 * Turns an (index, item) key function into an index-only key lookup.
 */
package com.dorrotra.streamplayer

internal class EpisodeItemsKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
