/*
 * Renders one profile tile in a lazy list. It looks up the profile at the given index and wraps
 * remembered select and content callbacks in a 150 dp TvFocusBox, with the profile name shown
 * beneath it. Selecting a tile goes through TvSavedPlaylistsLogin to vm.loginSaved. The tile at
 * index 0 also carries firstProfileFocus, so callers can move initial focus onto it.
 */
package com.dorrotra.streamplayer

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

class TvProfilePickerItem(
    private val items: List<Profile>,
    private val firstProfileFocus: FocusRequester,
    private val vm: FdsViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // items[index] throws IndexOutOfBoundsException for an index outside the list, so index
        // must come from the same list the lazy list was built with.
        val profile = items[index]
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // Only the first profile receives the initial focus requester
            val boxModifier = Modifier.size(150.dp).then(
                if (index == 0) Modifier.focusRequester(firstProfileFocus) else Modifier
            )
            // onSelect is rebuilt only when vm is a different instance or profile changed, so
            // TvFocusBox keeps the same callback across unrelated recompositions.
            val onSelect = remember(vm, profile) { TvSavedPlaylistsLogin(vm, profile) }
            // The key includes index as well as profile because TvProfilePickerContent takes both,
            // so moving a profile to another position rebuilds its content.
            val content = remember(index, profile) { TvProfilePickerContent(index, profile) }
            TvFocusBox(boxModifier, onSelect, null) { content(this) }
            Spacer(Modifier.height(10.dp))
            // maxLines = 1 limits a long profile name to a single line under the tile.
            Text(color = Color.White, fontWeight = FontWeight.Bold, maxLines = 1, text = profile.name)
        }
    }
}
