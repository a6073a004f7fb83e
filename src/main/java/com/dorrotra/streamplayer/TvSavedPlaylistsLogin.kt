/*
 * A callback that logs in with the captured saved profile through vm.loginSaved.
 */
package com.dorrotra.streamplayer

internal class TvSavedPlaylistsLogin(
    private val vm: FdsViewModel,
    private val profile: Profile,
) : () -> Unit {
    override fun invoke() {
        vm.loginSaved(profile)
    }
}
