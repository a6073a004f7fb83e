/*
 * A callback that toggles the captured entry's favorite state through vm.
 */
package com.dorrotra.streamplayer

internal class TvRailToggleFavorite(
    private val vm: FdsViewModel,
    private val entry: MediaEntry,
) : () -> Unit {
    override fun invoke() {
        vm.toggleFavorite(entry)
    }
}
