/*
 * Drives one launch of MainActivity under Robolectric and reports what the first real screen
 * shows. Setup runs in declaration order: the mode flag is read, the init block installs
 * AndroidKeyStoreStandIn and, for TV, sets the screen qualifiers, and only then is the compose
 * rule created, so the activity starts in the chosen configuration. start then waits through the
 * chooser and the gate, dumps all texts depth-first and draws the window into a PNG.
 */
package com.dorrotra.streamplayer

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import keystore.AndroidKeyStoreStandIn
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app in its host (Robolectric): `mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false`.
 * Chooses the device mode (-Dfds.mode=TV for the TV layout), waits for the licence gate, prints the texts on
 * screen and saves a screenshot as target/start-screen.png. Not part of the test suite.
 * The TV start runs on what a TV gives the app, a TV-sized screen in television mode ([TV_SCREEN]).
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    private val tv = System.getProperty("fds.mode", "MOBILE") == "TV"

    init {
        AndroidKeyStoreStandIn.install()
        if (tv) RuntimeEnvironment.setQualifiers(TV_SCREEN)
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // Up to 5 s for the chooser, then up to 15 s for the title to vanish; a timeout throws and
        // ends the run.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("CHOOSE YOUR DEVICE")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(if (tv) "Android TV" else "Mobile / Tablet").performClick()
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("FDS STREAM PLAYER")).fetchSemanticsNodes().isEmpty() }
        compose.waitForIdle()
        println("== On screen ==")
        texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach(::println)
        val file = File("target/start-screen.png")
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Drawing happens on the UI thread; runOnUiThread returns only after the block, so the
        // bitmap is complete before it is compressed.
        compose.runOnUiThread { view.draw(Canvas(bitmap)) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    companion object {
        /** A 1080p TV: 960 × 540 dp at xhdpi, landscape, UI mode television. */
        const val TV_SCREEN = "+w960dp-h540dp-land-television-xhdpi"
    }

    /**
     * Lists a node's own texts before its children's, recursively, over the unmerged tree passed
     * in so nested texts are not merged away.
     */
    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)
}
