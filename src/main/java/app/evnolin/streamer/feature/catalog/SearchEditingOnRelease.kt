/*
 * Collects the search field's interaction events. Only on a press release does it turn the shared
 * search-editing state on and ask the keyboard controller, if there is one, to show the soft
 * keyboard.
 */
package app.evnolin.streamer.feature.catalog

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.flow.FlowCollector

internal class SearchEditingOnRelease(
    private val keyboardController: SoftwareKeyboardController?,
    private val searchEditingState: MutableState<Boolean>,
) : FlowCollector<Interaction> {
    override suspend fun emit(interaction: Interaction) {
        if (interaction is PressInteraction.Release) {
            setSearchEditing(searchEditingState, true)
            keyboardController?.show()
        }
    }
}
