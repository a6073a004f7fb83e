/*
 * Turns a list index into a content type by passing that index's string item to contentType.
 */
package com.dorrotra.streamplayer

internal class CategoryLandingContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(value: Int): Any? = contentType(items[value])
}
