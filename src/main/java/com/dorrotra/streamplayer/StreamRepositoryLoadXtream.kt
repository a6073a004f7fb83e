/*
 * Loads an Xtream-style provider's catalog for a profile. It first checks the account through
 * player_api.php and falls back to the M3U endpoint when the login is not authorized. It then
 * records the account state in accountInfo, fetches the three category maps concurrently, and
 * requests the live, movie and series lists one after another. Each category map turns category
 * ids into names and is handed to streamXtream with the matching list.
 */
package com.dorrotra.streamplayer

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun StreamRepository.loadXtream(
    scope: CoroutineScope,
    profile: Profile
): List<MediaEntry> {
    val base = profile.server.trimEnd('/')
    val username = enc(profile.username)
    val password = enc(profile.password)

    // Builds a player_api.php URL from the encoded credentials and appends the extra pairs
    // verbatim, so those keys and values must already be URL-safe; api("action" to
    // "get_vod_streams") ends in "&action=get_vod_streams".
    fun api(vararg extra: Pair<String, String>): String {
        val query = buildString {
            append(base)
            append("/player_api.php?username=")
            append(username)
            append("&password=")
            append(password)
            extra.forEach { (key, value) ->
                append("&")
                append(key)
                append("=")
                append(value)
            }
        }
        return query
    }

    // Account check; unauthorized logins fall back to the M3U endpoint.
    val account = JSONObject(get(api()))
    val userInfo = account.optJSONObject("user_info")
    val auth = userInfo?.optString("auth").orEmpty().trim()
    val status = userInfo?.optString("status").orEmpty()
    // For example, auth "true", "1" or "01" passes; an empty auth passes only when status is
    // "Active", while "0" or "00" fails even with "Active". A missing user_info leaves both
    // strings empty, so it always takes the fallback branch.
    val authorized = auth.equals("true", ignoreCase = true) ||
        auth.toIntOrNull() == 1 ||
        (status.equals("Active", ignoreCase = true) && auth != "0" && auth != "00")

    if (!authorized) {
        // Any failure but a cancellation in the M3U fallback counts as an empty list, so both an
        // exception and an empty playlist end in the throw below.
        val m3uEntries = runCatching {
            val m3uUrl = "$base/get.php?username=$username&password=$password&type=m3u_plus&output=ts"
            loadM3u(profile.copy(type = SourceType.M3U, server = m3uUrl))
        }.onFailure { if (it is CancellationException) throw it }.getOrDefault(emptyList())
        if (m3uEntries.isNotEmpty()) {
            // Only the status is set here, because the M3U path gives no expiry or connection
            // counts.
            accountInfo = AccountInfo("Active")
            return m3uEntries
        }
        throw IllegalStateException(
            userInfo?.optString("message").orEmpty()
                .ifBlank { "The provider rejected these credentials on both Xtream and M3U endpoints." }
        )
    }

    // A non-null message from subscriptionProblem aborts the load before accountInfo is replaced.
    subscriptionProblem(userInfo)?.let { throw IllegalStateException(it) }
    accountInfo = AccountInfo(
        status = userInfo?.optString("status", "Active").orEmpty(),
        expiresAt = userInfo?.optLong("exp_date", 0L) ?: 0L,
        activeConnections = userInfo?.optInt("active_cons", 0) ?: 0,
        maxConnections = userInfo?.optInt("max_connections", 0) ?: 0
    )

    // The three category requests run in parallel on the caller's scope, and awaitAll waits for
    // all of them before any stream list is fetched.
    val categoryJobs = listOf(
        scope.async { MediaKind.LIVE to loadCategoryMap(base, username, password, "get_live_categories") },
        scope.async { MediaKind.MOVIE to loadCategoryMap(base, username, password, "get_vod_categories") },
        scope.async { MediaKind.SERIES to loadCategoryMap(base, username, password, "get_series_categories") }
    )
    val categories = categoryJobs.awaitAll().toMap()

    // Each section fails on its own to an empty list, so one broken endpoint does not drop the
    // other two; a cancellation ends the whole load.
    val live = runCatching {
        streamXtream(api("action" to "get_live_streams"), profile, MediaKind.LIVE, categories[MediaKind.LIVE].orEmpty())
    }.onFailure { if (it is CancellationException) throw it }.getOrDefault(emptyList())

    val movies = runCatching {
        streamXtream(api("action" to "get_vod_streams"), profile, MediaKind.MOVIE, categories[MediaKind.MOVIE].orEmpty())
    }.onFailure { if (it is CancellationException) throw it }.getOrDefault(emptyList())

    val series = runCatching {
        streamXtream(api("action" to "get_series"), profile, MediaKind.SERIES, categories[MediaKind.SERIES].orEmpty())
    }.onFailure { if (it is CancellationException) throw it }.getOrDefault(emptyList())

    // The list is sized to the exact total, and entries keep the order live, movies, series.
    return ArrayList<MediaEntry>(live.size + movies.size + series.size).apply {
        addAll(live)
        addAll(movies)
        addAll(series)
    }
}

// Credentials arrive already encoded.
private suspend fun StreamRepository.loadCategoryMap(
    base: String,
    username: String,
    password: String,
    action: String
): Map<String, String> {
    val url = "$base/player_api.php?username=$username&password=$password&action=$action"
    // Any error in fetching or parsing yields an empty map for that action instead of failing the
    // load.
    return runCatching {
        val rows = JSONArray(get(url))
        // Array slots that are not objects are skipped. A repeated category_id keeps the name from
        // its last row, and a missing field becomes an empty string.
        buildMap(rows.length().coerceAtLeast(8)) {
            for (i in 0 until rows.length()) {
                val row = rows.optJSONObject(i) ?: continue
                put(row.optString("category_id"), row.optString("category_name"))
            }
        }
    }.getOrDefault(emptyMap())
}
