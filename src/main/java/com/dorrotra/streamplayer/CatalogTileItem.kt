/*
 * Builds one catalog grid cell by looking up the entry at index i and rendering a CatalogTile
 * whose callbacks are action objects held in remember. Favorite state comes from the view model on
 * each composition. Playback goes through CatalogPlayAction, and removal only marks the entry in
 * pendingContinueRemoval.
 */
package com.dorrotra.streamplayer

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class CatalogTileItem(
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
    fun invoke(scope: LazyGridItemScope, i: Int) {
        with(scope) {
            val item = items[i]
            CatalogTile(
                item = item,
                favorite = vm.isFavorite(item),
                onFavorite = remember(vm, item) { FavoriteToggleAction(vm = vm, episode = item) },
                onPlay = remember(vm, kind, category, appliedQuery, gridState, item, filtered) {
                    CatalogPlayAction(
                        vm = vm,
                        kind = kind,
                        category = category,
                        gridState = gridState,
                        item = item,
                        filtered = filtered,
                        appliedQuery = appliedQuery,
                    )
                },
                onRemoveContinue = if (category == "Continue Watching") {
                    remember(pendingContinueRemoval, item) {
                        ContinueRemovalAction(item = item, pendingContinueRemoval = pendingContinueRemoval)
                    }
                } else {
                    null
                },
            )
        }
    }
}
