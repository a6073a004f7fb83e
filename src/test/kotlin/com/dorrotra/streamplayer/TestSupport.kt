/*
 * Helpers shared by the Compose tests. They load the sample catalogue, serve it through
 * ProviderStandIn, put FdsExperience on screen, wait in real time for conditions or text, fill in
 * the LOGIN form and read text layouts. ProviderTest builds the keystore, compose rule, catalogue
 * and provider in that order, and closes the provider after each test. Subclasses assign vm
 * themselves, usually through startExperience.
 */
package com.dorrotra.streamplayer

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.lifecycle.ViewModelProvider
import java.io.File
import org.json.JSONObject
import org.junit.rules.TestRule
import provider.ProviderStandIn

/**
 * The out projection lets these extensions accept a compose rule of any TestRule type, as long as
 * its activity is a ComponentActivity.
 */
typealias ComposeRule = AndroidComposeTestRule<out TestRule, ComponentActivity>

/**
 * The relative path resolves against the test process's working directory. Each call reads and
 * parses the file again.
 */
fun sampleCatalogue() = JSONObject(File("stubs/provider/sample-catalogue.json").readText())

/**
 * Without an argument, each provider gets its own freshly read catalogue.
 */
fun sampleProvider(catalogue: JSONObject = sampleCatalogue()) = ProviderStandIn(catalogue)

/** Shows the screens behind the gate, as FdsRoot does once the licence allows it, and returns the view model. */
fun ComposeRule.startExperience(mode: DeviceMode = DeviceMode.MOBILE, onModeChange: (DeviceMode) -> Unit = {}): FdsViewModel {
    // startOffline is false and the trailing lambda does nothing, so the screens open online with
    // no extra action.
    setContent { FdsTheme { FdsExperience(mode, onModeChange, startOffline = false) {} } }
    waitForIdle()
    return ViewModelProvider(activity)[FdsViewModel::class.java]
}

/** Waits in real time, since the provider and the view model's IO work run on their own threads. */
fun ComposeRule.eventually(condition: () -> Boolean) {
    // Polls every 40 ms for up to 15 s. Each round calls waitForIdle first so Compose settles.
    // check throws with the message once the deadline passes, and a condition already true returns
    // after one idle wait.
    val end = System.currentTimeMillis() + 15_000
    while (true) {
        waitForIdle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "Condition not met in 15 s" }
        Thread.sleep(40)
    }
}

fun ComposeRule.waitForText(text: String, substring: Boolean = false) =
    eventually { onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }

/** Adds the sample provider's account through the LOGIN form and waits for MAIN. */
fun ComposeRule.addPlaylist(provider: provider.ProviderStandIn, vm: FdsViewModel, name: String = "Den") {
    fun field(label: String, value: String) =
        onNode(androidx.compose.ui.test.hasSetTextAction() and hasText(label)).performScrollTo().performTextInput(value)
    field("Playlist name", name)
    // The running provider's URL is used as the server, so the login talks to the sample catalogue
    // with the demo account.
    field("Server URL", provider.url)
    field("Username", "demo")
    field("Password", "secret")
    onNodeWithText("LOGIN").performScrollTo().performClick()
    eventually { vm.screen == AppScreen.MAIN }
}

/** How [text] is laid out on screen: its lines, whether it is cut, its colour. */
fun ComposeRule.textLayout(text: String): androidx.compose.ui.text.TextLayoutResult {
    val layouts = mutableListOf<androidx.compose.ui.text.TextLayoutResult>()
    // GetTextLayoutResult fills the list it is given. The unmerged tree finds the Text node
    // itself, and single fails unless exactly one layout comes back.
    onNodeWithText(text, useUnmergedTree = true).performSemanticsAction(androidx.compose.ui.semantics.SemanticsActions.GetTextLayoutResult) { it(layouts) }
    return layouts.single()
}

/** A label shown whole: one line, nothing cut (measured with real text, so under native graphics). */
fun ComposeRule.assertShownWhole(text: String) = textLayout(text).let {
    // Passes only when the text takes one line and did not exceed its maximum lines, so a wrapped
    // or ellipsised label fails.
    org.junit.Assert.assertTrue("$text is cut", it.lineCount == 1 && !it.multiParagraph.didExceedMaxLines)
}

/**
 * Clicks the only node with this text and waits for the UI to settle before returning.
 */
fun ComposeRule.click(text: String) = onNodeWithText(text).performClick().also { waitForIdle() }

/** A test behind the gate with the sample provider running: the Keystore stand-in, the compose rule and the view model. */
abstract class ProviderTest {
    init {
        keystore.AndroidKeyStoreStandIn.install()
    }

    @get:org.junit.Rule
    val compose = androidx.compose.ui.test.junit4.createAndroidComposeRule<ComponentActivity>()
    /** The provider answers from this catalogue as it stands, so a test may change it. */
    protected val catalogue = sampleCatalogue()
    /**
     * The provider is built on the same catalogue object the test holds.
     */
    protected val provider = sampleProvider(catalogue)
    protected lateinit var vm: FdsViewModel

    @org.junit.After
    fun stopProvider() = provider.close()
}

/** The screen's vertical lazy list, not the rows of tabs or rails inside it. */
val verticalList = androidx.compose.ui.test.hasScrollToIndexAction() and
    androidx.compose.ui.test.SemanticsMatcher.keyIsDefined(androidx.compose.ui.semantics.SemanticsProperties.VerticalScrollAxisRange)
