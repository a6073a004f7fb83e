/*
 * Tears down playback when the Compose effect is disposed. It cancels any pending seek job, then
 * stops, detaches and releases the player, and finally releases LibVLC.
 */
package com.dorrotra.streamplayer

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer

internal class ReleasePlayerOnDispose(
    private val seekJob: MutableState<Job?>,
    private val player: MediaPlayer,
    private val libVlc: LibVLC,
) : DisposableEffectResult {

    override fun dispose() {
        seekJob.value?.cancel()
        player.stop()
        player.detachViews()
        player.release()
        libVlc.release()
    }
}
