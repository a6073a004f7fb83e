package com.dorrotra.streamplayer

/**
 * The key function gets both index and entry; lazy list keys must be unique.
 */
class TvRailKey(
    private val key: Function2<Int, MediaEntry, Any>,
    private val items: List<MediaEntry>,
) : Function1<Int, Any> {
    override final operator fun invoke(p0: Int): Any {
        return key.invoke(p0, items[p0])
    }
}
