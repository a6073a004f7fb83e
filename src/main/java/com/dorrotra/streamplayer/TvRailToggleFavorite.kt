package com.dorrotra.streamplayer

/**
 * Bound to one entry, so each card toggles only its own favorite.
 */
internal class TvRailToggleFavorite(
    private val vm: FdsViewModel,
    private val entry: MediaEntry,
) : Function0<Unit> {
    override final operator fun invoke() {
        vm.toggleFavorite(entry)
    }
}
