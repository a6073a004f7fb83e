/*
 * Picks the play button's inner content from view-model state: a gold 22 dp spinner or a gold play
 * icon.
 */
package com.dorrotra.streamplayer

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shows a spinner while this download is being opened, otherwise a play icon
@Composable
fun OfflinePlayButtonContent(
    vm: FdsViewModel,
    download: OfflineDownload
) {
    // The spinner shows only when the view model's offline playback id equals this download's id.
    if (vm.offlinePlaybackId == download.id) {
        CircularProgressIndicator(
            modifier = Modifier.size(22.dp),
            color = gold,
            strokeWidth = 2.dp
        )
    } else {
        // Any other id value, including one for a different download, falls through to the icon.
        Icon(
            Icons.Default.PlayArrow,
            contentDescription = "Play offline",
            tint = gold
        )
    }
}
