/*
 * Sends the email through requestRestore and shows the returned message. On success it stores the
 * new challenge, clears any old code and sets the resend cooldown to 30.
 */
package com.dorrotra.streamplayer

import androidx.compose.runtime.MutableState

internal suspend fun runRestoreRequest(
    requestRestore: suspend (String) -> RestoreRequestResult,
    email: MutableState<String>,
    message: MutableState<String>,
    challenge: MutableState<String>,
    code: MutableState<String>,
    resendCooldownSeconds: MutableState<Int>,
    busy: MutableState<Boolean>,
) {
    val result = requestRestore(email.value)
    message.value = result.message
    if (result.ok) {
        challenge.value = result.challenge
        code.value = ""
        resendCooldownSeconds.value = 30
    }
    // Runs after both a failed and a successful result; if requestRestore throws, this line is
    // skipped and busy stays true.
    busy.value = false
}
