/*
 * Plain value holder for one watch-next row, with its identity, display fields, deep link,
 * playback progress in milliseconds and a series/episode flag.
 */
package app.evnolin.streamer.core.tv

data class WatchNextEntry(
    val internalProviderId: String,
    val title: String,
    val episodeTitle: String?,
    val seasonNumber: Int?,
    val episodeNumber: Int?,
    val imageUrl: String?,
    val deepLinkUri: String,
    val watchNextType: Int,
    val lastPlaybackPositionMillis: Int,
    val durationMillis: Int,
    val lastEngagementTimeUtcMillis: Long,
    val isSeriesOrEpisode: Boolean
)
