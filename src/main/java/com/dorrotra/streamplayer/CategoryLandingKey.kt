/*
 * Turns a list index into a lazy-list key by passing that index's string item to key.
 */
package com.dorrotra.streamplayer

internal class CategoryLandingKey(
    private val key: (Any?) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    /**
     * An index outside items throws, as List indexing does.
     */
    override fun invoke(value: Int): Any? = key(items[value])
}
