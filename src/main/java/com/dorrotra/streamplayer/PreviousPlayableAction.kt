/*
 * Exposes vm.previousPlayable as a reusable () -> Unit callback object.
 */
package com.dorrotra.streamplayer

internal class PreviousPlayableAction(private val vm: FdsViewModel) : () -> Unit {
    override fun invoke() = vm.previousPlayable()
}
