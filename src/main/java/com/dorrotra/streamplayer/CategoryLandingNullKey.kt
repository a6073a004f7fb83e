/*
 * Key function that returns null for every item, whatever is passed in.
 */
package com.dorrotra.streamplayer

object CategoryLandingNullKey : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
