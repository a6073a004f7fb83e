/*
 * Runs one step of a two-step premium restore. With no challenge stored, it asks for a code for
 * the email, stores the returned challenge and starts a 30-second resend cooldown. With a
 * challenge stored, it confirms the code and turns the result into a message, closing the dialog
 * on success. The busy flag is cleared only after the suspend call returns.
 */
package com.dorrotra.streamplayer

import androidx.compose.runtime.MutableState

internal suspend fun restorePremiumDialogAction(
    requestRestore: suspend (String) -> RestoreRequestResult,
    confirmRestore: suspend (String, String) -> ControlState,
    onDismiss: () -> Unit,
    challenge: MutableState<String>,
    email: MutableState<String>,
    message: MutableState<String>,
    resendCooldownSeconds: MutableState<Int>,
    code: MutableState<String>,
    busy: MutableState<Boolean>
) {
    if (challenge.value.isBlank()) {
        val result = requestRestore(email.value)
        message.value = result.message
        if (result.ok) {
            challenge.value = result.challenge
            // On failure the challenge stays blank, so the next call requests a code again.
            resendCooldownSeconds.value = 30
        }
    } else {
        when (val confirm = confirmRestore(
            challenge.value,
            code.value
        )) {
            is ControlState.Allowed -> {
                message.value = "Premium access restored successfully."
                // The message is set before dismissing, so a caller that reads it after dismissal
                // still sees it.
                onDismiss()
            }
            is ControlState.ActivationRequired -> {
                message.value = confirm.message
            }
            else -> {
                // An Error state supplies its own text, and any other state gets the generic
                // message.
                message.value =
                    if (confirm is ControlState.Error) {
                        confirm.message
                    } else {
                        "Premium restore could not be completed."
                    }
            }
        }
    }

    busy.value = false
}
