/*
 * Keeps the finished offline downloads as one JSON array under a single preferences key, along
 * with the encrypted files those entries point at. list parses the array, and add and delete
 * rebuild the whole list before writing it back through write. These three are synchronized on the
 * object, so one read-modify-write cannot interleave with another. Playback either streams the
 * encrypted file through OfflineVideoServer or decrypts all of it into a cache folder, which
 * clearTemporaryPlayback wipes.
 */
package com.dorrotra.streamplayer

import android.content.Context
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/** The finished offline downloads: encrypted files under filesDir/offline, listed in prefs. */
object OfflineDownloadStore {
    private fun prefs(context: Context) = context.getSharedPreferences("fds_offline_downloads", Context.MODE_PRIVATE)
    private fun tempDir(context: Context) = File(context.cacheDir, "offline_playback")
    internal fun key() = keystoreKey("fds_offline_media")
    /**
     * mkdirs runs on every call, so callers can write into the directory without checking that it
     * exists.
     */
    internal fun directory(context: Context) = File(context.filesDir, "offline").apply { mkdirs() }

    @Synchronized
    fun list(context: Context): List<OfflineDownload> {
        // A missing key parses as an empty array. id, kind and path are read with get and throw
        // when absent, and MediaKind.valueOf throws on an unknown name; the other fields fall back
        // to opt defaults (empty string, 0, false).
        val array = JSONArray(prefs(context).getString("items", null) ?: "[]")
        return List(array.length()) { array.getJSONObject(it) }.map { o ->
            OfflineDownload(o.getString("id"), o.optString("title"), MediaKind.valueOf(o.getString("kind")), o.optString("image"),
                o.optString("extension"), o.getString("path"), o.optLong("createdAt"), o.optBoolean("adult"))
        }
    }

    /**
     * Any entry with the same id is removed first, so adding it again moves it to the end instead
     * of duplicating it.
     */
    @Synchronized
    fun add(context: Context, download: OfflineDownload) = write(context, list(context).filterNot { it.id == download.id } + download)

    @Synchronized
    fun delete(context: Context, download: OfflineDownload) {
        File(download.encryptedPath).delete()
        write(context, list(context).filterNot { it.id == download.id })
    }

    /** Files written before the chunked format must be downloaded again before they can play. */
    fun needsLargeFileRedownload(download: OfflineDownload): Boolean =
        runCatching { File(download.encryptedPath).inputStream().use { !ChunkedOfflineCipher.hasHeader(it) } }.getOrDefault(true)

    /** Serves the encrypted file on 127.0.0.1, decrypting the ranges the player asks for. */
    fun openStreamingPlayback(download: OfflineDownload): OfflineVideoServer =
        OfflineVideoServer(File(download.encryptedPath), key(), download.extension)

    /** Decrypts the whole file into a temporary playback file, reporting percent done. */
    fun prepareForPlayback(context: Context, download: OfflineDownload, onProgress: (Int) -> Unit): File {
        val source = File(download.encryptedPath)
        // A blank extension becomes mp4, so id 42 with no extension decrypts to
        // offline_playback/42.mp4, replacing any earlier copy.
        val target = File(tempDir(context).apply { mkdirs() }, "${download.id}.${download.extension.ifBlank { "mp4" }}")
        source.inputStream().buffered().use { input ->
            target.outputStream().buffered().use { output -> ChunkedOfflineCipher.decrypt(input, output, key(), source.length(), onProgress) }
        }
        return target
    }

    fun clearTemporaryPlayback(context: Context) {
        tempDir(context).deleteRecursively()
    }

    private fun write(context: Context, items: List<OfflineDownload>) {
        val array = JSONArray(items.map {
            JSONObject().put("id", it.id).put("title", it.title).put("kind", it.kind.name).put("image", it.imageUrl)
                .put("extension", it.extension).put("path", it.encryptedPath).put("createdAt", it.createdAt).put("adult", it.adultProtected)
        })
        // commit writes synchronously, so the list is stored before the synchronized caller
        // returns.
        prefs(context).edit().putString("items", array.toString()).commit()
    }
}
