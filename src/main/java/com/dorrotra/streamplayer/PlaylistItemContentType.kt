/*
 * Lazy-list content-type lookup: applies contentType to the profile at items[index].
 */
package com.dorrotra.streamplayer

class PlaylistItemContentType(
    private val contentType: (Profile) -> Any?,
    private val items: List<Profile>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
