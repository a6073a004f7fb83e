/*
 * TV-mode tests behind the gate, driven by remote keys, focus and the back key against the sample
 * provider. startSaved logs in two profiles straight through the app repository: an Xtream account
 * "Den" and an M3U playlist "Kids", both on the same provider. It then shows FdsExperience in TV
 * mode, and openPlaylist picks a profile tile by its initial and waits for MAIN. Tests walk rails,
 * grids, series details and the player. They check which node holds focus after going back, and
 * view model state such as favourites, the selected category and the current item.
 */
package com.dorrotra.streamplayer

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.test.espresso.Espresso.pressBack
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class TvTest : ProviderTest() {

    /**
     * Keys are sent to the root, so they reach whichever node holds focus, as a remote's keys
     * would.
     */
    private fun press(key: Key) {
        compose.onRoot().performKeyInput { pressKey(key) }
        compose.waitForIdle()
    }

    private fun startSaved() {
        val repository = (compose.activity.application as FdsApp).repository
        // login suspends, so runBlocking waits for both. getOrThrow fails the test at once if
        // either login fails, instead of letting a later wait time out.
        runBlocking {
            repository.login(Profile("Den", SourceType.XTREAM, provider.url, "demo", "secret")).getOrThrow()
            repository.login(Profile("Kids", SourceType.M3U, "${provider.url}/playlist.m3u?username=demo&password=secret")).getOrThrow()
        }
        vm = compose.startExperience(DeviceMode.TV)
    }

    private fun openPlaylist(initial: String) {
        // Profile tiles show the profile's initial, so "D" opens Den and "K" opens Kids.
        compose.onNode(hasText(initial) and hasClickAction()).performClick()
        compose.eventually { vm.screen == AppScreen.MAIN }
    }

    @Test
    fun profileTilesTakeTheRemoteFromTheFirstTile() {
        startSaved()
        // The first tile has focus with no key pressed, and one right press moves it to the
        // second.
        compose.onNode(hasText("D") and hasClickAction()).assertIsFocused()
        press(Key.DirectionRight)
        compose.onNode(hasText("K") and hasClickAction()).assertIsFocused()
        press(Key.Enter)
        compose.eventually { vm.screen == AppScreen.MAIN }
        assertEquals("Kids", vm.activeProfile?.name)
        // The saved playlists on LOGIN log in and delete from their row.
        compose.runOnUiThread { vm.addPlaylist() }
        compose.onNode(hasScrollToIndexAction()).performScrollTo()
        compose.onNodeWithContentDescription("Delete Den").performClick()
        // Deleting Den leaves only Kids. Clicking Kids in the row logs in and opens MAIN again.
        assertEquals(listOf("Kids"), vm.savedProfiles.map { it.name })
        compose.onNode(hasText("Kids") and hasClickAction()).performClick()
        compose.eventually { vm.screen == AppScreen.MAIN }
    }

    @Test
    fun homeRailsUseTvCards() {
        startSaved()
        openPlaylist("D")
        compose.onNodeWithText("Movies").performClick()
        // The movie section must be Ready before Home is shown and the Recently added rail is
        // awaited.
        compose.eventually { vm.sectionState(MediaKind.MOVIE) is LoadState.Ready }
        compose.onNodeWithText("Home").performClick()
        compose.waitForText("Recently added")
        // The first FAVORITE button is clicked as a semantics action. It adds one key, the one for
        // title 201.
        compose.onAllNodes(hasText("☆ FAVORITE"))[0].performSemanticsAction(SemanticsActions.OnClick)
        assertEquals(1, vm.favoriteKeys.size)
        val card = vm.items.first { it.id == "201" }
        assertTrue(vm.isFavorite(card))
        // Holding OK on a card toggles its favourite.
        val road = compose.onAllNodesWithContentDescription("Fast Road")[0]
        // The card gets focus directly, then centre is held for 1 s of test clock time. The long
        // press removes the favourite the click added, and the screen stays MAIN instead of
        // opening the title.
        road.performSemanticsAction(SemanticsActions.RequestFocus)
        road.performKeyInput { keyDown(Key.DirectionCenter) }
        compose.mainClock.advanceTimeBy(1_000)
        road.performKeyInput { keyUp(Key.DirectionCenter) }
        assertFalse(vm.isFavorite(card))
        assertEquals(AppScreen.MAIN, vm.screen)
    }

    @Test
    fun catalogueGridRestoresTheFocusedTitle() {
        startSaved()
        openPlaylist("D")
        compose.onNodeWithText("Movies").performClick()
        compose.waitForText("Netflix Movies")
        // Action filters the grid so Quiet Harbour is absent, and All brings it back before it is
        // opened.
        compose.click("Action")
        assertEquals("Action", vm.selectedCategory(MediaKind.MOVIE))
        compose.onNodeWithText("Quiet Harbour").assertDoesNotExist()
        compose.click("All")
        compose.onNodeWithContentDescription("Quiet Harbour").performClick()
        compose.eventually { vm.screen == AppScreen.MOVIE_DETAILS }
        pressBack()
        compose.eventually { vm.screen == AppScreen.MAIN }
        // After back from the details screen, focus returns to the title that was opened.
        compose.onNodeWithContentDescription("Quiet Harbour").assertIsFocused()
    }

    @Test
    fun seriesSeasonsAndEpisodeCards() {
        startSaved()
        openPlaylist("D")
        compose.onNodeWithText("Series").performClick()
        compose.waitForText("Night Shift")
        compose.onNodeWithContentDescription("Night Shift").performClick()
        compose.click("EPISODES")
        compose.eventually { vm.screen == AppScreen.SERIES_DETAILS }
        // Season 2 becomes the selected season. The first Add favorite node then marks episode
        // 3021, the same episode the S2E1 card plays below.
        compose.click("Season 2")
        assertEquals(2, vm.seriesSelectedSeason)
        compose.onNodeWithContentDescription("Add favorite").performClick()
        assertTrue(vm.isFavorite(vm.seriesEpisodes.first { it.id == "3021" }))
        compose.onNodeWithContentDescription("Night Shift • S2E1 • Return").performClick()
        // Clicking an episode card switches to PLAYER at once, so this is checked without waiting.
        assertEquals(AppScreen.PLAYER, vm.screen)
        assertEquals("3021", vm.currentItem?.id)
        compose.waitForIdle()
        pressBack()
        compose.eventually { vm.screen == AppScreen.SERIES_DETAILS }
        // Back from the player returns to SERIES_DETAILS with focus on the episode that was
        // played.
        compose.onNodeWithContentDescription("Night Shift • S2E1 • Return").assertIsFocused()
    }

    @Test
    fun remoteKeysDriveThePlayer() {
        startSaved()
        openPlaylist("D")
        compose.onNodeWithText("Live").performClick()
        compose.waitForText("News")
        compose.onNode(hasText("News") and hasClickAction()).performClick()
        compose.onNodeWithContentDescription("City News").performClick()
        compose.eventually { vm.screen == AppScreen.PLAYER }
        // A track menu stays up with the controls; once BACK closes it, the remote drives the player again.
        compose.onNodeWithContentDescription("Audio tracks").performClick()
        // 5 s of test clock time passes with the audio menu open, and the menu is still shown
        // afterwards.
        compose.mainClock.advanceTimeBy(5_000)
        compose.onNodeWithText("Default audio").assertExists()
        pressBack()
        // The first back only closed the menu, so MediaNext now reaches the player and moves to
        // 102, and ChannelDown moves back to 101. The second back then leaves the player for MAIN.
        press(Key.MediaNext)
        compose.eventually { vm.currentItem?.id == "102" }
        press(Key.ChannelDown)
        compose.eventually { vm.currentItem?.id == "101" }
        pressBack()
        compose.waitForIdle()
        assertEquals(AppScreen.MAIN, vm.screen)
    }

    @Test
    fun restoreDialogSendsDpadDownToItsButtons() {
        // The gate starts in ActivationRequired. ControlGate receives both the current value and
        // the state itself, so it can move the state on.
        val state = androidx.compose.runtime.mutableStateOf<ControlState>(ControlState.ActivationRequired())
        // This test sets its own content instead of calling startExperience, so vm stays
        // unassigned and the provider is not used.
        compose.setContent {
            val scope = androidx.compose.runtime.rememberCoroutineScope()
            val client = androidx.compose.runtime.remember { ControlClient(compose.activity) }
            val billing = androidx.compose.runtime.remember { PlayBillingController(compose.activity, scope) {} }
            FdsTheme { ControlGate(state.value, client, state, billing, tvMode = true, onRetry = {}, onOffline = {}) }
        }
        compose.click("RESTORE")
        val email = compose.onNode(androidx.compose.ui.test.hasSetTextAction() and hasText("Purchase email"))
        email.performClick()
        // With the field empty, down from the email field lands on CANCEL. After text is typed,
        // the same key lands on SEND CODE.
        email.performKeyInput { pressKey(Key.DirectionDown) }
        compose.onNode(hasText("CANCEL") and hasClickAction()).assertIsFocused()
        email.performTextInput("buyer@example.com")
        email.performClick()
        email.performKeyInput { pressKey(Key.DirectionDown) }
        compose.onNode(hasText("SEND CODE") and hasClickAction()).assertIsFocused()
    }
}
