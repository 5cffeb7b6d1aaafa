/*
 * Renders a fullscreen video ad from the view model's state flow by stacking a player, a full-size
 * tap layer, an optional mute button and progress bar, and a close control inside one Box. A local
 * file path selects ExoVideoPlayer; otherwise a video URL selects StreamingVideoPlayer, whose
 * player the view model builds; with neither, no player is drawn. Player callbacks report back to
 * the view model, and each new uiState recomposes the screen. A local isPlaying flag, set from
 * playback callbacks, drives the overlays.
 */
package io.adn.sdk.internal.ui.fullscreen.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.internal.ui.common.design.compose.ExoVideoPlayer
import io.adn.sdk.internal.ui.common.design.compose.MuteButton
import io.adn.sdk.internal.ui.common.design.compose.PlaceholderButton
import io.adn.sdk.internal.ui.common.design.compose.StreamingVideoPlayer
import io.adn.sdk.internal.ui.common.design.compose.VideoProgressBar
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.fullscreen.model.AdAssetUiState
import io.adn.sdk.internal.ui.fullscreen.model.BubbleOverlayState
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenUiState
import io.adn.sdk.internal.ui.fullscreen.model.UserInteractionType
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenVideoSceneViewModel
import io.adn.sdk.internal.ui.utils.clickWithCoordinates
import io.adn.sdk.publisher.AdnClickElement

@Composable
internal fun FullscreenAdVideoScreen(
    viewModel: FullscreenVideoSceneViewModel,
    modifier: Modifier = Modifier,
) {
    val uiState = viewModel.uiState.collectAsState().value

    // The cast throws ClassCastException for any non-video asset, so this screen must only be
    // shown with a Video asset in uiState.
    val asset = uiState.asset as AdAssetUiState.Video

    val videoConfig = asset.config

    val uuid = uiState.uuid

    val filePath = asset.filePath
    val videoUrl = asset.videoUrl
    val playbackPosition = asset.playbackPosition

    // Auto-play also needs the bubble overlay hidden: with asset.autoPlay true but a visible
    // overlay, the players receive false.
    val autoPlay = asset.autoPlay && uiState.bubbleOverlayState is BubbleOverlayState.Hidden
    val isMuted = asset.isMuted
    val progressConfig = videoConfig.progressConfig
    val playbackProgress = asset.playbackProgress

    // Held in composition rather than uiState and not keyed on uuid, so it starts false and stays
    // false until the first playback callback reports Playing.
    val isPlaying: MutableState<Boolean> = remember {
        mutableStateOf(false)
    }
    // Keyed on uuid so the callback keeps the same identity across recompositions of one ad and is
    // rebuilt only when uuid changes.
    val onPlaybackStateChange =
        remember(uuid) {
            { playerState: VideoState ->
                isPlaying.value = playerState == VideoState.Playing
                viewModel.onPlaybackStateChange(playerState)
            }
        }
    // Like the other remembered callbacks, these function references are recreated only when uuid
    // changes.
    val onProgressChanged =
        remember(uuid) { viewModel::onPlayerProgress }
    val onError = remember(uuid) { viewModel::onError }
    val onDisplayed = remember(uuid) { viewModel::onDisplayed }


    Box(
        modifier =
            modifier
                .fillMaxSize(),
    ) {
        println("toto ${autoPlay}  ${filePath}")
        // A local file path wins over the streaming URL whenever both are present.
        filePath?.let {
            ExoVideoPlayer(
                modifier =
                    Modifier
                        .matchParentSize(),
                playerUrl = filePath,
                autoPlay = autoPlay,
                playbackPosition = playbackPosition,
                isMuted = isMuted,
                onDisplayed = onDisplayed,
                onPlaybackStateChanged = onPlaybackStateChange,
                onProgressChanged = onProgressChanged,
                onError = onError,
            )
        } ?: run {
            videoUrl?.let {
                StreamingVideoPlayer(
                    modifier =
                        Modifier
                            .matchParentSize(),
                    playerFactory = remember(
                        viewModel,
                        videoUrl,
                        onDisplayed,
                        onPlaybackStateChange,
                        onProgressChanged,
                        onError
                    ) {
                        {
                            // Runs only when the factory is invoked; buffering updates go straight
                            // to the view model through a reference that is not remembered.
                            viewModel.createStreamingVideoPlayer(
                                videoUrl = videoUrl,
                                onDisplayed = onDisplayed,
                                onPlaybackStateChanged = onPlaybackStateChange,
                                onBufferingUpdate = viewModel::onPlayerBufferingUpdate,
                                onProgressChanged = onProgressChanged,
                                onError = onError,
                            )
                        }
                    },
                    uuid = uuid,
                    autoPlay = autoPlay,
                    playbackPosition = playbackPosition,
                    isMuted = isMuted,
                )
            }
        }

        // Keyed on asset, so a new asset state yields a handler that reads its current
        // isRedirectionEnabled.
        val onMediaClick = remember(
            viewModel,
            asset
        ) {
            { element: AdnClickElement, x: Int, y: Int ->
                viewModel.trackUserInteraction(UserInteractionType.Touch)
                // Every tap is tracked as a touch, but click-through fires only when redirection
                // is enabled, passing the tap's x and y as a ClickPosition.
                if (asset.isRedirectionEnabled) {
                    viewModel.onClickThrough(
                        element,
                        ClickPosition(x, y),
                        true,
                    )
                }
            }
        }
        // Declared after the player, so it lies above it and takes taps; the mute button, progress
        // bar and close control come later and lie above it.
        Box(
            modifier =
                Modifier
                    .matchParentSize()
                    .clickWithCoordinates(
                        AdnClickElement.MainMedia,
                        onClick = onMediaClick,
                    ),
        )

        // Both overlays get isPlaying from the local flag rather than from uiState.
        if (videoConfig.muteConfig.enabled) {
            MuteButton(
                muteConfig = videoConfig.muteConfig,
                isPlaying = isPlaying.value,
                isMuted = isMuted,
                onMuteToggle = remember(
                    viewModel,
                ) { { isMute: Boolean -> viewModel.onMuteToggle(isMute) } },
            )
        }

        // The bar needs progress enabled and a non-null playbackProgress.
        if (progressConfig.enabled && playbackProgress != null) {
            VideoProgressBar(
                config = progressConfig,
                isPlaying = isPlaying.value,
                progress = playbackProgress,
            )
        }

        // Declared last, so the close control draws on top of every other layer.
        FullscreenAdSceneControls(
            viewModel = viewModel,
            uiState = uiState,
        )
    }
}

/**
 * Draws a placeholder "Close" button at the top end that calls the view model's onClose.
 */
@Composable
fun FullscreenAdSceneControls(viewModel: FullscreenVideoSceneViewModel, uiState: FullscreenUiState) =
    PlaceholderButton("Close", Color.DarkGray, true, Alignment.TopEnd, viewModel::onClose)
