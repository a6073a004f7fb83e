/*
 * Caches artwork URLs per login and media item in SharedPreferences, and records when a lookup
 * found none. save stores either a URL or a miss timestamp, and recentMiss reports misses younger
 * than six hours. apply fills blank image URLs from the cache and leaves other items untouched.
 */
package com.dorrotra.streamplayer

import android.content.Context

class ArtworkUrlCache(context: Context) {
    private val prefs = context.getSharedPreferences("fds_artwork_urls", Context.MODE_PRIVATE)

    private fun key(profile: Profile?, item: MediaEntry): String {
        // Server and username are part of the key, so the same item under another login is cached
        // separately.
        val profilePart = "${profile?.server}|${profile?.username}"
        return digest("$profilePart|${item.kind}|${item.id}")
    }

    fun get(profile: Profile?, item: MediaEntry): String =
        prefs.getString("url:${key(profile, item)}", "").orEmpty()

    fun recentMiss(profile: Profile?, item: MediaEntry): Boolean {
        val missedAt = prefs.getLong("miss:${key(profile, item)}", 0L)
        // Six hours is 21,600,000 ms, and the stored 0 default means no miss was recorded.
        return missedAt > 0L && System.currentTimeMillis() - missedAt < 6 * 60 * 60 * 1000L
    }

    fun save(profile: Profile?, item: MediaEntry, url: String) {
        val itemKey = key(profile, item)
        prefs.edit().apply {
            if (url.isBlank()) {
                putLong("miss:$itemKey", System.currentTimeMillis())
            } else {
                putString("url:$itemKey", url)
                // Storing a real URL clears any earlier miss for that item.
                remove("miss:$itemKey")
            }
        }.apply()
    }

    fun apply(profile: Profile?, items: List<MediaEntry>): List<MediaEntry> =
        items.map { item ->
            if (item.imageUrl.isNotBlank()) item
            else item.copy(imageUrl = get(profile, item).takeIf(String::isNotBlank) ?: return@map item)
        }
}
