/*
 * Ends a view model's playback session on the backend with a final report and a close.
 */
package app.evnolin.streamer.feature.player

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

// Best-effort final "stopped" heartbeat (position, ended, duration), then an
// explicit close of the session. Runs non-cancellable; failures are ignored.
// For VOD playback the watch activity is marked as changed.
internal suspend fun PlayerViewModel.stopPlayback(
    wasVod: Boolean,
    activeSessionId: String,
    lastPos: Double,
    ended: Boolean,
    lastDuration: Double?,
) {
    // NonCancellable keeps the final calls running even while the calling coroutine is being
    // cancelled.
    withContext(NonCancellable) {
        runCatching {
            backend.sendPlaybackHeartbeat(activeSessionId, lastPos, paused = true, ended = ended, stopped = true, durationSeconds = lastDuration)
        }
        if (wasVod) watchActivityTracker.markChanged()
        // The close still runs when the heartbeat failed, because each call has its own
        // runCatching.
        runCatching { backend.closePlaybackSession(activeSessionId) }
    }
}
