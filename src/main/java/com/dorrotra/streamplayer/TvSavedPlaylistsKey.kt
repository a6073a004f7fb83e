package com.dorrotra.streamplayer

/**
 * Maps an index to the key of the profile there; keys must be unique.
 */
class TvSavedPlaylistsKey(
    private val key: Function1<Profile, Any>,
    private val items: List<Profile>,
) : Function1<Int, Any> {
    override final operator fun invoke(p0: Int): Any {
        return key.invoke(items[p0])
    }
}
