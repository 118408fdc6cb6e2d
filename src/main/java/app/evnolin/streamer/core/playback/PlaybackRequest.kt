/*
 * Immutable description of what to play: content identity, title, start offset in seconds, live
 * flag, fullscreen on by default, and optional series, playlist and external identifiers.
 */
package app.evnolin.streamer.core.playback

data class PlaybackRequest(
    val contentId: Int,
    val title: String,
    val startPositionSeconds: Double = 0.0,
    val externalSourceId: String? = null,
    val isLive: Boolean = false,
    val playlistId: Int? = null,
    val fullscreen: Boolean = true,
    val tmdbId: Long? = null,
    val streamId: Int? = null,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val seriesTitle: String? = null,
)
