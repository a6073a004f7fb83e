/*
 * Turns a list index into key applied to the Profile at that index.
 */
package com.dorrotra.streamplayer

private class ItemKeyLookup(
    private val key: (Profile) -> Any,
    private val items: List<Profile>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
