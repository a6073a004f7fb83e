/*
 * Renders one entry of the category side list as a full-width text button whose tap selects that
 * category through SelectCategoryAction. The entry matching the current category gets a
 * translucent gold rounded background, and the rest stay transparent.
 */
package com.dorrotra.streamplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class CategoryButton(
    private val items: List<String>,
    private val category: String,
    private val vm: FdsViewModel,
    private val kind: MediaKind,
) {
    @Composable
    fun invoke(scope: LazyItemScope, i: Int) {
        with(scope) {
            val labelText = items[i]
            // Plain string equality, so every label equal to category is highlighted and duplicate
            // labels would all light up.
            val selected = category == labelText
            // The action is remembered per view model, kind and label; category is not a key
            // because the action does not capture it.
            TextButton(onClick = remember(vm, kind, labelText) { SelectCategoryAction(vm = vm, kind = kind, category = labelText) }, modifier = Modifier
                .fillMaxWidth()
                .height(38.dp)
                .background(
                    color = if (selected) gold.copy(alpha = 0.16f) else Color.Transparent,
                    shape = RoundedCornerShape(10.dp),
                ), contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)) {
                CategoryLabel(
                    item = labelText,
                    selected = selected,
                )
            }
        }
    }
}
