/*
 * Finishes a drag-to-reorder gesture. It turns the accumulated pixel offset into whole rows and
 * moves the item when that count is nonzero.
 */
package com.dorrotra.streamplayer

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlin.math.roundToInt

internal class CategoryLandingDragEnd(
    private val rowStridePx: Float,
    private val item: String,
    private val dragOffset: MutableState<Float>,
    private val hidden: MutableState<Set<String>>,
    private val ordered: MutableState<List<String>>,
    private val context: Context,
    private val preferenceKey: String,
    private val draggingItem: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Number of whole rows the item was dragged over.
        val steps = (categoryLandingDragOffset(dragOffset) / rowStridePx).roundToInt()

        if (steps != 0) categoryLandingMove(hidden, ordered, context, preferenceKey, item, steps)

        // The dragged item and the offset are reset whether or not a move happened.
        categoryLandingSetDraggingItem(draggingItem, null)
        categoryLandingSetDragOffset(dragOffset, 0f)
    }
}
