/*
 * The player overlay's track menus beside the track rows (AudioTrackItem, SubtitleTrackItem): the
 * rows' click handlers and labels, the label text of a track, the subtitle menu's "off" row and
 * its offset and search controls. Picking a track applies it and closes the menu; the offset steps
 * and the search keep the menu open, so the new offset or the tracks found show in it.
 */
package app.evnolin.streamer.feature.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.evnolin.streamer.R
import app.evnolin.streamer.core.network.PlaybackAudioTrackDto
import app.evnolin.streamer.core.network.PlaybackSubtitleTrackDto
import app.evnolin.streamer.core.ui.AppButton
import app.evnolin.streamer.core.ui.AppOutlinedButton
import java.util.Locale

/** One step of the subtitle offset buttons, in seconds. */
private const val SUBTITLE_OFFSET_STEP = 0.5

/**
 * An entry of a track-option list (the content type PlayerOverlayTrackOptionContentType reads); the overlay's
 * menus list the session's track DTOs, so nothing reads an option's members.
 */
internal class TrackOption

internal fun audioTrackClick(onSelectAudio: (String?) -> Unit, track: PlaybackAudioTrackDto, activeMenu: MutableState<PlayerMenu?>): () -> Unit = {
    activeMenu.value = null
    onSelectAudio(track.id)
}

internal fun audioTrackLabel(selected: Boolean, label: String): @Composable RowScope.() -> Unit = {
    Text(label)
}

internal fun subtitleTrackClick(onSelectSubtitle: (String?) -> Unit, track: PlaybackSubtitleTrackDto, activeMenu: MutableState<PlayerMenu?>): () -> Unit = {
    activeMenu.value = null
    onSelectSubtitle(track.id)
}

internal fun subtitleTrackLabel(selected: Boolean, label: String): @Composable RowScope.() -> Unit = {
    Text(label)
}

/**
 * The language's name in the device language, then the track's own label when it says more:
 * "fi" with "Director's commentary" gives "Finnish • Director's commentary". A blank or "und"
 * language shows [unknownLanguage].
 */
internal fun formatTrackOptionLabel(language: String, label: String, unknownLanguage: String): String {
    val name = language.takeIf { it.isNotBlank() && it != "und" }
        ?.let { Locale.forLanguageTag(it).displayLanguage.ifBlank { null } } ?: unknownLanguage
    val own = label.trim()
    return if (own.isEmpty() || own.equals(name, ignoreCase = true)) name else "$name • $own"
}

/** The subtitle menu's first row, chosen while no subtitle track is; it holds the menu's focus. */
@Composable
internal fun SubtitlesOffOption(
    state: PlayerUiState,
    firstOptionFocus: FocusRequester,
    onSelectSubtitle: (String?) -> Unit,
    activeMenu: MutableState<PlayerMenu?>,
) {
    AppButton(
        onClick = {
            activeMenu.value = null
            onSelectSubtitle(null)
        },
        modifier = Modifier.fillMaxWidth().focusRequester(firstOptionFocus),
        selected = state.selectedSubtitleTrackId == null,
    ) { Text(stringResource(R.string.player_subtitles_off)) }
}

/** The offset (one decimal, signed) with its steps and reset, then the subtitle search. */
@Composable
internal fun SubtitleOffsetAndSearch(
    state: PlayerUiState,
    onAdjustSubtitleOffset: (Double) -> Unit,
    onResetSubtitleOffset: () -> Unit,
    onSearchSubtitles: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            stringResource(R.string.player_subtitle_offset, "%+.1f".format(state.subtitleOffsetSeconds)),
            color = MaterialTheme.colorScheme.onSurface,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            AppOutlinedButton(onClick = { onAdjustSubtitleOffset(-SUBTITLE_OFFSET_STEP) }) { Text("-$SUBTITLE_OFFSET_STEP") }
            AppOutlinedButton(onClick = { onAdjustSubtitleOffset(SUBTITLE_OFFSET_STEP) }) { Text("+$SUBTITLE_OFFSET_STEP") }
        }
        AppOutlinedButton(onClick = onResetSubtitleOffset, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.player_subtitle_offset_reset))
        }
        // A running search shows as such and can't be started again.
        AppOutlinedButton(onClick = onSearchSubtitles, modifier = Modifier.fillMaxWidth(), enabled = !state.searchingSubtitles) {
            Text(stringResource(if (state.searchingSubtitles) R.string.player_searching_subtitles else R.string.player_search_subtitles))
        }
    }
}
