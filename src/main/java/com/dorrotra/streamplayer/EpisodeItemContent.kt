/*
 * Renders one episode cell of a lazy grid: the entry at the index is cast to MediaEntry and passed
 * to TvEpisodeCard along with favorite, download and click handlers for that entry.
 */
package com.dorrotra.streamplayer

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

internal class EpisodeItemContent(
    private val items: List<Any?>,
    private val vm: FdsViewModel,
    private val selectedEpisodeFocus: FocusRequester,
    private val season: Int,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = items[index] as MediaEntry
        TvEpisodeCard(
            item = item,
            isFavorite = vm.isFavorite(item),
            onFavoriteClick = TvSeriesEpisodeFavorite(vm, item),
            onDownloadClick = { vm.downloadOffline(item) },
            downloadState = vm.downloadStates["${item.kind}:${item.id}"],
            modifier = if (item.id == vm.seriesSelectedEpisodeId) Modifier.focusRequester(selectedEpisodeFocus) else Modifier,
            onClick = {
                vm.rememberSeriesEpisode(season, item.id)
                vm.playEpisode(item)
            },
        )
    }
}
