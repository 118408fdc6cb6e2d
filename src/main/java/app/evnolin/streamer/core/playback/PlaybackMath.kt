/*
 * Pure helpers for playback positions: converting media time to absolute seconds, deciding whether
 * a seek target is already buffered on the device, and formatting durations for display. Absolute
 * seconds are media time plus the stream origin, and canSeekLocally removes that origin again to
 * test the local buffered ranges.
 */
package app.evnolin.streamer.core.playback

import app.evnolin.streamer.core.network.PlaybackBufferWindowDto
import kotlin.math.max

object PlaybackMath {

    /**
     * Maps the player's current media time to absolute seconds.
     * For live streams the media time is returned as is; otherwise it is offset by [originSeconds].
     * Does not clamp to an upper bound.
     */
    fun computeAbsolutePosition(
        mode: String,
        originSeconds: Double,
        mediaCurrentSeconds: Double,
    ): Double {
        // Negative, NaN or infinite media time counts as 0.
        val mediaCurrent =
            if (mediaCurrentSeconds.isFinite() && mediaCurrentSeconds > 0.0) {
                mediaCurrentSeconds
            } else {
                0.0
            }
        if (mode == "live") return mediaCurrent
        val floor =
            if (originSeconds.isFinite() && originSeconds > 0.0) {
                originSeconds
            } else {
                0.0
            }
        return max(0.0, floor + mediaCurrent)
    }

    fun canSeekLocally(
        mode: String,
        originSeconds: Double,
        buffer: PlaybackBufferWindowDto?,
        localBufferedRangesSeconds: List<Pair<Double, Double>>,
        targetAbsoluteSeconds: Double,
    ): Boolean {
        // Live streams and requests without a server buffer window never seek locally.
        if (mode != "vod" || buffer == null) return false
        if (!targetAbsoluteSeconds.isFinite() || targetAbsoluteSeconds < 0.0) return false
        if (targetAbsoluteSeconds < buffer.fromSeconds || targetAbsoluteSeconds > buffer.untilSeconds) return false

        // Converts back to player media time; e.g. origin 100 and target 130 give offset 30, which
        // passes if a local range such as 20.0 to 45.0 contains it.
        val mediaOffset = targetAbsoluteSeconds - originSeconds
        if (!mediaOffset.isFinite() || mediaOffset < 0.0) return false

        if (localBufferedRangesSeconds.isEmpty()) return false

        return localBufferedRangesSeconds.any { (start, end) ->
            mediaOffset >= start && mediaOffset <= end
        }
    }

    /**
     * Drops fractional seconds; e.g. 3725.9 gives 1:02:05 and 65 gives 1:05, while null, negative
     * or non-finite input gives 0:00.
     */
    fun formatDuration(seconds: Double?): String {
        val safe = seconds?.takeIf { it.isFinite() && it >= 0.0 } ?: return "0:00"
        val total = safe.toLong()
        val hours = total / 3600
        val minutes = (total % 3600) / 60
        val s = total % 60
        return if (hours > 0) {
            String.format("%d:%02d:%02d", hours, minutes, s)
        } else {
            String.format("%d:%02d", minutes, s)
        }
    }
}
