/*
 * Picks a colour palette from the settings store and exposes its accent, ink and panel colours
 * through properties and getter functions. A festival theme other than NONE takes priority over
 * the chosen preset, and the preset decides only when the festival theme is NONE. Each accessor
 * calls getActivePalette again, so every read reflects the store's current values. Because those
 * values are Compose state, reads made during composition recompose when the settings change.
 */
package com.dorrotra.streamplayer

import androidx.compose.ui.graphics.Color

fun getActivePalette(): FdsPalette {
    return when (AppSettingsStore.festivalTheme) {
        FestivalTheme.RAMADAN -> FdsPalette(Color(0xFFE8C879), Color(0xFF07161B), Color(0xFF102A2B))
        FestivalTheme.EID_FITR -> FdsPalette(Color(0xFF6EE6A5), Color(0xFF071B19), Color(0xFF12342A))
        FestivalTheme.EID_ADHA -> FdsPalette(Color(0xFFD6BE82), Color(0xFF0B1714), Color(0xFF19332A))
        FestivalTheme.CHRISTMAS -> FdsPalette(Color(0xFFFFD783), Color(0xFF111B19), Color(0xFF18352D))
        FestivalTheme.HALLOWEEN -> FdsPalette(Color(0xFFFF9D45), Color(0xFF140D20), Color(0xFF291A38))
        FestivalTheme.NEW_YEAR -> FdsPalette(Color(0xFFBEDBFF), Color(0xFF091222), Color(0xFF172C47))
        // With no festival active the preset decides, so NONE plus GOLD yields the GOLD palette.
        FestivalTheme.NONE -> when (AppSettingsStore.theme) {
            ThemePreset.CLASSIC -> FdsPalette(Color(0xFFFFC400), Color(0xFF070707), Color(0xFF141414))
            ThemePreset.BLACK -> FdsPalette(Color(0xFFF2F2F2), Color.Black, Color(0xFF111111))
            ThemePreset.GOLD -> FdsPalette(Color(0xFFFFD54F), Color(0xFF120E02), Color(0xFF2A2106))
            ThemePreset.DARK_GREY -> FdsPalette(Color(0xFFE0E0E0), Color(0xFF111214), Color(0xFF24262A))
            ThemePreset.DARK_BLUE -> FdsPalette(Color(0xFF40A9FF), Color(0xFF020A14), Color(0xFF0D1B2A))
            ThemePreset.DEEP_BLACK -> FdsPalette(Color(0xFFF4F4F4), Color.Black, Color(0xFF030303))
            ThemePreset.PANTHER_BLACK -> FdsPalette(Color(0xFF9A7CFF), Color.Black, Color(0xFF0B0712))
        }
    }
}

/**
 * This is a getter rather than a stored value, so a theme change shows on the next read.
 */
val gold: Color get() = getActivePalette().accent

val ink: Color get() = getActivePalette().ink

val panel: Color get() = getActivePalette().panel

/**
 * These functions return the same three colours as the properties above.
 */
fun getTvGold(): Color = getActivePalette().accent

fun getTvInk(): Color = getActivePalette().ink

fun getTvPanel(): Color = getActivePalette().panel
