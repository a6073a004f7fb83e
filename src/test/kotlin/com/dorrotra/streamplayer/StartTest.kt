/*
 * Launches MainActivity and follows the first-run path from the device chooser to the licence
 * gate. Each test picks a device, waits until the gate reports that its server could not be
 * reached and offers RETRY, then checks what the choice wrote to "fds_device_mode". The first test
 * also sets "play_entitlement" in "fds_stream_control" before retrying, so the next check must
 * fail with the Google Play wording instead.
 */
package com.dorrotra.streamplayer

import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import keystore.AndroidKeyStoreStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
class StartTest {
    init {
        AndroidKeyStoreStandIn.install()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun deviceChoiceLeadsToTheLicenceGateWhichChecksAgainOnRetry() {
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("CHOOSE YOUR DEVICE")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Mobile / Tablet").performClick()
        // The message is matched as a substring, so only its "could not be reached" part is fixed
        // by the test.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("could not be reached", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("RETRY").assertExists()
        // The choice is kept as a manual one.
        val modes = compose.activity.getSharedPreferences("fds_device_mode", Context.MODE_PRIVATE)
        assertEquals("MOBILE", modes.getString("mode", null))
        assertTrue(modes.getBoolean("manual", false))

        // A Play-backed entitlement must be confirmed online, so the next check refuses with its own words.
        compose.activity.getSharedPreferences("fds_stream_control", Context.MODE_PRIVATE).edit().putBoolean("play_entitlement", true).commit()
        compose.onNodeWithText("RETRY").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Connect to verify your Google Play access.")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    @Config(qualifiers = AppStart.TV_SCREEN)
    fun theTvStartOnATvScreenReachesTheGate() {
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("CHOOSE YOUR DEVICE")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Android TV").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("could not be reached", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("RETRY").assertExists()
        assertEquals("TV", compose.activity.getSharedPreferences("fds_device_mode", Context.MODE_PRIVATE).getString("mode", null))
    }
}
