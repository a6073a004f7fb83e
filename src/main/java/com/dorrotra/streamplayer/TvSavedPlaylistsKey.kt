/*
 * Turns an index into a lazy-list key by applying key to the profile at that index.
 */
package com.dorrotra.streamplayer

class TvSavedPlaylistsKey(
    private val key: (Profile) -> Any,
    private val items: List<Profile>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
