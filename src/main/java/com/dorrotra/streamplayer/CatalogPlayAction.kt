/*
 * Handles a tap on a catalog tile by saving the grid position and focused item for the current
 * kind, category and query, then starting playback.
 */
package com.dorrotra.streamplayer

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState

internal class CatalogPlayAction(
    private val vm: FdsViewModel,
    private val kind: MediaKind,
    private val category: String,
    private val gridState: LazyGridState,
    private val item: MediaEntry,
    private val filtered: List<MediaEntry>,
    private val appliedQuery: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // appliedQuery is read at tap time, so both saves use the query that is applied at that
        // moment.
        vm.saveCatalogPosition(
            kind,
            category,
            appliedQuery.value,
            gridState.firstVisibleItemIndex,
            gridState.firstVisibleItemScrollOffset
        )
        vm.saveCatalogFocus(kind, category, appliedQuery.value, item.id)
        vm.play(item, filtered)
    }
}
