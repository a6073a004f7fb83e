/*
 * Click callback that records the season and the episode id with vm, then asks vm to play that
 * episode.
 */
package com.dorrotra.streamplayer

import androidx.compose.runtime.MutableState

internal class PlayEpisodeAction(
    private val vm: FdsViewModel,
    private val episode: MediaEntry,
    private val season: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // season.value is read when the callback runs, not when it is built, so the season shown
        // at click time is the one recorded.
        vm.rememberSeriesEpisode(season.value, episode.id)
        vm.playEpisode(episode)
    }
}
