/*
 * Callback that forwards each invocation to the view model's openPlaylists.
 */
package com.dorrotra.streamplayer

internal class CategoryLandingOpenPlaylists(
    private val receiver: FdsViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.openPlaylists()
    }
}
