/*
 * Fetches a category map for one media kind from the player_api.php endpoint and returns it paired
 * with that kind.
 */
package com.dorrotra.streamplayer

class CategoryMapsBlock(
    private val kind: MediaKind,
    private val repository: StreamRepository,
    private val base: String,
    private val username: String,
    private val password: String,
    private val action: String
) {
    suspend fun load(): Pair<MediaKind, Map<String, String>> {
        val url = base + "/player_api.php?username=" + username + "&password=" + password + "&action=" + action
        // Any exception from fetching or parsing gives an empty map instead.
        return kind to runCatching { repository.parseCategories(repository.get(url)) }.getOrDefault(emptyMap())
    }
}
