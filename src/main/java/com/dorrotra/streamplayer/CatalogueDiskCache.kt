/*
 * Keeps one gzipped JSON catalogue file per profile and media kind under the app cache directory.
 * Each file is named from the profile's server and username, passed through digest, plus the kind
 * name. write serialises entries key by key and read maps the same keys back, so the two must
 * change together. read also consults isFresh unless stale data is allowed, and any failure while
 * reading or writing becomes null or a failed Result.
 */
package com.dorrotra.streamplayer

import android.content.Context
import java.io.File
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import org.json.JSONArray
import org.json.JSONObject

class CatalogueDiskCache(context: Context) {
    private val directory = File(context.cacheDir, "catalogue_v2").apply { mkdirs() }
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, so a file modified up to one day ago counts as fresh.
     */
    private val maxAgeMs = 24L * 60L * 60L * 1000L

    fun read(profile: Profile, kind: MediaKind, allowStale: Boolean = false): List<MediaEntry>? = runCatching {
        val file = cacheFile(profile, kind)
        // The return leaves read itself with null because runCatching is inline; an old file is
        // refused only when allowStale is false.
        if (!file.isFile || (!allowStale && !isFresh(profile, kind))) return null
        val text = GZIPInputStream(file.inputStream().buffered(8 * 1024)).bufferedReader(Charsets.UTF_8).use { it.readText() }
        val array = JSONArray(text)
        buildList {
            for (index in 0 until array.length()) {
                // Array elements that are not objects are skipped. Missing fields become empty
                // strings or 0, and the category falls back to id "0" named "Uncategorized".
                val item = array.optJSONObject(index) ?: continue
                add(
                    MediaEntry(
                        id = item.optString("id"),
                        name = item.optString("name"),
                        streamUrl = item.optString("url"),
                        kind = kind,
                        categoryId = item.optString("categoryId", "0"),
                        categoryName = item.optString("categoryName", "Uncategorized"),
                        imageUrl = item.optString("image"),
                        plot = item.optString("plot"),
                        rating = item.optString("rating"),
                        container = item.optString("container"),
                        addedAt = item.optLong("added"),
                    ),
                )
            }
        }
    }.getOrNull()

    fun isFresh(profile: Profile, kind: MediaKind): Boolean {
        val file = cacheFile(profile, kind)
        // The bound is inclusive, and a modification time in the future gives a negative age,
        // which also counts as fresh.
        return file.isFile && System.currentTimeMillis() - file.lastModified() <= maxAgeMs
    }

    // Writes the gzipped catalogue to a temporary file first, then replaces the cache file with it.
    fun write(profile: Profile, kind: MediaKind, items: List<MediaEntry>): Result<Boolean> = runCatching {
        val file = cacheFile(profile, kind)
        val temporary = File(file.parentFile, "${file.name}.tmp")
        val array = JSONArray()
        items.forEach { entry ->
            array.put(
                JSONObject().apply {
                    put("id", entry.id)
                    put("name", entry.name)
                    put("url", entry.streamUrl)
                    put("categoryId", entry.categoryId)
                    put("categoryName", entry.categoryName)
                    put("image", entry.imageUrl)
                    put("plot", entry.plot)
                    put("rating", entry.rating)
                    put("container", entry.container)
                    put("added", entry.addedAt)
                },
            )
        }
        GZIPOutputStream(temporary.outputStream().buffered(8 * 1024)).bufferedWriter(Charsets.UTF_8).use {
            it.write(array.toString())
        }
        if (file.exists()) file.delete()
        // The returned Result carries whether renameTo succeeded.
        temporary.renameTo(file)
    }

    fun clear() {
        directory.deleteRecursively()
        directory.mkdirs()
    }

    private fun cacheFile(profile: Profile, kind: MediaKind): File =
        File(directory, "${digest("${profile.server}|${profile.username}")}-${kind.name}.json.gz")
}
