/*
 * Stores the entry in the pending-removal state rather than removing it, leaving whatever reads
 * that state to act on it.
 */
package com.dorrotra.streamplayer

import androidx.compose.runtime.MutableState

private class CatalogScreenRemoveContinueAction(private val item: MediaEntry, private val pendingContinueRemoval: MutableState<MediaEntry?>) : () -> Unit {
    override fun invoke() {
        pendingContinueRemoval.value = item
    }
}
