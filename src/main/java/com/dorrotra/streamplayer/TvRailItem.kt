/*
 * Renders one rail card. It reads the entry at index and asks vm whether that entry is a favorite,
 * then passes TvMediaCard remembered play and toggle-favorite callbacks that forward to vm.
 */
package com.dorrotra.streamplayer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

class TvRailItem(
    private val items: List<MediaEntry>,
    private val vm: FdsViewModel,
    private val upToQuickActions: Modifier,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val entry = items[index]
        // This is read on every recomposition rather than remembered, so the card follows the
        // current favorite state.
        val favorite = vm.isFavorite(entry)
        // Rebuilt only when vm is another instance or entry changed.
        val onToggleFavorite = remember(vm, entry) { TvRailToggleFavorite(vm, entry) }
        val onPlay = remember(vm, entry) { TvRailPlay(vm, entry) }
        TvMediaCard(entry, favorite, onToggleFavorite, false, upToQuickActions, onPlay)
    }
}
