/*
 * Category label that fills the row width and wraps to at most two lines before an ellipsis. It is
 * shown in gold when selected and in 72% opaque white otherwise.
 */
package com.dorrotra.streamplayer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.CategoryLabel(item: String, selected: Boolean) {
    // Only the exact name "All" is shown as "All Categories", and every other name is shown
    // unchanged.
    Text(
        text = if (item == "All") "All Categories" else item,
        modifier = Modifier.fillMaxWidth(),
        color = if (selected) gold else Color.White.copy(alpha = .72f),
        fontSize = 12.sp,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2
    )
}
