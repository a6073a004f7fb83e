package com.dorrotra.streamplayer

internal object CategoryLandingNoOpSecondAction : Function0<Unit> {
    /**
     * Empty handler; invoking it does nothing.
     */
    override fun invoke() {
    }
}
