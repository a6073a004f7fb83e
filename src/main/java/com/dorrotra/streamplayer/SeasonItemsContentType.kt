/*
 * Maps a grid index to the content type of its list item.
 */
package com.dorrotra.streamplayer

internal class SeasonItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
