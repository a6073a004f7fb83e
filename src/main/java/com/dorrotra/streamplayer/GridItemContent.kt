/*
 * Renders one grid card per index: it reads the MediaEntry, looks up its favorite state, picks
 * which focus requester (if any) to attach, and hands remembered favorite and play callbacks to
 * TvMediaCard.
 */
package com.dorrotra.streamplayer

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

internal class GridItemContent(
    private val items: List<Any?>,
    private val vm: FdsViewModel,
    private val savedFocusId: String?,
    private val restoredItemFocus: FocusRequester,
    private val startOnFirstItem: Boolean,
    private val firstItemFocus: FocusRequester,
    private val kind: MediaKind,
    private val selected: String,
    private val query: String,
    private val filtered: List<MediaEntry>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Throws ClassCastException if the item at this index is not a MediaEntry.
        val entry = items[index] as MediaEntry
        val favorite = vm.isFavorite(entry)
        val onFavorite = remember(vm, entry) { ToggleFavoriteAction(vm, entry) }
        // The saved item gets the restore focus, otherwise the first item when requested.
        val modifier: Modifier = if (entry.id == savedFocusId) {
            Modifier.focusRequester(restoredItemFocus)
        } else if (index == 0 && startOnFirstItem) {
            Modifier.focusRequester(firstItemFocus)
        } else {
            Modifier
        }
        // The play callback is rebuilt only when one of these six inputs changes; otherwise the
        // same instance survives recomposition.
        val onClick = remember(vm, kind, selected, query, entry, filtered) {
            PlayEntryAction(vm, kind, selected, query, entry, filtered)
        }
        TvMediaCard(entry, favorite, onFavorite, true, modifier, onClick)
    }
}
