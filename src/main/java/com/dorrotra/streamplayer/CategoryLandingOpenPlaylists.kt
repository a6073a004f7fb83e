package com.dorrotra.streamplayer

internal class CategoryLandingOpenPlaylists(
    private val receiver: com.dorrotra.streamplayer.FdsViewModel,
) : Function0<Unit> {
    /**
     * Click handler that forwards to the view model's openPlaylists.
     */
    override fun invoke() {
        receiver.openPlaylists()
    }
}
