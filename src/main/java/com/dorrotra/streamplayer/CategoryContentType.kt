/*
 * Adapts a per-label content-type function to the index form that lazy lists call.
 */
package com.dorrotra.streamplayer

internal class CategoryContentType(
    private val contentType: (String) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
