/*
 * Checks StreamRepository's login validation and how it sorts a provider's catalogue into live,
 * radio, movie and series sections, against a sample provider that each test starts and then
 * closes. login and section wrap the suspend calls in runBlocking, and section forces a refresh so
 * that results come from the provider rather than from the cache. It also covers
 * CatalogueDiskCache's one-day freshness rule by ageing its files, and the ordering of
 * entertainment categories.
 */
package com.dorrotra.streamplayer

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import keystore.AndroidKeyStoreStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class PlaylistRulesTest {
    /**
     * init sits before the property initializers, so install runs before StreamRepository is
     * constructed.
     */
    init {
        AndroidKeyStoreStandIn.install()
    }

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val provider = sampleProvider()
    private val repository = StreamRepository(context)

    /**
     * Closing after each test stops that test's provider; every test instance gets its own from
     * sampleProvider.
     */
    @After
    fun stopProvider() = provider.close()

    private fun login(profile: Profile) = runBlocking { repository.login(profile) }

    /**
     * getOrThrow turns a failed load into a thrown exception, so the test fails at this call.
     */
    private fun section(kind: MediaKind) = runBlocking { repository.loadSection(kind, forceRefresh = true) }.getOrThrow()

    @Test
    fun loginValidatesTheFormBeforeAnyRequest() {
        // The forms fail on a blank name, a non-HTTP scheme, an empty password and a wrong
        // password, each with its own message, and after all of them no profile is set.
        assertEquals("Playlist name is required.", login(Profile(" ", SourceType.XTREAM, provider.url, "demo", "secret")).exceptionOrNull()?.message)
        assertEquals("Enter a valid HTTP or HTTPS URL.", login(Profile("A", SourceType.XTREAM, "ftp://127.0.0.1", "demo", "secret")).exceptionOrNull()?.message)
        assertEquals("Username and password are required.", login(Profile("A", SourceType.XTREAM, provider.url, "demo", "")).exceptionOrNull()?.message)
        assertEquals("Invalid username or password.", login(Profile("A", SourceType.XTREAM, provider.url, "demo", "nope")).exceptionOrNull()?.message)
        assertNull(repository.profile)
    }

    @Test
    fun anM3uLinkWithCredentialsIsReadAsXtream() {
        // Although given as M3U, a get.php link carrying a username and password is logged in as
        // Xtream: account info is fetched, and stream URLs take the movie path form with the .mp4
        // extension.
        login(Profile("Link", SourceType.M3U, "${provider.url}/get.php?username=demo&password=secret&type=m3u_plus")).getOrThrow()
        assertNotNull("the account was checked through player_api.php", repository.accountInfo)
        val movie = section(MediaKind.MOVIE).first { it.id == "201" }
        assertEquals("${provider.url}/movie/demo/secret/201.mp4", movie.streamUrl)
        assertEquals("Action", movie.categoryName)
    }

    @Test
    fun aPlainM3uIsSortedIntoKindsByItsAttributes() {
        // A plain playlist gives no account info; its entries are split by their attributes, with
        // radio kept apart from live, and each list comes back in the order asserted.
        login(Profile("Plain", SourceType.M3U, "${provider.url}/playlist.m3u?username=demo&password=secret")).getOrThrow()
        assertNull(repository.accountInfo)
        assertEquals(listOf("City News", "World News", "Sport One"), section(MediaKind.LIVE).map { it.name })
        assertEquals(listOf("Hits FM"), section(MediaKind.RADIO).map { it.name })
        assertEquals("Radio Hits", section(MediaKind.RADIO).single().categoryName)
        assertEquals(listOf("Fast Road", "Quiet Harbour", "Late Show"), section(MediaKind.MOVIE).map { it.name })
        assertEquals(3, section(MediaKind.SERIES).size)
    }

    @Test
    fun xtreamLiveAndRadioAreToldApartWithoutExtensions() {
        login(Profile("X", SourceType.XTREAM, provider.url, "demo", "secret")).getOrThrow()
        val live = section(MediaKind.LIVE)
        // Ids 101 to 103 come back as live and 104 as radio.
        assertEquals(listOf("101", "102", "103"), live.map { it.id })
        // Sport One has no extension: it stays live and gets the live default.
        assertEquals("${provider.url}/live/demo/secret/103.ts", live.last().streamUrl)
        assertEquals(listOf("104"), section(MediaKind.RADIO).map { it.id })
    }

    @Test
    fun catalogueCacheIsFreshForADay() {
        val cache = CatalogueDiskCache(context)
        val profile = Profile("C", SourceType.XTREAM, provider.url, "demo", "secret")
        // A fresh write is fresh at once; backdating every file in catalogue_v2 by 25 hours makes
        // it stale, after which read returns null unless allowStale is set.
        cache.write(profile, MediaKind.LIVE, listOf(MediaEntry("1", "One", "http://x/1.ts", MediaKind.LIVE)))
        assertTrue(cache.isFresh(profile, MediaKind.LIVE))
        File(context.cacheDir, "catalogue_v2").listFiles()!!.forEach { it.setLastModified(System.currentTimeMillis() - 25 * 60 * 60 * 1000L) }
        assertFalse(cache.isFresh(profile, MediaKind.LIVE))
        assertNull(cache.read(profile, MediaKind.LIVE))
        assertEquals(listOf("One"), cache.read(profile, MediaKind.LIVE, allowStale = true)?.map { it.name })
    }

    @Test
    fun entertainmentServicesComeFirstInTheirOwnOrder() {
        // Recognised service categories move to the front in a fixed order whatever their input
        // order, and the others keep their input order, News before Sports.
        assertEquals(
            listOf("Netflix Movies", "Prime Video", "Apple TV+", "Hulu", "News", "Sports"),
            orderEntertainmentCategories(listOf("News", "Hulu", "Apple TV+", "Sports", "Prime Video", "Netflix Movies")),
        )
    }
}
