/*
 * Tests FdsViewModel playback rules directly, without UI: zapping through live queues, stepping
 * through episodes and recording progress into continue watching. It also covers the parental PIN
 * store and how PlayerKeyHandler maps remote keys. viewModel logs the sample provider's Xtream
 * account in through the app repository before building FdsViewModel on the application. settle
 * runs the main looper's queued work and polls until a condition holds, because play finishes
 * asynchronously and the checks wait for busy to clear.
 */
package com.dorrotra.streamplayer

import android.app.Application
import android.os.Looper
import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import keystore.AndroidKeyStoreStandIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer

@RunWith(AndroidJUnit4::class)
class WatchingRulesTest {
    init {
        AndroidKeyStoreStandIn.install()
    }

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val provider = sampleProvider()

    @After
    fun stopProvider() = provider.close()

    /**
     * Idles the main looper, checks the condition, then retries every 20 ms for up to 10 s. check
     * fails without a message once time runs out.
     */
    private fun settle(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    private fun live(id: String, category: String = "News") =
        MediaEntry(id, "Channel $id", "${provider.url}/live/demo/secret/$id.ts", MediaKind.LIVE, categoryName = category)

    private fun viewModel(): FdsViewModel {
        runBlocking { (app as FdsApp).repository.login(Profile("Den", SourceType.XTREAM, provider.url, "demo", "secret")).getOrThrow() }
        return FdsViewModel(app)
    }

    @Test
    fun zappingWrapsWithinTheListTheChannelCameFrom() {
        val vm = viewModel()
        val queue = listOf(live("101"), live("102"), live("103"))
        // Starting at the last of three channels, next wraps to the first and previous wraps back
        // to the last. Each wait also needs busy to be false, so the switch has finished.
        vm.play(queue[2], queue)
        settle { vm.currentItem?.id == "103" && !vm.busy }
        vm.nextPlayable()
        settle { vm.currentItem?.id == "101" && !vm.busy }
        vm.previousPlayable()
        settle { vm.currentItem?.id == "103" && !vm.busy }
        // Without a queue, the loaded channels of the same category are the list.
        vm.items = listOf(live("101"), live("103", "Sports"), live("102"))
        vm.play(live("101"))
        settle { vm.currentItem?.id == "101" && !vm.busy }
        assertEquals(listOf("101", "102"), vm.liveQueue.map { it.id })
        vm.play(live("103", "Sports"))
        settle { vm.currentItem?.id == "103" && !vm.busy }
        assertFalse(vm.hasChannelNeighbours)
    }

    @Test
    fun episodeStepsStopAtBothEnds() {
        val vm = viewModel()
        val first = MediaEntry("1", "E1", "http://127.0.0.1/1.mp4", MediaKind.SERIES, parentSeriesId = "9")
        val second = MediaEntry("2", "E2", "http://127.0.0.1/2.mp4", MediaKind.SERIES, parentSeriesId = "9")
        vm.seriesEpisodes = listOf(first, second)
        // Steps move within seriesEpisodes and take effect at once, so no settle is needed. At
        // either end the step leaves the current episode unchanged.
        vm.playEpisode(first)
        assertFalse(vm.hasPreviousPlayable)
        vm.previousPlayable()
        assertEquals("1", vm.currentItem?.id)
        vm.nextPlayable()
        assertEquals("2", vm.currentItem?.id)
        assertFalse(vm.hasNextPlayable)
        vm.nextPlayable()
        assertEquals("2", vm.currentItem?.id)
    }

    @Test
    fun progressCountsFromTenSecondsAndEndsThirtySecondsBeforeTheEnd() {
        val vm = viewModel()
        val movie = MediaEntry("201", "Fast Road", "${provider.url}/movie/demo/secret/201.mp4", MediaKind.MOVIE)
        // Of a 100 000 ms movie, 9 999 ms is not recorded and 10 000 ms is. At 70 000 ms, exactly
        // 30 s from the end, the entry is removed. A live channel with duration 0 is never added.
        vm.recordPlaybackProgress(movie, 9_999, 100_000)
        assertTrue(vm.continueEntries.isEmpty())
        vm.recordPlaybackProgress(movie, 10_000, 100_000)
        assertEquals(listOf("201"), vm.continueEntries.map { it.id })
        vm.recordPlaybackProgress(movie, 70_000, 100_000)
        assertTrue(vm.continueEntries.isEmpty())
        vm.recordPlaybackProgress(live("101"), 60_000, 0)
        assertTrue(vm.continueEntries.isEmpty())
        // Entries are kept sealed and read back on the next start.
        vm.recordPlaybackProgress(movie, 20_000, 100_000)
        // A new FdsViewModel on the same application reads the recorded entry back, so entries
        // persist beyond the instance.
        assertEquals(listOf("Fast Road"), FdsViewModel(app).continueEntries.map { it.name })
    }

    @Test
    fun parentalPinVerifiesOnlyTheSavedPin() {
        // Before any save, "0000" verifies. After saving 1234, only 1234 verifies. disable refuses
        // the wrong PIN and, with the saved one, turns parental control off.
        assertTrue(ParentalControlStore.verify(app, "0000"))
        ParentalControlStore.save(app, "1234")
        assertTrue(ParentalControlStore.verify(app, "1234"))
        assertFalse(ParentalControlStore.verify(app, "4321"))
        assertFalse(ParentalControlStore.disable(app, "0000"))
        assertTrue(ParentalControlStore.disable(app, "1234"))
        assertFalse(ParentalControlStore.isEnabled(app))
    }

    @Test
    fun remoteKeysMapToPlayerActions() {
        // A real LibVLC MediaPlayer with a media set, so play and pause have a player to act on.
        val player = MediaPlayer(LibVLC(app)).apply { media = Media(LibVLC(app), android.net.Uri.parse("http://127.0.0.1/v.mp4")) }
        val rootFocused = mutableStateOf(false)
        val audioMenu = mutableStateOf(false)
        val isPlaying = mutableStateOf(false)
        val seeks = mutableListOf<Long>()
        var nexts = 0
        // A new handler is made per press but shares the same state objects, so changes carry over
        // between presses while hasNext can vary. The next callback counts calls and the seek
        // callback records offsets.
        fun handler(hasNext: Boolean) = PlayerKeyHandler(
            player, hasNext, { nexts++ }, false, {}, { seeks += it }, CoroutineScope(Dispatchers.Unconfined),
            audioMenu, mutableStateOf(false), rootFocused, isPlaying, mutableStateOf(false), FocusRequester(), FocusRequester(),
        )
        fun press(code: Int, hasNext: Boolean = true) = handler(hasNext)(KeyEvent(AndroidKeyEvent(AndroidKeyEvent.ACTION_DOWN, code)))
        // While the root is unfocused, centre returns false and is left to the focused control.
        // Once the root has focus, centre is consumed and sets isPlaying.
        assertFalse("centre belongs to the focused control", press(AndroidKeyEvent.KEYCODE_DPAD_CENTER))
        rootFocused.value = true
        assertTrue(press(AndroidKeyEvent.KEYCODE_DPAD_CENTER))
        assertTrue(isPlaying.value)
        // Play/pause is consumed, and the player is not playing afterwards.
        assertTrue(press(AndroidKeyEvent.KEYCODE_MEDIA_PLAY_PAUSE))
        assertFalse(player.isPlaying)
        assertTrue(press(AndroidKeyEvent.KEYCODE_DPAD_RIGHT) && press(AndroidKeyEvent.KEYCODE_MEDIA_REWIND))
        // Right seeks forward 10 000 ms and rewind seeks back 10 000 ms, both through the seek
        // callback.
        assertEquals(listOf(10_000L, -10_000L), seeks)
        // Channel up is refused when there is no next item. With one, it is consumed and calls the
        // next callback once.
        assertFalse(press(AndroidKeyEvent.KEYCODE_CHANNEL_UP, hasNext = false))
        assertTrue(press(AndroidKeyEvent.KEYCODE_CHANNEL_UP))
        assertEquals(1, nexts)
        audioMenu.value = true
        // With the audio menu open, even play/pause returns false, leaving the key to the menu.
        assertFalse("an open menu gets every key", press(AndroidKeyEvent.KEYCODE_MEDIA_PLAY_PAUSE))
    }
}
