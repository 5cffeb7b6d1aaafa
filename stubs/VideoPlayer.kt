// Stand-in for the device's video decoder and renderer: it reads the source, takes the clip's
// duration from its MP4 header and plays on a clock, with no frames and no sound.
package stubs

import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.internal.domain.model.ui.VideoState.*
import java.io.File
import java.net.URL
import java.nio.ByteBuffer
import kotlin.concurrent.thread

class VideoPlayer(
    private val source: String,
    private val onDisplayed: () -> Unit,
    private val onStateChanged: (VideoState) -> Unit,
    private val onBuffering: (Int) -> Unit,
    private val onProgress: (Long, Long) -> Unit,
    onError: (Throwable) -> Unit,
) {
    var muted = false
    @Volatile var playing = false
    @Volatile var position = 0L

    init {
        thread(isDaemon = true) { runCatching { play(duration(read())) }.onFailure(onError) }
    }

    private fun read() = (if ("://" in source) URL(source) else File(source).toURI().toURL()).openConnection().run {
        val bytes = ByteArray(contentLength)
        var done = 0
        getInputStream().use {
            for (percent in 1..100) {
                val end = (bytes.size.toLong() * percent / 100).toInt()
                it.readNBytes(bytes, done, end - done)
                done = end
                onBuffering(percent)
            }
        }
        bytes
    }

    // mvhd: version, flags, times, timescale, duration (64-bit in v1)
    private fun duration(bytes: ByteArray): Long {
        val at = String(bytes, Charsets.ISO_8859_1).indexOf("mvhd") + 4
        if (at < 4) error("$source has no mvhd box")
        val box = ByteBuffer.wrap(bytes)
        return if (bytes[at] == 1.toByte()) box.getLong(at + 24) * 1000 / box.getInt(at + 20)
        else box.getInt(at + 16).toUInt().toLong() * 1000 / box.getInt(at + 12)
    }

    private fun play(duration: Long) {
        onDisplayed()
        var state = Paused
        while (state != Completed) {
            Thread.sleep(100)
            if (playing && position < duration) onProgress(minOf(duration, position + 100).also { position = it }, duration)
            val next = if (position >= duration) Completed else if (playing) Playing else Paused
            if (next != state) onStateChanged(next)
            state = next
        }
    }
}
