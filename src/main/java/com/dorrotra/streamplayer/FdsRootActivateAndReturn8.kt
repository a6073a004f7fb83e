/*
 * Activates the code through the client, stores the resulting ControlState in the Compose state,
 * and returns it; if activation throws, the state is left untouched.
 */
package com.dorrotra.streamplayer

import androidx.compose.runtime.MutableState

internal suspend fun fdsRootActivateAndReturn8(client: ControlClient, state: MutableState<ControlState>, code: String): ControlState {
    val activated = client.activate(code)
    state.value = activated
    return activated
}
