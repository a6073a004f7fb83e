/*
 * Delete callback that puts its profile into the shared pending-delete state for observers.
 */
package com.dorrotra.streamplayer

import androidx.compose.runtime.MutableState

internal class PlaylistDeleteRequest(
    private val profile: Profile,
    private val pendingDelete: MutableState<Profile?>,
) : () -> Unit {
    override fun invoke() {
        pendingDelete.value = profile
    }
}
