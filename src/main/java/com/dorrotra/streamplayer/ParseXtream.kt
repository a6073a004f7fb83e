/*
 * Converts an Xtream list response into MediaEntry items, building playback URLs from the profile
 * credentials and taking category names from the supplied map. A body that is not an array gives
 * an empty list, and items without an id are skipped.
 */
package com.dorrotra.streamplayer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

internal suspend fun StreamRepository.parseXtream(
    raw: String,
    p: Profile,
    kind: MediaKind,
    categories: Map<String, String>
): List<MediaEntry> = withContext(Dispatchers.Default) {
    val trimmed = raw.trimStart()
    if (!trimmed.startsWith("[")) return@withContext emptyList()
    buildList {
        val array = JSONArray(raw)
        val base = p.server.trimEnd('/')
        for (index in 0 until array.length()) {
            val item = array.optJSONObject(index) ?: continue
            // Series are keyed by series_id and get an empty streamUrl; other kinds use stream_id.
            val id = item.optString(if (kind == MediaKind.SERIES) "series_id" else "stream_id")
            if (id.isBlank()) continue
            // A missing extension defaults to mp4 for movies and ts otherwise, so live id 42
            // becomes base/live/user/pass/42.ts.
            val extension = item.optString("container_extension", if (kind == MediaKind.MOVIE) "mp4" else "ts")
            val url = when (kind) {
                MediaKind.LIVE, MediaKind.RADIO -> "$base/live/${p.username}/${p.password}/$id.$extension"
                MediaKind.MOVIE -> "$base/movie/${p.username}/${p.password}/$id.$extension"
                MediaKind.SERIES -> ""
            }
            val categoryId = item.optString("category_id", "0")
            add(MediaEntry(
                id = id,
                name = item.optString("name", "Untitled"),
                streamUrl = url,
                kind = kind,
                categoryId = categoryId,
                categoryName = categories[categoryId]?.takeIf(String::isNotBlank) ?: "Uncategorized",
                imageUrl = normalizeImageUrl(base, item.optString("stream_icon", item.optString("cover"))),
                plot = item.optString("plot"),
                rating = item.optString("rating"),
                container = extension,
                addedAt = item.optLong("added", item.optLong("last_modified", 0L))
            ))
        }
    }
}
