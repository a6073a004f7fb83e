/*
 * Exposes vm.closePlayer as a reusable () -> Unit callback object.
 */
package com.dorrotra.streamplayer

internal class ClosePlayerAction(private val vm: FdsViewModel) : () -> Unit {
    override fun invoke() = vm.closePlayer()
}
