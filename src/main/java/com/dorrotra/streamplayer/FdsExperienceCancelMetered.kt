/*
 * Exposes FdsViewModel.cancelMeteredDownload as a no-argument function value that forwards each
 * call.
 */
package com.dorrotra.streamplayer

internal class FdsExperienceCancelMetered(private val receiver: FdsViewModel) : () -> Unit {
    override fun invoke() = receiver.cancelMeteredDownload()
}
