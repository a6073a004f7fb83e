package com.dorrotra.streamplayer

/**
 * Deletes exactly the profile captured for its row.
 */
internal class TvSavedPlaylistsDelete(
    private val vm: FdsViewModel,
    private val profile: Profile,
) : Function0<Unit> {
    override final operator fun invoke() {
        vm.deletePlaylist(profile)
    }
}
