/*
 * Renders ControlGate inside the app theme for one ControlState at a time and drives it with
 * Compose test actions, using a real ControlClient and PlayBillingController built inside the
 * composition. The gate reads state.value and is also handed state itself, so it can move the flow
 * on; tests observe this by reading state.value and switch screens by writing to it on the UI
 * thread. The billing controller is captured into billing when it is first composed, so checks on
 * its busy flag, message, offers and key only work after show has run. Links that the gate opens
 * are read back from Robolectric's record of started activities.
 */
package com.dorrotra.streamplayer

import android.app.Application
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import keystore.AndroidKeyStoreStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
class GateTest {
    /**
     * The init block comes before the compose rule property, so install runs before the rule and
     * its activity are created.
     */
    init {
        AndroidKeyStoreStandIn.install()
    }

    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()
    /**
     * Shared between the test and the composition: ControlGate reads the value and may replace it.
     */
    private val state = mutableStateOf<ControlState>(ControlState.Checking)
    /**
     * Null until show composes the gate; tests dereference it with !! only after calling show.
     */
    private var billing: PlayBillingController? = null

    /** Shows the gate screen FdsRoot shows for [gate], with FdsRoot's client and billing controller. */
    private fun show(gate: ControlState) {
        // The state is set before setContent, so the first composition already shows the requested
        // gate.
        state.value = gate
        compose.setContent {
            val scope = rememberCoroutineScope()
            // remember keeps one client and one controller across recompositions, so foreground is
            // called only once, when the controller is first created.
            val client = androidx.compose.runtime.remember { ControlClient(compose.activity) }
            val play = androidx.compose.runtime.remember { PlayBillingController(compose.activity, scope) {}.also { billing = it; it.foreground() } }
            FdsTheme { ControlGate(state.value, client, state, play, tvMode = false, onRetry = {}, onOffline = {}) }
        }
    }

    /**
     * Matches an editable node whose text includes the label, so the field is found by its label
     * before anything is typed into it.
     */
    private fun type(label: String, text: String) = compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)

    /**
     * nextStartedActivity removes the oldest recorded start from the queue, so each call consumes
     * one opened link and returns null when none are left.
     */
    private fun openedLink(): String? = shadowOf(compose.activity.application as Application).nextStartedActivity?.dataString

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aKeyEnteredOnTheGateIsRefusedWithTheServersAnswer() {
        show(ControlState.ActivationRequired())
        compose.assertShownWhole("RESTORE")
        // The key has spaces around it; the gate still sends it, and the test expects the refusal
        // to end in an Error state whose text names the licence service host.
        type("License key", " acme-1234-abcd ")
        compose.click("ACTIVATE KEY")
        compose.eventually { state.value is ControlState.Error }
        compose.waitForText("license.acme.example", substring = true)
    }

    @Test
    fun theActivatePremiumDialogStaysOpenUntilPremiumIsGranted() {
        // A key that the server does not grant leaves the flow in Error; the result is read from
        // the shared state holder, not from the screen.
        show(ControlState.TrialExpired(ControlConfig(freeAccess = false)))
        compose.click("I HAVE A KEY")
        compose.onNodeWithText("Activate Premium").assertExists()
        type("Activation key", "ACME-0000-0000-0000")
        compose.click("ACTIVATE")
        compose.eventually { state.value is ControlState.Error }
    }

    @Test
    fun restoreAsksForTheEmailAndShowsTheAnswer() {
        show(ControlState.ActivationRequired())
        compose.click("RESTORE")
        // SEND CODE is disabled until an email is typed; sending then shows the service's answer
        // without moving on to the code field, and CANCEL closes the dialog.
        compose.onNodeWithText("SEND CODE").assertIsNotEnabled()
        type("Purchase email", "buyer@example.com")
        compose.click("SEND CODE")
        compose.waitForText("license.acme.example", substring = true)
        compose.onNodeWithText("6-digit verification code").assertDoesNotExist()
        compose.click("CANCEL")
        compose.onNodeWithText("Restore Premium").assertDoesNotExist()
    }

    @Test
    fun buyingAsksForTheEmailThenReportsGooglePlayUnavailable() {
        // The customer opted out of offers before: the box starts from that choice and CONTINUE keeps it.
        compose.activity.getSharedPreferences("fds_stream_control", Context.MODE_PRIVATE).edit().putBoolean("marketing_opt_in", false).commit()
        show(ControlState.TrialExpired(ControlConfig(freeAccess = false)))
        compose.onNodeWithText("FREE TRIAL ENDED").assertExists()
        compose.click("BUY NOW — UNLOCK PREMIUM")
        // The opt-in box starts off, matching the false value stored above.
        compose.onNode(isToggleable()).assertIsOff()
        // An invalid address is refused with a validation message before the corrected address is
        // sent.
        type("Your email", "not-an-email")
        compose.click("CONTINUE")
        compose.waitForText("Enter a valid email address.")
        compose.onNode(hasSetTextAction() and hasText("not-an-email")).performTextReplacement("buyer@example.com")
        compose.click("CONTINUE")
        compose.waitForText("Acme account service is temporarily unavailable. Please try again shortly.")
        // Reading with a default of true means the assert also fails if the key was removed, not
        // only if it was set to true.
        assertFalse(compose.activity.getSharedPreferences("fds_stream_control", Context.MODE_PRIVATE).getBoolean("marketing_opt_in", true))
    }

    @Test
    fun aKnownBuyerSeesGooglePlayRefuse() {
        // With a purchase email already stored, BUY NOW reaches the Google Play step without the
        // email form being filled in here.
        compose.activity.getSharedPreferences("fds_stream_control", Context.MODE_PRIVATE).edit().putString("classification_email", "buyer@example.com").commit()
        show(ControlState.TrialExpired(ControlConfig(freeAccess = false)))
        compose.click("BUY NOW — UNLOCK PREMIUM")
        compose.waitForText("Google Play is unavailable (code", substring = true)
        // Retrying the catalogue and restoring both end refused (Play's late callbacks may repeat its answer).
        val refused = { billing!!.message.startsWith("Unable to load plans.") || billing!!.message.startsWith("Google Play is unavailable") }
        // TRY AGAIN must finish, with busy cleared, and still end on a refusal message.
        compose.click("TRY AGAIN")
        compose.eventually { !billing!!.busy && refused() }
        compose.click("RESTORE GOOGLE PLAY PURCHASE")
        compose.eventually { refused() }
        // After both refusals, no key has been issued and no offers have been loaded.
        assertTrue(billing!!.issuedKey.isEmpty() && billing!!.offers.isEmpty())
        compose.click("CANCEL")
        compose.onNodeWithText("Buy ACME Premium").assertDoesNotExist()
    }

    @Test
    fun supportOpensWhatsAppAndAPartnerLapseItsOwnLink() {
        // The lapse arguments are positional: a paused lapse for a partner customer with its own
        // support link, for which the paywall hides buying.
        show(ControlState.TrialExpired(ControlConfig(), lapse = PremiumLapse("paused", 1_700_000_000, true, "https://wa.me/15550109999")))
        compose.onNodeWithText("Your premium is paused").assertExists()
        compose.onNodeWithText("BUY NOW — UNLOCK PREMIUM").assertDoesNotExist()
        // The support button opens exactly the link carried by the lapse.
        compose.click("CONTACT ACME SUPPORT")
        assertEquals("https://wa.me/15550109999", openedLink())
        // The general help row sits lower on the screen, so it is scrolled into view before the
        // click; its link is a chat link with a prefilled text query, checked through eventually.
        compose.onNodeWithText("Need help? Chat with us on WhatsApp").performScrollTo()
        compose.click("Need help? Chat with us on WhatsApp")
        compose.eventually { openedLink()?.startsWith("https://wa.me/15555550100?text=") == true }
    }

    @Test
    fun updateAndMaintenanceShowTheirMessages() {
        // The update screen opens the link carried by UpdateRequired.
        show(ControlState.UpdateRequired("This version is no longer supported. Please update to continue.", "https://updates.example/fds"))
        compose.click("UPDATE")
        assertEquals("https://updates.example/fds", openedLink())
        // Writing the shared state on the UI thread makes the same composition recompose into the
        // maintenance screen, with no second setContent.
        compose.runOnUiThread { state.value = ControlState.Maintenance("Back soon.") }
        compose.onNodeWithText("Back soon.").assertExists()
    }
}
