package com.dorrotra.streamplayer

internal class EpisodeItemsContentType(
    private val items: List<Any?>,
) : (Int) -> Nothing? {
    /**
     * An index outside items still throws before null is returned.
     */
    override fun invoke(index: Int): Nothing? {
        // The item is still read, but every episode shares the same (null) content type
        items[index]
        return null
    }
}
