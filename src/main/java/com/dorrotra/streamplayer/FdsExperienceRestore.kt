/*
 * A no-argument callback that asks the view model to start a restore.
 */
package com.dorrotra.streamplayer

internal class FdsExperienceRestore(
    private val viewModel: FdsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.restore()
    }
}
