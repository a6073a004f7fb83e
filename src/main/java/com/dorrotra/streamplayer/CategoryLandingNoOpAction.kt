package com.dorrotra.streamplayer

internal object CategoryLandingNoOpAction : Function0<Unit> {
    /**
     * Empty handler; invoking it has no effect.
     */
    override fun invoke() {
    }
}
