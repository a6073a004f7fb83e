/*
 * Holds one media item as an immutable data class; only id, name, streamUrl and kind are required,
 * and the rest default to empty strings, zero or "All".
 */
package com.dorrotra.streamplayer

/**
 * The data class equality, hashCode and copy cover all seventeen fields, so two entries with the
 * same id but other differences are unequal.
 */
data class MediaEntry(
    val id: String,
    val name: String,
    val streamUrl: String,
    val kind: MediaKind,
    val categoryId: String = "0",
    val categoryName: String = "All",
    val imageUrl: String = "",
    val plot: String = "",
    val rating: String = "",
    val container: String = "",
    val addedAt: Long = 0,
    val seasonNumber: Int = 0,
    val episodeNumber: Int = 0,
    val parentSeriesId: String = "",
    val parentSeriesName: String = "",
    val catchupSource: String = "",
    val catchupDays: Int = 0
)
