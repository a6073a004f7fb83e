/*
 * Drag-delta callback that ignores every delta it receives and does nothing.
 */
package com.dorrotra.streamplayer

internal object CategoryLandingNoOpDragAction : (Float) -> Unit {
    override fun invoke(delta: Float) {
    }
}
