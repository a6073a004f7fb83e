/*
 * Draws one visible, reorderable category row and connects its select, lock and drag gestures to
 * shared state. Drag start, drag delta and drop share draggingItem and dragOffset, so exactly one
 * row, the one whose name matches draggingItem, shows as dragging at the live offset. Every other
 * row gets zero. The drop handler also receives rowStridePx, ordered, hidden and the preference
 * key, so it can reorder the list and store the result.
 */
package com.dorrotra.streamplayer

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Item content for a visible, reorderable category in the landing list. */
internal class CategoryLandingRow(
    private val items: List<String>,
    private val kind: MediaKind,
    private val countFor: (String) -> Int,
    private val vm: FdsViewModel,
    private val landingState: LazyListState,
    private val onSelect: (String) -> Unit,
    private val hidden: MutableState<Set<String>>,
    private val context: Context,
    private val preferenceKey: String,
    private val draggingItem: MutableState<String?>,
    private val dragOffset: MutableState<Float>,
    private val rowStridePx: Float,
    private val ordered: MutableState<List<String>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val name = items[i]
        // Reading draggingItem and dragOffset here makes Compose redraw this row as the drag
        // moves, so the offset follows the finger.
        CategoryRow(
            name = name,
            kind = kind,
            count = countFor(name),
            locked = false,
            dragging = draggingItem.value == name,
            dragOffset = if (draggingItem.value == name) dragOffset.value else 0f,
            onSelect = CategoryLandingSelectAction(vm, kind, landingState, onSelect, name),
            onLockToggle = CategoryLandingToggleHidden(name, context, preferenceKey, hidden),
            onDragStart = CategoryLandingDragStart(name, draggingItem, dragOffset),
            onDrag = CategoryLandingDragDelta(dragOffset),
            onDrop = CategoryLandingDragEnd(rowStridePx, name, dragOffset, hidden, ordered, context, preferenceKey, draggingItem),
        )
    }
}
