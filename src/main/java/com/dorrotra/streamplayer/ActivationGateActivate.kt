/*
 * Wraps an activation call in a busy flag that is set before the entered key is sent and cleared
 * once the call returns.
 */
package com.dorrotra.streamplayer

import androidx.compose.runtime.MutableState

internal suspend fun activationGateActivate(
    activate: suspend (String) -> Unit,
    busy: MutableState<Boolean>,
    key: MutableState<String>
) {
    busy.value = true
    activate(key.value)
    busy.value = false
}
