/*
 * A no-argument callback that cancels the restore and adds a playlist instead.
 */
package com.dorrotra.streamplayer

internal class FdsExperienceCancelRestore(
    private val viewModel: FdsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.cancelRestoreAndAddPlaylist()
    }
}
