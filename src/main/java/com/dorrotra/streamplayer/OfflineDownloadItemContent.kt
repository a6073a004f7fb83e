/*
 * Renders one row of the offline downloads lazy list as a rounded card with a thumbnail, title,
 * status label, play button and delete button. The class holds the download list, the view model
 * and a shared pending-delete state, and invoke reads items[index] on every composition. Card taps
 * and the play button run actions built from vm and the item, and both are disabled while
 * vm.offlinePlaybackBusy is true. The delete button only writes the item into pendingDelete, so
 * the screen must observe that state to act on it.
 */
package com.dorrotra.streamplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage

class OfflineDownloadItemContent(
    private val items: List<OfflineDownload>,
    private val vm: FdsViewModel,
    private val pendingDelete: MutableState<OfflineDownload?>) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // index must lie within items, or this lookup throws IndexOutOfBoundsException.
        val item = items[index]
        val cardModifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(panel)
            .border(1.dp, gold.copy(alpha = .24f), RoundedCornerShape(16.dp))
        // Keying remember on vm and item keeps one action across recompositions and rebuilds it
        // when the row shows a different download.
        val playAction = remember(vm, item) { PlayOfflineAction(vm, item) }
        // clickable sits before padding, so the 10 dp inset is tappable too.
        val rowModifier = cardModifier
            .clickable(enabled = !vm.offlinePlaybackBusy, onClick = playAction)
            .padding(10.dp)

        Row(
            modifier = rowModifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            AsyncImage(
                model = item.imageUrl,
                contentDescription = item.title,
                modifier = Modifier
                    .size(68.dp)
                    .clip(RoundedCornerShape(11.dp)),
                contentScale = ContentScale.Crop
            )
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text the width left after the image, spacer and buttons, so
            // long titles ellipsize instead of pushing the buttons out.
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    item.title,
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // An item flagged by the store for large-file re-download shows the warning;
                // otherwise the label is the kind's name followed by " • DEVICE STORAGE".
                Text(
                    if (OfflineDownloadStore.needsLargeFileRedownload(item)) "OLD DOWNLOAD • RE-DOWNLOAD TO PLAY" else item.kind.name + " • DEVICE STORAGE",
                    color = gold,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Black
                )
            }
            val retryAction = remember(vm, item) { RetryOfflinePlaybackAction(vm, item) }
            // Uses the same busy flag as the card click, so both play paths are blocked together;
            // the delete button has no such flag.
            IconButton(onClick = retryAction, enabled = !vm.offlinePlaybackBusy) {
                OfflinePlayButtonContent(vm, item)
            }
            // Marks the download as pending deletion; the confirmation is handled by the screen
            val deleteAction = remember(item) { DeleteRequestAction(item, pendingDelete) }
            IconButton(onClick = deleteAction) {
                ComposableSingletonsMainActivityKt.`lambda$_1263897974`()
            }
        }
    }
}
