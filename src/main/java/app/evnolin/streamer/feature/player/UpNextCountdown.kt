/*
 * Publishes an up-next countdown from 8 to 1, one value per second, then plays the next episode.
 */
package app.evnolin.streamer.feature.player

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive

internal suspend fun PlayerViewModel.upNextCountdown(
    scope: CoroutineScope,
    opGen: Long,
) {
    var remaining = 8
    while (remaining > 0) {
        if (!scope.isActive || opGen != generation || mutableState.value.nextEpisodeDismissed) return
        mutableState.update { it.copy(upNextCountdownSeconds = remaining) }
        delay(1000L)
        remaining--
    }
    // Rechecked after the last delay, so a dismissal or newer operation in that second still wins.
    if (!scope.isActive || opGen != generation || mutableState.value.nextEpisodeDismissed) return
    playNextEpisodeNow()
}
