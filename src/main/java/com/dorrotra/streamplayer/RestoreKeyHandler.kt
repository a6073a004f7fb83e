/*
 * Key handler that moves focus in TV mode: a D-pad down key-down moves focus to the confirm
 * control when canConfirm is true, and to cancel otherwise.
 */
package com.dorrotra.streamplayer

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent

internal class RestoreKeyHandler(
    private val tvMode: Boolean,
    private val canConfirm: Boolean,
    private val confirmFocus: FocusRequester,
    private val cancelFocus: FocusRequester,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean =
        if (tvMode && event.nativeKeyEvent.action == android.view.KeyEvent.ACTION_DOWN && event.nativeKeyEvent.keyCode == android.view.KeyEvent.KEYCODE_DPAD_DOWN) {
            (if (canConfirm) confirmFocus else cancelFocus).requestFocus()
            // Returning true consumes the key-down; every other event returns false and is left to
            // other handlers.
            true
        } else {
            false
        }
}
