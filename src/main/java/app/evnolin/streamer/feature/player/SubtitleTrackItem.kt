/*
 * Draws one subtitle track option as a full-width checkable button, checked when its id equals the
 * state's selectedSubtitleTrackId and disabled when the track is not selectable. The label joins
 * language and track label through formatTrackOptionLabel with a localized unknown-language
 * fallback.
 */
package app.evnolin.streamer.feature.player

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import app.evnolin.streamer.R
import app.evnolin.streamer.core.network.PlaybackSubtitleTrackDto
import app.evnolin.streamer.core.ui.AppButton

class SubtitleTrackItem (private val items: List<PlaybackSubtitleTrackDto>, private val state: PlayerUiState, private val onSelectSubtitle: (String?) -> Unit, private val activeMenu: androidx.compose.runtime.MutableState<PlayerMenu?>) : @androidx.compose.runtime.Composable
    (androidx.compose.foundation.lazy.LazyItemScope, Int) -> Unit {

    @Composable
    override operator fun invoke(scope: LazyItemScope, index: Int) {
        val track = items[index]
        val selected = track.id == state.selectedSubtitleTrackId
        val unknownLanguage = androidx.compose.ui.res.stringResource(R.string.player_unknown_language)
        val label = formatTrackOptionLabel(track.language, track.label, unknownLanguage)
        val enabled = track.selectable
        // Unlike the audio rows, no row here gets a focus requester; the remembered click handler
        // is rebuilt only when onSelectSubtitle or track changes.
        AppButton(modifier = Modifier.fillMaxWidth(), onClick = remember(onSelectSubtitle, track) { subtitleTrackClick(onSelectSubtitle, track, activeMenu) }, selected = selected, enabled = enabled, content = subtitleTrackLabel(selected, label))
    }
}
