/*
 * Exposes FdsViewModel.confirmMeteredDownload as a no-argument function value that forwards each
 * call.
 */
package com.dorrotra.streamplayer

internal class FdsExperienceConfirmMetered(private val receiver: FdsViewModel) : () -> Unit {
    override fun invoke() = receiver.confirmMeteredDownload()
}
