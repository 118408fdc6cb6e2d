/*
 * Renders one discover item as a poster card. It turns the DTO's media type, availability and
 * dates into labels and a navigation target. Focus requesters from the caller are chained onto the
 * card so the grid can focus it as the first, restored or last card. On TV, Up from the top row
 * and Down from a card with a bottom target are redirected. Clicks, long clicks and focus gains
 * all call onFocused first.
 */
package app.evnolin.streamer.feature.catalog

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.stringResource
import app.evnolin.streamer.R
import app.evnolin.streamer.core.network.VodDiscoverItemDto
import app.evnolin.streamer.core.ui.MediaPosterCard
import app.evnolin.streamer.core.ui.StreamCardMetadata
import app.evnolin.streamer.feature.navigation.ContentTarget

// Draws one VOD poster card with its focus, key and click handling.
@Composable
private fun VodDiscoverGridCard(
    item: VodDiscoverItemDto,
    fallbackType: String,
    preferredLanguages: List<String>,
    isTv: Boolean,
    topGridRow: Boolean,
    firstFilterFocus: FocusRequester,
    firstCardFocus: FocusRequester?,
    restoreFocus: FocusRequester?,
    lastCardFocus: FocusRequester?,
    bottomTarget: FocusRequester?,
    onScrollToFooter: () -> Unit,
    onFocused: () -> Unit,
    onOpenTarget: (ContentTarget) -> Unit,
    onLongClick: () -> Unit = {},
) {
    // Only "tv" and "movie" are trusted from the item. Otherwise fallbackType is used if it is
    // "tv", and anything else becomes "movie". For example, mediaType null with fallbackType "tv"
    // gives "tv", and with "person" gives "movie".
    val type = when (item.mediaType) {
        "tv" -> "tv"
        "movie" -> "movie"
        else -> fallbackType.takeIf { it == "tv" } ?: "movie"
    }
    // The title falls back from title to name to a label built from the id. The year is the first
    // four characters of the release or first-air date, so "2019-05-01" gives "2019", and a blank
    // result shows no year.
    MediaPosterCard(
        title = item.title ?: item.name ?: "TMDB #${item.id}",
        posterUrl = item.posterPath,
        typeLabel = stringResource(if (type == "tv") R.string.media_type_series else R.string.media_type_movie),
        qualityLabel = StreamCardMetadata.bestQualityLabel(item.availability?.resolutions.orEmpty()),
        languageLabel = StreamCardMetadata.resolveLanguageBadge(
            audioLanguages = item.availability?.audioLanguages.orEmpty(),
            subtitleLanguages = item.availability?.subtitleLanguages.orEmpty(),
            preferredLanguages = preferredLanguages,
            preferredLanguageMissingLabel = stringResource(R.string.badge_no_preferred_language),
        ),
        ratingLabel = StreamCardMetadata.formatRating(item.voteAverage),
        yearLabel = (item.releaseDate ?: item.firstAirDate)?.take(4)?.takeIf { it.isNotBlank() },
        statusLabel = StreamCardMetadata.availabilityLabelResId(item.availability?.status)?.let { stringResource(it) },
        onClick = {
            onFocused()
            onOpenTarget(
                if (item.kind == "iptv" && item.streamId != null) {
                    // Only IPTV items that carry a streamId open the stream detail.
                    ContentTarget.StreamDetail(id = item.streamId)
                } else {
                    // IPTV items without a streamId also land here, using the derived type and the
                    // item id.
                    ContentTarget.TmdbDetail(mediaType = type, tmdbId = item.id)
                },
            )
        },
        onLongClick = {
            onFocused()
            onLongClick()
        },
        modifier = Modifier
            .onFocusChanged { focusState ->
                if (focusState.isFocused) onFocused()
            }
            .then(if (firstCardFocus != null) Modifier.focusRequester(firstCardFocus) else Modifier)
            .then(if (restoreFocus != null) Modifier.focusRequester(restoreFocus) else Modifier)
            .then(if (lastCardFocus != null) Modifier.focusRequester(lastCardFocus) else Modifier)
            .then(
                if (isTv && topGridRow) {
                    // Pressing Up from the first grid row on TV moves focus to the first filter.
                    Modifier.focusProperties { up = firstFilterFocus }
                } else {
                    Modifier
                },
            )
            .then(
                if (bottomTarget != null) {
                    // The preview handler sees Down before the card's own handling, and it reacts
                    // only to KeyDown, not KeyUp.
                    Modifier.onPreviewKeyEvent { event ->
                        if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionDown) {
                            // runCatching turns any exception from requestFocus into false, just
                            // like a refused move.
                            val moved = runCatching { bottomTarget.requestFocus() }.getOrDefault(false)
                            // If focus did not move, the caller scrolls toward the footer instead.
                            if (!moved) onScrollToFooter()
                            // Down is consumed either way, so default downward focus traversal
                            // never runs.
                            true
                        } else {
                            // Other keys and event types pass through untouched.
                            false
                        }
                    }
                } else {
                    Modifier
                },
            ),
    )
}
