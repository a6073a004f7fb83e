/*
 * Maps a list index to the key that the supplied function gives the item at that index.
 */
package com.dorrotra.streamplayer

class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = key(items[index])
}
