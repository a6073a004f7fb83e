/*
 * Stores the entry in pendingContinueRemoval as a pending removal; it removes nothing itself.
 */
package com.dorrotra.streamplayer

import androidx.compose.runtime.MutableState

internal class ContinueRemovalAction(
    private val item: MediaEntry,
    private val pendingContinueRemoval: MutableState<MediaEntry?>,
) : () -> Unit {
    override fun invoke() {
        pendingContinueRemoval.value = item
    }
}
