package com.dorrotra.streamplayer

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import keystore.AndroidKeyStoreStandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import provider.ProviderStandIn

@RunWith(AndroidJUnit4::class)
class PlaylistsTest {
    init {
        AndroidKeyStoreStandIn.install()
    }

    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()
    private val provider = ProviderStandIn(JSONObject(File("stubs/provider/sample-catalogue.json").readText()))
    private lateinit var vm: FdsViewModel

    @After
    fun stopProvider() = provider.close()

    private fun start() {
        compose.setContent { FdsTheme { FdsExperience(DeviceMode.MOBILE, {}, startOffline = false) {} } }
        compose.waitForIdle()
        vm = ViewModelProvider(compose.activity)[FdsViewModel::class.java]
    }

    /** Waits in real time, since the provider answers on its own threads. */
    private fun eventually(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            compose.waitForIdle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "Condition not met in 15 s" }
            Thread.sleep(40)
        }
    }

    private fun waitFor(text: String, substring: Boolean = false) =
        eventually { compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }

    private fun field(label: String, value: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextInput(value)

    private fun addXtream(name: String = "Home", password: String = "secret") {
        field("Playlist name", name)
        field("Server URL", provider.url)
        field("Username", "demo")
        field("Password", password)
        compose.onNodeWithText("LOGIN").performScrollTo().performClick()
    }

    @Test
    fun addAnXtreamPlaylistFromTheLoginForm() {
        start()
        addXtream(password = "wrong")
        waitFor("Invalid username or password.")
        assertEquals(AppScreen.LOGIN, vm.screen)
        compose.onNode(hasSetTextAction() and hasText("Password")).performTextReplacement("secret")
        compose.onNodeWithText("LOGIN").performScrollTo().performClick()
        eventually { vm.screen == AppScreen.MAIN }
        assertEquals(listOf("Home"), vm.savedProfiles.map { it.name })
        val stored = compose.activity.getSharedPreferences("fds_credentials", Context.MODE_PRIVATE).all.values.joinToString()
        assertFalse("credentials are sealed", "secret" in stored || "demo" in stored)
        assertEquals("Active", vm.accountInfo?.status)
    }
}
