/*
 * Describes one offline download, including where its encrypted file is stored.
 */
package com.dorrotra.streamplayer

data class OfflineDownload(
    val id: String,
    val title: String,
    val kind: MediaKind,
    val imageUrl: String,
    val extension: String,
    val encryptedPath: String,
    val createdAt: Long,
    val adultProtected: Boolean
)
