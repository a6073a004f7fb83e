/*
 * Keeps a single FdsViewModel reference and hands every invoked entry directly to its play method.
 */
package com.dorrotra.streamplayer

/**
 * A function object that starts playback of the given entry through the view model.
 */
internal class RecentlyAddedPlayAction(private val receiver: FdsViewModel) : (MediaEntry) -> Unit {
    override fun invoke(entry: MediaEntry) = receiver.play(entry)
}
