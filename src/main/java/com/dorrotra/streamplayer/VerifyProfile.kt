/*
 * Checks that a profile works. Xtream profiles, and M3U profiles that xtreamProfileFromM3u turns
 * into one, are authenticated with authenticateXtream. Other URLs are fetched with each User-Agent
 * in turn until a response body contains the #EXTM3U marker. If every agent fails, the last
 * failure is rethrown.
 */
package com.dorrotra.streamplayer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Request

internal suspend fun StreamRepository.verifyProfile(p: Profile): Unit = withContext(Dispatchers.IO) {
    val playableProfile = if (p.type == SourceType.XTREAM) p else xtreamProfileFromM3u(p)
    if (playableProfile != null) {
        authenticateXtream(playableProfile)
        // Errors from authenticateXtream propagate directly, with no User-Agent retries.
        return@withContext
    }

    // Try each client identity in turn until one of them returns a playlist.
    val candidates = listOf(
        "",
        "IPTVSmartersPlayer",
        "Dalvik/2.1.0 (Linux; U; Android 13)"
    )
    var lastFailure: Throwable? = null
    for (agent in candidates) {
        val result = runCatching {
            val request = Request.Builder()
                .url(p.server)
                .header("User-Agent", agent)
                .header("Accept", "application/x-mpegURL, application/vnd.apple.mpegurl, text/plain, */*")
                .header("Accept-Encoding", "identity")
                .build()
            // A non-success status or a missing marker throws inside runCatching, so the loop
            // moves on to the next agent.
            client.newCall(request).execute().use { response ->
                require(response.isSuccessful) { "Server error ${response.code}" }
                // Only the beginning of the body is read to check the playlist header.
                val preview = response.body.charStream().buffered().let { reader ->
                    val buffer = CharArray(16_384)
                    // A single read may return fewer than 16,384 characters, so the marker is
                    // searched only in the first chunk that arrives.
                    val count = reader.read(buffer)
                    if (count <= 0) null else String(buffer, 0, count)
                }
                require(preview != null && preview.contains("#EXTM3U", ignoreCase = true)) { "This URL did not return an M3U playlist." }
            }
        }
        if (result.isSuccess) return@withContext
        lastFailure = result.exceptionOrNull()
    }
    // Every failed attempt records a non-null exception, so the last one is what gets thrown.
    throw lastFailure ?: error("M3U playlist could not be verified.")
}
