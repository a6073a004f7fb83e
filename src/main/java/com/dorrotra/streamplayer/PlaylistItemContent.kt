/*
 * Renders one row of a lazy list of saved profiles. The class holds the profile list, the view
 * model and a pending-delete state shared across rows, and each call with an item index draws that
 * profile's name, server, an OPEN label and a delete button. The row click and the delete button
 * each get a handler object built from the profile, and the delete handler receives the shared
 * pendingDelete state.
 */
package com.dorrotra.streamplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.List
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class PlaylistItemContent(
    private val items: List<Profile>,
    private val vm: FdsViewModel,
    private val pendingDelete: MutableState<Profile?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Indexing throws if index is outside items, so the lazy list's item count must not exceed
        // items.size.
        val profile = items[index]

        // Clip comes before background so the panel colour fills only the rounded shape, and
        // clickable comes before padding so taps register across the whole inset area; the click
        // handler is remembered with vm and profile as keys, so it is rebuilt only when either
        // changes.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(panel)
                .clickable(onClick = remember(vm, profile) { PlaylistSavedLoginAction(vm, profile) })
                .padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Default.List, null, tint = gold)
            Spacer(Modifier.width(12.dp))
            // Weight 1f gives the text column the width left after the icon, spacer, label and
            // button, so a long server string is ellipsized on one line instead of pushing the
            // actions off the row.
            Column(Modifier.weight(1f)) {
                Text(profile.name, color = Color.White, fontWeight = FontWeight.Bold)
                Text(
                    profile.server,
                    color = Color.White.copy(.55f),
                    fontSize = 10.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            Text("OPEN", color = gold, fontSize = 11.sp, fontWeight = FontWeight.Black)
            // Keyed only on profile; the handler gets the pendingDelete state object itself, not
            // its current value.
            IconButton(
                onClick = remember(profile) { PlaylistDeleteRequest(profile, pendingDelete) },
                content = { Icon(Icons.Default.Delete, contentDescription = null) }
            )
        }
    }
}
