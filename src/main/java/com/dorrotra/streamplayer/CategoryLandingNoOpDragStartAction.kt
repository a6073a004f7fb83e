/*
 * Drag-start callback with an empty body; invoking it changes nothing.
 */
package com.dorrotra.streamplayer

internal object CategoryLandingNoOpDragStartAction : () -> Unit {
    override fun invoke() {
    }
}
