/*
 * Debounces a subtitle offset change by 250 ms and drops it if a newer generation has started.
 * Embedded/HLS sessions are replaced through setSubtitleOffsetReplace with the current position;
 * external-track sessions only patch the session and offset in state and refresh the engine's
 * subtitle specs.
 */
package app.evnolin.streamer.feature.player

import app.evnolin.streamer.core.network.PlaybackSessionDto
import java.util.UUID
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

internal suspend fun PlayerViewModel.setSubtitleOffsetAsync(
    expectedGen: Long,
    isEmbeddedHls: Boolean,
    session: PlaybackSessionDto,
    clamped: Double,
) {
    delay(250L)
    if (expectedGen != generation) return
    if (isEmbeddedHls) {
        // Embedded/HLS path.
        val pos = currentAbsolutePosition()
        replaceSession { setSubtitleOffsetReplace(session, clamped, pos) }
        return
    }
    // External-track path: no position param.
    val patch = try {
        backend.setPlaybackSubtitleOffset(
            session.id,
            clamped,
            null,
            UUID.randomUUID().toString(),
        )
    } catch (t: Throwable) {
        null
    } ?: return
    // Checked again because a newer generation may start while the request is in flight.
    if (expectedGen != generation) return
    mutableState.update { st ->
        st.copy(
            session = patch,
            subtitleOffsetSeconds = patch.subtitleOffsetSeconds,
        )
    }
    val specs = buildExternalSubtitleSpecs(patch, patch.subtitleOffsetSeconds)
    // An empty spec list is not pushed, so the engine keeps its current subtitles.
    if (specs.isNotEmpty()) {
        engine?.updateExternalSubtitles(specs)
    }
}
