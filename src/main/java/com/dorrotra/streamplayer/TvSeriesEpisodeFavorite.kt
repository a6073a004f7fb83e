package com.dorrotra.streamplayer

/**
 * Toggles the favorite state of the captured episode only.
 */
internal class TvSeriesEpisodeFavorite(
    private val vm: FdsViewModel,
    private val episode: MediaEntry,
) : Function0<Unit> {
    override final operator fun invoke() {
        vm.toggleFavorite(episode)
    }
}
