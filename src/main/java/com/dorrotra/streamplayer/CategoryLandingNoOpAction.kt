/*
 * Parameterless action with an empty body, for places that require a callback.
 */
package com.dorrotra.streamplayer

internal object CategoryLandingNoOpAction : () -> Unit {
    override fun invoke() {
    }
}
