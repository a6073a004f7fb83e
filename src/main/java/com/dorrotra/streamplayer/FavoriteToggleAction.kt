package com.dorrotra.streamplayer

/**
 * Click handler bound to one episode; each call toggles its favorite.
 */
private class FavoriteToggleAction(
    private val vm: FdsViewModel,
    private val episode: MediaEntry,
) : () -> Unit {
    override fun invoke() {
        vm.toggleFavorite(episode)
    }
}
