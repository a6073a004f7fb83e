/*
 * Activates the code through the client and stores the resulting ControlState in the Compose
 * state, returning nothing.
 */
package com.dorrotra.streamplayer

import androidx.compose.runtime.MutableState

internal suspend fun fdsRootActivateInto(client: ControlClient, state: MutableState<ControlState>, code: String) {
    val activated = client.activate(code)
    state.value = activated
}
