/*
 * Turns a JSON object that maps season keys to episode arrays into one flat list of episode
 * entries for a single series. Seasons are visited in numeric key order and episodes in array
 * order. Each entry takes its category, parent identity and fallback image from the series. Its
 * stream URL is built from the profile's server and credentials.
 */
package com.dorrotra.streamplayer

import org.json.JSONObject

class SeriesEpisodesBlock(
    private val seasons: JSONObject,
    private val series: MediaEntry,
    private val profile: Profile,
    private val repository: StreamRepository
) {
    fun load(): List<MediaEntry> {
        val result = mutableListOf<MediaEntry>()
        // Non-numeric keys sort last as Int.MAX_VALUE and get season 0, so keys "2", "1" and "x"
        // are visited as 1, 2, then x.
        seasons.keys().asSequence().sortedBy { it.toIntOrNull() ?: Int.MAX_VALUE }.forEach { seasonKey ->
            val seasonNum = seasonKey.toIntOrNull() ?: 0
            // A season whose value is not an array is skipped.
            val episodes = seasons.optJSONArray(seasonKey) ?: return@forEach
            for (i in 0 until episodes.length()) {
                val episode = episodes.optJSONObject(i) ?: continue
                // Episodes with a missing or blank id are dropped, because the id forms the stream
                // path.
                val episodeId = episode.optString("id").takeIf { it.isNotBlank() } ?: continue
                val ext = episode.optString("container_extension", "mp4")
                // A missing episode_num falls back to the 1-based array position, so index 2 gives
                // E3.
                val episodeNum = episode.optInt("episode_num", i + 1)
                val title = series.name + " • S" + seasonNum + "E" + episodeNum + " • " + episode.optString("title", "Episode $episodeNum")
                // The image is the first non-blank of movie_image, cover_big, cover and
                // stream_icon in info, normalized against the server; if none is set, the series
                // image is reused.
                result += MediaEntry(
                    id = episodeId,
                    name = title,
                    streamUrl = profile.server + "/series/" + profile.username + "/" + profile.password + "/" + episodeId + "." + ext,
                    kind = MediaKind.SERIES,
                    categoryId = series.categoryId,
                    categoryName = "Season $seasonNum",
                    imageUrl = episode.optJSONObject("info")?.let { info ->
                        listOf("movie_image", "cover_big", "cover", "stream_icon")
                            .asSequence()
                            .map { info.optString(it).trim() }
                            .firstOrNull { value -> value.isNotBlank() }
                            .orEmpty()
                    }.orEmpty().let { if (it.isBlank()) series.imageUrl else repository.normalizeImageUrl(profile.server, it) },
                    plot = episode.optJSONObject("info")?.optString("plot").orEmpty(),
                    container = ext,
                    seasonNumber = seasonNum,
                    episodeNumber = episodeNum,
                    parentSeriesId = series.id,
                    parentSeriesName = series.name
                )
            }
        }
        return result
    }
}
