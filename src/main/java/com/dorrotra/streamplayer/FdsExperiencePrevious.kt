/*
 * A no-argument callback that moves the view model to the previous playable.
 */
package com.dorrotra.streamplayer

internal class FdsExperiencePrevious(
    private val viewModel: FdsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.previousPlayable()
    }
}
