/*
 * Compose building blocks for the ad video screen: a player wrapper that keeps one player per key
 * and pushes play and mute flags to it, plus text buttons and a progress bar drawn as colored
 * boxes.
 */
package io.adn.sdk.internal.ui.common.design.compose

import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.*
import androidx.compose.ui.*
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.internal.ui.fullscreen.model.*
import stubs.VideoPlayer

@Composable
fun ExoVideoPlayer(
    modifier: Modifier,
    playerUrl: String,
    autoPlay: Boolean,
    playbackPosition: Long,
    isMuted: Boolean,
    onDisplayed: () -> Unit,
    onPlaybackStateChanged: (VideoState) -> Unit,
    onProgressChanged: (Long, Long) -> Unit,
    onError: (Throwable) -> Unit,
) = StreamingVideoPlayer(modifier, {
    // Buffering updates are dropped through the empty callback, and the URL doubles as the key for
    // remembering the player.
    VideoPlayer(playerUrl, onDisplayed, onPlaybackStateChanged, {}, onProgressChanged, onError)
}, playerUrl, autoPlay, playbackPosition, isMuted)

@Composable
fun StreamingVideoPlayer(
    modifier: Modifier,
    playerFactory: () -> VideoPlayer,
    uuid: String,
    autoPlay: Boolean,
    playbackPosition: Long,
    isMuted: Boolean,
) {
    // playbackPosition takes effect only when a new uuid creates a player; later changes leave the
    // existing player alone.
    val player = remember(uuid) { playerFactory().apply { position = playbackPosition } }
    // Runs after every successful recomposition, pushing the latest autoPlay and isMuted.
    SideEffect {
        player.playing = autoPlay
        player.muted = isMuted
    }
    Box(modifier.background(Color.Black))
}

/**
 * Puts the label in the given corner, inset 16dp; the clickable, tinted area includes 12dp inner
 * padding, at half opacity when inactive.
 */
@Composable
fun PlaceholderButton(text: String, color: Color, active: Boolean, alignment: Alignment, onClick: () -> Unit) =
    BasicText(
        text,
        Modifier.fillMaxSize().padding(16.dp).wrapContentSize(alignment).clickable { onClick() }
            .background(color.copy(if (active) 1f else 0.5f)).padding(12.dp),
        color = { Color.White },
    )

/**
 * Clicking passes the opposite of the current mute state.
 */
@Composable
fun MuteButton(muteConfig: MuteConfig, isPlaying: Boolean, isMuted: Boolean, onMuteToggle: (Boolean) -> Unit) =
    PlaceholderButton(if (isMuted) "Unmute" else "Mute", if (isMuted) Color.Red else Color.Blue, isPlaying, Alignment.TopStart) { onMuteToggle(!isMuted) }

/**
 * Width is progress as a fraction of the parent, at bottom-left; progressSemantics exposes that
 * value to tests.
 */
@Composable
fun VideoProgressBar(config: ProgressConfig, isPlaying: Boolean, progress: Float) =
    Box(
        Modifier.fillMaxSize().wrapContentSize(Alignment.BottomStart).fillMaxWidth(progress).height(6.dp)
            .background(if (isPlaying) Color.Yellow else Color.Gray).progressSemantics(progress),
    )
