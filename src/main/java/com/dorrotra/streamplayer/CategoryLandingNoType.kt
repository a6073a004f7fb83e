/*
 * A single shared function object that returns null for any item.
 */
package com.dorrotra.streamplayer

internal object CategoryLandingNoType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
