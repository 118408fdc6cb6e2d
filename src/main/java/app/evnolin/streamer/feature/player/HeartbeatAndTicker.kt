/*
 * Polls every 500 ms while the scope is active and the generation is unchanged, writing the
 * current position and duration into state and checking whether to preload the next episode.
 */
package app.evnolin.streamer.feature.player

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive

internal suspend fun PlayerViewModel.heartbeatAndTicker(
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
                currentTimeSeconds = pos,
                durationSeconds = duration,
            )
        }
        maybePreloadNextEpisode(pos, duration, opGen)
        delay(500L)
    }
}
