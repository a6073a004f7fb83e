package com.dorrotra.streamplayer

import androidx.compose.foundation.lazy.LazyListState

internal class CategoryLandingSelectAction(
    private val vm: com.dorrotra.streamplayer.FdsViewModel,
    private val kind: com.dorrotra.streamplayer.MediaKind,
    private val landingState: LazyListState,
    private val onSelect: Function1<String, Unit>,
    private val item: String,
) : Function0<Unit> {
    override fun invoke() {
        // The scroll position is saved before onSelect runs, so it records where the list was when
        // the item was tapped.
        vm.saveCategoryLandingPosition(
            kind,
            landingState.firstVisibleItemIndex,
            landingState.firstVisibleItemScrollOffset
        )
        onSelect(item)
    }
}
