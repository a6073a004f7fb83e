/*
 * Detaches the player's event listener when the owning Compose effect is disposed, so no further
 * callbacks arrive.
 */
package com.dorrotra.streamplayer

import androidx.compose.runtime.DisposableEffectResult
import org.videolan.libvlc.MediaPlayer

internal class ClearPlayerEventListener(
    private val player: MediaPlayer,
) : DisposableEffectResult {

    override fun dispose() {
        player.setEventListener(null)
    }
}
