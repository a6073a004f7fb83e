/*
 * Captures a view model and one OfflineDownload; every invocation asks the model to play that same
 * download offline again.
 */
package com.dorrotra.streamplayer

/**
 * Same binding as PlayOfflineAction: runs playOffline for the captured download.
 */
class RetryOfflinePlaybackAction(
    private val vm: FdsViewModel,
    private val download: OfflineDownload
) : () -> Unit {

    override fun invoke() {
        vm.playOffline(download)
    }
}
