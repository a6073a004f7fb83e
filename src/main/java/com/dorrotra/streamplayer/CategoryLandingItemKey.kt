/*
 * Adapts a per-item key function into a lookup by index over the list.
 */
package com.dorrotra.streamplayer

class CategoryLandingItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
