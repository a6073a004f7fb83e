package com.dorrotra.streamplayer

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import org.videolan.libvlc.MediaPlayer

/**
 * Only the latest target set within the 140 ms window is sought to.
 */
internal suspend fun seekByPendingTarget(
    pendingSeekTarget: MutableState<Long?>,
    player: MediaPlayer
) {
    // Wait briefly so repeated seek requests collapse into one native seek.
    delay(140)
    val target = pendingSeekTarget.value ?: return
    player.setTime(target, true)
    // The target stays set for 600 ms after seeking.
    delay(600)
    // Clear the target only if no newer seek replaced it meanwhile.
    if (pendingSeekTarget.value == target) {
        pendingSeekTarget.value = null
    }
}
