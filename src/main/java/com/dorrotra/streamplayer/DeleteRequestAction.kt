/*
 * Marks a download as awaiting deletion by putting it into shared mutable state.
 */
package com.dorrotra.streamplayer

import androidx.compose.runtime.MutableState

class DeleteRequestAction(
    private val download: OfflineDownload,
    private val pendingDelete: MutableState<OfflineDownload?>
) : () -> Unit {

    override fun invoke() {
        // Overwrites any earlier pending download.
        pendingDelete.value = download
    }
}
