/*
 * Maps a list index to the key function's result for that item.
 */
package com.dorrotra.streamplayer

class SettingsItemsKeyedB(
    private val key: (Any?) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
