/*
 * Reports each tap with its element and pixel coordinates, truncated to Int; detection restarts
 * when element or onClick changes.
 */
package io.adn.sdk.internal.ui.utils

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import io.adn.sdk.publisher.AdnClickElement

fun Modifier.clickWithCoordinates(element: AdnClickElement, onClick: (AdnClickElement, Int, Int) -> Unit) =
    pointerInput(element, onClick) { detectTapGestures { onClick(element, it.x.toInt(), it.y.toInt()) } }
