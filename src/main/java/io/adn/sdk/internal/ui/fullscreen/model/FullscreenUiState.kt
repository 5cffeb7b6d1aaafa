/*
 * Immutable UI state for a fullscreen ad, holding an id, the video asset with its playback fields,
 * and an overlay state; changes are made by copying.
 */
package io.adn.sdk.internal.ui.fullscreen.model

data class FullscreenUiState(
    val uuid: String,
    val asset: AdAssetUiState,
    val bubbleOverlayState: BubbleOverlayState = BubbleOverlayState.Hidden,
)

sealed interface AdAssetUiState {
    data class Video(
        val config: VideoConfig,
        val filePath: String? = null,
        val videoUrl: String? = null,
        val playbackPosition: Long = 0,
        val autoPlay: Boolean = true,
        val isMuted: Boolean = false,
        val playbackProgress: Float? = null,
        val isRedirectionEnabled: Boolean = true,
    ) : AdAssetUiState
}

sealed interface BubbleOverlayState {
    data object Hidden : BubbleOverlayState
}

enum class UserInteractionType { Touch }

data class VideoConfig(val muteConfig: MuteConfig, val progressConfig: ProgressConfig)

data class MuteConfig(val enabled: Boolean)

data class ProgressConfig(val enabled: Boolean)
