package com.dorrotra.streamplayer

internal object CategoryLandingNoOpSecondAction : () -> Unit {
    /**
     * Empty handler; invoking it does nothing.
     */
    override fun invoke() {
    }
}
