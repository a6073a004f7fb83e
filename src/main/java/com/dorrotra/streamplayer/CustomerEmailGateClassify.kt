/*
 * Sends the email and opt-in flag to the control client. A verified result goes to onComplete, and
 * any other result shows its message.
 */
package com.dorrotra.streamplayer

import androidx.compose.runtime.MutableState

internal suspend fun classifyCustomerEmail(
    client: ControlClient,
    onComplete: (CustomerClassification) -> Unit,
    email: MutableState<String>,
    optIn: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    message: MutableState<String>,
) {
    val classification = client.classifyCustomer(email.value, optIn.value)
    // Once a result arrives, busy is cleared before the branch, so both outcomes leave busy false.
    busy.value = false
    if (classification.verified) onComplete(classification) else message.value = classification.message
}
