/*
 * Tap coordinates in whole pixels, as reported with a click-through.
 */
package io.adn.sdk.internal.ui.common.model

data class ClickPosition(val x: Int, val y: Int)
