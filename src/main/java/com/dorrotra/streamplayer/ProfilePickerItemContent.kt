/*
 * Draws one profile tile in a lazy grid: a square gradient card showing the profile's initial,
 * with its full name below. The tile's click handler is a ProfileSelectAction built from the
 * profile, the view model and the two state holders for edit mode and pending delete. Edit mode
 * changes the look of the card, giving it a white border and a delete icon. The caller owns both
 * state holders, and this class only hands them on.
 */
package com.dorrotra.streamplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The fields are shared by every tile, and the grid passes in the index for each tile it draws.
 */
internal class ProfilePickerItemContent(
    private val items: List<Profile>,
    private val vm: FdsViewModel,
    private val editMode: MutableState<Boolean>,
    private val pendingDelete: MutableState<Profile?>
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, i: Int) {
        val p = items[i]
        // Remembered with p and vm as keys, so the action is rebuilt only when they change; it
        // gets the state holders themselves, not their current values.
        val click = remember(p, vm) { ProfileSelectAction(p, vm, editMode, pendingDelete) }

        // The tiles cycle through four gradient pairs by index, so for example i = 5 gives 5 % 4 =
        // 1, the green pair.
        val gs = listOf(
            listOf(Color(0xFF0866C6), Color(0xFF55B7FF)),
            listOf(Color(0xFF08A264), Color(0xFF71E3A7)),
            listOf(Color(0xFF6B19B5), Color(0xFFE779FF)),
            listOf(Color(0xFF005C65), Color(0xFF1E9FA5))
        )

        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The shadow comes before the clip so it draws outside the rounded shape; the clip
            // comes before background and border so both stay within the 18dp corners.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .shadow(
                        elevation = 15.dp,
                        shape = RoundedCornerShape(18.dp),
                        ambientColor = gold.copy(alpha = 0.35f),
                        spotColor = gold.copy(alpha = 0.35f)
                    )
                    .clip(RoundedCornerShape(18.dp))
                    .background(Brush.linearGradient(gs[i % gs.size]))
                    .border(
                        2.dp,
                        if (editMode.value) Color.White else gold.copy(alpha = 0.72f),
                        RoundedCornerShape(18.dp)
                    )
                    .clickable(onClick = click),
                contentAlignment = Alignment.Center
            ) {
                // The initial is the first character after trimming, in upper case, so "  anna"
                // shows "A"; an empty or all-space name shows "P".
                Text(
                    p.name.trim().take(1).uppercase().ifBlank { "P" },
                    color = Color.White,
                    fontSize = 34.sp,
                    fontWeight = FontWeight.Black
                )

                if (editMode.value) {
                    // The icon has no click handler of its own, so tapping it runs the tile's
                    // click.
                    Icon(
                        imageVector = Icons.Default.Delete,
                        contentDescription = "Delete",
                        tint = Color.White,
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(7.dp)
                            .size(20.dp)
                    )
                }
            }

            Spacer(Modifier.height(7.dp))

            // The name is not trimmed here, and only a blank name falls back to "My Playlist".
            Text(
                p.name.ifBlank { "My Playlist" },
                color = Color.White,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis
            )
        }
    }
}
