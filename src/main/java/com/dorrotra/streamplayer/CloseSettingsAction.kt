/*
 * Wraps closing the settings in the view model as a no-argument click handler.
 */
package com.dorrotra.streamplayer

internal class CloseSettingsAction(
    private val viewModel: FdsViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.closeSettings()
    }
}
