/*
 * A shared function that ignores its argument and always returns null.
 */
package com.dorrotra.streamplayer

internal object CategoryNullKey : (Any?) -> Nothing? {
    override fun invoke(a: Any?): Nothing? = null
}
