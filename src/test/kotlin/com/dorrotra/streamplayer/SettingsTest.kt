/*
 * Drives the settings screen through Compose and checks both what it shows and what it writes to
 * "fds_app_settings". Before each test, openSettings reloads AppSettingsStore and shows
 * FdsExperience in mobile mode, with a callback that records every mode change. It then takes the
 * activity's FdsViewModel and opens settings on the UI thread. Tests click labelled rows, then
 * compare the shared gold colour, the stored strings and vm.screen. restartSettings lets a test
 * check that a choice survives a reload.
 */
package com.dorrotra.streamplayer

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import androidx.test.espresso.Espresso.pressBack
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import keystore.AndroidKeyStoreStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SettingsTest {
    init {
        // The keystore is installed in the constructor, before the compose rule starts the
        // activity.
        AndroidKeyStoreStandIn.install()
    }

    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()
    /**
     * Filled by the onModeChange callback, in the order the mode buttons are pressed.
     */
    private val modes = mutableListOf<DeviceMode>()
    private lateinit var vm: FdsViewModel

    @Before
    fun openSettings() {
        restartSettings()
        compose.setContent { FdsTheme { FdsExperience(DeviceMode.MOBILE, { modes += it }, startOffline = false) {} } }
        compose.waitForIdle()
        // Taken from the activity after setContent, so the tests can drive and inspect the screen
        // through it.
        vm = ViewModelProvider(compose.activity)[FdsViewModel::class.java]
        // openSettings changes view model state, so it runs on the UI thread. waitForIdle then
        // lets the screen recompose before any click.
        compose.runOnUiThread { vm.openSettings() }
        compose.waitForIdle()
    }

    /** What a new process does: the store is loaded again from its preferences. */
    private fun restartSettings() {
        AppSettingsStore::class.java.getDeclaredField("context").apply { isAccessible = true }.set(AppSettingsStore, null)
        AppSettingsStore.initialize(compose.activity.application)
    }

    private fun click(text: String) {
        // Settings is a scrolling list, so the row is scrolled into view first. Rows below the
        // fold are otherwise not clickable.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(text))
        compose.onNodeWithText(text).performClick()
        compose.waitForIdle()
    }

    private fun stored(key: String) =
        compose.activity.getSharedPreferences("fds_app_settings", Context.MODE_PRIVATE).getString(key, null)

    @Test
    fun themePresetRecoloursTheAppAndSurvivesARestart() {
        click("Dark Blue")
        // gold is read right after the click, so the preset recolours the shared colour at once.
        // The stored name is the enum constant's name.
        assertEquals(Color(0xFF40A9FF), gold)
        assertEquals("DARK_BLUE", stored("theme"))
        // Reloading from preferences still gives DARK_BLUE, so the choice is not held only in
        // memory.
        restartSettings()
        assertEquals(ThemePreset.DARK_BLUE, AppSettingsStore.theme)
    }

    @Test
    fun festivalThemeOverridesThePresetUntilNone() {
        click("Halloween")
        assertEquals(Color(0xFFFF9D45), gold)
        // Choosing "No festival preview" stores NONE and hands the accent back to the preset in
        // force.
        click("No festival preview")
        assertEquals(Color(0xFFFFC400), gold)
        assertEquals("NONE", stored("festival_theme"))
    }

    @Test
    fun downloadNetworkPolicyIsKept() {
        click("Wi-Fi only")
        assertEquals(DownloadNetworkPolicy.WIFI_ONLY, AppSettingsStore.downloadNetworkPolicy)
        assertEquals("WIFI_ONLY", stored("download_network"))
    }

    @Test
    fun modeButtonsSwitchTheLayout() {
        click("TV")
        // The selected mode's label is drawn in white, read from its text layout.
        assertEquals(Color.White, compose.textLayout("TV").layoutInput.style.color)
        click("MOBILE")
        // modes holds only the two presses, so showing settings in MOBILE never called
        // onModeChange itself.
        assertEquals(listOf(DeviceMode.TV, DeviceMode.MOBILE), modes)
    }

    @Test
    fun adultContentPinOpensTheParentalDialog() {
        click("ADULT CONTENT PIN")
        compose.onNodeWithText("Parental Control").assertExists()
    }

    @Test
    fun clearCacheKeepsOfflineDownloads() {
        // One file goes in cacheDir and one in the offline download directory, both written before
        // the click. Only the first is gone afterwards.
        val temporary = File(compose.activity.cacheDir, "artwork.tmp").apply { writeText("x") }
        val download = File(OfflineDownloadStore.directory(compose.activity), "1.fds").apply { writeText("x") }
        click("CLEAR TEMP CACHE")
        // Scrolling to the confirmation text fails if it is not shown, so this line doubles as its
        // assertion.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Cache cleared. Your offline downloads were kept."))
        assertFalse(temporary.exists())
        assertTrue(download.exists())
    }

    @Test
    fun arrowDoneAndSystemBackCloseSettings() {
        // The arrow, Done and system back each return to MAIN. Settings is reopened on the UI
        // thread before each of the later two.
        click("←")
        assertEquals(AppScreen.MAIN, vm.screen)
        compose.runOnUiThread { vm.openSettings() }
        click("Done")
        assertEquals(AppScreen.MAIN, vm.screen)
        compose.runOnUiThread { vm.openSettings() }
        compose.waitForIdle()
        pressBack()
        compose.waitForIdle()
        assertEquals(AppScreen.MAIN, vm.screen)
    }
}
