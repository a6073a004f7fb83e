/*
 * Holds the theme, seasonal mode, festival theme and download network policy as Compose state,
 * loaded from and saved to one SharedPreferences file. initialize must run before changes are
 * persisted. Until it stores a context, the update methods still change in-memory state, but save
 * writes nothing. Values are stored by enum name and read back with a default used on failure.
 */
package com.dorrotra.streamplayer

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object AppSettingsStore {
    private const val PREFS = "fds_app_settings"
    /**
     * This holds the application context, taken in initialize, and null means not yet initialized.
     */
    private var context: Context? = null

    /**
     * The setters are private so that changes go through the update methods, which also save.
     */
    var theme by mutableStateOf(ThemePreset.CLASSIC)
        private set
    var seasonalMode by mutableStateOf(SeasonalThemeMode.ASK)
        private set
    var festivalTheme by mutableStateOf(FestivalTheme.NONE)
        private set
    var downloadNetworkPolicy by mutableStateOf(DownloadNetworkPolicy.ASK_ON_METERED)
        private set

    fun initialize(appContext: Context) {
        // Only the first call loads from disk, and later calls leave the in-memory values
        // unchanged.
        if (context != null) return
        val live = appContext.applicationContext
        context = live
        val prefs = live.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // A missing or unrecognised stored name falls back to the default, so an unknown theme
        // string gives CLASSIC.
        theme = enumValueOrDefault(prefs.getString("theme", null), ThemePreset.CLASSIC)
        seasonalMode = enumValueOrDefault(prefs.getString("seasonal_mode", null), SeasonalThemeMode.ASK)
        festivalTheme = enumValueOrDefault(prefs.getString("festival_theme", null), FestivalTheme.NONE)
        downloadNetworkPolicy = enumValueOrDefault(prefs.getString("download_network", null), DownloadNetworkPolicy.ASK_ON_METERED)
    }

    fun updateTheme(value: ThemePreset) {
        theme = value
        save("theme", value.name)
    }

    fun updateSeasonalMode(value: SeasonalThemeMode) {
        seasonalMode = value
        save("seasonal_mode", value.name)
    }

    fun updateFestivalTheme(value: FestivalTheme) {
        festivalTheme = value
        save("festival_theme", value.name)
    }

    fun updateDownloadNetworkPolicy(value: DownloadNetworkPolicy) {
        downloadNetworkPolicy = value
        save("download_network", value.name)
    }

    private fun save(key: String, value: String) {
        // apply commits asynchronously, and a null context skips the write entirely.
        context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.edit()?.putString(key, value)?.apply()
    }

    private inline fun <reified T : Enum<T>> enumValueOrDefault(raw: String?, fallback: T): T {
        // Any name enumValueOf rejects, including an absent value, returns the fallback instead of
        // throwing.
        return runCatching<T> { enumValueOf<T>(raw.orEmpty()) }.getOrDefault(fallback)
    }
}
