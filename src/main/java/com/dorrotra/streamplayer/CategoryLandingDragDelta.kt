/*
 * Accumulates drag movement by adding each delta to the current drag offset and writing it back.
 */
package com.dorrotra.streamplayer

import androidx.compose.runtime.MutableState

internal class CategoryLandingDragDelta(private val dragOffset: MutableState<Float>) :
    (Float) -> Unit {
    override fun invoke(delta: Float) {
        categoryLandingSetDragOffset(dragOffset, categoryLandingDragOffset(dragOffset) + delta)
    }
}
