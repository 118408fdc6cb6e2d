/*
 * Frame callback that discards its timestamp, so awaiting it just waits one frame.
 */
package app.evnolin.streamer.feature.catalog

internal object FrameNanosSink : (Long) -> Unit {
    override fun invoke(frameTimeNanos: Long) = Unit
}
