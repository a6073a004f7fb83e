package com.dorrotra.streamplayer

/**
 * Captures one festival theme; invoking writes exactly that theme to AppSettingsStore.
 */
internal class UpdateFestivalThemeAction(
    private val theme: FestivalTheme
) : () -> Unit {
    override fun invoke() {
        AppSettingsStore.updateFestivalTheme(theme)
    }
}
