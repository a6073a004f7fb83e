/*
 * Click action that toggles the favorite state of one strip entry.
 */
package com.dorrotra.streamplayer

private class CatalogScreenStripFavoriteAction(private val vm: FdsViewModel, private val item: MediaEntry) : () -> Unit {
    override fun invoke() {
        vm.toggleFavorite(item)
    }
}
