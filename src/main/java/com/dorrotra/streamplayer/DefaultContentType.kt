/*
 * Function object that maps every item, of any type, to null.
 */
package com.dorrotra.streamplayer

private object DefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
