/*
 * On click, stores the profile in pendingDelete while editMode is true, or else calls
 * vm.loginSaved with it, reading editMode at click time.
 */
package com.dorrotra.streamplayer

import androidx.compose.runtime.MutableState

internal class ProfileSelectAction(
    private val profile: Profile,
    private val vm: FdsViewModel,
    private val editMode: MutableState<Boolean>,
    private val pendingDelete: MutableState<Profile?>
) : () -> Unit {
    override fun invoke() {
        if (editMode.value) {
            pendingDelete.value = profile
        } else {
            vm.loginSaved(profile)
        }
    }
}
