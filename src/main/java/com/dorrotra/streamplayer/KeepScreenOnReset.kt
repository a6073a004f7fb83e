/*
 * Clears the view's keep-screen-on flag when the owning Compose effect is disposed, so the display
 * may sleep.
 */
package com.dorrotra.streamplayer

import android.view.View
import androidx.compose.runtime.DisposableEffectResult

internal class KeepScreenOnReset(
    private val view: View,
) : DisposableEffectResult {

    override fun dispose() {
        view.keepScreenOn = false
    }
}
