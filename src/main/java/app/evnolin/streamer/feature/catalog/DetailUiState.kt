/*
 * Holds immutable state for a content detail screen: the target, loading and error flags, stream
 * or TMDB metadata with the selected season and episode, playback sources, playlist membership and
 * saved resume positions. New states come from data-class copies, and resumePositionFor merges the
 * per-episode map with the single selected-episode resume fields.
 */
package app.evnolin.streamer.feature.catalog

import app.evnolin.streamer.core.network.PlaylistDto
import app.evnolin.streamer.core.network.StreamDto
import app.evnolin.streamer.core.network.TmdbDetailsDto
import app.evnolin.streamer.core.network.TmdbEpisodeDto
import app.evnolin.streamer.core.network.TmdbSourceDto
import app.evnolin.streamer.feature.navigation.ContentTarget

/**
 * Every field has a default, so DetailUiState() is an empty state that is not loading; the TMDB
 * season and episode numbers start at 1.
 */
data class DetailUiState(
    val target: ContentTarget? = null,
    val loading: Boolean = false,
    val error: String? = null,
    val stream: StreamDto? = null,
    val streamEpisodes: List<StreamDto> = emptyList(),
    val selectedStreamSeason: Int? = null,
    val tmdbDetails: TmdbDetailsDto? = null,
    val tmdbPosterUrl: String? = null,
    val tmdbSeasonNumber: Int = 1,
    val tmdbEpisodes: List<TmdbEpisodeDto> = emptyList(),
    val tmdbEpisodeNumber: Int = 1,
    val sourcesLoading: Boolean = false,
    val sourcesConfigured: Boolean = false,
    val sources: List<TmdbSourceDto> = emptyList(),
    val sourceWarnings: List<String> = emptyList(),
    val preferredAudioLanguages: List<String> = emptyList(),
    val preferredSubtitleLanguages: List<String> = emptyList(),
    val playlists: List<PlaylistDto> = emptyList(),
    val playlistContainingIds: Set<Int> = emptySet(),
    val playlistMessage: String? = null,
    /** Saved resume position in seconds for the currently-selected episode (0 if none). */
    val resumeSeconds: Double = 0.0,
    val resumeSeason: Int? = null,
    val resumeEpisode: Int? = null,
    /** Full per-episode resume map for the item, keyed by (season, episode). */
    val episodeResumePositions: Map<Pair<Int, Int>, Double> = emptyMap(),
) {
    /** Resume position (seconds) for a given episode — 0 when none saved. */
    fun resumePositionFor(season: Int? = null, episode: Int? = null): Double {
        // If either argument is null, resumeSeconds is returned without checking resumeSeason or
        // resumeEpisode.
        if (season == null || episode == null) return resumeSeconds
        // A map entry wins. For example, if the map lacks (2,3) and resumeSeason 2, resumeEpisode
        // 3 and resumeSeconds 120.0 are set, (2,3) gives 120.0 but (2,4) gives 0.0.
        return episodeResumePositions[season to episode]
            ?: if (resumeSeason == season && resumeEpisode == episode) resumeSeconds else 0.0
    }
}
