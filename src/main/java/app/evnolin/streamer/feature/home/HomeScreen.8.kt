/*
 * Turns one home-feed item into a poster card by deriving its episode, type, quality, language,
 * rating, year and availability labels, and opens the item's parsed content target when the card
 * is clicked.
 */
package app.evnolin.streamer.feature.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.evnolin.streamer.R
import app.evnolin.streamer.core.network.HomeMediaDto
import app.evnolin.streamer.core.ui.MediaPosterCard
import app.evnolin.streamer.core.ui.StreamCardMetadata
import app.evnolin.streamer.feature.navigation.ContentTarget
import app.evnolin.streamer.feature.navigation.WebLinkParser

// Maps a home-feed item onto the media poster card.
@Composable
private fun MediaCardFromHome(
    dto: HomeMediaDto,
    preferredLanguages: List<String>,
    onOpenTarget: (ContentTarget) -> Unit,
    onLongClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // Both numbers must be present, so an item with a season but no episode gets no episode label;
    // with season 2, episode 5 and upNext set, the up-next format string is used.
    val epLabel = if (dto.seasonNumber != null && dto.episodeNumber != null) {
        if (dto.upNext) {
            stringResource(R.string.home_up_next_season_episode, dto.seasonNumber, dto.episodeNumber)
        } else {
            stringResource(R.string.home_season_episode, dto.seasonNumber, dto.episodeNumber)
        }
    } else {
        null
    }
    // "Up next" takes precedence over the media type badge.
    val typeLabel = when {
        dto.upNext -> stringResource(R.string.badge_up_next)
        // Series and Episode share one label, and any other type string is shown as it is, so
        // "Trailer" appears unchanged.
        dto.type == "Series" || dto.type == "Episode" -> stringResource(R.string.media_type_series)
        dto.type == "Movie" -> stringResource(R.string.media_type_movie)
        else -> dto.type
    }
    val quality = StreamCardMetadata.bestQualityLabel(dto.resolutions)
    // The audio and subtitle values are each wrapped as a single-entry list.
    val severity = StreamCardMetadata.resolveLanguageBadge(
        audio = listOf(dto.audioLanguages),
        subtitles = listOf(dto.subtitleLanguages),
        preferredLanguages = preferredLanguages,
        labelNonePreferred = stringResource(R.string.badge_no_preferred_language),
    )
    val rating = StreamCardMetadata.formatRating(dto.rating)
    val year = dto.releaseYear?.toString()
    // stringResource is called only when a resource id comes back; otherwise availability stays
    // null.
    val availability = StreamCardMetadata.availabilityLabelResId(dto.availabilityStatus)
        ?.let { stringResource(it) }

    MediaPosterCard(
        title = dto.title,
        imageUrl = dto.imageUrl,
        episodeInfo = epLabel,
        typeLabel = typeLabel,
        qualityLabel = quality,
        languageSeverity = severity,
        ratingLabel = rating,
        releaseYear = year,
        availabilityLabel = availability,
        positionSeconds = dto.positionSeconds,
        durationSeconds = dto.durationSeconds,
        onClick = {
            val target = WebLinkParser.parseMediaTarget(dto.url, dto.type)
            target?.let(onOpenTarget)
        },
        onLongClick = onLongClick,
        modifier = modifier,
    )
}
