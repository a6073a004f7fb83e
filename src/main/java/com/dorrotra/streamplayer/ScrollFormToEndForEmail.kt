/*
 * Callable only from a coroutine; cancellation during the 250 ms pause means the form never
 * scrolls.
 */
package com.dorrotra.streamplayer

import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.delay

// Waits briefly, then animates the form scroll to its end
suspend fun scrollFormToEndForEmail(formScroll: ScrollState) {
    delay(250)
    // Read after the delay, so the scroll target matches the current layout.
    val totalScroll = formScroll.maxValue
    formScroll.animateScrollTo(totalScroll)
}
