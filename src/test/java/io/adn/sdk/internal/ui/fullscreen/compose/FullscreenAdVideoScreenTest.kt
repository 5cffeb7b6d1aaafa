/*
 * Compose UI tests for the fullscreen ad screen, each building a view model whose callback records
 * events into a list. The show helper renders the screen, optionally waits for an event prefix,
 * then runs checks on the recorded events or on-screen nodes.
 */
package io.adn.sdk.internal.ui.fullscreen.compose

import androidx.compose.ui.semantics.*
import androidx.compose.ui.test.*
import io.adn.sdk.internal.ui.fullscreen.model.*
import io.adn.sdk.internal.ui.fullscreen.model.AdAssetUiState.Video
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenVideoSceneViewModel
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class FullscreenAdVideoScreenTest {
    /**
     * Thread-safe list because events arrive from the player's background thread while the test
     * thread reads them.
     */
    private val events = CopyOnWriteArrayList<String>()
    private val on = VideoConfig(MuteConfig(true), ProgressConfig(true))
    private val clip = File("src/test/resources/clip.mp4").absolutePath
    private val played = listOf("Displayed", "Playing", "Completed")
    private val bar = SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)

    private fun show(ad: Video, until: String = "", check: ComposeUiTest.() -> Unit = {}) = runComposeUiTest {
        events.clear()
        setContent { FullscreenAdVideoScreen(FullscreenVideoSceneViewModel(ad) { events += it }) }
        // An empty until skips waiting; otherwise this waits up to 5 seconds for an event with
        // that prefix and fails on timeout.
        waitUntil(timeoutMillis = 5000) { events.any { it.startsWith(until) } || until == "" }
        check()
    }

    @Test
    fun playsLocalFile() = show(Video(on, clip), "Completed") {
        assertEquals(played, events)
        onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo(1f, 0f..1f))).assertExists()
    }

    @Test
    fun streamsUrl() = show(Video(on, videoUrl = "file://$clip"), "Completed") {
        // A URL source is expected to report buffering in 100 steps before the usual events,
        // unlike the local file.
        assertEquals((1..100).map { "Buffering $it%" } + played, events)
    }

    @Test
    fun reportsMissingFile() = show(Video(on, "/no/clip.mp4"), "Error") { onNodeWithText("Close").assertExists() }

    @Test
    fun tapClicksThroughOnlyWithRedirection() {
        for (redirect in listOf(true, false)) {
            show(Video(on, isRedirectionEnabled = redirect)) { onRoot().performTouchInput { click(center) } }
            // 512 and 384 are the center of a 1024 by 768 root; the click-through is expected only
            // when redirection is enabled.
            assertEquals(listOfNotNull("Touch", "ClickThrough MainMedia ClickPosition(x=512, y=384)".takeIf { redirect }), events)
        }
    }

    @Test
    fun muteToggles() = show(Video(on)) {
        onNodeWithText("Mute").performClick()
        onNodeWithText("Unmute").performClick()
        onNodeWithText("Mute").assertExists()
    }

    @Test
    fun noBarOrMuteButtonWhenUnknownOrDisabled() {
        // playbackProgress is null here, so no progress is known and no bar is expected.
        show(Video(on)) { onNode(bar).assertDoesNotExist() }
        show(Video(VideoConfig(MuteConfig(false), ProgressConfig(false)), playbackProgress = 1f)) {
            onNode(bar).assertDoesNotExist()
            onNodeWithText("Mute").assertDoesNotExist()
        }
    }

    @Test
    fun closeReportsTheClose() = show(Video(on)) {
        onNodeWithText("Close").performClick()
        assertEquals(listOf("Closed"), events)
    }
}
