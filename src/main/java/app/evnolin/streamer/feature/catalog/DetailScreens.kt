/*
 * The detail page of a stream or a TMDB title, drawn from DetailUiState: Back, the loading and
 * error states, poster and meta, resume or start over for a single stream, the seasons with their
 * episodes, the TMDB sources ranked by the preferred languages with their warnings, and a dialog
 * of the playlists the title is in with add and remove. Play actions hand a PlaybackRequest to
 * onPlay; Back closes the page.
 */
package app.evnolin.streamer.feature.catalog

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.evnolin.streamer.R
import app.evnolin.streamer.core.network.StreamTypes
import app.evnolin.streamer.core.network.TmdbRelatedCardDto
import app.evnolin.streamer.core.network.TmdbSourceDto
import app.evnolin.streamer.core.playback.PlaybackRequest
import app.evnolin.streamer.core.ui.AppButton
import app.evnolin.streamer.core.ui.AppDialog
import app.evnolin.streamer.core.ui.AppOutlinedButton
import app.evnolin.streamer.core.ui.AppTextButton
import app.evnolin.streamer.core.ui.AsyncStatusBanner
import app.evnolin.streamer.core.ui.FocusableCard
import app.evnolin.streamer.core.ui.PosterImage
import app.evnolin.streamer.feature.navigation.ContentTarget

/**
 * Builds one LazyColumn whose sections each appear only when their part of DetailUiState is
 * present. The parts are the header, the status banner, poster and meta, stream seasons and
 * episodes, TMDB seasons and episodes, and TMDB sources. The playlists dialog is drawn outside the
 * list and is driven by the local showLists flag.
 */
@Composable
fun DetailScreen(
    state: DetailUiState,
    onClose: () -> Unit,
    onRetry: (ContentTarget) -> Unit,
    onSelectStreamSeason: (Int) -> Unit,
    onSelectTmdbSeason: (Int) -> Unit,
    onSelectTmdbEpisode: (Int) -> Unit,
    onAddToPlaylist: (Int) -> Unit,
    onRemoveFromPlaylist: (Int) -> Unit,
    onClearPlaylistMessage: () -> Unit,
    onPlay: (PlaybackRequest) -> Unit,
) {
    // System Back calls onClose while this page is in composition, the same as the Back text
    // button in the header.
    BackHandler(onBack = onClose)
    // rememberSaveable keeps the playlists dialog open across configuration changes and activity
    // recreation.
    var showLists by rememberSaveable { mutableStateOf(false) }
    val target = state.target
    val stream = state.stream
    val tmdb = state.tmdbDetails
    // A target that is not a TmdbDetail gives null here, and then the TMDB season, episode and
    // source sections are skipped even when tmdbDetails is loaded.
    val tmdbTarget = target as? ContentTarget.TmdbDetail
    // The title is the first non-null of the stream's cleanName, the stream's name, the TMDB title
    // (movies), the TMDB name (series), then the fallback string. For example, a stream with a
    // null cleanName and the name "Pilot" gives "Pilot".
    val title = stream?.let { it.cleanName ?: it.name } ?: tmdb?.let { it.title ?: it.name }
        ?: stringResource(R.string.detail_title_fallback)

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                AppTextButton(onClick = onClose, content = ComposableSingletonsDetailScreensKt.backLabel)
                Text(title, style = MaterialTheme.typography.headlineSmall, color = MaterialTheme.colorScheme.onSurface)
            }
        }
        // Retry is offered only when a target exists; the lambda hands that same target back to
        // onRetry.
        if (state.loading || state.error != null) {
            item { AsyncStatusBanner(state.loading, state.error, onRetry = target?.let { { onRetry(it) } }) }
        }
        // Poster and meta appear as soon as either the stream or the TMDB details have loaded. The
        // poster prefers the stream's image over tmdbPosterUrl.
        if (stream != null || tmdb != null) {
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    PosterImage(stream?.imageUrl ?: state.tmdbPosterUrl, Modifier.width(160.dp).height(240.dp))
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // metaLines returns pairs of a resource id and a text; the id is resolved
                        // here because metaLines is not composable.
                        metaLines(state, tmdbTarget?.mediaType).forEach { (label, value) ->
                            Text("${stringResource(label)}: $value", color = MaterialTheme.colorScheme.onSurface)
                        }
                        stream?.plot?.takeIf { it.isNotBlank() }?.let {
                            Text(it, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                        // A single stream plays from here; a series plays its episodes below.
                        if (stream != null && state.streamEpisodes.isEmpty()) {
                            // Drawn only for a stream without episodes, so a series' page shows no
                            // Play button at this level.
                            StreamPlayButtons(state, title, onPlay)
                        }
                        // This button only sets showLists; the dialog itself is drawn after the
                        // LazyColumn.
                        AppOutlinedButton(
                            onClick = { showLists = true },
                            content = ComposableSingletonsDetailScreensKt.myListsActionLabel,
                        )
                    }
                }
            }
        }
        // Seasons keep their first-appearance order. For example, episodes in seasons [1, 1, 2, 1]
        // give the chips 1 and 2.
        if (state.streamEpisodes.isNotEmpty()) {
            val seasons = state.streamEpisodes.map { it.season }.distinct()
            item { SectionTitle(R.string.detail_seasons) }
            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(seasons) { season ->
                        FilterChip(
                            selected = season == state.selectedStreamSeason,
                            onClick = SelectSeasonAction(onSelectStreamSeason, season),
                            label = { SeasonTitle(season)() },
                        )
                    }
                }
            }
            // Only the selected season's episodes are listed. If selectedStreamSeason matches no
            // episode, the Episodes title shows over an empty list.
            val episodes = state.streamEpisodes.filter { it.season == state.selectedStreamSeason }
            val episodeContent = StreamItemContent(episodes, state, onPlay, title)
            item { SectionTitle(R.string.detail_episodes) }
            // Episodes are keyed by id, so ids must be unique within the season, because
            // LazyColumn rejects duplicate keys.
            items(episodes.size, key = { episodes[it].id }) { episodeContent(this, it) }
        }
        // TMDB seasons and episodes appear only when the TmdbDetail target's media type is exactly
        // "tv".
        if (tmdb != null && tmdbTarget?.mediaType == "tv") {
            val seasonChip = SeasonChipItem(tmdb.seasons, state, onSelectTmdbSeason, null)
            item { SectionTitle(R.string.detail_seasons) }
            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(tmdb.seasons.size) { seasonChip(this, it) }
                }
            }
            val episodes = state.tmdbEpisodes
            val episodeChip = EpisodeChipItem(episodes, state, onSelectTmdbEpisode)
            item { SectionTitle(R.string.detail_episodes) }
            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Episode chips are keyed by episodeNumber, so two episodes with the same
                    // number in one season would break this row.
                    items(
                        episodes.size,
                        key = { episodes[it].episodeNumber },
                        contentType = EpisodeItemsContentTypeAt(EpisodeItemsNullType, episodes),
                    ) { episodeChip(this, it) }
                }
            }
        }
        // The first matching status line is shown: loading, then not configured, then empty. The
        // warnings and source cards below are added after it in every case, including when no
        // status line applies.
        if (tmdb != null && tmdbTarget != null) {
            item { SectionTitle(R.string.detail_sources) }
            when {
                state.sourcesLoading -> item(content = ComposableSingletonsDetailScreensKt.loadingBanner)
                !state.sourcesConfigured -> item { Text(stringResource(R.string.detail_sources_unconfigured)) }
                state.sources.isEmpty() -> item { Text(stringResource(R.string.detail_sources_empty)) }
            }
            items(state.sourceWarnings) { Text(it, color = MaterialTheme.colorScheme.error) }
            // Each card builds its request from the current state when clicked, so it plays the
            // episode that is selected at that moment.
            items(state.sources) { source ->
                SourceCard(source, state) { onPlay(tmdbRequest(state, tmdbTarget, title, source)) }
            }
        }
    }

    // Dismissing also clears playlistMessage, so an old add or remove message does not show when
    // the dialog is opened again.
    if (showLists) {
        PlaylistsDialog(
            state = state,
            onAdd = onAddToPlaylist,
            onRemove = onRemoveFromPlaylist,
            onDismiss = { showLists = false; onClearPlaylistMessage() },
        )
    }
}

/** Label and text of each meta line: TMDB fields through TmdbMetadataFormatter, else the stream's. */
private fun metaLines(state: DetailUiState, mediaType: String?): List<Pair<Int, String>> {
    val tmdb = state.tmdbDetails
    val stream = state.stream
    // The TMDB branch needs both loaded details and a media type, which only a TmdbDetail target
    // gives. Any other case falls back to the stream's genre and cast.
    return if (tmdb != null && mediaType != null) {
        // listOfNotNull drops each line that has no value. Lists are joined with ", ", so
        // countries ["US", "FR"] give "US, FR".
        listOfNotNull(
            TmdbMetadataFormatter.formatCountries(tmdb).takeIf { it.isNotEmpty() }
                ?.let { R.string.detail_meta_country to it.joinToString() },
            TmdbMetadataFormatter.formatDuration(tmdb, mediaType)?.let { R.string.detail_meta_duration to it },
            TmdbMetadataFormatter.formatMainCast(tmdb).takeIf { it.isNotEmpty() }
                ?.let { R.string.detail_meta_cast to it.joinToString() },
        )
    } else {
        // Blank stream fields are dropped along with null ones, so a stream whose genre and cast
        // are both blank gets no meta lines.
        listOfNotNull(
            stream?.genre?.takeIf { it.isNotBlank() }?.let { R.string.detail_meta_genre to it },
            stream?.cast?.takeIf { it.isNotBlank() }?.let { R.string.detail_meta_cast to it },
        )
    }
}

@Composable
private fun SectionTitle(label: Int) {
    Text(stringResource(label), style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface)
}

/** Resume and start over when a position of 5 s or more is saved, else Play. */
@Composable
private fun StreamPlayButtons(state: DetailUiState, title: String, onPlay: (PlaybackRequest) -> Unit) {
    // Draws nothing when no stream is loaded.
    val stream = state.stream ?: return
    // contentId and streamId both take the stream's id, and tmdbId is passed on as the stream
    // carries it.
    fun request(start: Double) = PlaybackRequest(
        contentId = stream.id,
        title = title,
        startPositionSeconds = start,
        tmdbId = stream.tmdbId,
        streamId = stream.id,
        // An episode's own page hands on its season and episode, so up next can follow it.
        seasonNumber = stream.season.takeIf { stream.type == StreamTypes.EPISODE },
        episodeNumber = stream.episode.takeIf { stream.type == StreamTypes.EPISODE },
    )
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // For example, resumeSeconds 4.9 shows only Play from 0. resumeSeconds 120.0 shows Resume
        // at 120 and Start over at 0.
        if (state.resumeSeconds >= 5.0) {
            AppButton(onClick = { onPlay(request(state.resumeSeconds)) }) { Text(stringResource(R.string.detail_resume)) }
            AppOutlinedButton(
                onClick = { onPlay(request(0.0)) },
                content = ComposableSingletonsDetailScreensKt.startOverLabel,
            )
        } else {
            AppButton(onClick = { onPlay(request(0.0)) }) { Text(stringResource(R.string.action_play)) }
        }
    }
}

/** The request for a TMDB source: the selected episode of a series, resuming where it was left. */
private fun tmdbRequest(
    state: DetailUiState,
    target: ContentTarget.TmdbDetail,
    title: String,
    source: TmdbSourceDto,
): PlaybackRequest {
    // The source plays the series episode in tmdbSeasonNumber and tmdbEpisodeNumber. For a movie,
    // season and episode stay null.
    val series = target.mediaType == "tv"
    val season = if (series) state.tmdbSeasonNumber else null
    val episode = if (series) state.tmdbEpisodeNumber else null
    // For example, the title "Show" with season 2, episode 5 gives "Show • S2 E5", and seriesTitle
    // keeps the bare "Show". The start position comes from resumePositionFor with the same season
    // and episode.
    return PlaybackRequest(
        contentId = target.tmdbId,
        title = if (series) "$title • S$season E$episode" else title,
        startPositionSeconds = state.resumePositionFor(season, episode),
        externalSourceId = source.playbackSourceId,
        tmdbId = target.tmdbId.toLong(),
        seasonNumber = season,
        episodeNumber = episode,
        seriesTitle = if (series) title else null,
    )
}

@Composable
private fun SourceCard(source: TmdbSourceDto, state: DetailUiState, onClick: () -> Unit) {
    FocusableCard(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(source.name, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface)
            // Absent fields are skipped. For example, resolution "1080p", no encode and service
            // "A" show "1080p · A".
            val details = listOfNotNull(source.resolution, source.encode, source.service)
            if (details.isNotEmpty()) Text(details.joinToString(" · "), color = MaterialTheme.colorScheme.onSurfaceVariant)
            if (source.lastWatched) Text(stringResource(R.string.detail_last_watched_source), color = MaterialTheme.colorScheme.primary)
            if (source.cached) Text(stringResource(R.string.detail_cached), color = MaterialTheme.colorScheme.onSurfaceVariant)
            // Audio and subtitle languages are each filtered against the user's preferred
            // languages for that kind of track before being listed.
            val audio = DetailViewModel.visibleTrackLanguages(source.audio, state.preferredAudioLanguages)
            if (audio.isNotEmpty()) Text("${stringResource(R.string.detail_audio_tracks)}: ${audio.joinToString()}")
            val subtitles = DetailViewModel.visibleTrackLanguages(source.subtitles, state.preferredSubtitleLanguages)
            if (subtitles.isNotEmpty()) Text("${stringResource(R.string.detail_subtitle_tracks)}: ${subtitles.joinToString()}")
            // The matched-languages line appears only when the source matches at least one
            // preferred audio or subtitle language.
            val matched = DetailViewModel.matchingUserLanguages(source, state.preferredAudioLanguages, state.preferredSubtitleLanguages)
            if (matched.isNotEmpty()) Text("${stringResource(R.string.detail_matched_languages)}: ${matched.joinToString()}")
        }
    }
}

/** The playlists the user may edit: those holding the title can remove it, the others add it. */
@Composable
private fun PlaylistsDialog(
    state: DetailUiState,
    onAdd: (Int) -> Unit,
    onRemove: (Int) -> Unit,
    onDismiss: () -> Unit,
) {
    AppDialog(title = stringResource(R.string.home_my_lists), onDismiss = onDismiss) {
        // Only playlists whose access is exactly "Owner" or "Edit" are listed, and the comparison
        // is case-sensitive.
        val editable = state.playlists.filter { it.access == "Owner" || it.access == "Edit" }
        if (editable.isEmpty()) Text(stringResource(R.string.detail_no_editable_lists))
        // A playlist already holding the title shows its name with a Remove button. Any other
        // playlist is a single button, labelled with its name, that adds the title.
        editable.forEach { playlist ->
            if (playlist.id in state.playlistContainingIds) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(playlist.name, color = MaterialTheme.colorScheme.onSurface)
                    AppOutlinedButton(onClick = { onRemove(playlist.id) }) { Text(stringResource(R.string.detail_list_remove_item)) }
                }
            } else {
                AppButton(onClick = { onAdd(playlist.id) }) { Text(playlist.name) }
            }
        }
        // The last add or remove message is shown in the error colour until the dialog is
        // dismissed.
        state.playlistMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        AppTextButton(onClick = onDismiss, content = ComposableSingletonsDetailScreensKt.closeLabel)
    }
}

/** A related title as a card; the selected one is the title already shown. */
@Composable
fun TmdbRelatedHorizontalCard(related: TmdbRelatedCardDto, selected: Boolean, onClick: () -> Unit) {
    FocusableCard(onClick = onClick) {
        Column(Modifier.padding(12.dp)) {
            // A related card without a title shows the same fallback string as the page title.
            Text(related.title ?: stringResource(R.string.detail_title_fallback), color = MaterialTheme.colorScheme.onSurface)
            if (selected) Text(stringResource(R.string.detail_current), color = MaterialTheme.colorScheme.primary)
        }
    }
}
