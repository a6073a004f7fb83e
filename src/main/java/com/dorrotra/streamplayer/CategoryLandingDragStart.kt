/*
 * Begins a drag by marking this item as the one being dragged and zeroing the offset, so later
 * deltas accumulate from zero.
 */
package com.dorrotra.streamplayer

import androidx.compose.runtime.MutableState

internal class CategoryLandingDragStart(
    private val item: String,
    private val draggingItem: MutableState<String?>,
    private val dragOffset: MutableState<Float>,
) : () -> Unit {
    override fun invoke() {
        categoryLandingSetDraggingItem(draggingItem, item)
        categoryLandingSetDragOffset(dragOffset, 0f)
    }
}
