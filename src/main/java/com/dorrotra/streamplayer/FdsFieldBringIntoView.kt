/*
 * Suspends for 220 milliseconds without blocking the thread, then asks the requester to bring its
 * element into view.
 */
package com.dorrotra.streamplayer

import androidx.compose.foundation.relocation.BringIntoViewRequester
import kotlinx.coroutines.delay

internal suspend fun fdsFieldBringIntoView(requester: BringIntoViewRequester) {
    delay(220L)
    requester.bringIntoView()
}
