/*
 * Content-type lookup for a lazy list that reads the item at the index, so a bad index throws,
 * then returns null for every item.
 */
package com.dorrotra.streamplayer

private class AnimatedPosterRailItemContentType(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        items[i]
        return null
    }
}
