package com.dorrotra.streamplayer

internal object CategoryLandingNoOpDragAction : Function1<Float, Unit> {
    /**
     * Ignores the float argument and does nothing.
     */
    override fun invoke(p1: Float) {
    }
}
