/*
 * Renders one catalog grid tile. For a given index it looks up the entry and asks the view model
 * whether the entry is a favorite. It then hands CatalogTile remembered callbacks for favoriting,
 * for opening, and, in one category, for queuing removal.
 */
package com.dorrotra.streamplayer

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class CatalogScreenItemContent(
    private val items: List<MediaEntry>,
    private val vm: FdsViewModel,
    private val kind: MediaKind,
    private val category: String,
    private val appliedQuery: MutableState<String>,
    private val gridState: LazyGridState,
    private val filtered: List<MediaEntry>,
    private val pendingContinueRemoval: MutableState<MediaEntry?>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val entry = items[index]
        val favorite = vm.isFavorite(entry)
        // Keyed on the view model and the entry, so recomposition hands the tile the same lambda
        // instance until either of them changes.
        val favoriteAction = remember(vm, entry) { { vm.toggleFavorite(entry) } }
        val openAction = remember(vm, kind, category, appliedQuery, gridState, entry, filtered) {
            CatalogScreenPlayAction(vm, kind, category, gridState, entry, filtered, appliedQuery)
        }
        // Only tiles in "Continue Watching" offer a remove action.
        val removeAction: (() -> Unit)? = if (category == "Continue Watching") {
            // Only records the entry in pendingContinueRemoval; the actual removal is left to
            // whatever observes that state.
            remember(pendingContinueRemoval, entry) { { pendingContinueRemoval.value = entry } }
        } else {
            null
        }
        CatalogTile(entry, favorite, favoriteAction, openAction, removeAction)
    }
}
