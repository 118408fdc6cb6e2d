/*
 * Frame callback that ignores its timestamp, so awaiting it only pauses one frame.
 */
package app.evnolin.streamer.feature.catalog

internal object FrameNanosSinkAlt : (Long) -> Unit {
    override fun invoke(frameTimeNanos: Long) = Unit
}
