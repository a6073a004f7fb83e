/*
 * Maps an index to the key the supplied function derives from items[index].
 */
package com.dorrotra.streamplayer

internal class ItemKeyFunction(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
