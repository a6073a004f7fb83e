/*
 * Renders one saved-playlist row, passing the profile at index to TvProfileRow with remembered
 * login and delete callbacks bound to vm and that profile.
 */
package com.dorrotra.streamplayer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class TvSavedPlaylistsItem(
    private val items: List<Profile>,
    private val vm: FdsViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws for an index outside items.
        val profile = items[index]
        // Both are rebuilt when vm is another instance or profile changed.
        val onLogin = remember(vm, profile) { TvSavedPlaylistsLogin(vm, profile) }
        val onDelete = remember(vm, profile) { TvSavedPlaylistsDelete(vm, profile) }
        TvProfileRow(profile, onLogin, onDelete)
    }
}
