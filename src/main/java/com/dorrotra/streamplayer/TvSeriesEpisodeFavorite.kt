/*
 * A callback that toggles the favorite state of one captured episode through vm.
 */
package com.dorrotra.streamplayer

internal class TvSeriesEpisodeFavorite(
    private val vm: FdsViewModel,
    private val episode: MediaEntry,
) : () -> Unit {
    override fun invoke() {
        vm.toggleFavorite(episode)
    }
}
