/*
 * Turns a list index into contentType applied to the Profile stored at that index.
 */
package com.dorrotra.streamplayer

private class ItemContentTypeLookup(
    private val contentType: (Profile) -> Any?,
    private val items: List<Profile>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
