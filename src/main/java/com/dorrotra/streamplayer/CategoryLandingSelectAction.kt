/*
 * Selects an item after saving the landing list's first visible index and scroll offset, so the
 * position is stored before onSelect runs.
 */
package com.dorrotra.streamplayer

import androidx.compose.foundation.lazy.LazyListState

internal class CategoryLandingSelectAction(
    private val vm: FdsViewModel,
    private val kind: MediaKind,
    private val landingState: LazyListState,
    private val onSelect: (String) -> Unit,
    private val item: String,
) : () -> Unit {
    override fun invoke() {
        vm.saveCategoryLandingPosition(
            kind,
            landingState.firstVisibleItemIndex,
            landingState.firstVisibleItemScrollOffset
        )
        onSelect(item)
    }
}
