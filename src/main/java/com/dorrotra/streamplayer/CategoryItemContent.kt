/*
 * Renders one category row: the item at index, cast to String, counts as selected when it equals
 * selected, and gets a remembered SelectCategoryAction.
 */
package com.dorrotra.streamplayer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class CategoryItemContent(
    private val items: List<Any?>,
    private val selected: String,
    private val vm: FdsViewModel,
    private val kind: MediaKind,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val category = items[index] as String
        val isSelected = selected == category
        // Keyed remember keeps one action instance per vm, kind and category across
        // recompositions.
        val onClick = remember(vm, kind, category) { SelectCategoryAction(vm, kind, category) }
        TvCategory(category, isSelected, onClick)
    }
}
