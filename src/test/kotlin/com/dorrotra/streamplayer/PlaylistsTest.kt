/*
 * Runs the whole app against the sample provider and checks the playlist flows end to end: adding,
 * picking, deleting and restoring playlists, loading sections, browsing categories and the
 * catalogue grid, continue watching, the home rails and the account screen. Most tests start the
 * app through startExperience and add a playlist through the UI or the repository. They then drive
 * the app with Compose actions while reading the view model vm for the resulting screen and load
 * states. Changes made directly on the view model run on the UI thread through runOnUiThread. Some
 * steps edit the provider's catalogue or close the provider partway through, so that later loads
 * change or fail.
 */
package com.dorrotra.streamplayer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
class PlaylistsTest : ProviderTest() {

    /**
     * A getter, so the application's repository is looked up when a test body runs, after the rule
     * has created the activity.
     */
    private val repository get() = (compose.activity.application as FdsApp).repository

    /**
     * Each field is scrolled into view first, so typing also reaches fields that start below the
     * visible part of the form.
     */
    private fun field(label: String, value: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextInput(value)

    private fun addXtream(password: String) {
        field("Playlist name", "Den")
        field("Server URL", provider.url)
        field("Username", "demo")
        field("Password", password)
        compose.onNodeWithText("LOGIN").performScrollTo().performClick()
    }

    /** Saves playlists as an earlier run of the app did, then starts on the picker. */
    private fun startWithSaved(vararg profiles: Profile) {
        // Logging in through the repository before startExperience saves the profiles, so the app
        // opens on the picker with them already listed.
        runBlocking { profiles.forEach { repository.login(it).getOrThrow() } }
        vm = compose.startExperience()
    }

    /**
     * The getters build a new Profile on each read, and the picker test compares it to
     * vm.activeProfile with equals.
     */
    private val home get() = Profile("Home", SourceType.XTREAM, provider.url, "demo", "secret")
    private val kids get() = Profile("Kids", SourceType.M3U, "${provider.url}/playlist.m3u?username=demo&password=secret")

    private fun openLive() {
        compose.onNodeWithText("Live").performClick()
        compose.waitForText("News")
    }

    /**
     * Matches clickable nodes that carry neither text nor a content description; the playlists
     * list test takes the one at index 1 as the delete icon.
     */
    private val unlabelledButton = hasClickAction() and SemanticsMatcher("has no label") {
        it.config.getOrNull(SemanticsProperties.Text).isNullOrEmpty() && it.config.getOrNull(SemanticsProperties.ContentDescription).isNullOrEmpty()
    }

    private fun click(text: String) = compose.click(text)

    @Test
    fun addAnXtreamPlaylistFromTheLoginForm() {
        vm = compose.startExperience()
        // A wrong password keeps the app on LOGIN and shows the provider's message; replacing it
        // and logging in again reaches MAIN.
        addXtream(password = "wrong")
        compose.waitForText("Invalid username or password.")
        assertEquals(AppScreen.LOGIN, vm.screen)
        compose.onNode(hasSetTextAction() and hasText("Password")).performTextReplacement("secret")
        compose.onNodeWithText("LOGIN").performScrollTo().performClick()
        compose.eventually { vm.screen == AppScreen.MAIN }
        assertEquals(listOf("Den"), vm.savedProfiles.map { it.name })
        // Every value stored in the credentials file is joined and searched, so the assert fails
        // if either the username or the password appears in readable form.
        val stored = compose.activity.getSharedPreferences("fds_credentials", Context.MODE_PRIVATE).all.values.joinToString()
        assertFalse("credentials are sealed", "secret" in stored || "demo" in stored)
        assertEquals("Active", vm.accountInfo?.status)
    }

    @Test
    fun savedPlaylistsOpenFromThePickerAndCanBeDeletedOrAdded() {
        startWithSaved(home, kids)
        compose.waitForText("WHO'S WATCHING?")
        // Clicking H opens Home, as the next assert shows.
        click("H")
        compose.eventually { vm.screen == AppScreen.MAIN }
        assertEquals(home, vm.activeProfile)
        // Opened again, the cached sections show at once.
        compose.onNodeWithContentDescription("Playlists").performClick()
        click("H")
        compose.eventually { vm.screen == AppScreen.MAIN }
        assertTrue(vm.sectionState(MediaKind.MOVIE) is LoadState.Ready)

        compose.onNodeWithContentDescription("Playlists").performClick()
        // In EDIT mode, picking K and DELETE removes Kids and leaves Home.
        click("EDIT")
        click("K")
        click("DELETE")
        assertEquals(listOf("Home"), vm.savedProfiles.map { it.name })
        click("ADD PLAYLIST")
        assertEquals(AppScreen.LOGIN, vm.screen)
        // While a playlist is being added from the picker, the login screen still lists the saved
        // Home playlist, and Back returns to the picker.
        compose.onNodeWithText("Home").assertExists()
        compose.onNodeWithContentDescription("Back").performClick()
        assertEquals(AppScreen.PROFILE_PICKER, vm.screen)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun playlistsListOpensAndDeletesWithConfirmation() {
        startWithSaved(home, kids)
        click("H")
        compose.eventually { vm.screen == AppScreen.MAIN }
        compose.onNodeWithContentDescription("Account").performClick()
        compose.onNodeWithContentDescription("Playlists").performClick()
        assertEquals(AppScreen.PLAYLISTS, vm.screen)
        // The delete icon takes a light colour on the dark row.
        val icon = compose.onAllNodes(unlabelledButton)[1].fetchSemanticsNode().boundsInWindow
        val view = compose.activity.window.decorView
        val screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Drawing runs on the UI thread; the native graphics mode set on this test is what gives
        // the canvas real pixels.
        compose.runOnUiThread { view.draw(Canvas(screen)) }
        // The check passes if any pixel inside the icon's bounds has a luminance above 0.5.
        assertTrue((icon.left.toInt() until icon.right.toInt()).any { x ->
            (icon.top.toInt() until icon.bottom.toInt()).any { y -> Color(screen.getPixel(x, y)).luminance() > 0.5f }
        })
        // CANCEL on the confirmation keeps both playlists; only the confirmed DELETE removes one.
        compose.onAllNodes(unlabelledButton)[1].performClick()
        click("CANCEL")
        assertEquals(2, vm.savedProfiles.size)
        compose.onAllNodes(unlabelledButton)[1].performClick()
        click("DELETE")
        assertEquals(listOf("Home"), vm.savedProfiles.map { it.name })
        click("Home")
        compose.eventually { vm.screen == AppScreen.MAIN }
    }

    @Test
    fun restoreShowsTheRestoringScreenUntilTheProviderAnswers() {
        startWithSaved(home)
        // With the provider closed, the restore started on MAIN cannot connect, and RETRY fails
        // the same way.
        provider.close()
        compose.runOnUiThread { vm.screen = AppScreen.MAIN; vm.restore() }
        compose.waitForText("Could not connect. Check your network, then retry.")
        click("RETRY")
        compose.waitForText("Could not connect. Check your network, then retry.")
        // Giving up moves from restore to the login screen in adding mode.
        click("CANCEL / CHANGE PLAYLIST")
        assertEquals(AppScreen.LOGIN, vm.screen)
        assertTrue(vm.addingPlaylist)
    }

    @Test
    fun sectionsLoadOneAtATimeAndKeepRadioApart() {
        vm = compose.startExperience()
        compose.addPlaylist(provider, vm)
        openLive()
        // Radio categories are not mixed into Live, and Radio loads its own section.
        compose.onNodeWithText("Radio Hits").assertDoesNotExist()
        assertEquals(listOf("101", "102", "103"), (vm.sectionState(MediaKind.LIVE) as LoadState.Ready).list.map { it.id })
        compose.onNodeWithText("Radio").performClick()
        compose.waitForText("Radio Hits")
        assertEquals(listOf("104"), (vm.sectionState(MediaKind.RADIO) as LoadState.Ready).list.map { it.id })
        // Refresh reloads the loaded sections from the provider, fresh cache or not, and keeps caching after CLEAR TEMP CACHE.
        catalogue.getJSONArray("live").put(JSONObject().put("stream_id", "105").put("name", "Late News").put("category_id", "1").put("stream_type", "live"))
        compose.onNodeWithContentDescription("Refresh").performClick()
        compose.eventually { vm.message == "Playlist refreshed." }
        assertEquals(listOf("101", "102", "103", "105"), (vm.sectionState(MediaKind.LIVE) as LoadState.Ready).list.map { it.id })
        assertTrue(vm.sectionState(MediaKind.RADIO) is LoadState.Ready)
        // After the cache is cleared, the next refresh must write the live section again, which
        // sectionCacheFresh confirms.
        compose.runOnUiThread { vm.clearCache() }
        compose.onNodeWithContentDescription("Refresh").performClick()
        compose.eventually { vm.message == "Playlist refreshed." }
        assertTrue(repository.sectionCacheFresh(MediaKind.LIVE))
        // Closing the provider makes the Movies section, which was never loaded, end in an error
        // state.
        provider.close()
        compose.onNodeWithText("Movies").performClick()
        compose.waitForText("Movies download failed:", substring = true)
        assertTrue(vm.sectionState(MediaKind.MOVIE) is LoadState.Error)
        // A refresh whose sections fail says so, and keeps the loaded lists.
        compose.onNodeWithContentDescription("Refresh").performClick()
        compose.eventually { !vm.busy }
        assertTrue(vm.message != "Playlist refreshed.")
        assertTrue(vm.sectionState(MediaKind.LIVE) is LoadState.Ready)
    }

    @Test
    fun categoryLandingSearchesHidesAndReorders() {
        vm = compose.startExperience()
        compose.addPlaylist(provider, vm)
        openLive()
        // Typing spo into the search field leaves News out, and clearing the field brings it back.
        compose.onNodeWithText("2 items").assertExists()
        compose.onNode(hasSetTextAction()).performTextInput("spo")
        compose.onNodeWithText("News").assertDoesNotExist()
        compose.onNode(hasSetTextAction()).performTextReplacement("")
        // Hiding the category at index 1 adds the HIDDEN CATEGORIES section, and showing it again
        // removes that section.
        compose.onAllNodesWithContentDescription("Hide category")[1].performClick()
        compose.waitForText("HIDDEN CATEGORIES")
        compose.onNodeWithContentDescription("Show category").performClick()
        compose.onNodeWithText("HIDDEN CATEGORIES").assertDoesNotExist()
        // Long-press News and drag it below Sports.
        val handle = compose.onAllNodesWithContentDescription("Reorder", useUnmergedTree = true)[1]
        // A press held for 1000 ms on the test clock makes the touch a long press before the two
        // 60-pixel moves and the release.
        handle.performTouchInput { down(center) }
        compose.mainClock.advanceTimeBy(1_000)
        handle.performTouchInput { moveBy(Offset(0f, 60f)); moveBy(Offset(0f, 60f)); up() }
        compose.waitForIdle()
        // The saved order is read from the landing preferences entry whose key ends in :order,
        // which holds the category names separated by newlines.
        val order = compose.activity.getSharedPreferences("fds_category_landing", Context.MODE_PRIVATE).all.entries
            .first { it.key.endsWith(":order") }.value as String
        assertEquals(listOf("Sports", "News"), order.split('\n'))
    }

    @Test
    fun catalogueGridSearchesFavoritesAndPlays() {
        vm = compose.startExperience()
        compose.addPlaylist(provider, vm)
        compose.onNodeWithText("Movies").performClick()
        compose.waitForText("Action")
        click("All movie")
        // The image URL for 201 is checked through eventually and is built from the provider's
        // images path.
        compose.eventually { vm.items.first { it.id == "201" }.imageUrl == "${provider.url}/images/201.jpg" }
        compose.onNodeWithContentDescription("Fast Road").assertExists()
        // The search leaves Quiet Harbour, so the favorite button then applies to item 202.
        compose.onNode(hasSetTextAction()).performTextInput("quiet")
        compose.onNodeWithText("Fast Road").assertDoesNotExist()
        compose.onNodeWithContentDescription("Add favorite").performClick()
        assertTrue(vm.isFavorite(vm.items.first { it.id == "202" }))
        click("Quiet Harbour")
        compose.eventually { vm.screen == AppScreen.MOVIE_DETAILS }
        assertEquals("202", vm.currentMovie?.id)
        // catalogFocusedItem reports 202 for the movie kind, the All category and the query quiet.
        assertEquals("202", vm.catalogFocusedItem(MediaKind.MOVIE, "All", "quiet"))
        compose.runOnUiThread { vm.closeMovieDetails() }
        // Back on the grid, CATEGORIES opens the category browser for movies.
        compose.onNodeWithText("CATEGORIES").performClick()
        assertTrue(vm.categoryBrowserVisible(MediaKind.MOVIE))
    }

    @Test
    fun continueWatchingEntriesCanBeRemoved() {
        vm = compose.startExperience()
        compose.addPlaylist(provider, vm)
        compose.onNodeWithText("Movies").performClick()
        compose.waitForText("Action")
        val movie = vm.items.first { it.id == "201" }
        // Recording progress of 60_000 out of 3_600_000 puts movie 201 into Continue Watching.
        compose.runOnUiThread { vm.recordPlaybackProgress(movie, 60_000, 3_600_000) }
        click("Continue Watching")
        compose.onNodeWithContentDescription("Remove from Continue Watching").performClick()
        // CANCEL on the confirmation keeps the entry; REMOVE drops it.
        click("CANCEL")
        assertEquals(listOf(movie.id), vm.continueWatching().map { it.id })
        compose.onNodeWithContentDescription("Remove from Continue Watching").performClick()
        click("REMOVE")
        assertTrue(vm.continueWatching().none { it.id == movie.id })
    }

    @Test
    fun homeShowsRailsForTheLoadedCatalogue() {
        vm = compose.startExperience()
        compose.addPlaylist(provider, vm)
        // Before any section is opened, the home screen asks for one; after Movies loads, Home
        // shows Explore with its rails.
        compose.waitForText("Open Live, Movies, Series or Radio to load your playlist.")
        compose.onNodeWithText("Movies").performClick()
        compose.waitForText("Action")
        compose.onNodeWithText("Home").performClick()
        compose.waitForText("Explore")
        compose.onNodeWithText("Recently added").assertExists()
        // Popular lies further down, so the vertical list is scrolled to it before the first Fast
        // Road node is clicked.
        compose.onNode(verticalList).performScrollToNode(hasText("Popular"))
        compose.onAllNodes(hasText("Fast Road"))[0].performClick()
        compose.eventually { vm.screen == AppScreen.MOVIE_DETAILS && vm.currentMovie?.id == "201" }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun accountShowsTheSubscriptionAndLogsOut() {
        vm = compose.startExperience()
        compose.addPlaylist(provider, vm)
        compose.onNodeWithContentDescription("Account").performClick()
        // These lines come from the account info of the Xtream playlist added above.
        compose.onNodeWithText("Status: Active").assertExists()
        compose.onNodeWithText("Connections: 0 of 2").assertExists()
        compose.onNodeWithText("Expires: 1 Jan 2031").assertExists()
        // A plain M3U playlist, added or switched to, shows no other playlist's subscription.
        val den = vm.activeProfile!!
        val kids = Profile("Kids", SourceType.M3U, "${provider.url}/playlist.m3u?username=demo&password=secret")
        // Switching to a plain M3U clears accountInfo; switching back to the Xtream playlist
        // brings it back after Movies is opened.
        compose.runOnUiThread { vm.login(kids) }
        compose.eventually { vm.screen == AppScreen.MAIN && vm.activeProfile?.name == "Kids" }
        assertNull(vm.accountInfo)
        compose.runOnUiThread { vm.loginSaved(den) }
        compose.eventually { vm.screen == AppScreen.MAIN && !vm.playlistSwitching }
        compose.onNodeWithText("Movies").performClick()
        compose.eventually { vm.accountInfo != null }
        compose.runOnUiThread { vm.loginSaved(vm.savedProfiles.first { it.name == "Kids" }) }
        compose.eventually { vm.screen == AppScreen.MAIN && vm.activeProfile?.name == "Kids" }
        compose.onNodeWithContentDescription("Account").performClick()
        // RESTORE DEVICE is scrolled to and must be fully on screen.
        compose.onNodeWithText("RESTORE DEVICE").performScrollTo()
        compose.assertShownWhole("RESTORE DEVICE")
        compose.onNodeWithText("Status: Active").assertDoesNotExist()
        compose.onNodeWithText("The provider has sent no account details for this playlist.").assertExists()
        // Logout returns to the picker with no active playlist.
        compose.onNodeWithContentDescription("Logout").performClick()
        assertEquals(AppScreen.PROFILE_PICKER, vm.screen)
        assertNull(vm.activeProfile)
    }
}
