/*
 * Handles keys for the restore dialog so that, on TV, D-pad down jumps to a usable button.
 */
package com.dorrotra.streamplayer

import androidx.compose.ui.focus.FocusRequester

internal class RestorePremiumDialogKeyHandler(
    private val tvMode: Boolean,
    private val canConfirm: Boolean,
    private val confirmFocus: FocusRequester,
    private val cancelFocus: FocusRequester
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {
    override fun invoke(event: androidx.compose.ui.input.key.KeyEvent): Boolean {
        // The native event is used so its action and key code can be compared with
        // android.view.KeyEvent constants.
        val native = event.nativeKeyEvent
        var consumed = false

        // On TV, D-pad down moves focus to the confirm button, or to cancel when confirming isn't possible
        if (tvMode && native.action == android.view.KeyEvent.ACTION_DOWN) {
            when (native.keyCode) {
                android.view.KeyEvent.KEYCODE_DPAD_DOWN -> {
                    (if (canConfirm) confirmFocus else cancelFocus).requestFocus()
                    consumed = true
                }
            }
        }

        // The result is true only for a TV D-pad down press; key-ups, other keys and non-TV input
        // return false and pass on.
        return consumed
    }
}
