/*
 * Looks up items[index] and returns the content type the supplied function gives it.
 */
package com.dorrotra.streamplayer

internal class ItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
