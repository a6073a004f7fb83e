/*
 * A content-type function that returns null for any item, null included.
 */
package com.dorrotra.streamplayer

internal object NullItemType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
