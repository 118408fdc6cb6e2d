/*
 * Holds the state of a detail screen for either a backend stream or a TMDB title, and loads its
 * metadata, episodes, playlists, watch history and playable sources into one immutable
 * DetailUiState exposed as a StateFlow. open picks a loader by target kind. Each loader first
 * replaces the state synchronously with a loading state seeded from the target, then fetches in
 * viewModelScope and merges the results with update. For TV titles, loading a season goes on to
 * load sources for a chosen episode, and selecting a season or episode repeats that chain.
 * Playback progress reported back is matched against the current target and kept as resume
 * positions keyed by (season, episode).
 */
package app.evnolin.streamer.feature.catalog

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.evnolin.streamer.core.network.ApiException
import app.evnolin.streamer.core.network.BackendClient
import app.evnolin.streamer.core.network.StreamTypes
import app.evnolin.streamer.core.network.TmdbSourceDto
import app.evnolin.streamer.core.playback.PlaybackRequest
import app.evnolin.streamer.core.ui.StreamCardMetadata
import app.evnolin.streamer.feature.navigation.ContentTarget
import app.evnolin.streamer.feature.navigation.WebLinkParser
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DetailViewModel @Inject constructor(
    @param:ApplicationContext internal val context: Context,
    internal val backend: BackendClient,
) : ViewModel() {

    /**
     * Single source of truth for the screen: every method either replaces the whole value or
     * merges into it with update, so collectors always see a complete snapshot.
     */
    internal val mutableState = MutableStateFlow(DetailUiState())
    val state: StateFlow<DetailUiState> = mutableState.asStateFlow()

    fun open(target: ContentTarget) {
        when (target) {
            is ContentTarget.StreamDetail -> loadStream(target)
            is ContentTarget.TmdbDetail -> loadTmdb(target)
        }
    }

    /**
     * Resetting drops the target, so later progress reports, season or episode selections and
     * playlist actions return early until open is called again.
     */
    fun close() {
        mutableState.value = DetailUiState()
    }

    /**
     * Ignores live playback, then works out the position to keep and applies it only if the
     * request belongs to the open target.
     */
    fun recordPlaybackProgress(
        request: PlaybackRequest,
        positionSeconds: Double,
        durationSeconds: Double?,
        ended: Boolean,
    ) {
        if (request.isLive) return
        val current = mutableState.value
        val target = current.target ?: return
        // A null, zero or negative duration turns off the near-completion check, so only ended can
        // mark the item completed.
        val duration = durationSeconds?.takeIf { it > 0 }
        // Example: 5700 s of a 6000 s duration gives 0.95, so the item counts as completed even if
        // ended is false.
        val nearCompletion = duration != null && positionSeconds / duration >= 0.95
        val completed = ended || nearCompletion
        // Completed, non-finite or under-5-second positions are stored as 0, and a 0 removes the
        // episode's entry instead of recording it.
        val storedPosition = if (completed || !positionSeconds.isFinite() || positionSeconds < 5.0) {
            0.0
        } else {
            positionSeconds
        }

        when (target) {
            is ContentTarget.TmdbDetail -> {
                // Accepts a match on request.tmdbId converted with toInt, or on contentId carrying
                // the TMDB id.
                val matchesTmdb = request.tmdbId?.toInt() == target.tmdbId || request.contentId == target.tmdbId
                if (!matchesTmdb) return
                if (target.mediaType == "tv") {
                    // When the request has no episode numbers, the currently selected TMDB season
                    // and episode supply the key, so TV progress always lands on some pair.
                    val season = request.seasonNumber ?: current.tmdbSeasonNumber
                    val episode = request.episodeNumber ?: current.tmdbEpisodeNumber
                    val resume = current.episodeResumePositions.toMutableMap()
                    // A positive position records the pair, and 0 clears it, so finished episodes
                    // stop offering a resume.
                    if (storedPosition > 0.0) resume[season to episode] = storedPosition
                    else resume.remove(season to episode)
                    mutableState.update { state ->
                        state.copy(
                            resumeSeconds = storedPosition,
                            resumeSeason = season,
                            resumeEpisode = episode,
                            episodeResumePositions = resume,
                        )
                    }
                } else {
                    mutableState.update { it.copy(resumeSeconds = storedPosition) }
                }
            }
            is ContentTarget.StreamDetail -> {
                // Both numbers present means an episode of a series stream, and otherwise the
                // stream is treated as a single item.
                val season = request.seasonNumber
                val episode = request.episodeNumber
                if (season != null && episode != null) {
                    // The request belongs to this series if it names one of the loaded episode
                    // streams or the series stream itself.
                    val streamMatches = current.streamEpisodes.any { it.id == request.contentId || it.id == request.streamId } ||
                        request.contentId == target.streamId
                    if (!streamMatches) return
                    val resume = current.episodeResumePositions.toMutableMap()
                    if (storedPosition > 0.0) resume[season to episode] = storedPosition
                    else resume.remove(season to episode)
                    mutableState.update { state ->
                        state.copy(
                            resumeSeconds = storedPosition,
                            resumeSeason = season,
                            resumeEpisode = episode,
                            episodeResumePositions = resume,
                        )
                    }
                } else {
                    // Either id on the request may carry the target's stream id.
                    val matches = request.contentId == target.streamId || request.streamId == target.streamId
                    if (!matches) return
                    mutableState.update { it.copy(resumeSeconds = storedPosition) }
                }
            }
        }
    }

    private fun loadStream(target: ContentTarget.StreamDetail) {
        // The target's own episode position is seeded only at 5 s or more, the same threshold the
        // history loop and progress recording use.
        val initialEpisodeResume = if (target.season != null && target.episode != null && target.resumeSeconds >= 5.0) {
            mapOf((target.season to target.episode) to target.resumeSeconds)
        } else {
            emptyMap()
        }
        // Replacing the state wholesale clears data from any previously opened target before the
        // fetch finishes.
        mutableState.value = DetailUiState(
            target = target,
            loading = true,
            resumeSeconds = target.resumeSeconds,
            resumeSeason = target.season,
            resumeEpisode = target.episode,
            episodeResumePositions = initialEpisodeResume,
        )
        viewModelScope.launch {
            try {
                val loadedStream = backend.getStream(target.streamId)
                // The image URL is passed through the backend resolver before it reaches the
                // state.
                val stream = loadedStream.copy(imageUrl = backend.resolveMediaUrl(loadedStream.imageUrl))
                // Episodes are fetched only for type "Series" and sorted by season, then episode,
                // so the first element belongs to the lowest season.
                val episodes = if (stream.type == StreamTypes.SERIES) {
                    backend.getEpisodes(stream.id).sortedWith(compareBy({ it.season }, { it.episode }))
                } else {
                    emptyList()
                }
                // Keeps the target's season only if some episode has it. Example: target season 3
                // with episodes only in seasons 1 and 2 selects 1. Non-series streams get null.
                val selectedSeason = target.season?.takeIf { season -> episodes.any { it.season == season } }
                    ?: episodes.firstOrNull()?.season
                // Playlist and history failures become empty lists, so only getStream or
                // getEpisodes errors reach the catch below.
                val playlists = runCatching { backend.getPlaylists() }.getOrDefault(emptyList())
                val history = runCatching { backend.getWatchHistory(1).items }.getOrDefault(emptyList())
                val matchingStreamIds = episodes.map { it.id }.toSet()
                // Starts from the target's position, and the history loop replaces it only while
                // it is under 5 s.
                var currentStreamResume = target.resumeSeconds
                val historyResume = initialEpisodeResume.toMutableMap()
                // Skips completed entries, entries without a position or under 5 s, and URLs that
                // do not parse to a stream target.
                for (item in history) {
                    if (item.completed) continue
                    val position = item.positionSeconds ?: continue
                    if (position < 5.0) continue
                    val historyTarget = WebLinkParser.parseMediaTarget(item.url, item.type) as? ContentTarget.StreamDetail ?: continue
                    // Because currentStreamResume then passes 5 s, only the first matching history
                    // entry in list order sets the stream resume.
                    if (historyTarget.streamId == target.streamId && currentStreamResume < 5.0) {
                        currentStreamResume = position
                    }
                    // An episode key comes from the history item first and the parsed URL second.
                    // An entry with neither still counted for the stream resume above.
                    val season = item.seasonNumber ?: historyTarget.season ?: continue
                    val episode = item.episodeNumber ?: historyTarget.episode ?: continue
                    // An entry matches if it points at the series stream or at any of its loaded
                    // episode streams.
                    val matchesSeries = historyTarget.streamId == target.streamId || historyTarget.streamId in matchingStreamIds
                    // Existing keys are never overwritten, so the target's own position and
                    // earlier history entries take precedence.
                    if (matchesSeries && (season to episode) !in historyResume) {
                        historyResume[season to episode] = position
                    }
                }
                mutableState.update {
                    it.copy(
                        loading = false,
                        stream = stream,
                        streamEpisodes = episodes,
                        selectedStreamSeason = selectedSeason,
                        playlists = playlists,
                        resumeSeconds = currentStreamResume,
                        episodeResumePositions = historyResume,
                    )
                }
            } catch (error: ApiException) {
                // Clears loading and shows the API message with a localized fallback, keeping the
                // seeded target fields.
                mutableState.update { it.copy(loading = false, error = error.displayMessage(context.getString(app.evnolin.streamer.R.string.detail_err_load_stream))) }
            }
        }
    }

    fun selectStreamSeason(season: Int) {
        // Needs no fetch, because loadStream already loaded every episode of the series.
        mutableState.update { it.copy(selectedStreamSeason = season) }
    }

    private fun loadTmdb(target: ContentTarget.TmdbDetail) {
        // Only TV targets seed a per-episode resume.
        val initialEpisodeResume = if (target.mediaType == "tv" && target.season != null && target.episode != null && target.resumeSeconds >= 5.0) {
            mapOf((target.season to target.episode) to target.resumeSeconds)
        } else {
            emptyMap()
        }
        // The selection fields default to season 1 and episode 1, while season and episode stay
        // null when the target gave none.
        mutableState.value = DetailUiState(
            target = target,
            loading = true,
            tmdbSeasonNumber = target.season ?: 1,
            tmdbEpisodeNumber = target.episode ?: 1,
            resumeSeconds = target.resumeSeconds,
            resumeSeason = target.season,
            resumeEpisode = target.episode,
            episodeResumePositions = initialEpisodeResume,
        )
        viewModelScope.launch {
            try {
                val details = backend.getTmdbDetails(target.mediaType, target.tmdbId)
                val poster = backend.resolveMediaUrl(details.posterPath)
                // Picks the target's season, else the first season numbered above 0, else the
                // first listed, else 1. Example: seasons [0, 1, 2] with no target season gives 1.
                val selectedSeason = target.season
                    ?: details.seasons.firstOrNull { it.seasonNumber > 0 }?.seasonNumber
                    ?: details.seasons.firstOrNull()?.seasonNumber
                    ?: 1
                val allPlaylists = runCatching { backend.getPlaylists() }.getOrDefault(emptyList())
                // tv maps to "Series" playlists and anything else to "Movie" playlists.
                val wantedKind = if (target.mediaType == "tv") "Series" else "Movie"
                // Membership is checked only for playlists of the matching kind the user owns or
                // may edit, although all playlists are still published below.
                val editablePlaylists = allPlaylists.filter { playlist ->
                    playlist.type == wantedKind && (playlist.access == "Owner" || playlist.access == "Edit")
                }
                val containing = mutableSetOf<Int>()
                // Makes one sequential getPlaylist call per editable playlist, and a failed call
                // counts as not containing the title.
                for (playlist in editablePlaylists) {
                    val items = runCatching { backend.getPlaylist(playlist.id).items.orEmpty() }.getOrDefault(emptyList())
                    if (items.any { it.tmdbStream?.tmdbId == target.tmdbId }) containing += playlist.id
                }
                val history = runCatching { backend.getWatchHistory(1).items }.getOrDefault(emptyList())
                var currentResume = target.resumeSeconds
                var restoredSeason = target.season
                var restoredEpisode = target.episode
                val historyResume = initialEpisodeResume.toMutableMap()
                for (item in history) {
                    if (item.completed) continue
                    val position = item.positionSeconds ?: continue
                    if (position < 5.0) continue
                    val historyTarget = WebLinkParser.parseMediaTarget(item.url, item.type) as? ContentTarget.TmdbDetail ?: continue
                    // A history entry must match both the TMDB id and the media type.
                    if (historyTarget.tmdbId != target.tmdbId || historyTarget.mediaType != target.mediaType) continue
                    if (target.mediaType == "tv") {
                        val season = item.seasonNumber ?: historyTarget.season ?: continue
                        val episode = item.episodeNumber ?: historyTarget.episode ?: continue
                        // Only the first entry per episode is kept.
                        if ((season to episode) !in historyResume) historyResume[season to episode] = position
                        // Restores a specific episode only when the target named none or named
                        // exactly this one, and only from the first such entry, because
                        // currentResume then reaches 5 s.
                        if (currentResume < 5.0 && (target.season == null || (target.season == season && target.episode == episode))) {
                            currentResume = position
                            restoredSeason = season
                            restoredEpisode = episode
                        }
                    } else if (currentResume < 5.0) {
                        currentResume = position
                    }
                }
                mutableState.update {
                    it.copy(
                        loading = false,
                        tmdbDetails = details,
                        tmdbPosterUrl = poster,
                        tmdbSeasonNumber = restoredSeason ?: selectedSeason,
                        playlists = allPlaylists,
                        playlistContainingIds = containing,
                        resumeSeconds = currentResume,
                        resumeSeason = restoredSeason,
                        resumeEpisode = restoredEpisode,
                        episodeResumePositions = historyResume,
                    )
                }
                // Runs after the state is published, in the same coroutine. TV goes on to load the
                // season (the one history restored, if any) and then its sources, and movies load
                // sources with season and episode 1.
                if (target.mediaType == "tv") {
                    loadTmdbSeason(target.tmdbId, restoredSeason ?: selectedSeason, restoredEpisode)
                } else {
                    loadTmdbSources("movie", target.tmdbId, 1, 1)
                }
            } catch (error: ApiException) {
                // A failure here ends the chain before any season or source loading.
                mutableState.update { it.copy(loading = false, error = error.displayMessage(context.getString(app.evnolin.streamer.R.string.detail_err_load_tmdb))) }
            }
        }
    }

    fun selectTmdbSeason(seasonNumber: Int) {
        val target = mutableState.value.target as? ContentTarget.TmdbDetail ?: return
        // Clears episodes and sources at once, so the previous season's lists never show under the
        // new season number.
        mutableState.update { it.copy(tmdbSeasonNumber = seasonNumber, tmdbEpisodes = emptyList(), sources = emptyList()) }
        // With no preferred episode, the season's first episode is selected.
        viewModelScope.launch { loadTmdbSeason(target.tmdbId, seasonNumber, preferredEpisode = null) }
    }

    fun selectTmdbEpisode(episodeNumber: Int) {
        val target = mutableState.value.target as? ContentTarget.TmdbDetail ?: return
        mutableState.update { it.copy(tmdbEpisodeNumber = episodeNumber) }
        viewModelScope.launch {
            // The season is read when the coroutine runs, so a season change made just before is
            // picked up.
            val season = mutableState.value.tmdbSeasonNumber
            loadTmdbSources("tv", target.tmdbId, season, episodeNumber)
        }
    }

    /**
     * Loads a season's episodes, selects one and chains to loading that episode's sources.
     */
    private suspend fun loadTmdbSeason(tmdbId: Int, seasonNumber: Int, preferredEpisode: Int?) {
        try {
            val season = backend.getTmdbSeason(tmdbId, seasonNumber)
            val episodes = season.episodes
            // Keeps the preferred episode only if the season contains it. Example: preferring 12
            // in a season numbered 1 to 10 selects 1, and an empty season falls back to 1.
            val selectedEpisode = preferredEpisode?.takeIf { episode -> episodes.any { it.episodeNumber == episode } }
                ?: episodes.firstOrNull()?.episodeNumber
                ?: 1
            mutableState.update { it.copy(tmdbEpisodes = episodes, tmdbEpisodeNumber = selectedEpisode) }
            loadTmdbSources("tv", tmdbId, seasonNumber, selectedEpisode)
        } catch (error: ApiException) {
            // Sets only error, since this path never set loading or sourcesLoading.
            mutableState.update { it.copy(error = error.displayMessage(context.getString(app.evnolin.streamer.R.string.detail_err_load_episodes))) }
        }
    }

    private suspend fun loadTmdbSources(type: String, tmdbId: Int, season: Int, episode: Int) {
        // Clears old sources and warnings first, so the list is empty while loading instead of
        // showing another episode's sources.
        mutableState.update { it.copy(sourcesLoading = true, sources = emptyList(), sourceWarnings = emptyList()) }
        // If settings fail to load, both preference lists are empty and sources are ordered by
        // lastWatched alone.
        val mediaSettings = runCatching { backend.getMediaSettings() }.getOrNull()
        try {
            val response = backend.getTmdbSources(type, tmdbId, season, episode)
            val audioLanguagePreferences = mediaSettings?.audioLanguages.orEmpty()
            val subtitleLanguagePreferences = mediaSettings?.subtitleLanguages.orEmpty()
            val orderedSources = selectLanguageSources(
                sources = response.sources,
                audioLanguages = audioLanguagePreferences,
                subtitleLanguages = subtitleLanguagePreferences,
            )
            mutableState.update {
                it.copy(
                    sourcesLoading = false,
                    sourcesConfigured = response.configured,
                    sources = orderedSources,
                    sourceWarnings = response.warnings,
                    preferredAudioLanguages = audioLanguagePreferences,
                    preferredSubtitleLanguages = subtitleLanguagePreferences,
                )
            }
        } catch (error: ApiException) {
            mutableState.update { it.copy(sourcesLoading = false, error = error.displayMessage(context.getString(app.evnolin.streamer.R.string.detail_err_load_sources))) }
        }
    }

    /**
     * Works for both target kinds, through addToPlaylist in AddToPlaylist.kt. On success the
     * playlist id joins the containing set, and a failure shows the API message.
     */
    fun addToPlaylist(playlistId: Int) {
        val target = mutableState.value.target ?: return
        viewModelScope.launch { addToPlaylist(this@DetailViewModel, target, playlistId) }
    }

    fun removeFromPlaylist(playlistId: Int) {
        // Only TMDB targets can be removed from here, and for a stream target the call returns
        // without effect.
        val target = mutableState.value.target as? ContentTarget.TmdbDetail ?: return
        viewModelScope.launch {
            try {
                backend.removePlaylistTmdb(playlistId, target.tmdbId)
                mutableState.update { it.copy(playlistContainingIds = it.playlistContainingIds - playlistId, playlistMessage = null) }
            } catch (error: ApiException) {
                mutableState.update { it.copy(playlistMessage = error.displayMessage(context.getString(app.evnolin.streamer.R.string.detail_err_remove_from_list))) }
            }
        }
    }

    fun clearPlaylistMessage() { mutableState.update { it.copy(playlistMessage = null) } }

    /**
     * Example: "4K" or "2160p" gives 4, "1080p" gives 3, "720p" gives 2, "480p" gives 1 and null
     * gives 0.
     */
    private fun resolutionRank(resolution: String?): Int = when {
        resolution == null -> 0
        resolution.contains("2160", ignoreCase = true) || resolution.contains("4k", ignoreCase = true) -> 4
        resolution.contains("1080", ignoreCase = true) -> 3
        resolution.contains("720", ignoreCase = true) -> 2
        else -> 1
    }

    companion object {
        /**
         * Orders sources by last-watched, then by the rank of the best matching
         * audio and subtitle language preference, then by original order.
         * Sources that are neither last-watched nor match any preference are
         * dropped, unless that would leave none.
         */
        fun selectLanguageSources(
            sources: List<TmdbSourceDto>,
            audioLanguages: List<String>,
            subtitleLanguages: List<String>,
        ): List<TmdbSourceDto> {
            // A language's position in a parsed list is its rank, and lower is preferred.
            val audioRanks = StreamCardMetadata.parseLanguageCodes(audioLanguages)
            val subtitleRanks = StreamCardMetadata.parseLanguageCodes(subtitleLanguages)
            if (sources.isEmpty()) return sources
            if (audioRanks.isEmpty() && subtitleRanks.isEmpty()) {
                // No language preferences: last-watched sources first.
                return sources.sortedByDescending { it.lastWatched }
            }

            val ranked = sources.mapIndexed { index, source ->
                RankedSource(
                    source = source,
                    index = index,
                    audioRank = languageRank(source.audio, audioRanks),
                    subtitleRank = languageRank(source.subtitles, subtitleRanks),
                )
            }

            // Int.MAX_VALUE from languageRank means no preferred language matched.
            val matching = ranked.filter {
                it.source.lastWatched || it.audioRank < Int.MAX_VALUE || it.subtitleRank < Int.MAX_VALUE
            }
            // Example: A has English audio, B has French audio and was last watched, C has German
            // audio, and the audio preference is [en]. The pool is A and B, ordered B then A, and
            // C is dropped.
            val pool = if (matching.isNotEmpty()) matching else ranked

            return pool
                .sortedWith(
                    compareByDescending<RankedSource> { it.source.lastWatched }
                        .thenBy { it.audioRank }
                        .thenBy { it.subtitleRank }
                        // The original index gives a final tie-break, so equally ranked sources keep
                        // their server order.
                        .thenBy { it.index },
                )
                .map { it.source }
        }

        /**
         * Returns the index of the first preference present among the source's normalized
         * languages. Example: preferences [de, en] and available [en] give 1.
         */
        private fun languageRank(available: List<String>, preferences: List<String>): Int {
            if (preferences.isEmpty() || available.isEmpty()) return Int.MAX_VALUE
            val normalizedAvailable = StreamCardMetadata.parseLanguageCodes(available).toSet()
            val match = preferences.indexOfFirst { it in normalizedAvailable }
            return if (match < 0) Int.MAX_VALUE else match
        }

        /** The source's audio and subtitle languages that are in the user's language preferences. */
        fun matchingUserLanguages(
            source: TmdbSourceDto,
            audioLanguages: List<String>,
            subtitleLanguages: List<String>,
        ): List<String> {
            // Returns audio matches first, then subtitle matches, each in the source's order,
            // keeping only the first occurrence of a code.
            val audioUserLangs = StreamCardMetadata.parseLanguageCodes(audioLanguages).toSet()
            val subtitleUserLangs = StreamCardMetadata.parseLanguageCodes(subtitleLanguages).toSet()
            val matchingAudio = StreamCardMetadata.parseLanguageCodes(source.audio)
                .filter { it in audioUserLangs }
            val matchingSubtitles = StreamCardMetadata.parseLanguageCodes(source.subtitles)
                .filter { it in subtitleUserLangs }
            return (matchingAudio + matchingSubtitles).distinct()
        }

        /**
         * When a stream has at least one track in the user's preferences, only
         * those tracks are shown. If none match (or no preferences), show the
         * full list.
         */
        fun visibleTrackLanguages(available: List<String>, preferred: List<String>): List<String> {
            // Compares each entry through normalizeLanguageCode, treating an entry that does not
            // normalize as no match, and returns the original strings rather than the normalized
            // codes.
            if (available.isEmpty()) return emptyList()
            val prefs = StreamCardMetadata.parseLanguageCodes(preferred).toSet()
            if (prefs.isNotEmpty()) {
                val matching = available.filter { lang ->
                    StreamCardMetadata.normalizeLanguageCode(lang)?.let { it in prefs } == true
                }
                if (matching.isNotEmpty()) return matching
            }
            return available
        }
    }
}
