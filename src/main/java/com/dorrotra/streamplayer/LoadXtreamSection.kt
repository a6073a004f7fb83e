/*
 * Loads one Xtream catalog section for a media kind: it picks the matching category and list
 * actions, fetches the category map, then streams the list through streamXtream using that map.
 */
package com.dorrotra.streamplayer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun StreamRepository.loadXtreamSection(
    p: Profile,
    kind: MediaKind,
    onProgress: (SectionProgress) -> Unit
): List<MediaEntry> = withContext(Dispatchers.IO) {
    val base = p.server.trimEnd('/')
    val user = enc(p.username)
    val pass = enc(p.password)
    val catAction = when (kind) {
        MediaKind.LIVE, MediaKind.RADIO -> "get_live_categories"
        MediaKind.MOVIE -> "get_vod_categories"
        MediaKind.SERIES -> "get_series_categories"
    }
    val listAction = when (kind) {
        MediaKind.LIVE, MediaKind.RADIO -> "get_live_streams"
        MediaKind.MOVIE -> "get_vod_streams"
        MediaKind.SERIES -> "get_series"
    }
    // A failed request or failed parse of categories gives an empty map, so the list still loads
    // with every entry uncategorized.
    val categories = runCatching { parseCategories(get("$base/player_api.php?username=$user&password=$pass&action=$catAction")) }
        .getOrDefault(emptyMap())
    streamXtream("$base/player_api.php?username=$user&password=$pass&action=$listAction", p, kind, categories, onProgress)
}
