/*
 * Wraps the view model's cache clearing as a no-argument click handler.
 */
package com.dorrotra.streamplayer

internal class ClearCacheAction(
    private val viewModel: FdsViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.clearCache()
    }
}
