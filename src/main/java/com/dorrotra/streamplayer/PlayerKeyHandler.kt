/*
 * Turns key-down events on the player screen into playback actions: play/pause, ten-second seeks,
 * skipping to the next or previous item, and moving focus. It reads the menu and root-focus flags
 * as Compose state shared with the screen. It writes its results back into isPlaying and
 * controlsVisible, so the screen redraws from that state. Returning false leaves the event to
 * other handlers. Center, Enter, left and right act only while the root has focus, so a focused
 * button keeps them. Focus moves are deferred through the coroutine scope.
 */
package com.dorrotra.streamplayer

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.videolan.libvlc.MediaPlayer

// Handles remote-control keys on the player screen while no track menu is open.
internal class PlayerKeyHandler(
    private val player: MediaPlayer,
    private val hasNext: Boolean,
    private val onNext: () -> Unit,
    private val hasPrevious: Boolean,
    private val onPrevious: () -> Unit,
    private val seekBy: (Long) -> Unit,
    private val scope: CoroutineScope,
    private val audioMenuOpen: MutableState<Boolean>,
    private val subtitleMenuOpen: MutableState<Boolean>,
    private val rootFocused: MutableState<Boolean>,
    private val isPlaying: MutableState<Boolean>,
    private val controlsVisible: MutableState<Boolean>,
    private val topControlsFocusRequester: FocusRequester,
    private val rootFocusRequester: FocusRequester,
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        val nativeEvent = event.nativeKeyEvent
        // Only key-down is handled, so one press acts once rather than again on key-up, though a
        // held key's repeated key-downs repeat the action. While either track menu is open, every
        // key is passed on.
        if (nativeEvent.action != AndroidKeyEvent.ACTION_DOWN || audioMenuOpen.value || subtitleMenuOpen.value) {
            return false
        }

        return when (nativeEvent.keyCode) {
            AndroidKeyEvent.KEYCODE_DPAD_CENTER,
            AndroidKeyEvent.KEYCODE_ENTER,
            AndroidKeyEvent.KEYCODE_NUMPAD_ENTER,
            -> {
                // Without root focus, the focused control owns Enter, so the key is returned
                // unhandled.
                if (!rootFocused.value) {
                    return false
                }
                if (player.isPlaying) player.pause() else player.play()
                // The flag is read back from the player after the call rather than by inverting
                // the old value, so the state follows what the player reports.
                isPlaying.value = player.isPlaying
                controlsVisible.value = true
                true
            }

            // Unlike center and Enter, the dedicated play/pause key works whatever holds focus.
            AndroidKeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                if (player.isPlaying) player.pause() else player.play()
                isPlaying.value = player.isPlaying
                controlsVisible.value = true
                true
            }

            AndroidKeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                // The offset is signed: forward keys pass +10_000 and rewind keys pass -10_000.
                seekBy(10_000)
                controlsVisible.value = true
                true
            }

            AndroidKeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (!rootFocused.value) {
                    return false
                }
                seekBy(10_000)
                controlsVisible.value = true
                true
            }

            AndroidKeyEvent.KEYCODE_MEDIA_REWIND -> {
                seekBy(-10_000)
                controlsVisible.value = true
                true
            }

            AndroidKeyEvent.KEYCODE_DPAD_LEFT -> {
                if (!rootFocused.value) {
                    return false
                }
                seekBy(-10_000)
                controlsVisible.value = true
                true
            }

            AndroidKeyEvent.KEYCODE_MEDIA_NEXT,
            AndroidKeyEvent.KEYCODE_CHANNEL_UP,
            AndroidKeyEvent.KEYCODE_PAGE_UP,
            -> {
                // With no next item the key stays unhandled, so other handlers can still see it.
                if (!hasNext) return false
                onNext()
                true
            }

            AndroidKeyEvent.KEYCODE_MEDIA_PREVIOUS,
            AndroidKeyEvent.KEYCODE_CHANNEL_DOWN,
            AndroidKeyEvent.KEYCODE_PAGE_DOWN,
            -> {
                if (!hasPrevious) return false
                onPrevious()
                true
            }

            AndroidKeyEvent.KEYCODE_DPAD_UP -> {
                controlsVisible.value = true
                // The focus request waits 60 ms after controlsVisible is set, so the recomposition
                // that state change triggers can run before the requester is used.
                scope.launch {
                    delay(60)
                    topControlsFocusRequester.requestFocus()
                }
                true
            }

            AndroidKeyEvent.KEYCODE_DPAD_DOWN -> {
                controlsVisible.value = true
                // Down is always consumed and always shows the controls, but it refocuses the root
                // after 40 ms only when focus is elsewhere.
                if (!rootFocused.value) {
                    scope.launch {
                        delay(40)
                        rootFocusRequester.requestFocus()
                    }
                }
                true
            }

            else -> false
        }
    }
}
