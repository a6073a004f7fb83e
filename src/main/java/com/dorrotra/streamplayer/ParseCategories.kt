/*
 * Turns a JSON category array into a map from category id to category name.
 */
package com.dorrotra.streamplayer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

internal suspend fun StreamRepository.parseCategories(raw: String): Map<String, String> = withContext(Dispatchers.Default) {
    val trimmed = raw.trimStart()
    // A body that is not an array, such as an error object, gives an empty map.
    if (!trimmed.startsWith("[")) return@withContext emptyMap()
    val array = JSONArray(raw)
    (0 until array.length()).mapNotNull { index ->
        val item = array.optJSONObject(index) ?: return@mapNotNull null
        val id = item.optString("category_id")
        val name = item.optString("category_name")
        // Entries with a blank id or name are dropped, and a repeated id keeps its last name.
        if (id.isBlank() || name.isBlank()) null else id to name
    }.toMap()
}
