/*
 * Play action for a catalog item. It stores the grid's first visible index and scroll offset, then
 * the clicked item's id, both keyed by kind, category and the current query, and then starts
 * playback.
 */
package com.dorrotra.streamplayer

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState

internal class CatalogScreenPlayAction(
    private val vm: FdsViewModel,
    private val kind: MediaKind,
    private val category: String,
    private val gridState: LazyGridState,
    private val item: MediaEntry,
    private val filtered: List<MediaEntry>,
    private val appliedQuery: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        vm.saveCatalogPosition(
            kind,
            category,
            appliedQuery.value,
            gridState.firstVisibleItemIndex,
            gridState.firstVisibleItemScrollOffset
        )
        vm.saveCatalogFocus(kind, category, appliedQuery.value, item.id)
        // The filtered list is passed together with the item, so playback gets the list as
        // currently filtered.
        vm.play(item, filtered)
    }
}
