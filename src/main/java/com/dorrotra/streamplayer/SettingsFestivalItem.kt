/*
 * Shows the festival theme at the given index as a selectable settings row. The row is marked
 * selected when that theme equals the stored festival theme, and clicking it stores that theme.
 */
package com.dorrotra.streamplayer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun LazyItemScope.SettingsFestivalItem(
    items: List<FestivalTheme>,
    index: Int
) {
    val theme = items[index]
    val title = theme.title
    val description = festivalDescription(theme)
    val selected = AppSettingsStore.festivalTheme == theme
    // Keyed on the theme, so recompositions reuse one handler per theme.
    val action = remember(theme) { UpdateFestivalThemeAction(theme) }
    SettingsChoice(
        title = title,
        subtitle = description,
        selected = selected,
        onClick = action
    )
}
