/*
 * Passes each MediaEntry it receives straight to FdsViewModel.downloadOffline.
 */
package com.dorrotra.streamplayer

internal class FdsExperienceDownloadOffline(private val receiver: FdsViewModel) : (MediaEntry) -> Unit {
    override fun invoke(entry: MediaEntry) = receiver.downloadOffline(entry)
}
