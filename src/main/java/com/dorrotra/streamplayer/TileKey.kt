/*
 * Adapts an (index, entry) key function to an index-only tile key lookup.
 */
package com.dorrotra.streamplayer

internal class TileKey(
    private val key: (Int, MediaEntry) -> Any,
    private val items: List<MediaEntry>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(i, items[i])
}
