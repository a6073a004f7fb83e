/*
 * Forwards an entry with its position and duration, in that order, to
 * FdsViewModel.recordPlaybackProgress.
 */
package com.dorrotra.streamplayer

internal class FdsExperienceRecordProgress(private val receiver: FdsViewModel) : (MediaEntry, Long, Long) -> Unit {
    override fun invoke(entry: MediaEntry, position: Long, duration: Long) = receiver.recordPlaybackProgress(entry, position, duration)
}
