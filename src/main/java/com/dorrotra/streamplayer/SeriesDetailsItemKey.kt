package com.dorrotra.streamplayer

// Content type of each episode row; no type is set, so every row maps to null.
class SeriesDetailsItemKey(private val items: List<MediaEntry>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The index must lie within items; an out-of-range index throws here.
        items[index]
        return null
    }
}
