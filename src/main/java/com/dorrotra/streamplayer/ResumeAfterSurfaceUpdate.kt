/*
 * Waits 220 ms, makes the player refresh its video surfaces, then restarts playback if asked.
 */
package com.dorrotra.streamplayer

import kotlinx.coroutines.delay
import org.videolan.libvlc.MediaPlayer

internal suspend fun resumeAfterSurfaceUpdate(player: MediaPlayer, shouldResume: Boolean) {
    delay(220)
    player.updateVideoSurfaces()
    if (shouldResume) {
        player.play()
    }
}
