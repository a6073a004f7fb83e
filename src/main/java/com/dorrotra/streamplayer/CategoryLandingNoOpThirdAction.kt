package com.dorrotra.streamplayer

internal object CategoryLandingNoOpThirdAction : Function0<Unit> {
    /**
     * Empty handler; calling it has no effect.
     */
    override fun invoke() {
    }
}
