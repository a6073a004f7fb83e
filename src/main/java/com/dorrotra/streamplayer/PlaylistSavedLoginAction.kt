/*
 * Click callback that passes its saved profile to vm.loginSaved.
 */
package com.dorrotra.streamplayer

internal class PlaylistSavedLoginAction(
    private val vm: FdsViewModel,
    private val profile: Profile,
) : () -> Unit {
    override fun invoke() {
        vm.loginSaved(profile)
    }
}
