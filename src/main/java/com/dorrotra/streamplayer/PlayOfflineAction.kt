/*
 * Starts offline playback of one download through the view model when invoked.
 */
package com.dorrotra.streamplayer

class PlayOfflineAction(
    private val vm: FdsViewModel,
    private val download: OfflineDownload
) : () -> Unit {

    override fun invoke() {
        vm.playOffline(download)
    }
}
