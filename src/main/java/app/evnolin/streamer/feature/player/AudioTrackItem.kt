/*
 * Draws one audio track option as a full-width checkable button, checked when its id equals the
 * state's selectedAudioTrackId and disabled when the track is not selectable. Its label comes from
 * formatTrackOptionLabel, which is given a localized unknown-language fallback.
 */
package app.evnolin.streamer.feature.player

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester

import app.evnolin.streamer.R
import app.evnolin.streamer.core.network.PlaybackAudioTrackDto
import app.evnolin.streamer.core.ui.AppButton

class AudioTrackItem (private val items: List<PlaybackAudioTrackDto>, private val state: PlayerUiState, private val firstSelectableAudioIndex: Int, private val firstOptionFocus: androidx.compose.ui.focus.FocusRequester, private val onSelectAudio: (String?) -> Unit, private val activeMenu: androidx.compose.runtime.MutableState<PlayerMenu?>) : @androidx.compose.runtime.Composable
    (androidx.compose.foundation.lazy.LazyItemScope, Int) -> Unit {

    @Composable
    override operator fun invoke(scope: LazyItemScope, index: Int) {
        val track = items[index]
        val selected = track.id == state.selectedAudioTrackId
        val unknownLanguage = androidx.compose.ui.res.stringResource(R.string.player_unknown_language)
        val label = formatTrackOptionLabel(track.language, track.label, unknownLanguage)
        val enabled = track.selectable
        // Only the row whose index equals firstSelectableAudioIndex gets firstOptionFocus, so a
        // focus request lands on that row; remember rebuilds the audioTrackClick handler only when
        // onSelectAudio or track changes.
        AppButton(modifier = Modifier.fillMaxWidth().then(if (index == firstSelectableAudioIndex) Modifier.focusRequester(firstOptionFocus) else Modifier), onClick = remember(onSelectAudio, track) { audioTrackClick(onSelectAudio, track, activeMenu) }, selected = selected, enabled = enabled, content = audioTrackLabel(selected, label))
    }
}
