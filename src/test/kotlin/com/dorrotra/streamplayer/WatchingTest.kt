/*
 * Drives the app's Compose screens end to end: every test first runs the @Before step
 * (startExperience, then addPlaylist with the provider), then moves through tabs and categories by
 * their visible text. It checks both what is on screen and the view model's state. Playback is
 * checked on the MediaPlayer found in the window's view tree; the tests set its length and time
 * directly to seek and to reach an episode's end. The ids and titles asserted here (channels 101
 * and 102, movie 201, series 301 with episodes 3011, 3012 and 3021) must match the provider's
 * catalogue.
 */
package com.dorrotra.streamplayer

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.pressKey
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class WatchingTest : ProviderTest() {

    @Before
    fun login() {
        // vm is assigned here for every test because the tests read the view model's state
        // directly, not only what is on screen.
        vm = compose.startExperience()
        compose.addPlaylist(provider, vm)
    }

    /**
     * Waits for a text containing "All " as the sign that the tab's category list is shown, then
     * scrolls so a category below the visible part can be clicked.
     */
    private fun openCategory(tab: String, category: String) {
        compose.onNodeWithText(tab).performClick()
        compose.waitForText("All ", substring = true)
        compose.onNode(verticalList).performScrollToNode(hasText(category))
        compose.click(category)
    }

    /** The LibVLC stand-in behind the player screen, found through the surface it is attached to. */
    private fun player(): MediaPlayer {
        // Depth first: a VLCVideoLayout returns itself, a ViewGroup gives the first match among
        // its children in order, and any other view gives null.
        fun find(view: View): VLCVideoLayout? = view as? VLCVideoLayout
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        // The !! fail the test at once when no surface is in the tree or no player is attached to
        // it (attachViews sets it, detachViews clears it).
        return find(compose.activity.window.decorView)!!.mediaPlayer!!
    }

    @Test
    fun liveChannelsZapWithinTheirCategoryAndShowNowNext() {
        openCategory("Live", "News")
        compose.click("City News")
        // Waits until both the player screen and the now/next line are in place before reading
        // them.
        compose.eventually { vm.screen == AppScreen.PLAYER && vm.liveNowNext != null }
        assertTrue(vm.liveNowNext!!.startsWith("Now: Morning Headlines"))
        assertTrue(vm.liveNowNext!!.endsWith("Next: Weather Desk"))
        assertTrue(player().isPlaying)
        compose.onNodeWithContentDescription("Next").performClick()
        compose.eventually { vm.currentItem?.id == "102" && vm.liveNowNext?.startsWith("Now: World Today") == true }
        // From 102 the second press is expected to come back to 101, so zapping stays inside News
        // and wraps round.
        compose.onNodeWithContentDescription("Next").performClick()
        compose.eventually { vm.currentItem?.id == "101" }
        compose.waitForText("Now: Morning Headlines", substring = true)
        compose.onNodeWithContentDescription("Back").performClick()
        assertEquals(AppScreen.MAIN, vm.screen)
        // A film played next shows no programme line of the channel.
        openCategory("Movies", "Action")
        compose.click("Fast Road")
        compose.click("PLAY")
        compose.eventually { vm.screen == AppScreen.PLAYER }
        compose.onNodeWithText("Now:", substring = true).assertDoesNotExist()
    }

    @Test
    fun movieDetailsPlayAndRememberForContinueWatching() {
        openCategory("Movies", "Action")
        compose.click("Fast Road")
        compose.waitForText("Genre: Action")
        compose.onNodeWithText("Year: 2021").assertExists()
        compose.onNodeWithText("Cast: A. Driver, B. Racer").assertExists()
        compose.onNodeWithText("Two drivers race across the desert.").assertExists()
        compose.onNodeWithContentDescription("Add favorite").performClick()
        assertTrue(vm.isFavorite(vm.currentMovie!!))
        compose.click("PLAY")
        compose.eventually { vm.screen == AppScreen.PLAYER }
        // The address follows /movie/<user>/<pass>/<id>.<ext>, so this checks the credentials and
        // container extension the app took from the catalogue.
        assertEquals("${provider.url}/movie/demo/secret/201.mp4", player().media!!.uri.toString())
        // Starting playback alone records the film for Continue Watching.
        assertEquals(listOf("201"), vm.continueEntries.map { it.id })
        compose.onNodeWithContentDescription("Back").performClick()
        assertEquals(AppScreen.MOVIE_DETAILS, vm.screen)
        compose.onNodeWithContentDescription("Back").performClick()
        assertEquals(AppScreen.MAIN, vm.screen)
    }

    @Test
    fun seriesSeasonsEpisodesAndPlayerSteps() {
        openCategory("Series", "Drama")
        compose.click("Night Shift")
        compose.click("EPISODES")
        compose.eventually { vm.screen == AppScreen.SERIES_DETAILS }
        compose.onNodeWithText("Night Shift • S1E1 • Arrival").assertExists()
        compose.click("Season 2")
        compose.click("Night Shift • S2E1 • Return")
        assertEquals(AppScreen.PLAYER, vm.screen)
        assertEquals("301", vm.currentItem?.parentSeriesId)
        // From S2E1, Previous crosses back into season 1, to 3012 (S1E2).
        compose.onNodeWithContentDescription("Previous").performClick()
        assertEquals("3012", vm.currentItem?.id)
        compose.onNodeWithContentDescription("Back").performClick()
        assertEquals(AppScreen.SERIES_DETAILS, vm.screen)
        compose.onNodeWithContentDescription("Back").performClick()
        assertEquals(AppScreen.SERIES_OVERVIEW, vm.screen)
        compose.onNodeWithContentDescription("Back").performClick()
        assertEquals(AppScreen.MAIN, vm.screen)
        // Continue Watching brings the saved episode back with its season selected.
        compose.runOnUiThread { vm.play(vm.continueEntries.first()) }
        compose.eventually { vm.screen == AppScreen.SERIES_DETAILS }
        // 1 here is season 1, which holds S1E2.
        assertEquals(1, vm.seriesSelectedSeason)
        compose.click("RESUME Night Shift • S1E2 • Storm")
        assertEquals("3012", vm.currentItem?.id)
    }

    @Test
    fun playerControlsResumeSeekAndFinish() {
        // Stores a position of 60 000 ms for 3011 under SERIES:<id> before the episode opens. The
        // file name and key must be the ones the app reads, or no resume prompt appears.
        compose.activity.getSharedPreferences("fds_playback_positions", Context.MODE_PRIVATE).edit().putLong("SERIES:3011", 60_000).commit()
        openCategory("Series", "Drama")
        compose.click("Night Shift")
        compose.click("EPISODES")
        compose.eventually { vm.screen == AppScreen.SERIES_DETAILS }
        compose.click("Night Shift • S1E1 • Arrival")
        compose.onNodeWithText("Resume playback?").assertExists()
        compose.click("RESUME")
        val player = player()
        assertEquals(60_000L, player.time)
        assertTrue(player.isPlaying)
        compose.onNodeWithContentDescription("Forward 10 seconds").performClick()
        // Forward adds 10 000 ms to the 60 000 ms position. Advancing the test clock by 200 ms
        // lets a delayed seek apply before time is read.
        compose.mainClock.advanceTimeBy(200)
        assertEquals(70_000L, player.time)
        // The media play/pause key pauses, and the on-screen Play button resumes.
        compose.onRoot().performKeyInput { pressKey(Key.MediaPlayPause) }
        assertFalse(player.isPlaying)
        compose.onNodeWithContentDescription("Play").performClick()
        assertTrue(player.isPlaying)
        // A length of 80 000 ms and a seek to it make the player report END_REACHED, which is how
        // an episode's end is produced here.
        compose.runOnUiThread { player.length = 80_000; player.setTime(80_000, false) }
        compose.waitForText("PLAY NEXT EPISODE")
        // A finished episode leaves Continue Watching.
        assertTrue(vm.continueEntries.none { it.id == "3011" })
        compose.click("PLAY NEXT EPISODE")
        assertEquals("3012", vm.currentItem?.id)
        // The next episode's end is its own: recorded for it, and PLAY NEXT EPISODE follows it too.
        compose.runOnUiThread { player.setTime(80_000, false) }
        compose.waitForText("PLAY NEXT EPISODE")
        assertTrue(vm.continueEntries.none { it.id == "3012" })
        compose.click("PLAY NEXT EPISODE")
        assertEquals("3021", vm.currentItem?.id)
    }

    @Test
    fun adultTitlesOpenOnlyWithTheParentalPin() {
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.onNode(verticalList).performScrollToNode(hasText("ADULT CONTENT PIN"))
        compose.click("ADULT CONTENT PIN")
        compose.onNode(hasSetTextAction() and hasText("4-digit PIN")).performTextInput("1234")
        compose.onNode(hasSetTextAction() and hasText("Confirm PIN")).performTextInput("1243")
        compose.click("ENABLE")
        compose.onNodeWithText("PIN confirmation does not match.").assertExists()
        // Replacing the text, rather than appending to it, corrects only the confirmation field;
        // the PIN stays 1234.
        compose.onNode(hasSetTextAction() and hasText("Confirm PIN")).performTextReplacement("1234")
        compose.click("ENABLE")
        assertTrue(ParentalControlStore.isEnabled(compose.activity))
        compose.onNodeWithText("Done").performClick()

        openCategory("Movies", "Adult 18+")
        compose.click("Late Show")
        compose.onNodeWithText("Adult Content Locked").assertExists()
        // OPEN stays disabled until a PIN has been typed.
        compose.onNode(hasText("OPEN") and isEnabled()).assertDoesNotExist()
        compose.onNode(hasSetTextAction() and hasText("PIN")).performTextInput("9999")
        compose.click("OPEN")
        // A wrong PIN shows an error and keeps the title locked; the right one at 180 opens the
        // movie details.
        compose.onNodeWithText("Incorrect PIN. Please try again.").assertExists()
        compose.onNode(hasSetTextAction() and hasText("PIN")).performTextReplacement("1234")
        compose.click("OPEN")
        compose.waitForText("PLAY")
        assertEquals(AppScreen.MOVIE_DETAILS, vm.screen)
    }
}
