package com.dorrotra.streamplayer

/**
 * Captures one preset, so each row needs its own instance writing that preset.
 */
internal class UpdateThemeAction(
    private val preset: ThemePreset
) : () -> Unit {
    override fun invoke() {
        AppSettingsStore.updateTheme(preset)
    }
}
