/*
 * Desktop entry point that plays the video named by the first argument in a window, printing each
 * ad event and quitting on a close event or when the window closes.
 */
package com.sollerex.jumpdunk

import androidx.compose.runtime.remember
import androidx.compose.ui.window.*
import io.adn.sdk.internal.ui.fullscreen.compose.FullscreenAdVideoScreen
import io.adn.sdk.internal.ui.fullscreen.model.*
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenVideoSceneViewModel

fun main(args: Array<String>) = application {
    val viewModel = remember {
        // A first argument containing :// goes in as videoUrl and anything else as filePath, so
        // exactly one of the two is set.
        val url = "://" in args[0]
        val ad = AdAssetUiState.Video(VideoConfig(MuteConfig(true), ProgressConfig(true)), args[0].takeUnless { url }, args[0].takeIf { url })
        FullscreenVideoSceneViewModel(ad) { println(it); if (it == "Closed") exitApplication() }
    }
    Window(::exitApplication, title = BuildConfig.APPLICATION_ID) { FullscreenAdVideoScreen(viewModel) }
}
