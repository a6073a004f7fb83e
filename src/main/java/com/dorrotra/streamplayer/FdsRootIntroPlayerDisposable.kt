/*
 * Releases the intro MediaPlayer when the Compose effect that returned this result is disposed; a
 * null player makes disposal do nothing.
 */
package com.dorrotra.streamplayer

import android.media.MediaPlayer

import androidx.compose.runtime.DisposableEffectResult

private class FdsRootIntroPlayerDisposable(private val introPlayer: MediaPlayer?) : DisposableEffectResult {
    override fun dispose() {
        introPlayer?.release()
    }
}
