/*
 * A content-type function that returns null for every item.
 */
package com.dorrotra.streamplayer

object NullContentType : (Any?) -> Nothing? {

    override fun invoke(item: Any?): Nothing? = null
}
