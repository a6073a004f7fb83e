package com.dorrotra.streamplayer

/**
 * Maps an index to the content type of the profile at that index.
 */
class TvSavedPlaylistsContentType(
    private val contentType: Function1<Profile, Any?>,
    private val items: List<Profile>,
) : Function1<Int, Any?> {
    override final operator fun invoke(p0: Int): Any? {
        return contentType.invoke(items[p0])
    }
}
