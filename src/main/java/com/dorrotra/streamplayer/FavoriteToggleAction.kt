/*
 * No-argument callback that passes its stored episode to vm.toggleFavorite on each call.
 */
package com.dorrotra.streamplayer

internal class FavoriteToggleAction(
    private val vm: FdsViewModel,
    private val episode: MediaEntry,
) : () -> Unit {
    override fun invoke() {
        vm.toggleFavorite(episode)
    }
}
