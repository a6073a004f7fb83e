/*
 * Gives every tile a null content type; an out-of-range index throws.
 */
package com.dorrotra.streamplayer

internal class TileContentType(
    private val items: List<MediaEntry>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        items[i]
        return null
    }
}
