/*
 * Content-type function that returns null for every item.
 */
package com.dorrotra.streamplayer

internal object SeasonItemsContentTypeDefault : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
