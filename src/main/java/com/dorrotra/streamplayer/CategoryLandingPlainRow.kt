package com.dorrotra.streamplayer

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Item content for a hidden category: no selection or dragging, only the lock toggle. */
internal class CategoryLandingPlainRow(
    private val items: List<String>,
    private val kind: MediaKind,
    private val countFor: (String) -> Int,
    private val hidden: MutableState<Set<String>>,
    private val context: Context,
    private val preferenceKey: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Same index rule as the visible row: i must be within items.
        val name = items[i]
        // Fixed dragging false and zero offset keep a hidden row still. The selection and drag
        // slots get the no-op handlers, and the lock toggle goes through
        // CategoryLandingToggleHiddenMenu.
        CategoryRow(
            name = name,
            kind = kind,
            count = countFor(name),
            locked = true,
            dragging = false,
            dragOffset = 0f,
            onSelect = CategoryLandingNoOpAction,
            onLockToggle = CategoryLandingToggleHiddenMenu(name, context, preferenceKey, hidden),
            onDragStart = CategoryLandingNoOpDragStartAction,
            onDrag = CategoryLandingNoOpDragAction,
            onDrop = CategoryLandingNoOpDropAction,
        )
    }
}
