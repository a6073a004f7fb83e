/*
 * Maps a lazy-list index to the key built from that index and its profile.
 */
package com.dorrotra.streamplayer

class ProfileKeyFunction(
    private val key: (Int, Profile) -> Any,
    private val items: List<Profile>
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(i, items[i])
}
