/*
 * A no-argument callback that asks the view model to close the player.
 */
package com.dorrotra.streamplayer

internal class FdsExperienceClosePlayer(
    private val viewModel: FdsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.closePlayer()
    }
}
