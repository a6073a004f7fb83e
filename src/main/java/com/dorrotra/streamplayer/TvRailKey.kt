/*
 * Adapts a key function of index and entry into an index-only key lookup over items.
 */
package com.dorrotra.streamplayer

class TvRailKey(
    private val key: (Int, MediaEntry) -> Any,
    private val items: List<MediaEntry>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
