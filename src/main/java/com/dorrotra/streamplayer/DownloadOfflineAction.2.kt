package com.dorrotra.streamplayer

/**
 * Passes the clicked entry straight to the offline download.
 */
private class DownloadOfflineAction(private val vm: FdsViewModel) : (MediaEntry) -> Unit {
    override fun invoke(entry: MediaEntry) = vm.downloadOffline(entry)
}
