/*
 * Lazy-list key lookup: applies key to the profile at items[index].
 */
package com.dorrotra.streamplayer

class PlaylistItemKey(
    private val key: (Profile) -> Any,
    private val items: List<Profile>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
