/*
 * Draws one aspect mode choice as a full-width checkable button, checked when it equals
 * state.aspect. A click goes through aspectModeClick, which receives onSetAspect, the mode and
 * activeMenu.
 */
package app.evnolin.streamer.feature.player

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester

import app.evnolin.streamer.R
import app.evnolin.streamer.core.playback.AspectMode
import app.evnolin.streamer.core.ui.AppButton

class AspectModeItem (private val items: List<AspectMode>, private val state: PlayerUiState, private val firstOptionFocus: androidx.compose.ui.focus.FocusRequester, private val onSetAspect: (AspectMode) -> Unit, private val activeMenu: androidx.compose.runtime.MutableState<PlayerMenu?>) : @androidx.compose.runtime.Composable
    (androidx.compose.foundation.lazy.LazyItemScope, Int) -> Unit {

    @Composable
    override operator fun invoke(scope: LazyItemScope, index: Int) {
        val mode = items[index]
        // The when covers FIT, CROP and STRETCH with no else branch, so a new AspectMode value
        // will not compile until it gets a string here.
        val label = androidx.compose.ui.res.stringResource(when (mode) {
            AspectMode.FIT -> R.string.player_aspect_fit
            AspectMode.CROP -> R.string.player_aspect_crop
            AspectMode.STRETCH -> R.string.player_aspect_stretch
        })
        val selected = mode == state.aspect
        // The row at index 0 always holds firstOptionFocus, and no enabled flag is passed, unlike
        // the track rows.
        AppButton(modifier = Modifier.fillMaxWidth().then(if (index == 0) Modifier.focusRequester(firstOptionFocus) else Modifier), onClick = remember(onSetAspect, mode) { aspectModeClick(onSetAspect, mode, activeMenu) }, selected = selected, content = aspectModeLabel(mode, state, label))
    }
}
