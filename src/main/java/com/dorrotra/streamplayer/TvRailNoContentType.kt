package com.dorrotra.streamplayer

/**
 * Reading items[p0] throws for a bad index; every valid entry gets null.
 */
class TvRailNoContentType(
    private val items: List<MediaEntry>,
) : Function1<Int, Any?> {
    override final operator fun invoke(p0: Int): Any? {
        items[p0]
        return null
    }
}
