/*
 * Drop callback whose invocation has no effect on any state.
 */
package com.dorrotra.streamplayer

internal object CategoryLandingNoOpDropAction : () -> Unit {
    override fun invoke() {
    }
}
