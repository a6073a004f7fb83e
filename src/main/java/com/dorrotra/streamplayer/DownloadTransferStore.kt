package com.dorrotra.streamplayer

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/** Download records in prefs `fds_download_transfers`, key `items`; the newest update is last. */
object DownloadTransferStore {
    private fun prefs(context: Context) = context.getSharedPreferences("fds_download_transfers", Context.MODE_PRIVATE)

    @Synchronized
    fun list(context: Context): List<DownloadTransfer> {
        val array = JSONArray(prefs(context).getString("items", null) ?: "[]")
        return List(array.length()) { array.getJSONObject(it) }.map { o ->
            DownloadTransfer(
                o.getString("key"), o.optString("name"), o.optInt("percent"), TransferPhase.valueOf(o.getString("phase")),
                o.optString("message").ifEmpty { null }, o.optLong("updatedAt"), o.optLong("systemId", -1L), o.optString("tempName"),
                o.optString("contentId"), MediaKind.valueOf(o.optString("contentKind", "MOVIE")), o.optString("artUrl"),
                o.optString("extension"), o.optBoolean("adult"), o.optBoolean("allowMetered"),
            )
        }
    }

    /** Replaces the record with the same key and moves it to the end. */
    @Synchronized
    fun put(context: Context, transfer: DownloadTransfer) {
        val items = list(context).filterNot { it.key == transfer.key } + transfer
        val array = JSONArray(items.map {
            JSONObject().put("key", it.key).put("name", it.name).put("percent", it.percent).put("phase", it.phase.name)
                .put("message", it.message.orEmpty()).put("updatedAt", it.updatedAt).put("systemId", it.systemId)
                .put("tempName", it.tempName).put("contentId", it.contentId).put("contentKind", it.contentKind.name)
                .put("artUrl", it.artUrl).put("extension", it.extension).put("adult", it.adult).put("allowMetered", it.allowMetered)
        })
        prefs(context).edit().putString("items", array.toString()).commit()
    }
}
