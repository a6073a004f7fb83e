/*
 * Must run in a coroutine; cancelling it during the fixed 250 ms pause skips the scroll entirely.
 */
package com.dorrotra.streamplayer

import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.delay

// Waits briefly, then animates the form scroll to its end
suspend fun scrollFormToEndForCode(formScroll: ScrollState) {
    delay(250)
    // maxValue is read after the delay, so the target reflects the latest layout.
    val totalScroll = formScroll.maxValue
    formScroll.animateScrollTo(totalScroll)
}
