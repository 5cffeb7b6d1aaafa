/*
 * Playback states that the player reports through its state callback.
 */
package io.adn.sdk.internal.domain.model.ui

enum class VideoState { Playing, Paused, Completed }
