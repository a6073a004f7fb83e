/*
 * Checks how AppSettingsStore turns stored preference strings into settings, and how
 * getActivePalette picks colours from them. Each case writes raw strings into "fds_app_settings".
 * It then clears the store's private context field by reflection and calls initialize again, so
 * the store reads the written values as it would on a fresh start. loadFrom must therefore run
 * before any assertion reads the store.
 */
package com.dorrotra.streamplayer

import android.content.Context
import androidx.compose.ui.graphics.Color
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SettingsRulesTest {
    private val app = ApplicationProvider.getApplicationContext<Context>()

    private fun loadFrom(vararg stored: Pair<String, String>) {
        // commit writes synchronously, so the values are stored before initialize reads them. Keys
        // not passed keep whatever an earlier call in the same process wrote.
        app.getSharedPreferences("fds_app_settings", Context.MODE_PRIVATE).edit().apply { stored.forEach { putString(it.first, it.second) } }.commit()
        AppSettingsStore::class.java.getDeclaredField("context").apply { isAccessible = true }.set(AppSettingsStore, null)
        AppSettingsStore.initialize(app)
    }

    @Test
    fun festivalPaletteWinsOverThePreset() {
        // A festival theme other than NONE replaces the whole palette of the chosen preset. With
        // NONE, the preset's own accent shows again.
        loadFrom("theme" to "GOLD", "festival_theme" to "RAMADAN")
        assertEquals(FdsPalette(Color(0xFFE8C879), Color(0xFF07161B), Color(0xFF102A2B)), getActivePalette())
        loadFrom("theme" to "GOLD", "festival_theme" to "NONE")
        assertEquals(Color(0xFFFFD54F), getActivePalette().accent)
    }

    @Test
    fun unknownStoredNamesFallBackToDefaults() {
        // None of these stored names matches an enum constant, and the festival name is empty.
        // Each setting falls back to its default instead of failing.
        loadFrom("theme" to "NEON", "festival_theme" to "", "download_network" to "SATELLITE", "seasonal_mode" to "SOMETIMES")
        assertEquals(ThemePreset.CLASSIC, AppSettingsStore.theme)
        assertEquals(FestivalTheme.NONE, AppSettingsStore.festivalTheme)
        assertEquals(DownloadNetworkPolicy.ASK_ON_METERED, AppSettingsStore.downloadNetworkPolicy)
        assertEquals(SeasonalThemeMode.ASK, AppSettingsStore.seasonalMode)
    }
}
