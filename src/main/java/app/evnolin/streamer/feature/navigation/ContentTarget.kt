/*
 * Names a detail screen to open, either by stream id or by TMDB media type and id, with a resume
 * time in seconds (default 0.0) and an optional season and episode.
 */
package app.evnolin.streamer.feature.navigation

sealed interface ContentTarget {
    data class StreamDetail(
        val streamId: Int,
        val resumeSeconds: Double = 0.0,
        val season: Int? = null,
        val episode: Int? = null
    ) : ContentTarget

    data class TmdbDetail(
        val mediaType: String,
        val tmdbId: Int,
        val resumeSeconds: Double = 0.0,
        val season: Int? = null,
        val episode: Int? = null
    ) : ContentTarget
}
