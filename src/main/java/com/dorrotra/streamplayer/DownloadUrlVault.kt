package com.dorrotra.streamplayer

import android.content.Context

/** Keeps each scheduled download's source URL, sealed with a Keystore key, under its job id. */
class DownloadUrlVault(context: Context) {
    private val prefs = context.getSharedPreferences("fds_download_urls", Context.MODE_PRIVATE)

    fun put(id: Int, url: String) {
        prefs.edit().putString(id.toString(), sealText(keystoreKey("fds_download_urls"), url)).apply()
    }

    fun get(id: Int): String? = prefs.getString(id.toString(), null)?.let { openText(keystoreKey("fds_download_urls"), it) }

    fun remove(id: Int) {
        prefs.edit().remove(id.toString()).apply()
    }
}
