/*
 * A no-argument callback that moves the view model to the next playable.
 */
package com.dorrotra.streamplayer

internal class FdsExperienceNext(
    private val viewModel: FdsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.nextPlayable()
    }
}
