/*
 * Click action that toggles the favorite state of one grid entry through the view model.
 */
package com.dorrotra.streamplayer

private class CatalogScreenGridFavoriteAction(private val vm: FdsViewModel, private val item: MediaEntry) : () -> Unit {
    override fun invoke() {
        vm.toggleFavorite(item)
    }
}
