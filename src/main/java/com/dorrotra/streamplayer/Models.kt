/*
 * Extension helpers that group live and radio kinds, reorder media lists by recency or parsed
 * rating, and build a one-line now/next guide summary from a programme list.
 */
package com.dorrotra.streamplayer

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal fun MediaKind.isLiveLike(): Boolean = this == MediaKind.LIVE || this == MediaKind.RADIO

/**
 * Sorts newest first only when some entry has a positive addedAt; otherwise the list comes back in
 * its original order.
 */
internal fun List<MediaEntry>.recentlyAddedItems(): List<MediaEntry> =
    if (isEmpty()) this else if (any { it.addedAt > 0L }) sortedByDescending { it.addedAt } else this

/**
 * Ratings that fail to parse count as 0.0, and equal ratings fall back to newest addedAt.
 */
internal fun List<MediaEntry>.popularItems(): List<MediaEntry> =
    if (isEmpty()) this else if (any { (it.rating.toDoubleOrNull() ?: 0.0) > 0.0 }) {
        sortedWith(
            compareByDescending<MediaEntry> { it.rating.toDoubleOrNull() ?: 0.0 }
                .thenByDescending { it.addedAt }
        )
    } else this

internal fun List<EpgProgramme>.nowNextLine(): String? {
    if (isEmpty()) return null
    val formatter = SimpleDateFormat("HH:mm", Locale.getDefault())
    val now = first()
    val next = getOrNull(1)
    // The HH:mm span appears only when both times are positive; a one-item list yields just "Now:
    // title".
    val nowSpan = if (now.startMillis > 0 && now.endMillis > 0) {
        " (${formatter.format(Date(now.startMillis))}–${formatter.format(Date(now.endMillis))})"
    } else {
        ""
    }
    val nextPart = next?.let { "  •  Next: ${it.title}" }.orEmpty()
    return "Now: ${now.title}$nowSpan$nextPart"
}
