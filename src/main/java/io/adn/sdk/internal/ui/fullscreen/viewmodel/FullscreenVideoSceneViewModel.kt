/*
 * Holds the screen's state in a StateFlow and turns player and user callbacks into short text
 * events passed to onAdEvent. Only the progress and mute callbacks change the state, both through
 * update, which swaps in a modified copy of the video asset; the other callbacks just report.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel

import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.fullscreen.model.*
import io.adn.sdk.publisher.AdnClickElement
import java.util.UUID
import kotlinx.coroutines.flow.*
import stubs.VideoPlayer

class FullscreenVideoSceneViewModel(ad: AdAssetUiState.Video, private val onAdEvent: (String) -> Unit) {
    /**
     * Each view model gets a random UUID string as the state's uuid.
     */
    val uiState = MutableStateFlow(FullscreenUiState("${UUID.randomUUID()}", ad))

    /**
     * The cast assumes the asset is still a Video; MutableStateFlow.update retries the lambda if
     * another update lands concurrently.
     */
    private fun update(change: AdAssetUiState.Video.() -> AdAssetUiState.Video) =
        uiState.update { it.copy(asset = (it.asset as AdAssetUiState.Video).change()) }

    fun onPlaybackStateChange(state: VideoState) = onAdEvent("$state")

    fun onDisplayed() = onAdEvent("Displayed")

    fun onPlayerBufferingUpdate(percent: Int) = onAdEvent("Buffering $percent%")

    fun onError(error: Throwable) = onAdEvent("Error $error")

    /**
     * Example: position 2500 of duration 10000 stores playbackProgress 0.25.
     */
    fun onPlayerProgress(position: Long, duration: Long) =
        update { copy(playbackPosition = position, playbackProgress = position.toFloat() / duration) }

    fun createStreamingVideoPlayer(
        videoUrl: String,
        onDisplayed: () -> Unit,
        onPlaybackStateChanged: (VideoState) -> Unit,
        onBufferingUpdate: (Int) -> Unit,
        onProgressChanged: (Long, Long) -> Unit,
        onError: (Throwable) -> Unit,
    ) = VideoPlayer(videoUrl, onDisplayed, onPlaybackStateChanged, onBufferingUpdate, onProgressChanged, onError)

    fun trackUserInteraction(type: UserInteractionType) = onAdEvent("$type")

    fun onClickThrough(element: AdnClickElement, position: ClickPosition, isUserClick: Boolean) =
        onAdEvent("ClickThrough $element $position")

    fun onMuteToggle(isMute: Boolean) = update { copy(isMuted = isMute) }

    fun onClose() = onAdEvent("Closed")
}
