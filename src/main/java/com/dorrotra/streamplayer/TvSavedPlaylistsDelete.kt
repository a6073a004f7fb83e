/*
 * A callback that asks vm to delete the captured profile's playlist.
 */
package com.dorrotra.streamplayer

internal class TvSavedPlaylistsDelete(
    private val vm: FdsViewModel,
    private val profile: Profile,
) : () -> Unit {
    override fun invoke() {
        vm.deletePlaylist(profile)
    }
}
