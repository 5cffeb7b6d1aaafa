/*
 * Elements of an ad that a click-through can name.
 */
package io.adn.sdk.publisher

enum class AdnClickElement { MainMedia }
