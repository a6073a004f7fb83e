/*
 * Draws the TV layout's remote-driven pieces: media and episode cards, category labels and profile
 * tiles. Cards and profile rows share TvFocusBox, which keeps its focused flag in remembered local
 * state and redraws fill and frame from it, so no focus state is passed in or out. Every press
 * goes straight to a caller-supplied callback; these functions only choose layout, colours and
 * which labels show.
 */
package com.dorrotra.streamplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A focusable box that draws a gold frame while the remote's focus is on it. */
@Composable
fun TvFocusBox(modifier: Modifier, onClick: () -> Unit, onLongClick: (() -> Unit)?, content: @Composable BoxScope.() -> Unit) {
    // Owned by this call site and reset to false when the box leaves composition.
    var focused by remember { mutableStateOf(false) }
    // clip precedes background so the fill is rounded, and onFocusChanged precedes focusable so it
    // reports that focus target; hasFocus also counts a focused child. A null onLongClick leaves
    // the box with click only.
    Box(
        modifier
            .clip(RoundedCornerShape(16.dp))
            .background(if (focused) gold.copy(alpha = .25f) else panel)
            .border(if (focused) 3.dp else 1.dp, if (focused) gold else Color.White.copy(alpha = .1f), RoundedCornerShape(16.dp))
            .onFocusChanged { focused = it.hasFocus }
            .combinedClickable(onLongClick = onLongClick, onClick = onClick)
            // Focusable in touch mode too, so the remote's focus can start on it.
            .focusable(),
        contentAlignment = Alignment.Center,
        content = content,
    )
}

/** The inside of a profile tile: the playlist's initial in a large letter. */
class TvProfilePickerContent(private val index: Int, private val profile: Profile) {
    /**
     * Shows the first character uppercased; when that is blank, for an empty or space-led name, it
     * falls back to the 1-based position, so index 0 shows 1.
     */
    @Composable
    operator fun invoke(scope: BoxScope) {
        Text(profile.name.take(1).uppercase().ifBlank { "${index + 1}" }, color = gold, fontSize = 54.sp, fontWeight = FontWeight.Black)
    }
}

/**
 * Tile height follows the kind at the fixed 160 dp width: live-like entries get 16:9, 90 dp tall,
 * others 2:3, 240 dp tall. Long-pressing the tile and the button below both call onFavorite; badge
 * and label only reflect the favorite flag passed back in.
 */
@Composable
fun TvMediaCard(item: MediaEntry, favorite: Boolean, onFavorite: () -> Unit, showTitle: Boolean, modifier: Modifier, onClick: () -> Unit) {
    Column(modifier.width(160.dp)) {
        // The description lets accessibility and tests find the tile by name even when showTitle
        // is false.
        TvFocusBox(Modifier.fillMaxWidth().aspectRatio(if (item.kind.isLiveLike()) 16f / 9f else 2f / 3f).semantics { contentDescription = item.name }, onClick, onFavorite) {
            Artwork(item, Modifier.fillMaxSize())
            if (favorite) Icon(Icons.Default.Star, "Favorite", tint = gold, modifier = Modifier.align(Alignment.TopEnd).padding(6.dp))
        }
        if (showTitle) Text(item.name, color = Color.White, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        TextButton(onClick = onFavorite) { Text(if (favorite) "★ FAVORITE" else "☆ FAVORITE", color = gold, fontSize = 10.sp) }
    }
}

/**
 * Gold text marks selected or focused, but the fill prefers the focus tint over the selected
 * panel. Padding comes last, so the clickable and filled area include it.
 */
@Composable
fun TvCategory(label: String, selected: Boolean, onClick: () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    Text(
        label,
        color = if (selected || focused) gold else Color.White,
        fontWeight = if (selected) FontWeight.Black else FontWeight.Normal,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(if (focused) gold.copy(alpha = .22f) else if (selected) panel else Color.Transparent)
            .onFocusChanged { focused = it.hasFocus }
            .clickable(onClick = onClick)
            .focusable()
            .padding(horizontal = 14.dp, vertical = 10.dp),
    )
}

@Composable
fun TvProfileRow(profile: Profile, onLogin: () -> Unit, onDelete: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        TvFocusBox(Modifier, onLogin, null) {
            Text(profile.name, color = Color.White, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 18.dp, vertical = 10.dp))
        }
        Spacer(Modifier.width(6.dp))
        IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, "Delete ${profile.name}", tint = muted) }
    }
}

/**
 * Always 16:9 whatever the kind, with width left to the caller's modifier; favorite and download
 * have their own buttons, so the tile has no long click.
 */
@Composable
fun TvEpisodeCard(
    item: MediaEntry,
    isFavorite: Boolean,
    onFavoriteClick: () -> Unit,
    onDownloadClick: () -> Unit,
    downloadState: DownloadTransfer?,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    Column(modifier) {
        TvFocusBox(Modifier.fillMaxWidth().aspectRatio(16f / 9f).semantics { contentDescription = item.name }, onClick, null) { Artwork(item, Modifier.fillMaxSize()) }
        Text(item.name, color = Color.White, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        // Only RUNNING or PROCESSING show progress; null or any other phase, such as CANCELLED at
        // 40%, shows nothing.
        downloadState?.takeIf { it.phase == TransferPhase.RUNNING || it.phase == TransferPhase.PROCESSING }?.let {
            Text("Downloading ${it.percent}%", color = gold, fontSize = 11.sp)
        }
        Row {
            IconButton(onClick = onFavoriteClick) {
                FavoriteIcon(isFavorite)
            }
            IconButton(onClick = onDownloadClick) { Icon(Icons.Default.Download, "Download", tint = gold) }
        }
    }
}
