/*
 * Drives ControlClient's offline gate decisions, the Play purchase policy, the restore dialog
 * helpers and the paywall copy directly, with no screen involved. The gate cases seed the same
 * shared preferences file that the client reads, then call check on a fresh client and compare the
 * ControlState it returns. Every write uses commit, so the value is stored before the next check
 * runs. Preference state carries over between steps within one test, so each step builds on what
 * the previous one left behind.
 */
package com.dorrotra.streamplayer

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class GateRulesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val prefs = context.getSharedPreferences("fds_stream_control", Context.MODE_PRIVATE)
    private val hour = 60 * 60 * 1000L

    /**
     * A new ControlClient is built on every call, so each check reads the preferences as they
     * stand at that moment; runBlocking waits for the suspend result.
     */
    private fun check() = runBlocking { ControlClient(context).check() }

    /**
     * Stores config as the cached copy and sets last_ok to now minus syncedAgo milliseconds, which
     * is how these tests age the cache.
     */
    private fun cache(config: JSONObject, syncedAgo: Long) =
        prefs.edit().putString("cached_config", config.toString()).putLong("last_ok", System.currentTimeMillis() - syncedAgo).commit()

    @Test
    fun offlineChecksRefuseARolledBackClockAStaleCacheAndUnconfirmedPlayAccess() {
        // A seen time one hour ahead of the present makes the device clock look rolled back, so
        // check answers with the date-and-time error.
        prefs.edit().putLong("max_seen_ms", System.currentTimeMillis() + hour).commit()
        assertTrue((check() as ControlState.Error).message.startsWith("Your device date and time look incorrect."))
        // Clearing removes that seen time, so the later cache cases are judged on cache age alone.
        prefs.edit().clear().commit()

        // A 49-hour-old cache is refused and the unreachable-service error comes back, while the
        // same config at 47 hours is used; the cutoff lies between the two.
        cache(JSONObject().put("free_access", false), syncedAgo = 49 * hour)
        assertEquals(ControlState.Error("Acme control service could not be reached. Check your internet connection and try again."), check())
        cache(JSONObject().put("free_access", false), syncedAgo = 47 * hour)
        assertEquals(ControlState.ActivationRequired(), check())
        // With the trial on and free_until at 1, the free period is over, so the result is
        // TrialExpired even though free_access is true.
        cache(JSONObject().put("free_access", true).put("trial_enabled", true).put("free_until", 1L), syncedAgo = hour)
        assertTrue(check() is ControlState.TrialExpired)

        // The cache from the trial case is still stored; adding a Play entitlement makes the
        // offline check ask for a connection instead.
        prefs.edit().putBoolean("play_entitlement", true).commit()
        assertEquals(ControlState.Error("Connect to verify your Google Play access."), check())
    }

    @Test
    fun downloadsOpenOfflineOnlyWithAVerifiedRecentCache() {
        keystore.AndroidKeyStoreStandIn.install()
        val client = ControlClient(context)
        // Each step adds one condition: nothing stored, then a download with no cache, then a
        // cache that is too old, and only the last state (a download plus a one-hour-old cache)
        // lets downloads open.
        assertFalse("no downloads", client.canOpenDownloadsOffline())
        OfflineDownloadStore.add(context, OfflineDownload("1", "Film", MediaKind.MOVIE, "", "mp4", "/nowhere", 1L, false))
        assertFalse("no verified cache", client.canOpenDownloadsOffline())
        cache(JSONObject().put("free_access", true), syncedAgo = 49 * hour)
        assertFalse(client.canOpenDownloadsOffline())
        cache(JSONObject().put("free_access", true), syncedAgo = hour)
        assertTrue(client.canOpenDownloadsOffline())
    }

    @Test
    fun onlyOneSettledPurchaseWithATokenGoesToTheServer() {
        // Arguments are positional: of these five cases only the first (true, false, a non-empty
        // token, one product) goes to the server; flipping the second flag waits for payment, and
        // an empty token, two products or a false first flag are ignored.
        assertEquals(PlayPurchasePolicy.Action.VERIFY_ON_SERVER, PlayPurchasePolicy.action(true, false, "token", listOf("premium_yearly")))
        assertEquals(PlayPurchasePolicy.Action.WAIT_FOR_PAYMENT, PlayPurchasePolicy.action(true, true, "token", listOf("premium_yearly")))
        assertEquals(PlayPurchasePolicy.Action.IGNORE, PlayPurchasePolicy.action(true, false, "", listOf("premium_yearly")))
        assertEquals(PlayPurchasePolicy.Action.IGNORE, PlayPurchasePolicy.action(true, false, "token", listOf("a", "b")))
        assertEquals(PlayPurchasePolicy.Action.IGNORE, PlayPurchasePolicy.action(false, false, "token", listOf("premium_yearly")))
    }

    @Test
    fun restoreAsksForACodeThenConfirmsItAndResendsAfterTheCooldown() = runBlocking {
        // The helpers take the dialog's state holders and write their results into them, so
        // reading the values afterwards shows what the dialog would display.
        val challenge = mutableStateOf("")
        val email = mutableStateOf("buyer@example.com")
        val message = mutableStateOf("")
        val cooldown = mutableStateOf(0)
        val code = mutableStateOf("123456")
        val busy = mutableStateOf(true)
        var dismissed = false
        val request: suspend (String) -> RestoreRequestResult = { RestoreRequestResult(true, "Code sent to $it.", "c-1") }
        // With the challenge still empty, the action requests a code: it stores the returned
        // challenge id, shows the reply and starts a cooldown of 30, and the confirm lambda's
        // answer does not appear.
        restorePremiumDialogAction(request, { _, _ -> ControlState.ActivationRequired("Wrong code.") }, { dismissed = true }, challenge, email, message, cooldown, code, busy)
        assertEquals(listOf("c-1", "Code sent to buyer@example.com.", "30"), listOf(challenge.value, message.value, cooldown.value.toString()))
        // Once a challenge exists, the same action confirms instead and passes the challenge id
        // and the entered code; an ActivationRequired answer becomes the message and dismiss is
        // not called.
        restorePremiumDialogAction(request, { id, entered -> ControlState.ActivationRequired("Refused $id/$entered") }, { dismissed = true }, challenge, email, message, cooldown, code, busy)
        assertEquals("Refused c-1/123456", message.value)
        assertFalse(dismissed)
        // The first request set the cooldown to 30, so it is reset here to let the resend run as
        // if the cooldown had run out.
        cooldown.value = 0
        runRestoreRequest({ RestoreRequestResult(true, "Sent again.", "c-2") }, email, message, challenge, code, cooldown, busy)
        // A successful resend replaces the challenge, empties the code field and restarts the
        // cooldown at 30.
        assertEquals(listOf("c-2", "", "30"), listOf(challenge.value, code.value, cooldown.value.toString()))
        // A failed resend keeps the earlier challenge, shows the failure text and still clears
        // busy.
        runRestoreRequest({ RestoreRequestResult(false, "Too many requests.") }, email, message, challenge, code, cooldown, busy)
        assertEquals(listOf("c-2", "Too many requests."), listOf(challenge.value, message.value))
        assertFalse(busy.value)
    }

    @Test
    fun paywallNamesTheLapseAndSendsPartnersToSupport() {
        // A TrialExpired with no lapse reads as an ended trial with the buy button shown; a
        // revoked lapse for a partner customer hides buying, and an expired lapse keeps buying and
        // names the expiry date in the body.
        val trial = paywallCopy(ControlState.TrialExpired(ControlConfig()))
        assertEquals("FREE TRIAL ENDED" to true, trial.kicker to trial.showBuy)
        val revoked = paywallCopy(ControlState.TrialExpired(ControlConfig(), lapse = PremiumLapse("revoked", partnerCustomer = true)))
        assertEquals("PREMIUM REVOKED" to false, revoked.kicker to revoked.showBuy)
        val expired = paywallCopy(ControlState.TrialExpired(ControlConfig(), lapse = PremiumLapse("expired", expiredAt = 1_699_956_000)))
        assertTrue(expired.showBuy && "on 14 Nov 2023" in expired.body)
    }
}
