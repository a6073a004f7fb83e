/*
 * Draws one saved profile as a row in a lazy list, taking the profile from items at the index it
 * is given. The name is a text button that signs in with that profile through vm.loginSaved, and
 * is disabled while vm.busy is true. The small x button does not delete anything: it only stores
 * the profile in pendingDelete, which is shared state that code outside this class reads.
 */
package com.dorrotra.streamplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class SavedProfileItem(
    private val items: List<Profile>,
    private val vm: FdsViewModel,
    private val pendingDelete: MutableState<Profile?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // i must be a valid index into items.
        val profile = items[i]
        // RoundedCornerShape(50) is a 50 percent corner radius, so the row has fully round ends;
        // border and background use the same shape so their outlines line up.
        Row(
            Modifier
                .border(1.dp, gold.copy(alpha = .45f), RoundedCornerShape(50))
                .background(panel.copy(.8f), RoundedCornerShape(50)),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            TextButton(onClick = { vm.loginSaved(profile) }, enabled = !vm.busy) {
                Text(profile.name, color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            }
            // Only sets pendingDelete to this profile; nothing is removed here.
            IconButton(onClick = { pendingDelete.value = profile }, modifier = Modifier.size(34.dp)) { Text("x", color = muted) }
        }
    }
}
