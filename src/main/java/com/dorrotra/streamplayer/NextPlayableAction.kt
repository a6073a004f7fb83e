/*
 * Exposes vm.nextPlayable as a reusable () -> Unit callback object.
 */
package com.dorrotra.streamplayer

internal class NextPlayableAction(private val vm: FdsViewModel) : () -> Unit {
    override fun invoke() = vm.nextPlayable()
}
