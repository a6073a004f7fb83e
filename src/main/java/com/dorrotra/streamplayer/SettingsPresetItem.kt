/*
 * Shows the theme preset at the given index as a selectable settings row. The row is selected when
 * the preset equals the stored theme, and clicking it stores that preset.
 */
package com.dorrotra.streamplayer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun LazyItemScope.SettingsPresetItem(
    items: List<ThemePreset>,
    index: Int
) {
    val preset = items[index]
    val selected = AppSettingsStore.theme == preset
    val title = preset.title
    val description = themeDescription(preset)
    // Keyed on the preset, so recompositions reuse one handler per preset.
    val action = remember(preset) { UpdateThemeAction(preset) }
    SettingsChoice(
        title = title,
        subtitle = description,
        selected = selected,
        onClick = action
    )
}
