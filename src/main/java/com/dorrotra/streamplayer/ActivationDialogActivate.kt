/*
 * Runs one activation attempt from a dialog. It marks the dialog busy, submits the entered key,
 * then closes the dialog if premium access is granted or shows a message otherwise, and clears
 * busy at the end.
 */
package com.dorrotra.streamplayer

import androidx.compose.runtime.MutableState

internal suspend fun activationDialogActivate(
    activate: suspend (String) -> ControlState,
    onDismiss: () -> Unit,
    busy: MutableState<Boolean>,
    key: MutableState<String>,
    message: MutableState<String>
) {
    busy.value = true
    // An allowed state without premium access keeps the dialog open. Any state not listed falls
    // back to the generic retry message.
    when (val result = activate(key.value)) {
        is ControlState.Allowed -> if (result.config.premiumAccess) onDismiss() else message.value = "This key did not enable premium access."
        is ControlState.ActivationRequired -> message.value = result.message
        is ControlState.Error -> message.value = result.message
        else -> message.value = "Activation could not be completed. Please try again."
    }
    busy.value = false
}
