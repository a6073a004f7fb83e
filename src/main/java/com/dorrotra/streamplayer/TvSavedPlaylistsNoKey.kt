/*
 * A function that ignores its argument and always returns null.
 */
package com.dorrotra.streamplayer

object TvSavedPlaylistsNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
