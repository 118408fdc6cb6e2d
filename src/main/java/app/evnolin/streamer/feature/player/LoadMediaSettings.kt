/*
 * Fetches media settings from the backend, yielding null on any failure instead of throwing.
 */
package app.evnolin.streamer.feature.player

import app.evnolin.streamer.core.network.MediaSettingsDto

internal suspend fun PlayerViewModel.loadMediaSettings(): MediaSettingsDto? {
    return runCatching { backend.getMediaSettings() }.getOrNull()
}
