/*
 * Consumes D-pad down key-downs by showing the controls and then, after 40 ms, moving focus to the
 * root requester. Every other key is returned unhandled. Unlike the down branch of the player key
 * handler, it refocuses without checking whether the root already has focus.
 */
package com.dorrotra.streamplayer

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class RootDownKeyHandler(
    private val scope: CoroutineScope,
    private val controlsVisible: MutableState<Boolean>,
    private val rootFocusRequester: FocusRequester,
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        val nativeEvent = event.nativeKeyEvent
        return if (
            nativeEvent.action == AndroidKeyEvent.ACTION_DOWN &&
            nativeEvent.keyCode == AndroidKeyEvent.KEYCODE_DPAD_DOWN
        ) {
            controlsVisible.value = true
            // The request is launched rather than made at once, so the 40 ms delay lets the
            // controlsVisible change recompose before focus moves.
            scope.launch {
                delay(40)
                rootFocusRequester.requestFocus()
            }
            true
        } else {
            false
        }
    }
}
