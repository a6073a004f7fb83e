/*
 * Adapts a per-label key function to an index-based key lookup.
 */
package com.dorrotra.streamplayer

internal class CategoryKey(
    private val key: (String) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
