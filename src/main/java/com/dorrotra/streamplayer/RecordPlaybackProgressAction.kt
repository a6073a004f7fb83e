/*
 * Passes an entry with its position and duration, unchanged, to vm.recordPlaybackProgress as a
 * three-argument callback.
 */
package com.dorrotra.streamplayer

internal class RecordPlaybackProgressAction(private val vm: FdsViewModel) : (MediaEntry, Long, Long) -> Unit {
    override fun invoke(entry: MediaEntry, position: Long, duration: Long) = vm.recordPlaybackProgress(entry, position, duration)
}
