/*
 * Callback that forwards each invocation to the view model's openAccount.
 */
package com.dorrotra.streamplayer

internal class CategoryLandingOpenAccount(
    private val receiver: FdsViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.openAccount()
    }
}
