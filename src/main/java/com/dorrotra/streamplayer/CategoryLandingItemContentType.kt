package com.dorrotra.streamplayer

class CategoryLandingItemContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(it: Int): Any? {
        // Applies contentType to the item at index; an out-of-range index throws.
        return contentType(items[it])
    }
}
