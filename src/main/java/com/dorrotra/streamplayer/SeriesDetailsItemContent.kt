/*
 * Draws one episode row of a lazy list. Item fetches the entry at index, reads selection,
 * favourite and download state from vm, and passes remembered action objects to MediaRow.
 */
package com.dorrotra.streamplayer

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class SeriesDetailsItemContent(
    private val items: List<MediaEntry>,
    private val vm: FdsViewModel,
    private val resume: MediaEntry?,
    private val season: MutableState<Int>
) {
    @Composable
    fun Item(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items, so the caller must pass indices from this same list.
        val row = items[index]
        val episodeSelected = row.id == vm.seriesSelectedEpisodeId
        val hasResume = resume != null
        // The selected episode is outlined only while there is something to resume.
        Box(
            Modifier.then(
                if (episodeSelected && hasResume) Modifier.border(2.dp, gold, RoundedCornerShape(16.dp))
                else Modifier
            ),
            contentAlignment = Alignment.TopStart
        ) {
            val isFavorite = vm.isFavorite(row)
            // Keyed on vm and row, so a new lambda is built only when either of them changes.
            val toggleFavorite = remember(vm, row) {
                { vm.toggleFavorite(row) }
            }
            val downloadRow = remember(vm, row) { DownloadOfflineAction(vm, row) }
            // The download state key joins kind and id, for example "SERIES:42".
            val downloadState = vm.downloadStates["${row.kind}:${row.id}"]
            val playSeason = remember(vm, season, row) { PlayEpisodeAction(vm, row, season) }
            MediaRow(row, isFavorite, toggleFavorite, downloadRow, downloadState, playSeason)
        }
    }
}
