/*
 * Maps vertical drags to media volume, a VLC volume boost and window brightness. Drag start
 * records which half was touched and snapshots the starting volume, boost and brightness into
 * shared state. Each move turns the accumulated drag distance into steps applied to those
 * snapshots and writes a label to gestureOverlay. That label is cleared on cancel, or 700 ms after
 * release.
 */
package com.dorrotra.streamplayer

import android.app.Activity
import android.media.AudioManager
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.videolan.libvlc.MediaPlayer

class MobileGestureHandler(
    private val audioManager: AudioManager,
    private val player: MediaPlayer,
    private val activity: Activity?,
    private val gestureRightSide: MutableState<Boolean>,
    private val gestureDistance: MutableState<Float>,
    private val gestureStartSystemVolume: MutableIntState,
    private val gestureStartBoost: MutableIntState,
    private val gestureStartBrightness: MutableState<Float>,
    private val coroutineScope: CoroutineScope,
    private val gestureOverlay: MutableState<String?>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Dragging up gives a negative dragAmount, so the distance grows upward. One step is a
        // twentieth of the surface height and truncates toward zero: 250 px up on a 2000 px
        // surface gives step 2.
        detectVerticalDragGestures(
            onDragStart = { offset ->
                gestureRightSide.value = offset.x >= size.width / 2f
                gestureDistance.value = 0f
                gestureStartSystemVolume.intValue = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                gestureStartBoost.intValue = player.volume.coerceIn(100, 200)
                gestureStartBrightness.value = activity?.window?.attributes?.screenBrightness?.takeIf { it >= 0f } ?: 0.5f
            },
            onDragEnd = {
                coroutineScope.launch {
                    // Launched in coroutineScope so the label stays visible briefly after release
                    // without blocking gesture handling.
                    delay(700)
                    gestureOverlay.value = null
                }
            },
            onDragCancel = { gestureOverlay.value = null },
            onVerticalDrag = { change, dragAmount ->
                change.consume()
                gestureDistance.value -= dragAmount
                val step = (gestureDistance.value / (size.height.coerceAtLeast(1) / 20f)).toInt()
                if (gestureRightSide.value) {
                    // At least 1, so the percentage division below never divides by zero.
                    val maxSystem = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).coerceAtLeast(1)
                    val desired = gestureStartSystemVolume.intValue + step
                    val next = desired.coerceIn(0, maxSystem)
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, next, 0)

                    // Steps past the top of the media volume become boost, at 10 points each,
                    // capped at 200. With max 15, start 14, start boost 100 and step 4, desired is
                    // 18, so boost is 130.
                    val boost = if (desired > maxSystem) {
                        (gestureStartBoost.intValue + ((desired - maxSystem) * 10)).coerceIn(100, 200)
                    } else {
                        // Dragging back to or below the maximum resets the player to plain 100
                        // volume.
                        100
                    }

                    player.volume = boost
                    // Integer division: 7 of 15 shows 46%.
                    val systemPercent = (next * 100) / maxSystem
                    gestureOverlay.value = if (boost > 100) "Volume 100%  •  Boost $boost%" else "Volume $systemPercent%"
                } else {
                    // Each step is 5%: 0.5 plus 3 steps gives 0.65, shown as "Brightness 65%".
                    val next = (gestureStartBrightness.value + (step * 0.05f)).coerceIn(0.02f, 1f)
                    activity?.window?.let { window ->
                        val attrs = window.attributes
                        attrs.screenBrightness = next
                        // Writing the attributes back is what makes the window apply the new
                        // brightness.
                        window.attributes = attrs
                    }
                    gestureOverlay.value = "Brightness ${(next * 100).toInt()}%"
                }
            }
        )
    }

}
