/*
 * Maps a list index to a content type by applying contentType to the profile at that index.
 */
package com.dorrotra.streamplayer

class TvSavedPlaylistsContentType(
    private val contentType: (Profile) -> Any?,
    private val items: List<Profile>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
