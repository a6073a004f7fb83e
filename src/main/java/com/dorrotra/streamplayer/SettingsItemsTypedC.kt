/*
 * Maps a list index to the content type function's result for that item.
 */
package com.dorrotra.streamplayer

class SettingsItemsTypedC(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
