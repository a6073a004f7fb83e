package com.dorrotra.streamplayer

/**
 * Reading items[index] throws for a bad index; every valid entry gets null.
 */
class TvRailNoContentType(
    private val items: List<MediaEntry>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
