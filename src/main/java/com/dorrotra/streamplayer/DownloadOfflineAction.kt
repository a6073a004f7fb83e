/*
 * No-argument callback that passes its stored episode to vm.downloadOffline on each call.
 */
package com.dorrotra.streamplayer

internal class DownloadOfflineAction(
    private val vm: FdsViewModel,
    private val episode: MediaEntry,
) : () -> Unit {
    override fun invoke() {
        vm.downloadOffline(episode)
    }
}
