/*
 * Opens a streaming playback server for a download through OfflineDownloadStore.
 */
package com.dorrotra.streamplayer

internal suspend fun playOfflineNextServer(download: OfflineDownload): OfflineVideoServer {
    return OfflineDownloadStore.openStreamingPlayback(download)
}
