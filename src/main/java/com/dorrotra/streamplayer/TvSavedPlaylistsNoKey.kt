package com.dorrotra.streamplayer

/**
 * Ignores its argument and returns null for every item.
 */
object TvSavedPlaylistsNoKey : Function1<Any?, Nothing?> {
    override fun invoke(p0: Any?): Nothing? {
        return null
    }
}
