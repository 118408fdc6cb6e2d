/*
 * Polls every 500 ms while the scope is active and the generation is unchanged, writing the
 * current position and duration into state and checking whether to preload the next episode.
 * Reports playback progress to the backend every 1.5 seconds while the passed generation still
 * matches the view model's, and for non-direct sessions reloads the session descriptor into state;
 * generation is rechecked after each delay and before writing state, so a superseded loop stops
 * quietly.
 */
package app.evnolin.streamer.feature.player

import app.evnolin.streamer.core.playback.PlaybackPhase
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive

internal suspend fun PlayerViewModel.runTicker(
    scope: CoroutineScope,
    opGen: Long,
) {
    while (scope.isActive && opGen == generation) {
        val pos = currentAbsolutePosition()
        // Direct sessions prefer the engine's duration; when it is absent, the stored value is
        // kept.
        val durFromPlayer = mutableState.value.session
            ?.takeIf { it.direct }
            ?.let { engine?.localDurationSeconds() }
        val duration = durFromPlayer ?: mutableState.value.durationSeconds
        mutableState.update {
            it.copy(
                positionSeconds = pos,
                durationSeconds = duration,
            )
        }
        maybePreloadNextEpisode(pos, duration, opGen)
        delay(500L)
    }
}

internal suspend fun PlayerViewModel.runHeartbeat(opGen: Long) {
    while (coroutineContext.isActive && opGen == generation) {
        delay(1500L)
        if (opGen != generation) break
        val st = mutableState.value
        // Ticks with no session or in the ERROR phase send nothing but keep the loop alive.
        val session = st.session ?: continue
        if (st.phase == PlaybackPhase.ERROR) continue
        val pos = currentAbsolutePosition()
        // Counts as paused unless play is requested and the phase isn't PAUSED, so a buffering or
        // ended state with playWhenReady false reports paused.
        val paused = !(st.playWhenReady && st.phase != PlaybackPhase.PAUSED)
        val ended = st.phase == PlaybackPhase.ENDED
        // A failed heartbeat is swallowed so one network error does not end the loop.
        runCatching {
            backend.sendPlaybackHeartbeat(session.id, pos, paused = paused, ended = ended, stopped = false, durationSeconds = st.durationSeconds)
        }
        // For non-direct sessions, refresh the session descriptor after each
        // heartbeat and apply it only if the operation is still current.
        if (!session.direct) {
            runCatching {
                val updated = backend.getPlaybackSession(session.id)
                if (opGen == generation) {
                    mutableState.update { it.copy(session = updated, durationSeconds = updated.durationSeconds ?: it.durationSeconds) }
                }
            }
        }
    }
}
