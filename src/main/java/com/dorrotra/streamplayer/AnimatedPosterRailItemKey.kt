/*
 * Key lookup for a lazy list that passes each index and its item to the supplied key function.
 */
package com.dorrotra.streamplayer

private class AnimatedPosterRailItemKey(private val key: (Int, Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(i: Int): Any {
        return key(i, items[i])
    }
}
