/*
 * A function object that returns null for any item it receives.
 */
package com.dorrotra.streamplayer

object SettingsItemsNullKeyC : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
