package com.dorrotra.streamplayer

internal object CategoryLandingNoOpThirdAction : () -> Unit {
    /**
     * Empty handler; calling it has no effect.
     */
    override fun invoke() {
    }
}
