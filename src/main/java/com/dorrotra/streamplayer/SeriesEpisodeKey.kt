/*
 * Builds a key from a list index together with the item stored at that index.
 */
package com.dorrotra.streamplayer

internal class SeriesEpisodeKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
